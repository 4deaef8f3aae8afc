/*
 * Starts the splash screen against the stub shop and follows each outcome of its startup check. An
 * open shop hands over to the main screen, an update flag raises a prompt, and a closed shop
 * offers a dialog to enter or leave. A failing or unreachable server ends in a connection toast.
 * The stub's options object is edited in place before the splash starts. The last two tests set
 * the konjed.shop property to a server that fails or to a port with no listener.
 */
package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {

    private static final String CHECK_CONNECTION = "لطفا اتصال خود را به اینترنت چک کنید";

    private SplashActivity startSplash() {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void openShopOpensMainActivity() {
        SplashActivity splash = startSplash();

        // The splash finishes itself once it has handed over, so finishing marks the end of the
        // asynchronous check.
        TestSupport.await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SplashActivity.APP_STATUS);
        // Building main from the splash's own intent shows that main opens on tab 2 with the home
        // frame visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(2, main.bubbleToggleView.getCurrentActiveItemPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmHome).getVisibility());
    }

    @Test
    public void newVersionWithEmptyLinkPromptsThenToastsAndCloses() {
        server.options().getAsJsonObject("app_update").addProperty("is_update", true);
        server.options().getAsJsonObject("app_update").addProperty("version", "2.4");
        SplashActivity splash = startSplash();

        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no usable download link, accepting the prompt ends in the broken-link toast and no
        // activity is started.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(splash::isFinishing);
        assertEquals("لینک دانلود مشکل دارد . به پشتیبانی مراجعه کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void closedShopDialogEntersWithStatusFalseOrExits() {
        server.options().addProperty("shop_status", false);
        SplashActivity splash = startSplash();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        // button5 enters the closed shop: APP_STATUS drops to false and main still opens.
        ShadowDialog.getLatestDialog().<Button>findViewById(R.id.button5).performClick();
        assertFalse(SplashActivity.APP_STATUS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity second = startSplash();
        // The first splash's dialog has already been used, so waiting for a showing dialog while
        // the second splash is still open picks up the second one.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing() && !second.isFinishing());
        Dialog closed = ShadowDialog.getLatestDialog();
        // button4 leaves: the splash finishes without starting anything.
        closed.<Button>findViewById(R.id.button4).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void refusedReplyShowsConnectionToast() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // A status of 500 with length -1 sends no body, so the reply fails as a server error
            // rather than as a lost connection.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        // Binding to port 0 took a free port, and the app is pointed at it through konjed.shop.
        System.setProperty("konjed.shop", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            SplashActivity splash = startSplash();
            TestSupport.await(splash::isFinishing);
            assertEquals(CHECK_CONNECTION, ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave the port
            // bound.
            refusing.stop(0);
        }
    }

    @Test
    public void unreachableShopShowsConnectionToastAndCloses() throws Exception {
        // Nothing listens on this port, so the connection is refused and the same toast is
        // expected as for an error reply.
        System.setProperty("konjed.shop", "http://127.0.0.1:" + TestSupport.unusedPort() + "/");
        SplashActivity splash = startSplash();

        TestSupport.await(splash::isFinishing);
        assertEquals(CHECK_CONNECTION, ShadowToast.getTextOfLatestToast());
    }
}
