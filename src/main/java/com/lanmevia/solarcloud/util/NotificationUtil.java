/*
 * Posts a notification titled with the app name and showing the given text; tapping it opens the
 * user alarm screen on top of its declared parent activities, so Back leads to those parents.
 */
package com.lanmevia.solarcloud.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.modification.info.UserAlarmActivity;

public class NotificationUtil {
    /**
     * A fixed id means each call replaces the previous notification instead of adding another.
     */
    private static final int ID_NOTIFICATION = 0x0001;

    public static void showString(Context context, String text){
        CharSequence title = context.getResources().getText(R.string.app_name);
        // With auto-cancel set, the notification is removed once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(text);

        Intent intent = new Intent(context, UserAlarmActivity.class);
        //构建返回栈，使返回时回到父Activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent chain declared in the manifest for the target activity ahead of it.
        stackBuilder.addParentStack(UserAlarmActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));


        NotificationManager notificationManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_NOTIFICATION, builder.build());
    }

}
