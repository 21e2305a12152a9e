/*
 * Runs one upload attempt for a TransportContext. It first runs an event-store critical section
 * under the guard. It then uploads only if the device reports a connected network, and otherwise
 * runs a reschedule task under the guard. A SynchronizationException from inside the try schedules
 * the work again with the attempt count raised by one, and the callback runs afterward whatever
 * the outcome.
 */
package app.scheduling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import transport.CriticalSection;
import transport.EventStore;
import transport.RescheduleTask;
import transport.SynchronizationException;
import transport.SynchronizationGuard;
import transport.TransportContext;
import transport.Uploader;
import transport.UploaderGuard;
import transport.WorkScheduler;

public final class ConnectivityRetryTask implements Runnable {
    public final Uploader uploader;
    public final TransportContext request;
    public final int attempt;
    public final Runnable callback;

    public ConnectivityRetryTask(Uploader uploader, TransportContext request, int attempt, Runnable callback) {
        this.uploader = uploader;
        this.request = request;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Uploader uploader = this.uploader;
        UploaderGuard uploaderGuard = (UploaderGuard) uploader.guard;
        TransportContext request = this.request;
        int attempt = this.attempt;
        Runnable callback = this.callback;
        try {
            EventStore eventStore = (EventStore) uploader.eventStore;
            // Throws NullPointerException here if the store is unset, before any guard call.
            eventStore.getClass();
            CriticalSection task = new CriticalSection(9, eventStore);
            SynchronizationGuard guard = (SynchronizationGuard) uploaderGuard;
            guard.runCriticalSection(task);
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Context) uploader.context).getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; both that and a network
            // that is present but not connected count as offline.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                uploader.upload(request, attempt);
                return;
            }
            RescheduleTask retryTask = new RescheduleTask(0);
            retryTask.uploader = uploader;
            retryTask.transportContext = request;
            retryTask.attempt = attempt;
            guard.runCriticalSection(retryTask);
        } catch (SynchronizationException e) {
            WorkScheduler retry = (WorkScheduler) uploader.workScheduler;
            // Example: attempt 2 fails to synchronize, so WorkScheduler receives attempt 3 with
            // the flag false.
            attempt++;
            retry.schedule(request, attempt, false);
        } finally {
            // Runs also when an exception other than SynchronizationException escapes the try.
            callback.run();
        }
    }
}
