// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// and a camera on a device: startScan() decodes, with ZXing, the QR code in the image file that the system
// property stub.qr names, and fails (the failure listener runs) when none is named or none is found there.
package com.google.mlkit.vision.codescanner;

public class GmsBarcodeScannerOptions {
    private GmsBarcodeScannerOptions() {}

    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions();
        }
    }
}
