/*
 * Shows the customer's name, family name, phone and address from MainActivity.preferences in four
 * text views. The values are read once in onCreateView, so a later change shows only when the view
 * is created again. A missing key shows as an empty field.
 */
package ir.pribedex.konjed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;

/**
 * Shows the logged-in customer as ConfirmFragment and SignUpFragment stored them in
 * MainActivity.preferences.
 */
public class ProfileFragment extends Fragment {

    private TextView tvName, tvFamily, tvPhone, tvAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        init(view);

        tvName.setText(MainActivity.preferences.getString("name", ""));
        tvFamily.setText(MainActivity.preferences.getString("family", ""));
        // Only the phone is converted to Persian digits; the other fields are shown as stored.
        tvPhone.setText(PersianDigitConverter.PerisanNumber(MainActivity.preferences.getString("phone", "")));
        tvAddress.setText(MainActivity.preferences.getString("address", ""));

        return view;
    }

    private void init(View view) {
        tvName = view.findViewById(R.id.tvProfileName);
        tvFamily = view.findViewById(R.id.tvProfileFamily);
        tvPhone = view.findViewById(R.id.tvProfilePhone);
        tvAddress = view.findViewById(R.id.tvProfileAddress);
    }
}
