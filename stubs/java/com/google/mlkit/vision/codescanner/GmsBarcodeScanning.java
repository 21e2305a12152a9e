// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// and a camera on a device: startScan() decodes, with ZXing, the QR code in the image file that the system
// property stub.qr names, and fails (the failure listener runs) when none is named or none is found there.
package com.google.mlkit.vision.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {}

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return () -> {
            try {
                return new ScanTask(new Barcode(decode(System.getProperty("stub.qr"))), null);
            } catch (Exception e) {
                return new ScanTask(null, e);
            }
        };
    }

    /** The text of the QR code in the image file at path. */
    static String decode(String path) throws Exception {
        if (path == null) throw new IllegalStateException("No barcode scanner is available (stub.qr names no image)");
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) throw new IOException("Not an image: " + path);
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** A finished scan: its listeners run on the main looper, as the service's do. */
    static final class ScanTask extends Task<Barcode> {
        final Barcode result;
        final Exception error;

        ScanTask(Barcode result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public Task<Barcode> addOnSuccessListener(OnSuccessListener<? super Barcode> listener) {
            if (result != null) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            return this;
        }

        @Override
        public Task<Barcode> addOnFailureListener(OnFailureListener listener) {
            if (error != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
            return this;
        }
    }
}
