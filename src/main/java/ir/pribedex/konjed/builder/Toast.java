/*
 * Shows colored toasts at the bottom of the screen with one shared look: bold font, white size-14
 * text, a solid background and a corner radius taken from resources. Each helper posts its
 * build-and-show step to the UI thread of the Activity held in context, so callers on background
 * threads such as network callbacks can use it. Only the background color and the length differ
 * between the helpers.
 */
package ir.pribedex.konjed.builder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.muddzdev.styleabletoast.StyleableToast;

import ir.pribedex.konjed.R;

public class Toast {

    /**
     * Must be an Activity, because every helper casts it to post work to the UI thread; any other
     * Context would throw ClassCastException.
     */
    private Context context;

    /**
     * The context is stored once and reused for resources, the font and the UI thread in every
     * later toast.
     */
    public Toast(Context context) {
        this.context = context;
    }


    /**
     * Uses colorSuccess for the background. The corner radius is read as a float pixel size and
     * cast to int, so a fractional value such as 8.75 becomes 8. No length is set, so the
     * builder's default length applies.
     */
    public void toastSuccess(String text) {
        ((Activity) context).runOnUiThread(() -> new StyleableToast.Builder(context)
                .cornerRadius((int) (context.getResources().getDimension(R.dimen.dimen_toast_corner_radius)))
                .font(R.font.iransansmobile_bold)
                .solidBackground()
                .textSize(14)
                .gravity(Gravity.BOTTOM)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.colorSuccess))
                .show());
    }

    /**
     * Uses colorError with the builder's default length; toastErrorLong is the longer variant.
     */
    public void toastError(String text) {
        ((Activity) context).runOnUiThread(() -> new StyleableToast.Builder(context)
                .cornerRadius((int) (context.getResources().getDimension(R.dimen.dimen_toast_corner_radius)))
                .font(R.font.iransansmobile_bold)
                .solidBackground()
                .textSize(14)
                .gravity(Gravity.BOTTOM)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.colorError))
                .show());
    }

    /**
     * Uses colorWarning with the builder's default length; toastWarningLong is the longer variant.
     */
    public void toastWarning(String text) {
        ((Activity) context).runOnUiThread(() -> new StyleableToast.Builder(context)
                .cornerRadius((int) (context.getResources().getDimension(R.dimen.dimen_toast_corner_radius)))
                .font(R.font.iransansmobile_bold)
                .solidBackground()
                .textSize(14)
                .gravity(Gravity.BOTTOM)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.colorWarning))
                .show());
    }

    /**
     * Same as toastWarning, with LENGTH_LONG added so the toast stays on screen for the longer
     * duration.
     */
    public void toastWarningLong(String text) {
        ((Activity) context).runOnUiThread(() -> new StyleableToast.Builder(context)
                .cornerRadius((int) (context.getResources().getDimension(R.dimen.dimen_toast_corner_radius)))
                .font(R.font.iransansmobile_bold)
                .solidBackground()
                .textSize(14)
                .gravity(Gravity.BOTTOM)
                .text(text)
                .length(android.widget.Toast.LENGTH_LONG)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.colorWarning))
                .show());
    }

    /**
     * Same as toastError, with LENGTH_LONG added for the longer duration. Apart from the colour and
     * length, all five helpers must stay in step when the style changes.
     */
    public void toastErrorLong(String text) {
        ((Activity) context).runOnUiThread(() -> new StyleableToast.Builder(context)
                .cornerRadius((int) (context.getResources().getDimension(R.dimen.dimen_toast_corner_radius)))
                .font(R.font.iransansmobile_bold)
                .solidBackground()
                .textSize(14)
                .length(android.widget.Toast.LENGTH_LONG)
                .gravity(Gravity.BOTTOM)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.colorError))
                .show());
    }
}
