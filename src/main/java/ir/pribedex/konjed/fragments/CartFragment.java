/*
 * Shows the shopping cart and starts checkout. Cart rows are read from a local database into
 * Product objects; the empty-cart or content layout is toggled, and the list is shown in a
 * vertical RecyclerView. The checkout button asks a user with no stored id to log in through
 * SendConfirmCodeFragment. For a logged-in user in an open store, it fetches shipping methods over
 * Retrofit, saves the first method's cost in MainActivity's static fields, and opens
 * SubmitOrderActivity. Several fields are static, so getDataFormDataBase relies on onCreateView
 * having set them.
 */
package ir.pribedex.konjed.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.Activities.SubmitOrderActivity;
import ir.pribedex.konjed.Adapters.CartProductRecyclerAdapter;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Cost;
import ir.pribedex.konjed.Model.Delivery;
import ir.pribedex.konjed.Model.PImage;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.Model.Shiping;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartFragment extends Fragment {

    /**
     * Log tag used for the shipping-method request messages.
     */
    private static final String TAG = "ContentValues";

    private Context context;
    private SharedPreferences preferences;
    private Button goToCheckout;
    private RecyclerView cartRecyclerView;
    private CartProductRecyclerAdapter cartAdapter;
    private RecyclerView.LayoutManager cartManager;

    /**
     * Static, so one value is shared by every instance and can be read without a fragment
     * reference.
     */
    public static int TOTAL_PRICE = 0;
    /**
     * Static handle to the total-price text view, set on every onCreateView, so code outside this
     * fragment can update it.
     */
    public static TextView TV_TOTAL_PRICE;

    private List<Product> cartProduct = new ArrayList<>();

    /**
     * These static fields are set in onCreateView and read by the static getDataFormDataBase.
     * Calling that method before any view is created would throw NullPointerException.
     */
    private static DataBaseHelper myDB;
    private static ConstraintLayout relContent;
    private static ConstraintLayout emptyCart;
    private ProgressDialog progressDialog;

    /**
     * Reads every cart row from the database into Product objects and toggles the empty or content
     * layout. It touches views, so it must run on the UI thread. For an empty table it returns an
     * empty list and shows the empty-cart layout. The cursor is closed on both paths.
     */
    public static List<Product> getDataFormDataBase() {
        List<Product> cProduct;
        Cursor cursor = myDB.getAllData();
        cProduct = new ArrayList<>();
        if (cursor.getCount() == 0) {

            // means data base is null and cart is empty
            emptyCart.setVisibility(View.VISIBLE);
            relContent.setVisibility(View.INVISIBLE);
        } else {
            emptyCart.setVisibility(View.INVISIBLE);
            relContent.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Product cartP = new Product();
                // Fixed column positions: 4 id, 1 name, 2 quantity, 3 price, 5 image URL. The
                // price is read as an int and stored as text, so 25000 becomes "25000".
                cartP.setId(cursor.getString(4));
                cartP.setProductName(cursor.getString(1));
                cartP.setQuantity(cursor.getInt(2));
                cartP.setPrice(String.valueOf(cursor.getInt(3)));
                PImage cartI = new PImage();
                cartI.setpImgUrl(cursor.getString(5));
                Log.i("imgUrls >>", cursor.getString(5));
                // Each product gets its own list holding only its row's image.
                List<PImage> cartImg = new ArrayList<>();
                cartImg.add(cartI);
                cartP.setpImages(cartImg);
                cProduct.add(cartP);
                cursor.moveToNext();
            }
        }
        // The cursor is closed after both branches, so it is released whether or not rows were
        // found.
        cursor.close();
        return cProduct;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        context = getActivity();

        // myDB is static and is replaced with a helper bound to the current activity on each view
        // creation.
        myDB = new DataBaseHelper(context);
        TV_TOTAL_PRICE = view.findViewById(R.id.textView47);
        goToCheckout = view.findViewById(R.id.button7);
        cartRecyclerView = view.findViewById(R.id.rec_card);
        relContent = view.findViewById(R.id.consData);
        emptyCart = view.findViewById(R.id.consNull);

        // A vertical, non-reversed list: cart items stack from top to bottom.
        cartManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        cartRecyclerView.setLayoutManager(cartManager);
        // Must come after myDB, relContent and emptyCart are assigned, because the database read
        // toggles those layouts.
        fragmentRefresh();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");

                goToCheckout.setOnClickListener(v -> {
                    name = preferences.getString("name", "");
                    Log.i("idsss",String.valueOf(MainActivity.preferences.getInt("id", 0)));
                    // A stored id of 0, which is also the default when none exists, means no
                    // logged-in user, so a login prompt is shown instead of checkout.
                    if (MainActivity.preferences.getInt("id", 0) == 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("برای ثبت سفارش ابتدا باید وارد حساب کاربری خود شوید");
                        builder.setPositiveButton("ورود", (dialog, which) -> {
                            SendConfirmCodeFragment sendConfirmCodeFragment = new SendConfirmCodeFragment(context);

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();

                            // The login fragment replaces the activity's whole content area. It is
                            // added to the back stack, so Back returns to the cart.
                            transaction.replace(android.R.id.content, sendConfirmCodeFragment);
                            transaction.addToBackStack("sendConfirmCodeFragment");

                            transaction.commit();
                        });
                        // Declining only dismisses the dialog; nothing else happens.
                        builder.setNegativeButton("تمایلی ندارم", (dialog, which) -> {
                        });
                        builder.show();


                    } else {

                        // The shipping request is made only while the store-open flag is true;
                        // otherwise a long toast says ordering is unavailable.
                        if (SplashActivity.APP_STATUS) {
                            shippingMethod();
                        } else {
                            Toast.makeText(context, "فروشگاه تعطیل است و امکان ثبت سفارش وجود ندارد", Toast.LENGTH_LONG).show();
                        }
                    }

        });


        return view;
    }

    /**
     * Reloads the cart from the database and sets a fresh adapter, so the list matches the stored
     * rows. It also initialises preferences, which the checkout listener reads, so it must run
     * before that button is clicked.
     */
    public void fragmentRefresh() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        cartProduct = this.getDataFormDataBase();
        cartAdapter = new CartProductRecyclerAdapter(cartProduct, context);
        cartRecyclerView.setAdapter(cartAdapter);
    }
    private String name = "";
    /**
     * Fetches shipping methods asynchronously while a progress dialog is shown. On Android,
     * Retrofit runs both callbacks on the main thread, so they can show toasts and start
     * activities directly.
     */
    private void shippingMethod() {
        progressDialog.show();
        Log.i(TAG, "start call get shippingMethod");
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Shiping>> call = service.shippingMethod();
        call.enqueue(new Callback<List<Shiping>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<List<Shiping>> call, Response<List<Shiping>> response) {
                // The dialog is dismissed before the result is checked, so it closes on every
                // path.
                progressDialog.dismiss();
                // An HTTP error status shows a toast with code -3. A transport or parsing failure
                // reaches onFailure and shows code -2.
                if (!response.isSuccessful()) {
                    Toast.makeText(context, "خطایی در دریافت هزینه پیک وجود دارد .، با پشتیبانی تماس حاصل نمایید | کد: -3 ", Toast.LENGTH_LONG).show();
                } else {
                    assert response.body() != null;
                    Log.i(TAG, "shippingMethod response: " + response.body());

                    List<Shiping> shipings = response.body();
                    // Only the first shipping method is used. Its cost's price, id and label go
                    // into static MainActivity fields, which the order screen opened next can
                    // read.
                    if (shipings.size() >= 1) {
                        Delivery delivery = shipings.get(0).getSettings();
                        Cost cost = delivery.getCost();
                        MainActivity.DELIVERY_PRICE = cost.getPrice();
                        MainActivity.DELIVERY_METHOD_ID = cost.getId();
                        MainActivity.DELIVERY_METHOD_LABEL = cost.getLabel();
                        Log.i(TAG, "Delivery Woocomerce price => "+MainActivity.DELIVERY_PRICE);

                        Intent goToCheckOut = new Intent(context, SubmitOrderActivity.class);
                        context.startActivity(goToCheckOut);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        // With an empty list the delivery price is reset to 0, and the user stays
                        // on the cart with no message shown.
                        MainActivity.DELIVERY_PRICE = 0;
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Shiping>> call, Throwable t) {
                // The dialog is closed here too, so a network failure does not leave it spinning.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(context, "خطایی در دریافت هزینه پیک وجود دارد .، با پشتیبانی تماس حاصل نمایید | کد: -2 ", Toast.LENGTH_LONG).show();
            }
        });


    }
}
