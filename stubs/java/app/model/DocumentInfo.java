// Stand-in for an ML Kit barcode parcel model (play-services-code-scanner internals, not served): the constructor ParcelCreator calls.
package app.model;

import android.graphics.Point;

public class DocumentInfo {
    public DocumentInfo(int type, String lang, String title, byte[] bgColor, Point[] boundingBox, int mainAddressPosition, Address address, Tag main, Pair formerName, Entry category, Label label, LatLng location, LinkGroup supplier, Section tags, Contact contact) {}
}
