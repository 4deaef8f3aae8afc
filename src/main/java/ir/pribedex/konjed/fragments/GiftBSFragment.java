/*
 * Shows a bottom sheet with a description in a custom asset font and two buttons. One button only
 * closes the sheet. The other closes it, goes back when the sheet sits over SubmitOrderActivity,
 * and sets item 2 as active in MainActivity's bubbleToggleView.
 */
package ir.pribedex.konjed.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.pribedex.konjed.Activities.SubmitOrderActivity;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;

public class GiftBSFragment extends BottomSheetDialogFragment {

    private Context context;

    public GiftBSFragment(Context context) {
        this.context = context;
    }

    public GiftBSFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_gift, container, false);
        // Replaces any context passed to the constructor with the host activity, which is needed
        // for the asset font and the string resource.
        context = getActivity();

        Button btn_cansel = view.findViewById(R.id.btn_acc);
        Button btn_accept = view.findViewById(R.id.btn_cans);
        TextView tvDesc = view.findViewById(R.id.textView10);
        // Loads the font file from the app's assets on every view creation; a missing file makes
        // createFromAsset throw.
        tvDesc.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iransansmobile_regular.ttf"));
        tvDesc.setText(context.getString(R.string.gift_text));
        btn_cansel.setOnClickListener(v -> {
            dismiss();
        });

        btn_accept.setOnClickListener(v -> {
            dismiss();
            // The back step runs only when the host is SubmitOrderActivity; for other hosts it is
            // skipped.
            if (context instanceof SubmitOrderActivity) ((SubmitOrderActivity) context).onBackPressed();
            // Goes through the static MainActivity.mainActivity reference, so that instance must
            // already exist when this is tapped.
            MainActivity.mainActivity.bubbleToggleView.setCurrentActiveItem(2);
        });

        return view;
    }
}
