package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.pribedex.konjed.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void unreachableShopShowsConnectionToastAndCloses() throws Exception {
        System.setProperty("konjed.shop", "http://127.0.0.1:" + TestSupport.unusedPort() + "/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TestSupport.await(splash::isFinishing);
        assertEquals("لطفا اتصال خود را به اینترنت چک کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
