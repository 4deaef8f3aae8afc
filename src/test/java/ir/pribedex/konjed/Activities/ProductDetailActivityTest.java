/*
 * Follows a product from its category row into the detail screen and checks the detail's prices,
 * its count controls and the stored cart. It also checks that leaving the detail refreshes the
 * list it came from. tapRow returns the intent that Robolectric captured instead of starting the
 * activity, so a test can add extras before show builds the detail screen. A plain product keeps a
 * single count. A pizza needs a size first and is stored as a list with one entry per unit.
 */
package ir.pribedex.konjed.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends TestSupport {

    private ProductActivity products;
    private RecyclerView list;
    private ProductDetailActivity detail;

    private void openCategory(String catId, String catName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("catId", catId).putExtra("catName", catName);
        products = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        list = products.findViewById(R.id.recProduct);
        TestSupport.await(() -> list.getChildCount() == 2);
    }

    private Intent tapRow(int position) {
        // After a previous detail screen closes, the list may still be rebinding, so the helper
        // waits for a fresh layout and a bound holder before clicking.
        TestSupport.await(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cons_holder).performClick();
        // The started intent is only taken, not run; show builds the detail activity from it.
        return shadowOf(products).getNextStartedActivity();
    }

    private void show(Intent intent) {
        detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString().trim();
    }

    private void tap(int id) {
        detail.findViewById(id).performClick();
    }

    private String cart() {
        return TestSupport.cartRows(detail);
    }

    @Test
    public void detailShowsDescriptionAndDiscountAndCountsTheCartThenBackReloadsTheList() {
        openCategory("1", "نوشیدنی");
        show(tapRow(1));
        assertEquals("دوغ محلی", text(R.id.productDesc));
        // This is the saving per unit: the 10000 regular price less the 8000 sale price.
        assertEquals("۲۰۰۰ تومان", text(R.id.textView40));
        assertEquals("۸۰۰۰ تومان", text(R.id.textView43));
        assertEquals(View.GONE, detail.findViewById(R.id.card_size).getVisibility());

        // The count label puts the first unit in the cart; the plus and minus buttons then change
        // the count.
        tap(R.id.textView42);
        tap(R.id.imageButton3);
        tap(R.id.imageButton3);
        assertEquals("22x3", cart());
        // At three units the total is 3 x 8000 = 24000 and the saving is 3 x 2000 = 6000.
        assertEquals("۲۴۰۰۰ تومان ۶۰۰۰ تومان", text(R.id.textView43) + " " + text(R.id.textView40));
        tap(R.id.imageButton4);
        assertEquals("22x2", cart());
        // Back at two units, the saving falls to 2 x 2000 = 4000.
        assertEquals("۲ ۴۰۰۰ تومان", text(R.id.textView42) + " " + text(R.id.textView40));
        tap(R.id.textView42); // the count label adds only the first unit
        // The cart therefore stays at 2 and the total at 2 x 8000 = 16000.
        assertEquals("22x2 ۲ ۱۶۰۰۰ تومان", cart() + " " + text(R.id.textView42) + " " + text(R.id.textView43));

        tap(R.id.imgBack);
        assertTrue(detail.isFinishing());
        TestSupport.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Back refreshes the list, whose row now shows the stored count 2 in its visible counter.
        // The badge still counts one cart row.
        assertEquals("2", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.consCount).getVisibility());
        assertEquals("۱", ((TextView) products.findViewById(R.id.tvCartCount)).getText().toString());
    }

    @Test
    public void endShopLeavesAsBackDoesAndReopeningShowsTheStoredCountsTotals() {
        openCategory("1", "نوشیدنی");
        show(tapRow(1));
        tap(R.id.textView42);
        tap(R.id.imageButton3);
        // button9 closes the detail screen the same way back does.
        tap(R.id.button9);
        assertTrue(detail.isFinishing());
        TestSupport.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // With the product in the cart, the list row hides its add button.
        assertEquals(View.GONE, row.findViewById(R.id.addtocart).getVisibility());
        assertEquals("۱", ((TextView) products.findViewById(R.id.tvCartCount)).getText().toString());

        show(tapRow(1));
        // Reopening reads the stored count back: 2 units, a 16000 total and a 4000 saving.
        assertEquals("۲ ۱۶۰۰۰ تومان ۴۰۰۰ تومان", text(R.id.textView42) + " " + text(R.id.textView43) + " " + text(R.id.textView40));
    }

    @Test
    public void pizzaNeedsASizeCountsSizesApartAndIsRestoredOnReopening() {
        openCategory("2", "پیتزا");
        show(tapRow(0));
        tap(R.id.textView42);
        // Without a chosen size, the count label only shows a toast and stores nothing.
        assertEquals("ابتدا باید سایز پیتزا را مشخص کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("", cart());

        tap(R.id.normalSizePrice);
        tap(R.id.textView42);
        tap(R.id.bigSizePrice);
        tap(R.id.imageButton3);
        tap(R.id.imageButton3);
        // The list has one entry per unit, 0 for the normal size and 1 for the large size: one
        // normal unit, then two large ones.
        assertEquals("11x[0,1,1]", cart());
        assertEquals("۴۴۰۰۰۰ تومان", text(R.id.textView43)); // 120000 x 1 + 160000 x 2
        // The per-size counters show one normal unit and two large ones.
        assertEquals("1 2", text(R.id.tvValueMin) + " " + text(R.id.tvValueBig));
        tap(R.id.imgBack);

        show(tapRow(0));
        assertEquals("۳", text(R.id.textView42));
        // The stored list restores the per-size counts and the total, and the large size, chosen
        // last, is checked again.
        assertEquals("1 2 ۴۴۰۰۰۰ تومان", text(R.id.tvValueMin) + " " + text(R.id.tvValueBig) + " " + text(R.id.textView43));
        assertTrue(((RadioButton) detail.findViewById(R.id.bigSizePrice)).isChecked());
        tap(R.id.imageButton3);
        // One more plus adds a further large unit to the restored list.
        assertEquals("11x[0,1,1,1]", cart());
    }

    @Test
    public void aPriceTextWithoutTwoPricesHasNoSizeCard() {
        openCategory("2", "پیتزا");
        // Price markup without two prices removes the size choice, so the pizza is counted as a
        // plain product with count 1.
        show(tapRow(0).putExtra("html_price", "<span>قیمت به زودی</span>"));
        assertEquals(View.GONE, detail.findViewById(R.id.card_size).getVisibility());
        tap(R.id.textView42);
        assertEquals("11x1", cart());
    }
}
