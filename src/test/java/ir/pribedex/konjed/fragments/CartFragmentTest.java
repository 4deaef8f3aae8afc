/*
 * Tests the cart tab. Rows are written straight into DataBaseHelper in the same form the product
 * screens use, and then the cart tab is opened. Each test waits for the RecyclerView to finish
 * layout before it reads rows or the total in textView47. The tests cover row texts and sums,
 * plus, minus and delete, cursor leaks, carts longer than the screen, and checkout. Checkout is
 * tested for a logged-out user, a closed shop, a shipping fetch that succeeds or fails, and a
 * shipping reply that arrives after the cart fragment has been removed.
 */
package ir.pribedex.konjed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.Activities.SubmitOrderActivity;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest extends TestSupport {

    private MainActivity main;
    private RecyclerView list;

    /**
     * DELIVERY_PRICE is static and checkout changes it, so it starts at 0 here.
     */
    @Before
    public void setUp() {
        MainActivity.DELIVERY_PRICE = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rec_card);
    }

    @After
    public void tearDown() {
        // One checkout test closes the shop, so the flag is set back to open.
        SplashActivity.APP_STATUS = true;
        MainActivity.DELIVERY_PRICE = 0;
    }

    /** Stores the rows as the product screens do, then taps the cart tab. */
    private void openCart(String... rows) {
        DataBaseHelper db = new DataBaseHelper(main);
        for (String row : rows) {
            // The pipe has to be escaped because split takes a regular expression. The fields are
            // name, count, price, item id and image path.
            String[] f = row.split("\\|");
            // Image paths are prefixed with the server's address so that images load from it.
            db.insertData(f[0], f[1], f[2], f[3], server.baseUrl() + f[4], "[]");
        }
        main.findViewById(R.id.navCart).performClick();
        settle();
    }

    private void settle() {
        // Layout must be finished before findViewHolderForAdapterPosition can return a holder;
        // without it, row() would get null.
        TestSupport.await(() -> !list.isLayoutRequested());
    }

    private View row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String total() {
        return ((TextView) main.findViewById(R.id.textView47)).getText().toString();
    }

    @Test
    public void cartListsItsRowsTotalsThemAndChangesAndDeletesRows() {
        // The count [0,1,1] is expected to read as one of the first size and two of the second.
        // The HTML price range is expected to give the two prices 120000 and 160000.
        openCart("پیتزا مخصوص|[0,1,1]|<span>120,000&nbsp;تومان</span> &ndash; <span>160,000&nbsp;تومان</span>|11|img/pizza.png",
                "دوغ|2|8000|22|img/doogh.png");
        assertEquals(List.of("پیتزا مخصوص", "1 عدد سایز معمولی و 2 عدد سایز بزرگ", "۱۲۰۰۰۰،۱۶۰۰۰۰ تومان",
                "۴۴۰۰۰۰ تومان", "حذف"), TestSupport.texts(list.getChildAt(0)));
        assertEquals(List.of("دوغ", "۸۰۰۰ تومان", "۱۶۰۰۰ تومان", "2", "حذف"), TestSupport.texts(list.getChildAt(1)));
        // 120000 + 2 × 160000 + 2 × 8000 = 456000.
        assertEquals("۴۵۶۰۰۰ تومان", total()); // 120000 + 2 x 160000 + 2 x 8000
        List<String> images = new ArrayList<>();
        for (Product product : CartFragment.getDataFormDataBase()) {
            // Each product read back from the database has exactly one image, and its address is
            // the server's address plus the stored path.
            images.add(product.getpImages().size() + " " + product.getpImages().get(0).getpImgUrl().replace(server.baseUrl(), ""));
        }
        assertEquals(List.of("1 img/pizza.png", "1 img/doogh.png"), images);

        // Plus on the drinks row raises its count from 2 to 3, so the total becomes 120000 +
        // 320000 + 24000 = 464000.
        row(1, R.id.plus).performClick();
        settle();
        assertEquals("۴۶۴۰۰۰ تومان", total());
        row(0, R.id.deleteFromCart).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا می خواهید این محصول را از سبد خرید حذف کنید ؟", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the pizza row, which leaves only the drinks row at 3 × 8000 = 24000.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("۲۴۰۰۰ تومان", total());
        assertEquals(List.of("دوغ", "۸۰۰۰ تومان", "۲۴۰۰۰ تومان", "3", "حذف"), TestSupport.texts(list.getChildAt(0)));
        // Minus lowers the count to 2, and 2 × 8000 = 16000.
        row(0, R.id.mines).performClick();
        settle();
        assertEquals("۱۶۰۰۰ تومان", total());
    }

    @Test
    public void cartRowsAndTheirTotalLeaveNoCursorOpen() {
        // An empty list means no cursor left open by listing, totalling or changing a row was
        // finalized by the garbage collector.
        assertEquals(List.of(), TestSupport.unclosedCursors(() -> {
            openCart("پیتزا مخصوص|[0,1]|120,000 - 160,000|11|img/pizza.png", "دوغ|2|8000|22|img/doogh.png");
            row(1, R.id.plus).performClick();
            settle();
        }));
    }

    @Test
    public void aCartLongerThanTheScreenIsTotalledAsItShows() {
        // Fifteen rows do not all fit on the screen, so some are never laid out.
        String[] rows = new String[15];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "دوغ|1|8000|" + (100 + i) + "|img/doogh.png";
        }
        openCart(rows);
        // The total 15 × 8000 = 120000 must cover the rows that were not laid out as well.
        assertEquals("۱۲۰۰۰۰ تومان", total());
        assertEquals(120000, CartFragment.TOTAL_PRICE);
    }

    /**
     * With no id stored, checkout offers the login screen and sends no request.
     */
    @Test
    public void checkoutLoggedOutOffersTheLoginScreen() {
        openCart("دوغ|1|8000|22|img/doogh.png");
        main.findViewById(R.id.button7).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("برای ثبت سفارش ابتدا باید وارد حساب کاربری خود شوید", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer puts SendConfirmCodeFragment into the activity's content view.
        TestSupport.await(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SendConfirmCodeFragment);
    }

    @Test
    public void checkoutLoggedInNeedsTheShopOpenFetchesShippingAndOpensTheOrderFormOrShowsTheFailure() {
        openCart("دوغ|1|8000|22|img/doogh.png");
        // commit() writes synchronously, so the id is in place before the click.
        MainActivity.preferences.edit().putInt("id", 5).commit();
        SplashActivity.APP_STATUS = false;
        main.findViewById(R.id.button7).performClick();
        // While the shop is closed, the click only shows a toast.
        assertEquals("فروشگاه تعطیل است و امکان ثبت سفارش وجود ندارد", ShadowToast.getTextOfLatestToast());

        SplashActivity.APP_STATUS = true;
        main.findViewById(R.id.button7).performClick();
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        // The shipping reply sets DELIVERY_PRICE before the order form is started.
        assertEquals(15000, MainActivity.DELIVERY_PRICE);

        // With the server stopped, the request fails, the toast ends with code -2 and no order
        // form is started.
        server.stop();
        main.findViewById(R.id.button7).performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast().endsWith("| کد: -2 "));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shippingThatArrivesAfterTheCartIsLeftStillOpensTheOrderForm() {
        openCart("دوغ|1|8000|22|img/doogh.png");
        MainActivity.preferences.edit().putInt("id", 5).commit();
        main.findViewById(R.id.button7).performClick();
        // The cart fragment is removed before the shipping reply arrives.
        main.getSupportFragmentManager().beginTransaction().remove(main.cartFragment).commitNow();

        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The order form still opens, so the shipping callback must not depend on the fragment
        // still being attached.
        assertEquals(SubmitOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
