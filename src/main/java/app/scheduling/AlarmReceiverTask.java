package app.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmReceiverTask implements Runnable {
    public static final AlarmReceiverTask INSTANCE = new AlarmReceiverTask();

    @Override
    public final void run() {
        // Reading the static field forces the receiver class to initialize.
        int i = AlarmManagerSchedulerBroadcastReceiver.a;
    }
}
