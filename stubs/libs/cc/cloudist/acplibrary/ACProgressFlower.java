// Stand-in for the ACProgress library (cc.cloudist.acplibrary): holds only the members the app calls.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A loading dialog: a spinner on a rounded box of the background colour. The spinner takes the
 * fade colour (the colour the flower's petals fade to), so it shows on the background colour.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Context context, int bgColor, int fadeColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int size = dp(context, 100);
        int padding = dp(context, 24);

        GradientDrawable box = new GradientDrawable();
        box.setColor(bgColor);
        box.setCornerRadius(dp(context, 12));

        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(box);
        frame.setPadding(padding, padding, padding, padding);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(fadeColor));
        frame.addView(spinner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        setContentView(frame, new FrameLayout.LayoutParams(size, size));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final Context context;
        private int bgColor = Color.BLACK;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The spin direction; the spinner always turns clockwise.
         */
        public Builder direction(int direction) {
            return this;
        }

        /**
         * The petals' colour before they fade; the spinner is drawn in the fade colour.
         */
        public Builder themeColor(int themeColor) {
            return this;
        }

        public Builder bgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, bgColor, fadeColor);
        }
    }
}
