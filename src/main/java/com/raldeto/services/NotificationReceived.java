/*
 * Receives Firebase data messages and reads title, body and type from a JSON payload. When the
 * type is 1 or 6, or notifications are on in Prefs, it stores the message as a NotificationModel
 * dated today. It then broadcasts a NOW action carrying message=notification and shows a system
 * notification that opens HomePage.
 */
package com.raldeto.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raldeto.HomePage;
import com.raldeto.R;
import com.raldeto.local.Prefs;
import com.raldeto.models.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceived extends FirebaseMessagingService {

    /**
     * One fixed id is used for every post, so each new notification replaces the one still shown
     * instead of stacking.
     */
    public static final int notificationID = 101;
    /**
     * Each message starts from these defaults, so if parsing fails, they are used and not the
     * previous message's values.
     */
    private String title = "", body = "", type = "0";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        title = "";
        body = "";
        type = "0";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.logo);
        } else {
            mBuilder.setSmallIcon(R.drawable.logo);
        }
        if (remoteMessage.getData().size() > 0) {
            try {
                // The payload is expected under a single key m. For example, if m holds
                // {"title":"A","body":"B","type":"1"}, the map prints as
                // {m={"title":"A","body":"B","type":"1"}}. Dropping the last character and
                // removing "{m=" leaves the JSON object.
                String data = remoteMessage.getData().toString();
                data = data.substring(0, data.length() - 1);
                JSONObject jsonObject = new JSONObject(data.replace("{m=", "").trim());
                title = jsonObject.getString("title");
                body = jsonObject.getString("body");
                // A missing key throws JSONException. Keys read before it keep their parsed values
                // and later ones keep their defaults, so a payload without type is handled as type
                // "0".
                type = jsonObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Types 1 and 6 get through whatever the preference says. A payload that failed to parse
        // keeps type "0", so it is shown only when the preference is on.
        if (type.equals("1") || type.equals("6") || Prefs.getInstance(getApplicationContext()).getNotification()) {
            NotificationModel notificationModel = new NotificationModel(title, type, body, getCurrentDateTime(), "0");
            notificationModel.save();

            Intent in = new Intent();
            in.putExtra("message", "notification");
            in.setAction("NOW");
            sendBroadcast(in);
            // The same intent goes both system-wide and through the in-process
            // LocalBroadcastManager, so receivers registered either way get it.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(body);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(soundUri);

            Intent resultIntent = new Intent(this, HomePage.class);
            resultIntent.putExtra("notification", "notification");

            // The parent stack of HomePage is put under the tapped intent, so Back from it leads
            // through those parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HomePage.class);
            stackBuilder.addNextIntent(resultIntent);

            // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent already made is reused
            // and its extras are replaced.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

    /**
     * Today's date in the device's default time zone, formatted as yyyy-MM-dd with no time part.
     */
    private String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

}
