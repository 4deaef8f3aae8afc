/*
 * Tests the home screen's category list in MainActivity under Robolectric. setUp builds the
 * activity and waits until the list has rows, and fullSpan reads a laid-out row's staggered-grid
 * params. The first test reads each card's title, colours, height and full-span flag in adapter
 * order, then taps one card and checks the ProductActivity intent. Another test scrolls a short
 * screen until holders are recycled. The last runs a search and reads the product list it opens.
 */
package ir.pribedex.konjed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ir.pribedex.konjed.Activities.ProductActivity;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest extends TestSupport {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recCategory);
        // Holders exist only after the list has laid out children, so every test reads rows only
        // after this wait.
        TestSupport.await(() -> list.getChildCount() > 0);
    }

    /**
     * Throws NullPointerException if the position has no laid-out holder, because
     * findViewHolderForAdapterPosition gives null for positions that are not bound.
     */
    private boolean fullSpan(int position) {
        return ((StaggeredGridLayoutManager.LayoutParams) list.findViewHolderForAdapterPosition(position)
                .itemView.getLayoutParams()).isFullSpan();
    }

    @Test
    public void homeShowsCategoriesInSlugOrderStyledFromConfigAndOpensOne() {
        List<String> rows = new ArrayList<>();
        // Assumes all positions fit on the default screen; a row off screen would have no holder
        // and fail here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CardView card = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cardItems);
            // the border colour that the card's own background draws
            ColorStateList border = ReflectionHelpers.getField(
                    card.findViewById(R.id.consItem).getBackground().getConstantState(), "mStrokeColors");
            // Builds "title backgroundHex borderHex height fullSpan". For example, the first card
            // gives "نوشیدنی ff0277bd ff01579b 360 true": toHexString of an opaque ARGB int gives
            // eight digits starting with ff.
            rows.add(((TextView) card.findViewById(R.id.tvTitleCat)).getText() + " "
                    + Integer.toHexString(card.getCardBackgroundColor().getDefaultColor()) + " "
                    + Integer.toHexString(border.getDefaultColor()) + " "
                    + card.getLayoutParams().height + " " + fullSpan(i));
        }
        // Only the first category spans the full width, and the card heights differ per category
        // (360, 480, 360, 420).
        assertEquals(List.of("نوشیدنی ff0277bd ff01579b 360 true", "پیتزا ffd84315 ffbf360c 480 false",
                "سالاد ff2e7d32 ff1b5e20 360 false", "ساندویچ ffffb300 ffff8f00 420 false"), rows);

        // The click goes to the inner consItem of position 1, the second card (پیتزا), so its id
        // "2" and name must reach ProductActivity.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.consItem).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("catId"));
        assertEquals("پیتزا", next.getStringExtra("catName"));
    }

    /**
     * A 200dp-tall screen makes the list shorter than its rows, so scrolling has to recycle
     * holders.
     */
    @Test
    @Config(qualifiers = "+h200dp")
    public void firstRowsHolderRecycledToALaterCategoryIsNotFullWidth() {
        list.setItemViewCacheSize(0); // a scrolled-off holder goes straight back to the pool
        // Scrolls 40 px at a time until position 3 is bound. By then the full-span first-row
        // holder can have been reused for it, and its flag must have been reset. The loop never
        // ends if position 3 never binds.
        while (list.findViewHolderForAdapterPosition(3) == null) {
            list.scrollBy(0, 40);
        }
        assertFalse(fullSpan(3));
    }

    @Test
    public void searchShowsTheMatchingProducts() {
        ((EditText) main.findViewById(R.id.etSearch)).setText(" پیتزا ");
        // The query has spaces around it, yet the expected two results are the پیتزا products.
        main.findViewById(R.id.btnSearch).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        RecyclerView found = products.findViewById(R.id.recProduct);
        // Reads the texts only once exactly two product rows are laid out.
        TestSupport.await(() -> found.getChildCount() == 2);
        List<String> texts = TestSupport.texts(found);
        // Each product gives its name and then its price, with the price in Persian digits.
        assertEquals(List.of("پیتزا مخصوص", "۱۲۰۰۰۰ تومان", "پیتزا پپرونی", "۱۴۰۰۰۰ تومان"), texts);
    }
}
