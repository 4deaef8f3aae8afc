/*
 * Drives the account login flow of MainActivity: open the account tab, enter a mobile, send a
 * code, then confirm it in ConfirmFragment. setUp tees System.out into console before the activity
 * is built, so every "SMS to <mobile>: code <n>" line printed during a test can be read back by
 * smsCodes. tearDown puts the stream back. The countdown on the confirm screen is read and changed
 * through reflection on ConfirmFragment's private interval field. The tests cover login, field
 * errors, a wrong code, an unknown number, resending and recreation.
 */
package ir.pribedex.konjed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendConfirmCodeFragmentTest extends TestSupport {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Holds the real System.out so tearDown can restore it and the tee still writes through to it.
     */
    private final PrintStream out = System.out;
    // the server's console, where it prints each text message it sends
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Overriding write(int) is enough, because FilterOutputStream's array writes call it byte
        // by byte. Each byte goes to console and then on to the real output.
        System.setOut(new PrintStream(new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                console.write(b);
                super.write(b);
            }
        }, true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Every test starts on the account screen, which holds etMobileNumber and btnSendCode.
        main.findViewById(R.id.navAccount).performClick();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /**
     * Does not wait, so a field error set by the click can be read straight from the returned
     * field.
     */
    private EditText tapSend(String mobile) {
        EditText field = main.findViewById(R.id.etMobileNumber);
        field.setText(mobile);
        main.findViewById(R.id.btnSendCode).performClick();
        return field;
    }

    /** Sends a code to the mobile and gives the code field of ConfirmFragment. */
    private EditText sendCode(String mobile) {
        tapSend(mobile);
        // The code field exists only once ConfirmFragment has replaced the account screen.
        TestSupport.await(() -> main.findViewById(R.id.confirmCode) != null);
        return main.findViewById(R.id.confirmCode);
    }

    private ConfirmFragment confirmFragment() {
        // Throws ClassCastException if another fragment sits in the content container.
        return (ConfirmFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The seconds left of a confirm screen's countdown. */
    private static java.lang.reflect.Field interval() throws Exception {
        // Throws NoSuchFieldException if ConfirmFragment has no field named interval.
        java.lang.reflect.Field interval = ConfirmFragment.class.getDeclaredField("interval");
        interval.setAccessible(true);
        return interval;
    }

    private String smsCodes(String mobile) {
        // Scans all output captured so far and joins the codes with spaces. For example, two lines
        // "SMS to 09120000000: code 4821" give "4821 4821". With no match it gives an empty
        // string.
        Matcher m = Pattern.compile("SMS to " + mobile + ": code (\\d+)").matcher(console.toString());
        StringBuilder codes = new StringBuilder();
        while (m.find()) {
            codes.append(m.group(1)).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void knownCustomerLogsInWithTextedCode() {
        EditText code = sendCode("09120000000");
        // Only one code has been sent here, so the pasted text is that single code.
        code.setText(smsCodes("09120000000"));
        main.findViewById(R.id.confirm).performClick();

        // Waits for the next activity to be queued before checking the toast and the saved name,
        // phone and address.
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("ورود با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        assertEquals("علی", MainActivity.preferences.getString("name", ""));
        assertEquals("09120000000", MainActivity.preferences.getString("phone", ""));
        assertEquals("تهران، خیابان آزادی، پلاک ۱۰", MainActivity.preferences.getString("address", ""));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Building the queued intent gives a new home screen. The static USER_ID is then 5 and the
        // profile view is shown.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(5, MainActivity.USER_ID);
        assertTrue(home.findViewById(R.id.profile) != null);
    }

    @Test
    public void emptyOrShortMobileGetsFieldError() {
        // Empty input gets the "enter the mobile" error; ten digits get the length and
        // leading-zero error.
        assertEquals("شماره موبایل را وارد نمایید", tapSend("").getError().toString());
        assertEquals("شماره موبایل باید 11 رقم باشد و با صفر شروع شود", tapSend("0912000000").getError().toString());
    }

    @Test
    public void wrongCodeIsRefused() {
        // "1" does not match the texted code, so no id is stored.
        sendCode("09120000000").setText("1");
        main.findViewById(R.id.confirm).performClick();

        assertEquals("کد وارد شده صحیح نمیباشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.preferences.getInt("id", 0));
    }

    @Test
    public void unknownCustomerOpensSignUpWithPhone() {
        // An unknown number opens the sign-up form with the number already in etMobile.
        sendCode("09121111111").setText(smsCodes("09121111111"));
        main.findViewById(R.id.confirm).performClick();

        TestSupport.await(() -> main.findViewById(R.id.etMobile) != null);
        assertEquals("09121111111", ((TextView) main.findViewById(R.id.etMobile)).getText().toString());
        assertEquals(0, MainActivity.preferences.getInt("id", 0));
    }

    @Test
    public void resendAfterCountdownTextsSameCode() throws Exception {
        sendCode("09120000000");
        TextView resend = main.findViewById(R.id.resendConfirmCode);
        // Resend stays unclickable while the countdown runs.
        assertFalse(resend.isClickable());
        // shorten the countdown: its own timer ticks take it to the end
        ConfirmFragment confirm = confirmFragment();
        // Setting interval to 1 lets the fragment's own ticks end the countdown quickly.
        interval().setInt(confirm, 1);

        TestSupport.await(resend::isClickable);
        assertEquals("ارسال مجدد کد فعال سازی", resend.getText().toString());
        long resent = System.currentTimeMillis();
        resend.performClick();
        // A space means a second code has been captured; both must be equal.
        TestSupport.await(() -> smsCodes("09120000000").contains(" "));
        String[] codes = smsCodes("09120000000").split(" ");
        assertEquals(codes[0], codes[1]);
        assertFalse(resend.isClickable());
        // the new countdown goes a second at a time: two steps in two and a half seconds
        Thread.sleep(Math.max(0, resent + 2500 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interval().getInt(confirm) >= 57);
    }

    @Test
    public void loginScreensSurviveTurningThePhoneAndTheLeftCountdownStops() throws Exception {
        // Recreating before the send checks that the account screen still works after a
        // configuration change.
        main = controller.recreate().get();
        sendCode("09120000000");
        ConfirmFragment left = confirmFragment();
        // left still refers to the ConfirmFragment instance from before this recreation.
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // If the old instance's interval does not change over 1.5 s of running the looper, its
        // countdown has stopped.
        int stopped = interval().getInt(left);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, interval().getInt(left));

        ((EditText) main.findViewById(R.id.confirmCode)).setText(smsCodes("09120000000"));
        // Confirming on the recreated screen still logs in.
        main.findViewById(R.id.confirm).performClick();
        TestSupport.await(() -> "ورود با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
