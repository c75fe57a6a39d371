package cn.solnetro.branch.rush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    /**
     * Each alarm restarts the upload service, whose onStartCommand arms the next alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, UploadLoactionService.class);
        context.startService(service);
    }
}
