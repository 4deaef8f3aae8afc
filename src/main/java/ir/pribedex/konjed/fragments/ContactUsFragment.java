/*
 * Turns six contact labels into tap targets. Each tap fires an implicit intent that hands control
 * to another app: a browser or map viewer, the phone dialer, an email app picked through a
 * chooser, or the Instagram app. When the Instagram app is not installed, the link opens in a
 * browser.
 */
package ir.pribedex.konjed.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.pribedex.konjed.R;

public class ContactUsFragment extends Fragment {
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        context = getActivity();
        TextView webSite = view.findViewById(R.id.webSiteContactUs);
        TextView insta = view.findViewById(R.id.instagramContactUs);
        TextView email = view.findViewById(R.id.emailContactUs);
        TextView address = view.findViewById(R.id.addressContactUs);
        TextView support = view.findViewById(R.id.supportContactUs);
        TextView phoneNumber = view.findViewById(R.id.phoneNumberContactUs);

        // A plain ACTION_VIEW with an http URI is handled by whichever app is registered for web
        // links.
        webSite.setOnClickListener(v -> {
            Intent webSite1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example"));
            startActivity(webSite1);
        });

        address.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.example/shop"));
            startActivity(intent);
        });

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        support.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:00000000000"));
            startActivity(i);
        });

        phoneNumber.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:00000000001"));
            startActivity(i);
        });

        email.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps; the chooser asks
            // the user each time instead of using a default.
            Intent email1 = new Intent(Intent.ACTION_SENDTO);
            email1.setData(Uri.parse("mailto:contact@shop.example"));
            startActivity(Intent.createChooser(email1, "فروشگاه نمونه"));
        });

        insta.setOnClickListener(v -> {
            gotoinstagram();
        });


        return view;
    }

    /**
     * Naming the app package makes the system send this intent only to the Instagram app. If that
     * app is missing, startActivity throws ActivityNotFoundException and the catch opens the
     * public profile URL without a package restriction.
     */
    private void gotoinstagram() {
        Uri uri = Uri.parse("http://instagram.com/_u/example_shop");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/example_shop")));
        }
    }
}
