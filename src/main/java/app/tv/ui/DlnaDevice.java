package app.tv.ui;

/**
 * A DLNA MediaRenderer found by SSDP. The URLs are absolute; an empty renderingControlUrl means
 * the device has no volume control. location holds the host of the description URL.
 */
public final class DlnaDevice {
    public final String id;
    public final String name;
    public final String manufacturer;
    public final String modelName;
    public final String avTransportUrl;
    public final String renderingControlUrl;
    public final String location;

    public DlnaDevice(String id, String name, String manufacturer, String modelName, String avTransportUrl,
            String renderingControlUrl, String location) {
        this.id = id;
        this.name = name;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.avTransportUrl = avTransportUrl;
        this.renderingControlUrl = renderingControlUrl;
        this.location = location;
    }
}
