package app.tv.ui;

/** Told by EpgLoader.refreshGuide, on its worker thread, once the guide cached on disk is loaded. */
public interface EpgCacheListener {
    void onCacheLoaded();
}
