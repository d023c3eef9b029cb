/*
 * Robolectric tests of app start. After its start delay the splash asks for fine location, checks
 * the app version against the shared backend server, and then opens the main screen. Instead it
 * may show an update dialog, an offline retry snackbar, or a permission dialog. launchSplash
 * drives the permission step by hand, pausing and resuming the splash around the result as the
 * system's permission screen would. openMain builds BaseActivity from the started intent and waits
 * for its first screen. The server is static and shared across tests, so its version is set per
 * test and put back afterwards.
 */
package torrolix.com.httb.torrolix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.idleFor;
import static torrolix.com.httb.torrolix.AppDriver.nextStarted;
import static torrolix.com.httb.torrolix.AppDriver.server;
import static torrolix.com.httb.torrolix.AppDriver.visibleText;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import torrolix.com.httb.torrolix.ui.fragment.DonatePlateletsFragment;
import torrolix.com.httb.torrolix.AppDriver;
import torrolix.com.httb.torrolix.controller.TrackTheBiteApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @After
    public void restoreVersion() {
        // Version 1, not forced, is the state every test starts from. A test that raises it must
        // not carry that into the next one.
        server.setVersion(1, false);
    }

    /** Launches the splash, waits out its delay and answers its location permission request. */
    private SplashActivity launchSplash(boolean grant) {
        // setup runs create, start and resume. The looper is then advanced by 2000 ms so the
        // splash's delayed work runs and its permission request appears.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        idleFor(2000);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Taking this intent off the queue keeps nextStarted from later reading it as the main
        // screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen, which pauses the splash
        controller.pause();
        if (grant) {
            // Granting in the shadow before the callback means any permission check made while
            // handling the result sees it held. On refusal it stays denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        splash.onRequestPermissionsResult(1, asked,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        return splash;
    }

    private static BaseActivity openMain(Intent intent) {
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // shown waits until a DonatePlateletsFragment sits in base_container, so openMain also
        // checks that it is the first screen.
        AppDriver.shown(main, DonatePlateletsFragment.class);
        return main;
    }

    @Test
    public void startsOntoMainScreen() throws Exception {
        SplashActivity splash = launchSplash(true);
        BaseActivity main = openMain(nextStarted(splash));
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());
        assertEquals("DONATE PLATELETS", BaseActivity.headerText.getText().toString());
        // The Application class set up its analytics tracker at start.
        java.lang.reflect.Field tracker = TrackTheBiteApp.class.getDeclaredField("tracker");
        // The tracker field is static and read with a null target. setAccessible lifts Java's
        // access checks on it.
        tracker.setAccessible(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof TrackTheBiteApp);
        assertNotNull(tracker.get(null));
        View screen = main.findViewById(android.R.id.content);
        // Boolean.getBoolean reads the system property "start". Only when it is "true" does the
        // test dismiss the latest dialog, print the versions and the screen text, and save a 480
        // by 800 screenshot.
        if (Boolean.getBoolean("start")) {
            ShadowDialog.getLatestDialog().dismiss();
            System.out.println("Splash: installed version " + splash.currentVersion + ", server answered version "
                    + splash.latestVersion + " (force update " + splash.forceUpdate + ")");
            System.out.println("Main screen shows:\n" + visibleText(screen));
            screenshot(screen, new File("target/screenshots/main-screen.png"));
        }
    }

    /** The update dialog, once shown, read as a person does: its text in a few lines, each shown button whole. */
    private static Dialog updateDialog() {
        // The dialog counts as ready once it holds btn_later. The extra 100 ms lets its layout
        // settle before sizes are read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_later) != null);
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_update_tag);
        // The message must have been laid out with a positive width and wrap to at most three
        // lines.
        assertTrue(text.getWidth() > 0 && text.getLayout().getLineCount() <= 3);
        for (int id : new int[]{R.id.btn_later, R.id.btn_update}) {
            TextView button = dialog.findViewById(id);
            // A hidden button passes. A visible one must have a width and fit its label on one
            // line.
            assertTrue(button.getVisibility() != View.VISIBLE
                    || button.getWidth() > 0 && button.getLayout().getLineCount() == 1);
        }
        return dialog;
    }

    @Test
    public void optionalUpdateGoesOnWithLater() {
        // A newer, unforced server version must offer Later, and clicking Later goes on to the
        // main screen.
        server.setVersion(2, false);
        SplashActivity splash = launchSplash(true);
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_later).getVisibility());
        click(dialog.getWindow().getDecorView(), R.id.btn_later);
        openMain(nextStarted(splash));
    }

    @Test
    public void forcedUpdateHasNoLaterAndCloseEnds() {
        // Forced update: Later is gone. Tapping the close image by dispatching touches through the
        // window, not by performClick, finishes the splash.
        server.setVersion(2, true);
        SplashActivity splash = launchSplash(true);
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_later).getVisibility());
        AppDriver.tap(dialog.findViewById(R.id.iv_close)); // the close square with its word on it
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsRetryThatChecksOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the splash see no connection. The old value is kept so
        // it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launchSplash(true);
        waitFor(() -> splash.findViewById(R.id.snackbar_action) != null);
        assertTrue(visibleText(splash.findViewById(R.id.coordinatorLayout)).contains("No internet connection !"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(splash.findViewById(R.id.coordinatorLayout), R.id.snackbar_action);
        for (int i = 0; i < 2; i++) { // the network's return is broadcast too, once per link that comes back
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // This runs what the click and the two broadcasts queued. Exactly one progress dialog must
        // have been shown, so the retry and both connectivity broadcasts together start a single
        // check.
        idleFor(0);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.progressBar) != null).count());
        openMain(nextStarted(splash));
    }

    @Test
    public void refusedPermissionAsksAgainAndNoEnds() {
        SplashActivity splash = launchSplash(false);
        // A refusal leads to an explanation dialog. Its negative button finishes the splash.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("location permission"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(splash.isFinishing());
    }

    /** The version rule: only a newer server version asks for an update; an unreadable answer goes on. */
    @Test
    public void versionRule() {
        // Each answer goes straight into onPostExecute, with no network involved, and is paired
        // with asksUpdate by index. Versions 0 and 1, forced or not, go on to the next screen, 2
        // shows the update dialog, and text that is not JSON also goes on.
        String[] answers = {"{\"version\":0,\"force_update\":true}", "{\"version\":1,\"force_update\":true}",
                "{\"version\":2,\"force_update\":false}", "not json"};
        boolean[] asksUpdate = {false, false, true, false};
        for (int i = 0; i < answers.length; i++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // VersionCheckTask is an inner class, so it is created through a splash instance.
            // onPreExecute is called before onPostExecute, in the order AsyncTask would call them.
            SplashActivity.VersionCheckTask task = splash.new VersionCheckTask();
            task.onPreExecute();
            task.onPostExecute(answers[i]);
            idleFor(0);
            // With no update asked, the splash has started an activity and is finishing. With one
            // asked, neither happens. The answer text is the assertion message.
            assertEquals(answers[i], !asksUpdate[i], shadowOf(splash).getNextStartedActivity() != null);
            assertEquals(answers[i], !asksUpdate[i], splash.isFinishing());
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // The view is measured and laid out at exactly 480 by 800 pixels, so the image size does
        // not depend on the test window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // Creates target/screenshots if it is missing. The quality of 100 has no effect on PNG,
        // which is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
