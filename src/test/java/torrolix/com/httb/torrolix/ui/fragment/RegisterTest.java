/*
 * Drives the registration form and the code screen against the shared server: the city list's
 * order and the hiding of Others, the order in which the form's checks report, the server refusing
 * a number, progress and toasts while the server is down, the full register-and-verify path, and
 * leaving during the success message. openForm launches a fresh activity into main, goes from the
 * donate screen to the form and waits for the city spinner's adapter. fillValid fills a form that
 * passes every local check, and registerForCode sends it and returns the VerifyOtpFragment's view,
 * which needs main already set.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.idleFor;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.server;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;
import static torrolix.com.httb.torrolix.AppDriver.waitForProgress;
import static torrolix.com.httb.torrolix.AppDriver.waitForToast;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import torrolix.com.httb.torrolix.AppDriver;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set by openForm, or directly in the server-down test, and read by registerForCode and the
     * preference checks.
     */
    private BaseActivity main;

    /** Opens the registration form from the donate screen and waits for its city list. */
    private View openForm() {
        main = launchMain();
        click(shown(main, DonatePlateletsFragment.class).getView(), R.id.btn_register);
        View form = shown(main, RegisterFragment.class).getView();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnrLocation)).getAdapter() != null);
        return form;
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Picks the item by its text, as a person picks it from the drop-down. */
    static void pick(View form, int spinner, String item) {
        Spinner choices = form.findViewById(spinner);
        // Every matching position is selected, so the last one wins if a text repeats; text not in
        // the adapter leaves the selection unchanged.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (item.equals(choices.getAdapter().getItem(i))) {
                choices.setSelection(i);
            }
        }
        // The 100 ms idle lets the selection's callbacks run before the next step.
        idleFor(100);
    }

    /**
     * The pincode is left empty; leavingRightAfterVerifying registers with this form as is, so the
     * server accepts it without one.
     */
    private static void fillValid(View form) {
        type(form, R.id.etName, "Asha Rao");
        pick(form, R.id.spnrbloodtype, "B+");
        type(form, R.id.etMobileNumber, "9876543210");
        pick(form, R.id.spnrTime, "Any Time");
        pick(form, R.id.spnrLocation, "Delhi");
        ((CheckBox) form.findViewById(R.id.cb_terms_conditions)).setChecked(true);
    }

    /** Sends the form and waits for the code screen that the accepted registration opens. */
    private View registerForCode(View form) {
        click(form, R.id.btnRegister);
        View code = shown(main, VerifyOtpFragment.class).getView();
        waitForProgress();
        return code;
    }

    private static String registerToast(View form) {
        // Clearing first makes the result null when this click shows no toast, instead of an
        // earlier message.
        ShadowToast.reset();
        click(form, R.id.btnRegister);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cityListIsSortedWithOthersLastAndPlaceholderHidden() {
        Spinner cities = openForm().findViewById(R.id.spnrLocation);
        // City is the initial selection while the counted items begin at Bengaluru and end at
        // Others.
        int shown = cities.getAdapter().getCount();
        assertEquals("Bengaluru", cities.getAdapter().getItem(0));
        assertEquals("Others", cities.getAdapter().getItem(shown - 1));
        assertEquals("City", cities.getSelectedItem());
        // Every neighbor pair before Others must rise strictly, ignoring case, so no name repeats;
        // Others is exempt. At i = 1, Bengaluru is compared with item 1.
        for (int i = 1; i < shown - 1; i++) {
            String before = (String) cities.getAdapter().getItem(i - 1);
            assertTrue(before.compareToIgnoreCase((String) cities.getAdapter().getItem(i)) < 0);
        }
        // With Others hidden by the server, the count falls by one and each drop-down row still
        // matches the earlier list at its position.
        server.hideCity("Others");
        try {
            Spinner without = openForm().findViewById(R.id.spnrLocation);
            assertEquals(shown - 1, without.getAdapter().getCount());
            for (int i = 0; i < shown - 1; i++) {
                TextView row = (TextView) without.getAdapter().getDropDownView(i, null, without);
                assertEquals(cities.getAdapter().getItem(i), row.getText().toString());
            }
        } finally {
            // null clears the hidden city so later tests see the full list.
            server.hideCity(null);
        }
    }

    /** Each check, in the code's order, shows only the first failure. */
    @Test
    public void eachCheckShowsOnlyItsFailure() {
        View form = openForm();
        // An empty name and a two-letter name give the same message, and each fix reveals the next
        // check in order.
        assertEquals("Name field cannot be empty ,need to be atleast 3 characters", registerToast(form));
        type(form, R.id.etName, "Al");
        assertEquals("Name field cannot be empty ,need to be atleast 3 characters", registerToast(form));
        type(form, R.id.etName, "Asha");
        assertEquals("Please choose your blood group", registerToast(form));
        pick(form, R.id.spnrbloodtype, "O-");
        // Rejected: empty, nine digits, and ten digits starting with 1 or 6; the number is the
        // failure message. 7987654321 below passes.
        for (String phone : new String[]{"", "987654321", "1987654321", "6987654321"}) {
            type(form, R.id.etMobileNumber, phone);
            assertEquals(phone, "Enter a valid number", registerToast(form));
        }
        type(form, R.id.etMobileNumber, "7987654321");
        // The message's leading space is part of the exact text compared.
        assertEquals(" Please choose your preferred time", registerToast(form));
        pick(form, R.id.spnrTime, "After 6pm");
        assertEquals("Please select your location ", registerToast(form));
        pick(form, R.id.spnrLocation, "Mumbai");
        assertEquals("Please accept terms and conditions", registerToast(form));
        ((CheckBox) form.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        // The pincode is checked last, after the terms box; four digits are rejected.
        type(form, R.id.etZipcode, "4000");
        assertEquals("Please enter a valid pincode ", registerToast(form));
    }

    @Test
    public void serverRefusalShowsItsError() {
        View form = openForm();
        fillValid(form);
        // Eleven digits get past the form's own check, so the refusal and its message come from
        // the server.
        type(form, R.id.etMobileNumber, "98765432101");
        click(form, R.id.btnRegister);
        waitForToast("Please enter a valid 10 digit phone number");
    }

    /** With the server out of reach, each request ends its progress dialog and says so. */
    @Test
    public void unreachableServerEndsEachProgress() {
        server.setDown(true);
        try {
            // Down during launch, so loading the form's city list fails first.
            main = launchMain();
            click(shown(main, DonatePlateletsFragment.class).getView(), R.id.btn_register);
            shown(main, RegisterFragment.class);
            waitForToast("Something went wrong ! Please try again after some time ");
            waitForProgress();
            // Brought up to load the form, then taken down again so only the register request
            // fails.
            server.setDown(false);
            View form = openForm();
            fillValid(form);
            server.setDown(true);
            click(form, R.id.btnRegister);
            waitForToast("Connection Problem.");
            waitForProgress();
            server.setDown(false);
            // Up for registration so the code screen opens, then down for verify and resend.
            View code = registerForCode(form);
            server.setDown(true);
            ((EditText) code.findViewById(R.id.et_otp)).setText("1234");
            for (int button : new int[]{R.id.btn_verify, R.id.tv_resend_otp_btn}) {
                // Cleared per button so the previous button's toast cannot satisfy this wait.
                ShadowToast.reset();
                AppDriver.tap(code.findViewById(button));
                waitForToast("Connection Problem.");
                waitForProgress();
            }
        } finally {
            server.setDown(false);
        }
    }

    /** Register, then verify: short code, wrong code, resend, right code, back to donate registered. */
    @Test
    public void registerAndVerifyTheCode() {
        View form = openForm();
        fillValid(form);
        type(form, R.id.etZipcode, "110001");
        View code = registerForCode(form);
        waitForToast("OTP sent successfully");
        PreferencesManager stored = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        String donorId = stored.getString("donor_id");
        assertEquals("Asha Rao", stored.getString("badge_name"));

        EditText input = code.findViewById(R.id.et_otp);
        input.setText(" 12 ");
        click(code, R.id.btn_verify);
        // The code is rejected on the field itself before any request, so the status text stays
        // empty.
        assertEquals("Please enter valid OTP", input.getError().toString());

        // Picks a code sure to differ from the server's: 1111 when the real code is 0000, else
        // 0000.
        String wrong = server.codeFor(donorId).equals("0000") ? "1111" : "0000";
        input.setText(wrong);
        click(code, R.id.btn_verify);
        TextView status = code.findViewById(R.id.tv_otp_status_text);
        // The status is filled once the server answers, so the test waits for any text.
        waitFor(() -> status.getText().length() > 0);
        assertEquals("OTP verification failed", status.getText().toString());

        ShadowToast.reset();
        click(code, R.id.tv_resend_otp_btn);
        waitForToast("OTP sent successfully");
        waitForProgress();

        // Read after the resend, so the code entered is the server's current one.
        input.setText(server.codeFor(donorId));
        click(code, R.id.btn_verify);
        waitFor(() -> "OTP verified successfully".equals(status.getText().toString()));
        assertTrue(PreferencesManager.getInstance(main).getBoolean("is_user_registered"));
        // After the 2000 ms success message the app returns to the donate screen, now in its
        // registered layout, and the server marks the donor verified.
        idleFor(2000);
        View donate = shown(main, DonatePlateletsFragment.class).getView();
        assertEquals(View.VISIBLE, donate.findViewById(R.id.ll_after_register_layout).getVisibility());
        assertTrue(server.isVerified(donorId));
    }

    /** Leaving for another tab during the success message keeps the user there, no longer awaiting a code. */
    @Test
    public void leavingRightAfterVerifying() {
        View form = openForm();
        fillValid(form);
        View code = registerForCode(form);
        String donorId = PreferencesManager.getInstance(main).getString("donor_id");
        ((EditText) code.findViewById(R.id.et_otp)).setText(server.codeFor(donorId));
        click(code, R.id.btn_verify);
        TextView status = code.findViewById(R.id.tv_otp_status_text);
        waitFor(() -> "OTP verified successfully".equals(status.getText().toString()));
        // The tab is tapped during the success message; after the same 2000 ms the user must still
        // be on need platelets with the pending-code flag cleared.
        AppDriver.tap(main.findViewById(R.id.ll_need_platelets));
        idleFor(2000);
        shown(main, NeedPlateletsFragment.class);
        assertFalse(PreferencesManager.getInstance(main).getBoolean("is_user_in_otp_screen"));
    }
}
