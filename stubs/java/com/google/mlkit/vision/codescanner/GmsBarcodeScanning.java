// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// on a device and is not served here: startScan() fails with an exception saying no scanner is available,
// so the failure listener runs.
package com.google.mlkit.vision.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {}

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return () -> new Task<Barcode>() {
            final Exception error = new IllegalStateException("No barcode scanner is available");

            @Override
            public Task<Barcode> addOnSuccessListener(OnSuccessListener<? super Barcode> listener) {
                return this;
            }

            @Override
            public Task<Barcode> addOnFailureListener(OnFailureListener listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
                return this;
            }
        };
    }
}
