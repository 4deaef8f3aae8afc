// Stand-in for the StyleableToast library (com.muddzdev.styleabletoast): holds only the members the app calls.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

/**
 * A toast with its own colours, corner radius, font and text size.
 */
public class StyleableToast {

    public static class Builder {

        private final Context context;
        private String text = "";
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private int cornerRadius;
        private int fontRes;
        private float textSize = 14;
        private int gravity = Gravity.BOTTOM;
        private int length;
        private boolean solidBackground;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder font(int fontRes) {
            this.fontRes = fontRes;
            return this;
        }

        /**
         * Draws the background without transparency.
         */
        public Builder solidBackground() {
            this.solidBackground = true;
            return this;
        }

        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * 1 shows the toast for the long duration, anything else for the short one.
         */
        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public void show() {
            int duration = length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            // The text is set on the toast too, so it is known as the toast's text; the view shows it.
            Toast toast = Toast.makeText(context, text, duration);

            GradientDrawable background = new GradientDrawable();
            background.setColor(solidBackground ? backgroundColor | 0xFF000000 : backgroundColor);
            background.setCornerRadius(cornerRadius);

            int padH = dp(16);
            int padV = dp(10);
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padH, padV, padH, padV);
            view.setBackground(background);
            if (fontRes != 0) {
                view.setTypeface(ResourcesCompat.getFont(context, fontRes));
            }

            toast.setView(view);
            toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, gravity == Gravity.BOTTOM ? dp(64) : 0);
            toast.show();
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
