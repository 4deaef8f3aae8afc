/*
 * Loads the signed-in user's orders into a vertical RecyclerView while a progress overlay is
 * shown. The request asks the API for orders by MainActivity.USER_ID. The response is filtered on
 * the client, keeping only orders whose billing phone equals the phone saved in
 * MainActivity.preferences. The overlay is hidden when the call ends, whether it succeeds or
 * fails.
 */
package ir.pribedex.konjed.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Adapters.OrdersRecyclerAdapter;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Orders;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersFragment extends Fragment {

    private OrdersRecyclerAdapter adapter;
    private Context context;
    private LinearLayoutManager manager;
    private RecyclerView orderRecyclerView;
    private RelativeLayout progressBar;
    private SharedPreferences preferences;
    private String phoneNumber;
    /**
     * Holds only the orders that pass the phone filter. The callback rebuilds it on each response.
     */
    private ArrayList<Orders> userOrders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        context = getActivity();
        progressBar = view.findViewById(R.id.lastProductProgressBar);
        orderRecyclerView = view.findViewById(R.id.lastOrdersRecycler);
        manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        orderRecyclerView.setLayoutManager(manager);
        preferences = MainActivity.preferences;
        // Defaults to an empty string when no phone is saved, so only orders with an empty billing
        // phone would match.
        phoneNumber = preferences.getString("phone", "");
        getAllOrders();
        return view;
    }

    public void getAllOrders() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The user ID goes to the API as a decimal string.
        Call<List<Orders>> call = apiInterface.getOrders(String.valueOf(MainActivity.USER_ID));
        call.enqueue(new Callback<List<Orders>>() {
            @Override
            public void onResponse(Call<List<Orders>> call, Response<List<Orders>> response) {
                //Headers check code//
                Log.i("response 2>>", call.request().headers().toString());
                Log.i("response 2>>", response.toString());
                Log.i("its sucssesfull >>>", String.valueOf(response.isSuccessful()));
                // Hidden before the success check, so the overlay goes away for error responses
                // too.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    List<Orders> orders = response.body();
                    // Cleared first so a repeated call does not append the same orders twice.
                    userOrders.clear();
                    for (int i = 0; i < orders.size(); i++) {
                        // An exact string match: "0912" does not match "+98912", even when both
                        // stand for the same line.
                        if (orders.get(i).getBilling().getPhooneNumber().equals(phoneNumber)) {
                            userOrders.add(orders.get(i));
                        }
                    }
                    // A new adapter is built on each response rather than updating the old one.
                    adapter = new OrdersRecyclerAdapter(userOrders, getActivity());
                    orderRecyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(context, "خطایی در دریافت اطلاعات وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Orders>> call, Throwable t) {
                t.printStackTrace();
                // A network failure also hides the overlay, leaving an empty list and a short
                // toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "خطایی در دریافت اطلاعات وجود دارد", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
