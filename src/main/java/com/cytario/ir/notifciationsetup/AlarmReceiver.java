package com.cytario.ir.notifciationsetup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.oaklandtellus.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The "inspection" extra must be a serialized Inspection. If it is missing, the
            // getters below throw, and the catch drops the notification and prints why.
            Inspection inspection = (Inspection) intent.getSerializableExtra("inspection");
            // Intent is called upon tapping the notification message. It carries the alarm's
            // extras, among them the permitManager that the permit screen loads, and replaces
            // those of an earlier notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ActivityPermitInspection.class).putExtras(intent), PendingIntent.FLAG_UPDATE_CURRENT);

            //setup text
            String scheduleDateText = "Scheduled Date: "+inspection.getScheduleDateDayString() + " " + inspection.getScheduleDateDay() + ", " + inspection.getScheduleDateMonth() + " " + inspection.getScheduleDateYear()+"\n";
            String inspectionTypeText = "Inspection Type: "+inspection.getTypeDisplay()+"\n";
            String permitNumberText = "Permit No.: "+inspection.getCustomId()+"\n";
            String addressText = "Address: " + inspection.getAddress()+"\n";
            //Configure Notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ir_ic_launcher)
                    .setContentTitle(inspection.getTypeDisplay()+"-Inspection Today")
                    .setContentText(scheduleDateText+inspectionTypeText+permitNumberText+addressText)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            // Show the notification.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 1 means each alarm replaces the previous notification instead of
            // adding another one.
            notificationManager.notify(1, mBuilder.build());



        }
        catch (Exception exp) {
            exp.printStackTrace();
        }


    }
}
