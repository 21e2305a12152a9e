// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// on a device and is not served here: startScan() fails with an exception saying no scanner is available,
// so the failure listener runs.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    // No scanner runs here, so no Barcode is ever made.
    public String getRawValue() {
        return null;
    }
}
