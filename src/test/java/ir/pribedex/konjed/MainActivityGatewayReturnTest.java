package ir.pribedex.konjed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The payment gateway sends the user back to konjed://zarinpalpayment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGatewayReturnTest extends TestSupport {

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("id", 5).apply();
    }

    @After
    public void tearDown() {
        ZarinPal.setPaidForTest(null, 0);
    }

    private static Intent gatewayReturn() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("konjed://zarinpalpayment?Authority=1&Status=OK"));
    }

    @Test
    public void unpaidReturnIsReportedByCheckoutAndHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(SubmitOrderActivity.class, gatewayReturn()).setup();
        assertEquals("پرداخت با موفقیت صورت نگرفت", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(MainActivity.class, gatewayReturn()).setup();
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(50000, server.balance(5));
        assertEquals(1, server.orders().size());
    }

    @Test
    public void paidReturnCreditsTheWallet() {
        ZarinPal.setPaidForTest("R2", 30000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, gatewayReturn()).setup().get();
        TestSupport.await(main::isFinishing);
        assertEquals(80000, server.balance(5));
        assertEquals("پرداخت با موفقیت انجام شد - کد :1", ShadowToast.getTextOfLatestToast());
    }
}
