package cast;

/** A load asked for before the Cast receiver app was running; CastSession replays it on launch. */
public final class PendingLoad {
    public final String url;
    public final String title;
    public final String poster;
    public final boolean live;

    public PendingLoad(String url, String title, String poster, boolean live) {
        this.url = url;
        this.title = title;
        this.poster = poster;
        this.live = live;
    }
}
