/*
 * Tests SignUpFragment placed directly into a fresh MainActivity, with the phone passed in its
 * arguments. The cases are a new customer being stored and the app restarting at SplashActivity,
 * and a reply arriving after the form is removed. Others cover the form surviving recreation, the
 * order of field checks, and an already registered number. The last shows the name dialog when the
 * static ACTIVE_SIGNUP_DIALOG is set. That static flag is reset before and after each test because
 * it outlives the test instance.
 */
package ir.pribedex.konjed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest extends TestSupport {

    /**
     * The error each empty required field shows.
     */
    private static final String REQUIRED = "این فیلد الزامی است";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SignUpFragment signUp;

    @Before
    public void setUp() {
        // Keeps the flag set by signUpDialogShowsNameThenRestarts from reaching other tests.
        MainActivity.ACTIVE_SIGNUP_DIALOG = false;
    }

    @After
    public void tearDown() {
        MainActivity.ACTIVE_SIGNUP_DIALOG = false;
    }

    /** Opens the sign-up form for the phone as ConfirmFragment does and fills name, family, address. */
    private void fill(String phone, String name, String family, String address) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        signUp = new SignUpFragment(main);
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        signUp.setArguments(bundle);
        // commitNow makes the form's views exist before the next lines fill them.
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, signUp).commitNow();
        text(R.id.etFirstName).setText(name);
        text(R.id.etLastName).setText(family);
        text(R.id.etAddress).setText(address);
    }

    private TextView text(int id) {
        return main.findViewById(id);
    }

    /**
     * String.valueOf turns a missing error into "null", so the comparison fails instead of
     * throwing.
     */
    private String confirmError(int field) {
        main.findViewById(R.id.btnConfirm).performClick();
        return String.valueOf(text(field).getError());
    }

    private void assertRestartedAtSplash() {
        // The restart counts only once the activity is finishing and the activity it started is
        // SplashActivity.
        TestSupport.await(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newCustomerIsCreatedStoredAndAppRestarts() {
        fill("09121111111", "سارا", "احمدی", "شیراز");
        main.findViewById(R.id.btnConfirm).performClick();

        assertRestartedAtSplash();
        assertEquals("ثبت نام با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        // The new customer gets id 6, and the name and phone are saved.
        assertEquals(6, MainActivity.preferences.getInt("id", 0));
        assertEquals("سارا", MainActivity.preferences.getString("name", ""));
        assertEquals("09121111111", MainActivity.preferences.getString("phone", ""));
    }

    @Test
    public void aReplyAfterTheFormIsLeftStillRestartsAtSplash() {
        fill("09121111111", "سارا", "احمدی", "شیراز");
        main.findViewById(R.id.btnConfirm).performClick();
        // Removes the form right after the click, before the reply is handled; the reply must
        // still finish the activity and restart.
        main.getSupportFragmentManager().beginTransaction().remove(signUp).commitNow();

        assertRestartedAtSplash();
        assertEquals(6, MainActivity.preferences.getInt("id", 0));
    }

    @Test
    public void theFormSurvivesTurningThePhone() {
        fill("09121111111", "سارا", "احمدی", "شیراز");
        main = controller.recreate().get();
        // After recreation, the phone from the arguments still fills etMobile, and confirm still
        // works.
        assertEquals("09121111111", text(R.id.etMobile).getText().toString());
        main.findViewById(R.id.btnConfirm).performClick();
        assertRestartedAtSplash();
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        // With every field empty, errors appear one at a time: first name, last name, mobile, then
        // address. A ten-digit mobile passes the required check, and its format error shows only
        // once all fields are filled.
        fill("", "", "", "");
        assertEquals(REQUIRED, confirmError(R.id.etFirstName));
        text(R.id.etFirstName).setText("سارا");
        assertEquals(REQUIRED, confirmError(R.id.etLastName));
        text(R.id.etLastName).setText("احمدی");
        assertEquals(REQUIRED, confirmError(R.id.etMobile));
        text(R.id.etMobile).setText("0912111111");
        assertEquals(REQUIRED, confirmError(R.id.etAddress));
        text(R.id.etAddress).setText("شیراز");
        assertEquals("شماره موبایل باید 11 رقم باشد و با صفر شروع شود", confirmError(R.id.etMobile));
        assertFalse(main.isFinishing());
    }

    @Test
    public void takenEmailGetsItsToast() {
        // This number is already registered: a toast says so, nothing is stored and the activity
        // stays.
        fill("09120000000", "علی", "رضایی", "تهران");
        main.findViewById(R.id.btnConfirm).performClick();

        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("شماره موبایل شما در سیستم وجود دارد . وارد شوید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.preferences.getInt("id", 0));
        assertFalse(main.isFinishing());
    }

    @Test
    public void signUpDialogShowsNameThenRestarts() {
        // With the flag set, success shows a dialog with the full name and restarts only after
        // button5 is tapped.
        MainActivity.ACTIVE_SIGNUP_DIALOG = true;
        fill("09121111111", "سارا", "احمدی", "شیراز");
        main.findViewById(R.id.btnConfirm).performClick();

        // Waits for a dialog whose txtname view exists, since another dialog may be the latest one
        // first.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtname) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("سارا احمدی", ((TextView) dialog.findViewById(R.id.txtname)).getText().toString());
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.button5).performClick();
        assertRestartedAtSplash();
    }
}
