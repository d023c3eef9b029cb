/*
 * Robolectric tests of push handling. They start GCMIntentService directly with intents shaped as
 * the GCM client sends them. They check the resulting display-message broadcast, the stored
 * registration id, the wake lock and the posted notification. Results arrive through broadcasts
 * and the main looper, so every check waits with AppDriver.waitFor. Whether a notification is
 * posted is tested with the drawer's notification switch left as it is and turned off.
 */
package torrolix.com.httb.torrolix.network.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.ui.activity.SplashActivity;
import torrolix.com.httb.torrolix.ui.fragment.NavDrawerFragment;
import torrolix.com.httb.torrolix.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service handles an intent, as the GCM client delivers it. */
    private void deliver(Intent intent) {
        // create followed by startCommand runs the service as the system would for one start
        // request, with start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the display-message broadcast with this text. */
    private void waitForBroadcast(String message) {
        waitFor(() -> {
            // Only the newest broadcast is compared, so an earlier matching one does not end the
            // wait.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            return !sent.isEmpty() && message.equals(sent.get(sent.size() - 1).getStringExtra("message"));
        });
    }

    private void switchNotifications(BaseActivity main, boolean on) {
        // The drawer fragment is found by its class name used as the tag. setChecked fires the
        // switch's change listener just as a user's toggle does.
        SwitchCompat notifications = main.getSupportFragmentManager()
                .findFragmentByTag(NavDrawerFragment.class.getName()).getView().findViewById(R.id.notification_switch);
        notifications.setChecked(on);
    }

    private Intent message(String text) {
        // A C2DM RECEIVE intent carrying its text in the "price" extra. The tests expect that text
        // back in the broadcast and the notification.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", text);
    }

    @Test
    public void firstStartRegistersAndStoresTheId() {
        launchMain();
        // With no stored id, launching the main screen starts the service for registration, and
        // that same intent is then delivered to it.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        deliver(registration);
        waitForBroadcast("REGISTER");
        // The expected id is read from the intent the main screen started, so the test does not
        // fix its value.
        String id = registration.getStringExtra("registration_id");
        waitFor(() -> id.equals(AppUtils.getSavedValue(app)));

        // On a second launch, with the id now stored, no registration service may start and the
        // stored id must be unchanged.
        launchMain();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(id, AppUtils.getSavedValue(app));
    }

    @Test
    public void displayMessageWakesTheScreen() {
        launchMain();
        // The broadcast uses the same action and extra as MessageBroadcaster and is sent from the
        // application, as the service would send it.
        app.sendBroadcast(new Intent("com.app.Itparc.DISPLAY_MESSAGE").putExtra("message", "hello"));
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
        // The wake lock must already be released by the time it is seen, so the screen is not held
        // on.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageIsBroadcastAndNotifiedWhenSwitchedOn() {
        launchMain();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(message("Dengue alert in Delhi"));
        waitForBroadcast("Dengue alert in Delhi");
        // Exactly one notification is expected. Its content text is the message, and its content
        // intent opens SplashActivity.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dengue alert in Delhi", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenSwitchedOff() {
        // The switch is turned off before the message arrives. The broadcast must still go out,
        // but nothing may be posted.
        switchNotifications(launchMain(), false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(message("Chikungunya alert"));
        waitForBroadcast("Chikungunya alert");
        // The count is read only after the broadcast is seen, so the message has already been
        // handled.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unregistrationAndErrorsAreBroadcast() {
        // An "unregistered" extra, whatever its value, reports gcm_unregistered.
        // SERVICE_NOT_AVAILABLE is formatted with the recoverable-error string, and INVALID_SENDER
        // with the plain error string.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
        waitForBroadcast("gcm_unregistered");
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        waitForBroadcast(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"));
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "INVALID_SENDER"));
        waitForBroadcast(app.getString(R.string.gcm_error, "INVALID_SENDER"));
    }
}
