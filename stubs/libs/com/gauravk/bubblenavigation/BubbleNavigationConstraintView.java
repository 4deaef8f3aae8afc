// Stand-in for the BubbleNavigation library (com.gauravk.bubblenavigation): holds only the members the app calls.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

/**
 * A bottom navigation whose children are its items, by position. One item is active: it is
 * selected and drawn opaque, the others are drawn faded. The last child starts active.
 */
public class BubbleNavigationConstraintView extends ConstraintLayout {

    private static final float INACTIVE_ALPHA = 0.45f;

    private BubbleNavigationChangeListener navigationChangeListener;
    private int currentActiveItemPosition = -1;

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> setCurrentActiveItem(position));
        }
        showActive(getChildCount() - 1);
    }

    public void setTypeface(Typeface typeface) {
        applyTypeface(this, typeface);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener navigationChangeListener) {
        this.navigationChangeListener = navigationChangeListener;
    }

    public int getCurrentActiveItemPosition() {
        return currentActiveItemPosition;
    }

    /**
     * Makes the item at position active and tells the listener, as a tap on it does.
     */
    public void setCurrentActiveItem(int position) {
        showActive(position);
        if (navigationChangeListener != null) {
            navigationChangeListener.onNavigationChanged(getChildAt(position), position);
        }
    }

    private void showActive(int position) {
        currentActiveItemPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == position);
            item.setAlpha(i == position ? 1f : INACTIVE_ALPHA);
        }
    }

    private void applyTypeface(ViewGroup group, Typeface typeface) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, typeface);
            }
        }
    }
}
