/*
 * Builds an account screen with four tabs (profile, wallet, orders, contact), each backed by a
 * child fragment in its own frame container. onCreateView inflates the layout, looks up the tab
 * rows and frames through init, and attaches all four child fragments in one transaction. It then
 * wires each tab row to onFragmnetShow, which makes one frame visible and highlights its row. The
 * wallet row is removed when the app-wide ACTIVE_WALLET_TAB flag is off. The context field is
 * filled in onCreateView and read later by the tab handlers for colors.
 */
package ir.pribedex.konjed.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;

public class AccountFragment extends Fragment {
    private Context context;
    /**
     * These rows are looked up with the same view ids as rlProfile, rlOrders, rlWallet and
     * rlContact, so each pair refers to one view.
     */
    private RelativeLayout orders, profile, contactUs, wallet, rlWallet;
    /**
     * Refreshed from the "name" preference, with an empty string as the default when no name is
     * stored.
     */
    private String name = "";
    private SharedPreferences preferences;

    private RelativeLayout rlProfile, rlContact, rlOrders;
    /**
     * One container per tab. Each holds the matching child fragment once the transaction in
     * onCreateView commits.
     */
    private FrameLayout frmProfile, frmOrders, frmContact, frmWallet;

    /**
     * Each child fragment is created once per AccountFragment instance and left public, so other
     * code holding this fragment can reach it.
     */
    public OrdersFragment ordersFragment= new OrdersFragment();
    public ProfileFragment profileFragment= new ProfileFragment();
    public WalletFragment walletFragment= new WalletFragment();
    public ContactUsFragment contactUsFragment= new ContactUsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // init runs first so the rl and frm fields exist before the listeners below are attached.
        // The listeners only read context when clicked, after it has been set.
        init(view);
        context = getActivity();



        // All four containers are filled in a single committed transaction. Every child fragment
        // stays attached afterwards, and switching tabs only changes which container is visible.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frmOrders, ordersFragment);
        transaction.replace(R.id.frmContact, contactUsFragment);
        transaction.replace(R.id.frmWallet, walletFragment);
        transaction.replace(R.id.frmProfile, profileFragment);
        transaction.commit();

        // Uses the app's default shared preferences, the same store read for the "name" key.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        profile = view.findViewById(R.id.profile);
        orders = view.findViewById(R.id.orders);
        wallet = view.findViewById(R.id.wallet);
        contactUs = view.findViewById(R.id.contactUs);

        orders.setOnClickListener(v -> {

            name = preferences.getString("name", "");
            if (name.equals("")) {
                SendConfirmCodeFragment sendConfirmCodeFragment = new SendConfirmCodeFragment(context);
                FragmentTransaction frTransaction = getFragmentManager().beginTransaction();
            } else {
                FragmentTransaction frTransaction = getFragmentManager().beginTransaction();
                frTransaction.commit();
            }
        });
        // Tab indexes are fixed: 1 profile, 2 wallet, 3 orders, 4 contact. Each must match a case
        // in onFragmnetShow.
        rlContact.setOnClickListener(v -> {
            onFragmnetShow(4);
        });
        rlOrders.setOnClickListener(v -> {
            onFragmnetShow(3);
        });
        rlProfile.setOnClickListener(v -> {
            onFragmnetShow(1);
        });
        rlWallet.setOnClickListener(v -> {
            onFragmnetShow(2);
        });

        // The static flag is read each time the view is created. GONE removes the row from the
        // layout, so the wallet tab cannot be chosen, but its child fragment is still attached in
        // frmWallet.
        if (!MainActivity.ACTIVE_WALLET_TAB) {
            rlWallet.setVisibility(View.GONE);
        }

        return view;
    }



    /**
     * Binds the tab rows and the frame containers from the inflated view. It must run before any
     * listener or onFragmnetShow uses these fields.
     */
    private void init(View view) {
        rlContact = view.findViewById(R.id.contactUs);
        rlOrders = view.findViewById(R.id.orders);
        rlProfile = view.findViewById(R.id.profile);
        rlWallet = view.findViewById(R.id.wallet);
        frmContact = view.findViewById(R.id.frmContact);
        frmOrders = view.findViewById(R.id.frmOrders);
        frmProfile = view.findViewById(R.id.frmProfile);
        frmWallet = view.findViewById(R.id.frmWallet);
    }

    /**
     * Shows the frame for the given tab and hides the other three. Hidden frames use INVISIBLE, so
     * they keep their layout space and their fragments stay attached with their state. The chosen
     * row gets colorCardViewDark and the others get colorPrimaryDark. For example, index 3 shows
     * frmOrders and darkens rlOrders only. An index outside 1 to 4 matches no case and changes
     * nothing.
     */
    private void onFragmnetShow(int index) {
        switch (index) {
            case 1:
                frmProfile.setVisibility(View.VISIBLE);
                frmContact.setVisibility(View.INVISIBLE);
                frmOrders.setVisibility(View.INVISIBLE);
                frmWallet.setVisibility(View.INVISIBLE);

                rlProfile.setBackgroundColor(context.getResources().getColor(R.color.colorCardViewDark));
                rlContact.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlOrders.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlWallet.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
            case 2:

                // The wallet case also recolors rlWallet, even when that row has been set to GONE.
                frmProfile.setVisibility(View.INVISIBLE);
                frmContact.setVisibility(View.INVISIBLE);
                frmOrders.setVisibility(View.INVISIBLE);
                frmWallet.setVisibility(View.VISIBLE);

                rlProfile.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlContact.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlOrders.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlWallet.setBackgroundColor(context.getResources().getColor(R.color.colorCardViewDark));
                break;

            case 3:

                frmProfile.setVisibility(View.INVISIBLE);
                frmContact.setVisibility(View.INVISIBLE);
                frmOrders.setVisibility(View.VISIBLE);
                frmWallet.setVisibility(View.INVISIBLE);


                rlProfile.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlContact.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlOrders.setBackgroundColor(context.getResources().getColor(R.color.colorCardViewDark));
                rlWallet.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;

            case 4:

                frmProfile.setVisibility(View.INVISIBLE);
                frmContact.setVisibility(View.VISIBLE);
                frmOrders.setVisibility(View.INVISIBLE);
                frmWallet.setVisibility(View.INVISIBLE);


                rlProfile.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlContact.setBackgroundColor(context.getResources().getColor(R.color.colorCardViewDark));
                rlOrders.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                rlWallet.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
        }
    }

}
