/*
 * Checks a link and opens it in an outside viewer, reporting each kind of problem with a styled
 * toast. openLink hops to the UI thread of the Activity that the context must be, then tests the
 * link against the inherited text and isURL helpers in a fixed order. It fires a view intent only
 * when every test passes.
 */
package ir.pribedex.konjed.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.pribedex.konjed.R;

public class MainFunctions extends Functions {

    private Context context;
    private Functions functions;
    private Toast toast;

    public MainFunctions(Context context) {
        super(context);
        this.context = context;
        this.functions = new Functions(context);
        this.toast = new Toast(context);
    }


    public void openLink(final String link) {
        ((Activity) context).runOnUiThread(() -> {
            if (text(link).isEmpty()) {
                toast.toastError(context.getString(R.string.toast_error_url));
            } else if (text(link).equals("{coming_soon}")){
                toast.toastWarning(context.getString(R.string.toast_warm_coming));
            }
            else if (!isURL(link)) {
                toast.toastError(context.getString(R.string.toast_error_url_format));
            } else {
                // If startActivity throws, for example when no installed app can handle the link,
                // the error is caught and shown as a toast instead of crashing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast.toastError(context.getString(R.string.toast_error_url_2));
                }
            }
        });
    }

}
