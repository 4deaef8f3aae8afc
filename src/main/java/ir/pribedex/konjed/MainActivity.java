/*
 * Hosts the shop's home, cart and account screens in three frames that stay attached and are only
 * shown or hidden by the bottom navigation. On create it reads the saved customer id from the
 * "login" preferences. That id picks the account or confirm-code fragment and starts a server
 * refresh of the stored customer data. Any payment-return URI on the launching intent is verified
 * through ZarinPal, and a verified payment is posted as a wallet credit, after which the activity
 * restarts itself. When logged in, a one-shot timer reloads orders one minute after start, and
 * onDestroy cancels it.
 */
package ir.pribedex.konjed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.google.gson.JsonObject;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.pribedex.konjed.Model.Customer;
import ir.pribedex.konjed.RestApi.API;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;
import ir.pribedex.konjed.fragments.AccountFragment;
import ir.pribedex.konjed.fragments.CartFragment;
import ir.pribedex.konjed.fragments.ProductFragment;
import ir.pribedex.konjed.fragments.SendConfirmCodeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    public BubbleNavigationConstraintView bubbleToggleView;
    FrameLayout frmHome, frmProfile, frmShop;
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static MainActivity mainActivity;
    Context context = this;
    /**
     * True only when the stored "id" preference is non-zero.
     */
    boolean loginStatus = false;

    //fragments
    public AccountFragment accountFragment;
    ProductFragment productFragment;
    public CartFragment cartFragment;
    SendConfirmCodeFragment confirmCodeFragment;

    //preferences
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public static int WALLET = 0;
    public static int DELIVERY_PRICE = 0;
    /**
     * Copied from the "id" preference in onCreate; 0 means no logged-in customer and is also what
     * gets sent as the user id in that case.
     */
    public static int USER_ID;
    public static String DELIVERY_METHOD_ID = "0";
    public static String DELIVERY_METHOD_LABEL = "-";

    /**
     * Of these switches, only ACTIVE_GET_BALANCE is read in this class, inside the delayed timer
     * task.
     */
    public static boolean ACTIVE_DELIVERY_TIME = false;
    public static boolean ACTIVE_DISCOUNT_COUPON = true;
    public static boolean ACTIVE_SUBMIT_ORDER_GIFT = false;
    public static boolean ACTIVE_FREE_DELIVERY_CARD = false;
    public static boolean ACTIVE_WALLET_TAB = false;
    public static boolean ACTIVE_WITH_WALLET_PAY = false;
    public static boolean ACTIVE_GET_BALANCE = false;
    public static boolean ACTIVE_SIGNUP_DIALOG = false;

    public static boolean ACTIVE_DELIVER_BY_USER = true;
    public static boolean ACTIVE_DELIVER_FREE_PRICE_UP_X = false;
    public static int DELIVER_FREE_PRICE_UP_X = 200000;


    ProgressDialog progressDialog;

    Timer timer;

    /**
     * Returns a new array with the same objects ordered by their "slug" strings in ascending
     * String.compareTo order, e.g. slugs "b","a","c" come out as "a","b","c". An element that is
     * not a JSON object makes getJSONObject throw out of this method.
     */
    public static JSONArray sortConfigData(String dataJson) throws JSONException {

        JSONArray jsonArr = new JSONArray(dataJson);

        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArr.length(); i++) {
            jsonValues.add(jsonArr.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                // An object without a "slug" keeps "" here, so it sorts before any non-empty slug.
                String valA = "";
                String valB = "";

                try {
                    valA = (String) a.get("slug");
                    valB = (String) b.get("slug");
                } catch (JSONException e) {
                }

                return valA.compareTo(valB);
            }
        });

        // jsonValues holds exactly jsonArr.length() objects, so this copies every sorted element
        // once.
        for (int i = 0; i < jsonArr.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        return sortedJsonArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = MainActivity.this;
        // init must run first because onBottomNavClick and the listener below use the views it
        // looks up.
        init();
        timer = new Timer();

        // api must exist before API_Runner is called, which only delegates to it.
        api = new API(context);
        // preferences is assigned here before getCustomerId uses it in its callback.
        preferences = getSharedPreferences("login", MODE_PRIVATE);
        Log.i("what is id", String.valueOf(preferences.getInt("id", 0)));

        loginStatus = (preferences.getInt("id", 0) != 0);
        USER_ID = preferences.getInt("id", 0);
        confirmCodeFragment = new SendConfirmCodeFragment(context);
        accountFragment = new AccountFragment();
        productFragment = new ProductFragment();
        cartFragment = new CartFragment();
        // All three frames are filled in one transaction; the account frame gets the confirm-code
        // fragment when no customer id is stored.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frmHome, productFragment);
        ft.replace(R.id.frmShop, cartFragment);
        if (loginStatus) {
            ft.replace(R.id.frmAcc, accountFragment);
            getCustomerId(USER_ID);
        } else {
            ft.replace(R.id.frmAcc, confirmCodeFragment);
        }
        ft.commit();
        // Called directly because the navigation listener is only attached on the next line;
        // position 2 makes home the starting tab.
        onBottomNavClick(2);
        bubbleToggleView.setNavigationChangeListener((view, position) -> onBottomNavClick(position));

        // Null on a normal launch; reload clears it so a returning payment is not verified again
        // after the restart.
        Uri data = getIntent().getData();

        ZarinPal purchase = ZarinPal.getPurchase(context);

        purchase.verificationPayment(data, (isPaymentSuccess, refID, paymentRequest) -> {
            if (isPaymentSuccess) {
                // The credited amount comes from the gateway's payment request, and the ref ID is
                // embedded in the description.
                newTransaction(paymentRequest.getAmount(), "افزایش موجودی حساب کاربری در اپلیکیشن کنجد توسط درگاه پرداخت زرین پال کد پیگیری تراکنش :" + refID);
            } else {
                Toast.makeText(getApplicationContext(), "پرداخت انجام نشد", Toast.LENGTH_LONG).show();
            }
        });


        //Once, one minute after start
        if (loginStatus) {
            // Runs once, 60 * 1000 ms after start, on the Timer's background thread, and depends
            // on the account fragment's orders and wallet fragments having been created by then.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // run the get new order asynchronously
                    accountFragment.ordersFragment.getAllOrders();
                    if(ACTIVE_GET_BALANCE){
                        accountFragment.walletFragment.getBalance();
                    }

                }
            }, 60 * 1000);
        }

    }


    private void init() {
        frmHome = findViewById(R.id.frmHome);
        frmProfile = findViewById(R.id.frmAcc);
        frmShop = findViewById(R.id.frmShop);
        bubbleToggleView = findViewById(R.id.top_navigation_constraint);
        bubbleToggleView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/vazir.ttf"));
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");

    }

    /**
     * Sends a note for an order without waiting; success is only logged, and failure shows a toast
     * saying the order was placed but its details were not sent.
     */
    public void newNote(String orderId, String note) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.notes(orderId, note);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("is successful ... ", String.valueOf(response.isSuccessful()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "سفارش ثبت شد ولی خطایی در ارسال جزپیات سفارش وجود دارد.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Navbar Clicks
     **/
    private void onBottomNavClick(int position) {
        // Positions map 0 to account, 1 to cart and 2 to home; fragments keep their state because
        // they are never replaced. The cart is refreshed each time its tab is shown.
        switch (position) {
            case 0:
                frmProfile.setVisibility(View.VISIBLE);
                frmShop.setVisibility(View.INVISIBLE);
                frmHome.setVisibility(View.INVISIBLE);
                break;
            case 1:
                frmProfile.setVisibility(View.INVISIBLE);
                frmShop.setVisibility(View.VISIBLE);
                cartFragment.fragmentRefresh();
                frmHome.setVisibility(View.INVISIBLE);
                break;
            case 2:
                frmProfile.setVisibility(View.INVISIBLE);
                frmShop.setVisibility(View.INVISIBLE);
                frmHome.setVisibility(View.VISIBLE);

                break;
        }
    }

    public void reload() {
        // the restart does not carry a gateway's return address, so a payment is verified once
        Intent intent = getIntent().setData(null);
        // The transition is overridden both before finish and after it so neither the closing nor
        // the restarted activity animates.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Posts a "credit" transaction for USER_ID with the amount as text. Success requires a 2xx
     * response whose body has "response" equal to "success"; e.g. {"response":"success","id":12}
     * shows code 12 and restarts the activity.
     */
    public void newTransaction(long amount, String desc) {
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = service.newTransaction(String.valueOf(USER_ID), String.valueOf(amount), "credit", desc);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    // A body without "response", or with any other value, is reported as a
                    // payment-status error instead of a failure.
                    if (response.body().has("response")
                            && response.body().get("response").getAsString().equals("success")) {
                        Toast.makeText(context, "پرداخت با موفقیت انجام شد - کد :" + response.body().get("id"), Toast.LENGTH_LONG).show();
                        reload();
                    } else {
                        Toast.makeText(context, "خطادر پردازش وضعیت پرداخت وجود دارد - وضعیت پرداخت یافت نشد", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, "متاسفانه افزایش موجودی با موفقیت انجام نشد", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "خطایی در افزایش موجودی وجود دارد", Toast.LENGTH_LONG).show();
            }
        });
    }

    API api;

    @Override
    protected void onDestroy() {
        // Stops the pending one-minute task so it does not run after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from the account or cart tab returns to home; only back on home asks to exit.
        if (bubbleToggleView.getCurrentActiveItemPosition() == 2) {
            exitDialog();
        } else {
            bubbleToggleView.setCurrentActiveItem(2);
        }
    }


    /**
     * Builds a title-less, transparent, full-width dialog that cannot be dismissed by touching
     * outside; only its cancel button closes it.
     */
    private void exitDialog() {
        final Dialog kpDialog = new Dialog(context);
        kpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        kpDialog.setContentView(R.layout.dialog_exit);
        kpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        kpDialog.setCanceledOnTouchOutside(false);
        kpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        kpDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnExit, btnCansel;

        btnExit = kpDialog.findViewById(R.id.button4);
        btnCansel = kpDialog.findViewById(R.id.button5);

        // Exit ends the whole app process, not just this activity.
        btnExit.setOnClickListener(v -> {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        });
        btnCansel.setOnClickListener(v -> kpDialog.dismiss());


        kpDialog.show();
    }


    /* Upadte User ID and Phone after Login */
    public void getCustomerId(int id) {

        // On 200 stores the server's id and billing phone in preferences. On 404 it clears every
        // preference and restarts; with "id" gone the restart reads 0 and shows the confirm-code
        // fragment. Other codes are only logged, and network failures are ignored.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<Customer> customerCall = apiInterface.getCustomerId(String.valueOf(id));

        customerCall.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                if (response.code()==200){
                    Customer customer = response.body();
                    Log.i("name Is >>>", customer.getFirstName());
                    // editor is the shared static editor and is replaced on each successful
                    // response.
                    editor = preferences.edit();
                    editor.putInt("id", customer.getId());
                    editor.putString("phone", customer.getBilling().getPhooneNumber());
                    editor.apply();
                }else  if(response.code()==404){
                    Toast.makeText(context,"لطفا دوباره وارد حساب کاربری خود شوید.",Toast.LENGTH_LONG).show();
                    preferences.edit().clear().apply();
                    reload();
                }
                Log.i("Customer Status >>>", String.valueOf(response.code()));
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {

            }
        });
    }

    /**
     * Delegates to API.increasePrice using the instance created in onCreate.
     */
    public void API_Runner() {
        api.increasePrice();
    }
}
