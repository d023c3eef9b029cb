/*
 * Handles Google Cloud Messaging callbacks and relays each one through MessageBroadcaster. On
 * registration it also saves the id with AppUtils. An incoming message also raises a notification
 * when the notification_status preference is true, and tapping it opens SplashActivity.
 */
package torrolix.com.httb.torrolix.network.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.SplashActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.MessageBroadcaster;

public class GCMIntentService extends GCMBaseIntentService {
    // Posts a notification with the given text that opens the splash screen when tapped.
    private static void showNotification(Context context, String text, String title) {
        String appname = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap carries this intent.
        // Request code 0 and notify id 1 are fixed, so each new message replaces the last
        // notification instead of stacking.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo_app_ic).setAutoCancel(true).setContentTitle(appname).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentText(text);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notificationBuilder.build());
    }

    public GCMIntentService() {
        // The sender id passed to the base class sets which GCM sender this service registers
        // with.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void c(Context context, String registrationId) {
        Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
        System.out.println("Device registered: regId =  " + registrationId);

        // Listeners get only the literal REGISTER. The id itself is not in the broadcast and is
        // stored by AppUtils.saveValue below.
        MessageBroadcaster.sendMessageBroadcast(context, "REGISTER");

        AppUtils.saveValue(context,registrationId);
    }

    @Override
    protected void d(Context context, String registrationId) {
        Log.i("GCMIntentService", "Device unregistered");
        // Unregistering only logs and broadcasts, and leaves any id saved at registration in
        // place.
        MessageBroadcaster.sendMessageBroadcast(context, "gcm_unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("GCMIntentService", "Received message " + intent.getExtras());

        System.out.println(intent.getExtras()+ "  "+ intent.getExtras()+" ----- "+ intent.getDataString());

        // The price extra becomes the broadcast text. With no extras, getExtras returns null and
        // this line throws. With the key missing, null is broadcast.
        MessageBroadcaster.sendMessageBroadcast(context, intent.getExtras().getString("price"));

        // This reads the service's own preferences, not those of the passed context. A missing
        // notification_status value counts as false, so no notification is shown.
        if (getSharedPreferences("notification_status", Context.MODE_PRIVATE).getBoolean("notification_status", false)) {
            showNotification(context,intent.getExtras().getString("price"),intent.getExtras().getString("price"));
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        MessageBroadcaster.sendMessageBroadcast(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class result decides retrying: true lets the GCM library retry the failed
        // operation.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    public void b(Context context, String errorId) {
        Log.i("GCMIntentService", "Received error: " + errorId);
        // The error id is formatted into the gcm_error string resource, and that message is
        // broadcast to listeners.
        MessageBroadcaster.sendMessageBroadcast(context, getString(R.string.gcm_error, errorId));
    }
}
