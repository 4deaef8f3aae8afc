/*
 * Drives the category product list against the stub shop. Each test opens a category through its
 * intent extras and waits for the two rows that the seeded categories hold. It then taps buttons
 * on those rows and reads back the stored cart, rendered as product id x count per row, and the
 * Persian-digit badge. Every helper reads the fields for the main activity, the opened list screen
 * and its RecyclerView, so open must run before any of them. The closed-shop flag is a static on
 * SplashActivity and is put back after each test.
 */
package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest extends TestSupport {

    private MainActivity main;
    private ProductActivity products;
    private RecyclerView list;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // APP_STATUS is static, so a test that closes the shop would otherwise leave later tests
        // in a closed shop.
        SplashActivity.APP_STATUS = true;
    }

    /** Opens a category as its home row does and waits for its products. */
    private void open(String catId, String catName) {
        Intent intent = new Intent(main, ProductActivity.class).putExtra("catId", catId).putExtra("catName", catName);
        products = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        list = products.findViewById(R.id.recProduct);
        // Each seeded category used here has two products, so two laid-out children means the
        // server reply has been bound.
        TestSupport.await(() -> list.getChildCount() == 2);
    }

    private View row(int position) {
        // The holder is null for a row that is not laid out; both rows fit on screen, so positions
        // 0 and 1 are bound after open.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    private String badge() {
        return ((TextView) products.findViewById(R.id.tvCartCount)).getText().toString();
    }

    private String cart() {
        return TestSupport.cartRows(products);
    }

    @Test
    public void categoryListsPricesDiscountAndKeepsTheCartWithItsBadge() {
        open("1", "نوشیدنی");
        assertEquals(List.of("نوشابه", "۱۵۰۰۰ تومان"), TestSupport.texts(row(0)));
        // The discounted row shows 8000, which is 10000 less 20%, and the regular price is struck
        // through.
        assertEquals(List.of("دوغ", "۸۰۰۰ تومان", "۱۰۰۰۰ تومان", "۲۰%"), TestSupport.texts(row(1)));
        TextView regular = row(1).findViewById(R.id.discountPrice);
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        tap(1, R.id.addtocart);
        // One tap on add-to-cart stores product 22 with count 1, and the badge shows one cart row.
        assertEquals("22x1 ۱", cart() + " " + badge());
        tap(1, R.id.imgAdd);
        tap(1, R.id.imgAdd);
        tap(1, R.id.imgMin);
        tap(0, R.id.addtocart);
        // Two plus taps and one minus leave product 22 at 2. Adding product 21 makes the badge
        // count two rows, not three units.
        assertEquals("22x2 21x1 ۲", cart() + " " + badge());
        tap(0, R.id.imgMin);
        // Minus at count 1 deletes the row for product 21 instead of leaving a zero count.
        assertEquals("22x2 ۱", cart() + " " + badge());

        // The cart badge finishes the list and leaves the main screen showing its shop frame.
        products.findViewById(R.id.cartBadge).performClick();
        assertTrue(products.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmShop).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.frmHome).getVisibility());
    }

    @Test
    public void listedAndCountedProductsLeaveNoCursorOpen() {
        assertEquals(List.of(), TestSupport.unclosedCursors(() -> {
            open("1", "نوشیدنی");
            tap(1, R.id.addtocart);
            // Waiting out the relayout after the add means the count queries made while rebinding
            // also run inside the cursor check.
            TestSupport.await(() -> !list.isLayoutRequested());
        }));
    }

    @Test
    public void anExactDiscountPercentShowsAsItself() {
        open("4", "ساندویچ");
        // 36000 is exactly 60000 less 40%, so the percent label is that whole number.
        assertEquals(List.of("ساندویچ فلافل", "۳۶۰۰۰ تومان", "۶۰۰۰۰ تومان", "۴۰%"), TestSupport.texts(row(1)));
    }

    @Test
    public void outOfStockIsLabelledAndAClosedShopRefusesAddingWithoutCountingIt() {
        open("3", "سالاد");
        assertEquals(List.of("سالاد یونانی", "۷۰۰۰۰ تومان", "ناموجود"), TestSupport.texts(row(1)));
        // An out-of-stock product hides its add button altogether.
        assertEquals(View.GONE, row(1).findViewById(R.id.addtocart).getVisibility());

        SplashActivity.APP_STATUS = false;
        tap(0, R.id.addtocart);
        // With the shop closed, adding only shows a toast and stores nothing.
        assertEquals("فروشگاه تعطیل می باشد", ShadowToast.getTextOfLatestToast());
        assertEquals("", cart());

        SplashActivity.APP_STATUS = true;
        tap(0, R.id.addtocart);
        // Reopening the shop lets the same tap store product 31.
        assertEquals("31x1 ۱", cart() + " " + badge());
    }
}
