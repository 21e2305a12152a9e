// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// on a device and is not served here: startScan() fails with an exception saying no scanner is available,
// so the failure listener runs.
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
