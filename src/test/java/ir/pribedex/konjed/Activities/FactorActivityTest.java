/*
 * Opens the receipt screen with the extras that a wallet payment passes to it. It checks that the
 * receipt's texts are shown with Persian digits, and that its home button closes it and moves the
 * running main screen from tab 1 to tab 2. The main activity is built first so that the tab change
 * made by the receipt can be seen on it.
 */
package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactorActivityTest extends TestSupport {

    @Test
    public void receiptShowsItsExtrasAndReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting on tab 1 makes the later move to tab 2 a real change rather than the default
        // position.
        main.bubbleToggleView.setCurrentActiveItem(1);
        // as API.newOrder opens it after a wallet payment; 2023-11-15 12:00 UTC
        Intent intent = new Intent(main, FactorActivity.class).putExtra("status", "100").putExtra("price", 42000)
                .putExtra("title", "پرداخت سفارش شماره 41").putExtra("time", 1700049600L).putExtra("auth", "0123456789")
                .putExtra("commission", 0).putExtra("method", "کیف پول کنجد")
                .putExtra("img", server.baseUrl() + "api/v1/img/assets/icon_success.png");
        FactorActivity factor = Robolectric.buildActivity(FactorActivity.class, intent).setup().get();

        // The order number in the title and the integer price come back in Persian digits, while
        // the authority code and the method text appear unchanged. The epoch-seconds time is shown
        // as a weekday and a Persian calendar date.
        assertTrue(TestSupport.texts(factor).containsAll(Arrays.asList("پرداخت سفارش شماره ۴۱", "۴۲۰۰۰ تومان",
                "چهارشنبه  ۲۴ آبان ۱۴۰۲", "0123456789", "کیف پول کنجد")));
        factor.findViewById(R.id.btnBackHome).performClick();
        assertTrue(factor.isFinishing());
        assertEquals(2, main.bubbleToggleView.getCurrentActiveItemPosition());
    }
}
