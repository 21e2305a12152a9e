package app.scheduling;

import a5.l0_2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.dispatch.s;

import k3.m;

import t.j_2;

import x3.g_2;

/**
 * Runs one delivery attempt. It sends now if a network is connected, and otherwise hands the
 * request back to the scheduler.
 */
public final class ConnectivityRetryTask implements Runnable {
    public final s context;
    public final s3.b_2 request;
    public final int attempt;
    public final Runnable callback;

    public ConnectivityRetryTask(s context, s3.b_2 request, int attempt, Runnable callback) {
        this.context = context;
        this.request = request;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public final void run() {
        s context = this.context;
        y3.c_2 worker = (y3.c_2) context.f;
        s3.b_2 request = this.request;
        int attempt = this.attempt;
        Runnable callback = this.callback;
        try {
            x3.c_2 c = (x3.c_2) context.c;
            c.getClass();
            j_2 task = new j_2(9, c);
            g_2 scheduler = (g_2) worker;
            scheduler.j(task);
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Context) context.a).getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Without an active connected network, request and attempt go to a new scheduler task
            // with attempt unchanged.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                context.a(request, attempt);
                return;
            }
            l0_2 retryTask = new l0_2(0);
            retryTask.k = context;
            retryTask.l = request;
            retryTask.j = attempt;
            scheduler.j(retryTask);
        } catch (y3.a_2 e) {
            m retry = (m) context.d;
            attempt++;
            retry.E(request, attempt, false);
        } finally {
            callback.run();
        }
    }
}
