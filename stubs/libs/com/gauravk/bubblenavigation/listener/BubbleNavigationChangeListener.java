// Stand-in for the BubbleNavigation library (com.gauravk.bubblenavigation): holds only the members the app calls.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

/**
 * Told when an item of the navigation becomes active.
 */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
