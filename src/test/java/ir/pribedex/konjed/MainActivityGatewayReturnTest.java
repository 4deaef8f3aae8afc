package ir.pribedex.konjed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.pribedex.konjed.Activities.SubmitOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The payment gateway sends the user back to konjed://zarinpalpayment after an order and to
 * konjed://walletpayment after a wallet top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGatewayReturnTest extends TestSupport {

    /**
     * Every test runs as customer 5, so wallet balances on the server are read for that id.
     */
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("id", 5).apply();
    }

    @After
    public void tearDown() {
        // The paid result is static and would otherwise carry into the next test, so it is set
        // back to unpaid.
        ZarinPal.setPaidForTest(null, 0);
    }

    /** The browser opens the return address with what the system resolves it to. */
    @SuppressWarnings("unchecked")
    private static Activity gatewayReturn(String host) throws ClassNotFoundException {
        // The query carries the same Authority and Status for both hosts, so the host alone
        // decides which screen is started.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("konjed://" + host + "?Authority=1&Status=OK"));
        // The handling activity is resolved through the manifest's intent filters rather than
        // named by the test, so a wrong filter shows up as a wrong class. If nothing resolves,
        // target is null and the next line throws.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(target.activityInfo.name), back).setup().get();
    }

    @Test
    public void unpaidReturnIsReportedByCheckoutAndHome() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(SubmitOrderActivity.class, gatewayReturn("zarinpalpayment").getClass());
        assertEquals("پرداخت با موفقیت صورت نگرفت", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, gatewayReturn("walletpayment").getClass());
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        // Neither unpaid return may change the server: the balance still reads 50000 and the order
        // list still holds one order.
        assertEquals(50000, server.balance(5));
        assertEquals(1, server.orders().size());
    }

    @Test
    public void paidTopUpReturnCreditsTheWalletOnce() throws Exception {
        // Verification now reports payment as made with an amount of 30000.
        ZarinPal.setPaidForTest("R2", 30000);
        Activity main = gatewayReturn("walletpayment");
        // Home finishes itself once the credit is done, so waiting for the finish also waits for
        // the credit.
        TestSupport.await(main::isFinishing);
        // The balance of 50000 plus the 30000 top-up gives 80000.
        assertEquals(80000, server.balance(5));
        String paid = "پرداخت با موفقیت انجام شد - کد :1";
        assertEquals(paid, ShadowToast.getTextOfLatestToast());

        // the restart of home carries no return address to verify again
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The restart intent has no data, so there is no Authority in it that could be verified
        // again.
        assertNull(restart.getData());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        // No new toast and an unchanged 80000 balance show that the restart made no second credit.
        assertEquals(paid, ShadowToast.getTextOfLatestToast());
        assertEquals(80000, server.balance(5));
    }
}
