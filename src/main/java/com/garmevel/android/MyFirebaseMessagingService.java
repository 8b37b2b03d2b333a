/*
 * Receives Firebase Cloud Messaging push messages and token refreshes for the app. A data payload
 * is only written to the debug log key by key. A notification payload is shown as a system
 * notification that opens the home screen when tapped. A refreshed token is stored locally when no
 * customer id is saved yet; otherwise it is posted to the server along with the previously stored
 * token. Both outcomes of that request store the new token, and they record in shared preferences
 * whether the upload succeeded.
 */
package com.garmevel.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.LOGD(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.LOGD(TAG, "Message data payload: " + remoteMessage.getData());
            // handleNow only logs each key and value; no other code here reads the data payload.
            handleNow(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            LogUtils.LOGD(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The payload's body is used both as the collapsed text and as the expanded big-text
            // style. The notification is shown whether or not a data payload was also present.
            sendNotification(notification.getTitle(),notification.getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        LogUtils.LOGD(TAG, "Refreshed token: " + token);
        SharedPreferenceManager sharedPreferenceManager=new SharedPreferenceManager(this);
        // A positive customer id triggers the upload. With an id of 0 or less the token is only
        // saved, and nothing is sent to the server from here.
        if (sharedPreferenceManager.getCustomerId()>0)
            sendRegistrationToServer(token);
        else
            sharedPreferenceManager.setPushNotificationToken(token);
    }
    private void handleNow(Map<String, String> data) {
        LogUtils.LOGD(TAG, "Short lived task is done. Push Data : ");
        for (String key : data.keySet()) {
            LogUtils.LOGD(TAG, key + " " + data.get(key));
        }
    }
    private void sendRegistrationToServer(final String newFCMToken) {
        final SharedPreferenceManager sharedPreferenceManager=new SharedPreferenceManager(MyFirebaseMessagingService.this);
        // The old token has to be read before the request is built, because both callbacks
        // overwrite it with the new token. getRequestBody uses it to decide between a new
        // registration and a replacement.
        String oldToken=sharedPreferenceManager.getPushNotificationToken();
        WebService webService=new WebService(MyFirebaseMessagingService.this);
        webService.setUrl("https://api.carpool.example/M2SMiscService.svc/AddPushAPIToken");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, "Success Sending push notification token to server");
                // The stored token is replaced on success and on failure alike. Only the sent
                // flag, true here and false in onError, tells whether the server holds the current
                // token.
                sharedPreferenceManager.setPushNotificationToken(newFCMToken);
                sharedPreferenceManager.setSentPushNotificationToken(true);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.LOGD(TAG, "Error Sending push notification token to server");
                sharedPreferenceManager.setPushNotificationToken(newFCMToken);
                sharedPreferenceManager.setSentPushNotificationToken(false);
            }
        },getRequestBody(sharedPreferenceManager.getCustomerId(),oldToken,newFCMToken),WebService.JSON_OBJECT_REQUEST);
    }
    private HashMap<String,String> getHeader(){
        HashMap<String,String> header=new HashMap<>();
        header.put("Accept","application/json");
        header.put("Content-Type","application/json; charset=utf-8");
        return header;
    }
    /**
     * If oldToken is null or "", the body gets IsNew true and no OldToken. If oldToken is "abc",
     * it gets IsNew false and OldToken "abc". If a JSONException occurs, it is printed and the
     * partly filled object is still returned.
     */
    private JSONObject getRequestBody(int customerId, String oldToken,String newFCMToken){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("CustomerId",customerId);
            jsonObject.put("DeviceToken",newFCMToken);
            jsonObject.put("Platform","Android");
            if (TextUtils.isEmpty(oldToken)){
                jsonObject.put("IsNew",true);
            }else {
                jsonObject.put("IsNew",false);
                jsonObject.put("OldToken",oldToken);
            }
            LogUtils.LOGD(TAG,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title,String messageBody) {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeScreenActivity. FLAG_ONE_SHOT
        // lets the pending intent fire only once, and request code 0 is used every time.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is always 0, each new message replaces the previous notification instead
        // of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
