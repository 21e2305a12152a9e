// Stand-in for the Play services code scanner (play-services-code-scanner), which needs Google Play services
// on a device and is not served here: startScan() fails with an exception saying no scanner is available,
// so the failure listener runs.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
