// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// and a camera on a device: startScan() decodes, with ZXing, the QR code in the image file that the system
// property stub.qr names, and fails (the failure listener runs) when none is named or none is found there.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
