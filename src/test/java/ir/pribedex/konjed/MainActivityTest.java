/*
 * Drives the home screen through three paths: the stored login checked against the server, an
 * unknown id being logged out, and back navigation between tabs. Results that depend on the
 * network are polled with TestSupport.await. The login id is written to the "login" preferences
 * before the activity is built.
 */
package ir.pribedex.konjed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    /**
     * The id is written before the activity is built, because the activity reads it while it is
     * being created.
     */
    private MainActivity startLoggedIn(int id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
                .edit().putInt("id", id).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void knownCustomerGetsPhoneStored() {
        startLoggedIn(5);

        // The phone only arrives through a network callback, so the test waits for it instead of
        // reading it at once.
        TestSupport.await(() -> MainActivity.preferences.contains("phone"));
        assertEquals("09120000000", MainActivity.preferences.getString("phone", ""));
        assertEquals(5, MainActivity.preferences.getInt("id", 0));
    }

    @Test
    public void unknownCustomerIsLoggedOutAndReloaded() {
        // The server knows no customer with id 999.
        MainActivity main = startLoggedIn(999);

        TestSupport.await(main::isFinishing);
        assertEquals("لطفا دوباره وارد حساب کاربری خود شوید.", ShadowToast.getTextOfLatestToast());
        // A value of 0 from getInt means the id was either reset or removed, because 0 is also the
        // default.
        assertEquals(0, MainActivity.preferences.getInt("id", 0));
    }

    @Test
    public void backGoesHomeThenAsksToExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 1 is the shop tab.
        main.bubbleToggleView.setCurrentActiveItem(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmShop).getVisibility());

        main.onBackPressed();
        // The first back press switches to item 2, the home tab, and shows no dialog.
        assertEquals(2, main.bubbleToggleView.getCurrentActiveItemPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmHome).getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // Only a back press made while already on home opens the exit dialog, and its button4
        // confirms that it is that dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button4) != null);
    }
}
