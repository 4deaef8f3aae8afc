/*
 * A compound view that inflates its own layout into itself and shows a count in Persian digits.
 * Both constructors run init, which inflates first and only then looks up the count text, and sets
 * the badge to zero so it shows zero until the first setCount.
 */
package ir.pribedex.konjed.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.R;

/**
 * The toolbar's cart button: the word "سبد خرید" and, in a round badge, how many rows the cart
 * holds.
 */
public class CartBadge extends LinearLayout {

    private TextView tvCount;

    public CartBadge(Context context) {
        super(context);
        init(context);
    }

    public CartBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        // true attaches the inflated views to this layout, which is why findViewById below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_cart_badge, this, true);
        tvCount = findViewById(R.id.tvCartCount);
        setCount(0);
    }

    /**
     * For example, 12 shows as "۱۲".
     */
    public void setCount(int count) {
        tvCount.setText(PersianDigitConverter.PerisanNumber(String.valueOf(count)));
    }
}
