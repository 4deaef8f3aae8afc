/*
 * Runs the checkout screen: it totals the cart for display, builds a JSON order from the local
 * cart database, and takes payment by wallet, by the ZarinPal gateway, or by both. setPrices
 * derives TOTALPRICE from the cart total, delivery fee, coupon and wallet choice, and fetchData
 * turns that state and the form into lastOrderObj, jsonObject, json and the notes list. Submitting
 * either calls API_Runner or asks getBalance first. getBalance either debits the wallet through
 * decreaseFromWallet or sends the remainder to onlinePayment. The gateway reopens the activity
 * with intent data, and onCreate then verifies the payment and finishes the order from static
 * fields kept by the earlier instance. submitOrder posts the order, clears the cart, attaches the
 * notes and closes the screen.
 */
package ir.pribedex.konjed.Activities;

import static android.content.ContentValues.TAG;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Coupon;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.API;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;
import ir.pribedex.konjed.fragments.CartFragment;
import ir.pribedex.konjed.fragments.GiftBSFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitOrderActivity extends AppCompatActivity {
    /**
     * Set to the running instance in onCreate, so a later instance overwrites it.
     */
    public static SubmitOrderActivity instanse;
    /**
     * Wallet transaction id that decreaseFromWallet stores; fetchData copies it into the order
     * only when paying by wallet.
     */
    private static String TRANSACTION_ID = "" ;
    /**
     * Wallet choice kept in a static field so the instance opened by the gateway redirect can read
     * it; onCreate resets it to false unless the intent carries redirect data.
     */
    public static boolean PAY_WALLET = false ;
    /**
     * Order notes built by setupNotes during fetchData and posted one by one by submitOrder after
     * the order is created.
     */
    public static ArrayList<String> notes ;
    SharedPreferences preferences ;
    EditText editName , editFamily , editAddress , editMobile , editDiscount , editDesc ;
    Button btnSubmit , btnDate , btnHour , btnDiscount ;
    TextView tvProductsPrice , tvDeliveryPrice , tvDiscountPrice , tvAllPrice ;
    TextView tvDeliveryDate , tvDeliveryHour , tvPeykFree , tvWallet , tvDeliverCancel ,tvWalletPrice ;
    ImageButton btnBack , btnGift ;
    CheckBox checkWallet , checkDeliverCancel ;
    ProgressDialog progressDialog ;
    Context context = this ;
    ScrollView scrollView ;
    CardView cardDeliveryTime , cardDiscount , cardFreeDelivery ;
    private boolean isRedirect = false ;
    DataBaseHelper db ;
    API api ;
    /**
     * Payable amount computed by setPrices: cart total plus delivery (when delivered) minus the
     * discount, before any wallet deduction; it can be zero or negative when the discount is
     * large.
     */
    static int TOTALPRICE ;
    /**
     * Sum of line totals that fetchData rebuilds from the cart rows, using the prices parsed by
     * haveSize.
     */
    public static int orderPrice = 0 ;
    String paymentMethod = "پرداخت از درگاه زرین پال (اپلیکیشن کنجد)";
    String payMethodOrder = "WC_ZPal" ;
    /**
     * Delivery fee used by setPrices; a free-shipping coupon or the free-delivery threshold sets
     * it to 0, and getCoupon restores the configured fee for a coupon without free shipping.
     */
    int defaultDeliveryPrice = MainActivity.DELIVERY_PRICE;
    /**
     * Unit prices written by haveSize as a side effect; price2 is only set when the price text
     * holds two numbers.
     */
    int price1 = 0 ;
    int price2 = 0 ;
    /**
     * Coupon amount exactly as received, read as a percentage or a fixed amount according to
     * percentDiscount.
     */
    float discount = 0 ;
    /**
     * Amount actually taken off by the coupon, as an int; fetchData sends it as a negative fee
     * line.
     */
    int priceDecreased = 0 ;
    boolean percentDiscount = false ;
    /**
     * Set only after getCoupon accepts a code; fetchData adds coupon and fee lines only when this
     * is true and discount is above 0.
     */
    boolean couponActive = false ;
    boolean isDateSelected = false ;
    boolean isHourSelected = false ;
    /**
     * False when the customer picks up the order; this removes the delivery fee from the total and
     * drops the shipping data from the order.
     */
    boolean deliver = true ;
    String deliveryDate = "" ;
    String deliveryHour = "" ;
    /**
     * Order in org.json form, rebuilt by each fetchData call.
     */
    public static JSONObject lastOrderObj ;
    /**
     * The same order parsed into a Gson JsonObject for the Retrofit body; it is null after a
     * JSONException, which the payment paths check before going on.
     */
    public static JsonObject jsonObject ;


    /**
     * Wires the form, hides each feature whose MainActivity flag is off, and shows the first
     * prices. When the intent carries data it is treated as a return from the gateway and the
     * payment is verified. The checkbox state is restored before the checkbox listeners are
     * attached, so restoring it does not run their side effects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        instanse = this ;
        init();
        api = new API(context);
        btnBack.setOnClickListener(v -> {
            onBackPressed();
        });
        if(!MainActivity.ACTIVE_DISCOUNT_COUPON){
            couponActive = false ;
            cardDiscount.setVisibility(View.GONE);
        }
        // With delivery time off, both fields get a fixed label so the order note and notes still
        // have a value, and the submit checks for date and hour are skipped.
        if(!MainActivity.ACTIVE_DELIVERY_TIME){
            deliveryDate = "فوری";
            deliveryHour = "فوری" ;
            cardDeliveryTime.setVisibility(View.GONE);
        }
        if(!MainActivity.ACTIVE_SUBMIT_ORDER_GIFT){
            btnGift.setVisibility(View.GONE);
        }
        if(!MainActivity.ACTIVE_FREE_DELIVERY_CARD){
            cardFreeDelivery.setVisibility(View.GONE);
        }else {
            cardFreeDelivery.setVisibility(View.VISIBLE);
        }
        if(!MainActivity.ACTIVE_WITH_WALLET_PAY){
            checkWallet.setVisibility(View.GONE);
            tvWalletPrice.setVisibility(View.GONE);
            tvWallet.setVisibility(View.GONE);
        }
        if(!MainActivity.ACTIVE_DELIVER_BY_USER){
            checkDeliverCancel.setVisibility(View.GONE);
            tvDeliverCancel.setVisibility(View.GONE);
        }
        // Any intent data counts as a gateway return; a normal launch clears the static wallet
        // flag and total left from an earlier checkout.
        isRedirect = getIntent().getData() != null ;
        if(isRedirect){
            checkWallet.setChecked(PAY_WALLET);
        }else {
            PAY_WALLET = false ;
            TOTALPRICE = 0 ;
        }
        // Runs before the checkbox listeners exist, so the first totals use the restored wallet
        // flag and the default delivery choice.
        try {
            setPrices();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        tvWallet.setOnClickListener(view -> {
            checkWallet.setChecked(!checkWallet.isChecked());
        });
        tvDeliverCancel.setOnClickListener(view -> {
            checkDeliverCancel.setChecked(!checkDeliverCancel.isChecked());
        });

        Calendar rightNow = Calendar.getInstance() ;
        int currentHourIn24Format = rightNow.get(Calendar.HOUR_OF_DAY); // return the hour in 24 hrs format (ranging from 0-23)
        int currentMin = rightNow.get(Calendar.MINUTE);



        // Date picker shared by the date button; a picked date whose time is before the current
        // moment is rejected and the selection flag is cleared.
        PersianDatePickerDialog picker = new PersianDatePickerDialog(context)
                .setPositiveButtonString(getString(R.string.text_15))
                .setNegativeButton(getString(R.string.text_16))
                .setTodayButton(getString(R.string.text_17))
                .setTodayButtonVisible(true)
                .setMaxYear(0)
                .setMinYear(-1)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {

                        Date date = new Date() ;
                        date.setTime(System.currentTimeMillis());
                        // Comparing with the current moment means only dates still ahead of now
                        // are accepted; the chosen text is kept as the delivery date for the
                        // notes.
                        if(persianCalendar.getTime().before(date)){
                            isDateSelected = false ;
                            tvDeliveryDate.setText(context.getString(R.string.select_date));}else {
                            deliveryDate = persianCalendar.getPersianLongDate() ;
                            tvDeliveryDate.setError(null);
                            tvDeliveryDate.setText(deliveryDate);
                            isDateSelected = true ;
                        }
                    }

                    @Override
                    public void onDismissed() {

                    }
                });

        // The gateway id passed to API_Runner follows the checkbox: 0 when the wallet is chosen, 1
        // otherwise.
        checkWallet.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                gateway_id = 0 ;
            }else {
                gateway_id = 1 ;
            }
            // The toast only informs the user; whether the wallet covers the full amount is
            // decided again at submit time.
            if(b ) {
                if (MainActivity.WALLET >= TOTALPRICE) {
                    Toast.makeText(context, "کل مبلغ از موجودی شما کسر می شود.", Toast.LENGTH_SHORT).show();
                }
            }
            // The static flag must be updated before setPrices, which reads it to split the amount
            // between wallet and gateway.
            PAY_WALLET = b ;
            setPrices();

        });

        // Picking up the order strikes through the delivery price and recomputes the total without
        // the fee; unchecking clears every paint flag on that view.
        checkDeliverCancel.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                tvDeliveryPrice.setPaintFlags(tvDeliveryPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                tvDeliveryPrice.setPaintFlags(0);
            }
            deliver = !b ;
            setPrices();
        });

        // Prefills the form from the values that the submit button saved last time.
        editName.setText(MainActivity.preferences.getString("name" , ""));
        editFamily.setText(MainActivity.preferences.getString("family" , ""));
        editAddress.setText(MainActivity.preferences.getString("address" , ""));
        editMobile.setText(MainActivity.preferences.getString("phone" , ""));

        Log.i("current hour >>>" , String.valueOf(currentHourIn24Format));
        Log.i("current Minutes >>>" , String.valueOf(currentMin));


        // An empty code only shows a field error; otherwise the code is checked on the server by
        // getCoupon.
        btnDiscount.setOnClickListener(v -> {
            if(editDiscount.getText().toString().isEmpty()){
                editDiscount.setError("کد تخفیف را وارد نمایید");
            }else {
               getCoupon();
            }
        });

        btnDate.setOnClickListener(v -> {
            picker.show();
        });
        btnHour.setOnClickListener(v -> ListDialogTIME());


        btnGift.setOnClickListener(v -> {
            GiftBSFragment instance = new GiftBSFragment(context);
            instance.show(getSupportFragmentManager(),
                    "Fragment_Bottom_Dialog_End_Work");
        });

        // Checks the required fields in order and stops at the first empty one; date and hour are
        // required only when delivery time is turned on.
        btnSubmit.setOnClickListener(v -> {
            if(editName.getText().toString().isEmpty()){
                editName.setError("نام خود را وارد نمایید");
            }else if(editFamily.getText().toString().isEmpty()){
                editFamily.setError("نام خانوادگی خود را وارد نمایید");
            }else if(editMobile.getText().toString().isEmpty()){
                editMobile.setError("شماره موبایل را وارد نمایید");
            }else if(editAddress.getText().toString().isEmpty()){
                editAddress.setError("آدرس محل دریافت را وارد نمایید");
            }
            else if(!isDateSelected && MainActivity.ACTIVE_DELIVERY_TIME){
                tvDeliveryDate.setError("تاریخ تحویل سفارش را انتخاب کنید");
            }
            else if(!isHourSelected && MainActivity.ACTIVE_DELIVERY_TIME){
                tvDeliveryHour.setError("ساعت تحویل سفارش را انتخاب کنید");
            }
            else {
                // Saves the contact fields before fetchData, which reads the description back from
                // preferences for the postcode fields.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("name" , editName.getText().toString());
                editor.putString("family" , editFamily.getText().toString());
                editor.putString("address" , editAddress.getText().toString());
                editor.putString("phone" , editMobile.getText().toString());
                editor.putString("description" , editDesc.getText().toString());
                editor.apply();
                // fetchData must run first, because both branches below depend on TOTALPRICE, json
                // and jsonObject being current.
                fetchData();
                // A wallet that looks too small is checked again on the server; getBalance then
                // either debits the whole total or sends the remainder to the gateway. Otherwise
                // the order goes to API_Runner with the current gateway id.
                if(PAY_WALLET && MainActivity.WALLET < TOTALPRICE){
                    getBalance(true);
                }else {
                    API_Runner();
                }
            }

        });

        // On a gateway return, the payment result is matched against the order stored in the
        // static jsonObject by the instance that started the payment.
        if(getIntent().getData() != null)
        {
            Uri data = getIntent().getData();
            ZarinPal.getPurchase(this).verificationPayment(data, (isPaymentSuccess, refID, paymentRequest) -> {
                isRedirect = true ;
                if (isPaymentSuccess) {
                    // Without the stored order the payment cannot be turned into an order, so only
                    // a warning is shown.
                    if(jsonObject != null){
                        Toast.makeText(context, "پرداخت از طریق درگاه با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                        // For a split payment the gateway covered only the remainder, so the
                        // wallet part is fetched and debited before the order is sent.
                        if(PAY_WALLET){
                            getBalance(false);
                        }else {
                            submitOrder(jsonObject);
                        }
                    }else {
                        Toast.makeText(context, "پرداخت با موفقیت انجام شد ولی خطایی در پردازش پارامتر های ارسالی وجود دارد.", Toast.LENGTH_LONG).show();
                    }

                } else
                    Toast.makeText(context, "پرداخت با موفقیت صورت نگرفت", Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Binds every view and creates the shared progress dialog and default preferences; onCreate
     * calls it before anything that touches these fields.
     */
    private void init(){
        editName = findViewById(R.id.editName);
        editFamily = findViewById(R.id.editFamily);
        editMobile = findViewById(R.id.editMobile);
        editAddress = findViewById(R.id.editAddress);
        editDiscount = findViewById(R.id.editDiscount);
        editDesc = findViewById(R.id.editDesc);
        btnBack = findViewById(R.id.btnBack);
        btnSubmit = findViewById(R.id.btnProduct);
        btnDiscount = findViewById(R.id.btnDiscount);
        tvDeliveryPrice = findViewById(R.id.tvPriceDelivery);
        tvProductsPrice = findViewById(R.id.tvPriceAll);
        tvDiscountPrice = findViewById(R.id.tvDiscountPrice);
        tvAllPrice = findViewById(R.id.tvPrices);
        tvDeliveryDate = findViewById(R.id.tvDeliveryTime);
        btnDate = findViewById(R.id.btnTime);
        btnHour = findViewById(R.id.btnHour);
        tvDeliveryHour = findViewById(R.id.tvDeliveryHour);
        checkWallet = findViewById(R.id.checkWallet);
        cardDeliveryTime = findViewById(R.id.cardTime);
        cardDiscount = findViewById(R.id.cardDiscount);
        cardFreeDelivery = findViewById(R.id.cardFreeDelivery);
        tvWalletPrice = findViewById(R.id.tvWalletPrice);
        btnGift = findViewById(R.id.btnGift);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        tvPeykFree = findViewById(R.id.peykPriceFree);
        tvWallet = findViewById(R.id.tvWalletTl);
        scrollView = findViewById(R.id.scrollView);
        tvDeliverCancel = findViewById(R.id.tvDeliverCancelTl);
        checkDeliverCancel = findViewById(R.id.checkDeliverCancel);
    }

    /**
     * Builds the full order from the form, the totals shown on screen and every cart row. It sets
     * lastOrderObj, jsonObject and json, resets orderPrice, and fills the notes through
     * setupNotes. It is run again after a wallet debit so that the order carries TRANSACTION_ID.
     */
    public void fetchData(){
        JSONObject billingObject = new JSONObject() ;
        try {
            // Syncs the static flag with the checkbox, because the payment description and the
            // payment method below branch on it.
            PAY_WALLET = checkWallet.isChecked();
            billingObject.put("first_name" , editName.getText().toString());
            billingObject.put("last_name" , editFamily.getText().toString());
            billingObject.put("email" , "email@email.com");
            billingObject.put("phone" , editMobile.getText().toString());
            // The user's description from preferences is sent in the postcode field of both
            // billing and shipping.
            billingObject.put("postcode" , preferences.getString("description" , ""));
            JSONObject shippingObject = new JSONObject();
            shippingObject.put("first_name" , editName.getText().toString());
            shippingObject.put("last_name" , editFamily.getText().toString());
            shippingObject.put("address_1" , editAddress.getText().toString());
            shippingObject.put("postcode" , preferences.getString("description" , ""));
            shippingObject.put("country" , "IR");
            shippingObject.put("address_2" , "-");
            String note , payDesc;
            PersianCalendar initDate = new PersianCalendar();
            initDate.setTimeInMillis(System.currentTimeMillis());
            // setupNotes reads the same on-screen totals, so setPrices must have run before this
            // for the notes to match the amounts.
            setupNotes();
            // Describes how the total is split, e.g. a total of 155000 with 50000 in the wallet
            // reads as 50000 from the wallet and 105000 through the gateway.
            if(PAY_WALLET) {
                if (MainActivity.WALLET >= TOTALPRICE) {
                    payDesc = "کلیه مبلغ سفارش از کیف پول پرداخت شده است";
                }else if(MainActivity.WALLET <= 0 ){
                    payDesc = "کیف پول موجودی ندارد . درصورتی که تمام مبلغ از زرین پال تسویه شده باشد سفارش را تحویل دهید";
                } else {
                    payDesc = "پرداخت مبلغ " + PersianDigitConverter.PerisanNumber(String.valueOf(MainActivity.WALLET)) + "تومان از کیف پول و " + PersianDigitConverter.PerisanNumber(String.valueOf(TOTALPRICE - MainActivity.WALLET)) + " تومان توسط درگاه" ;
                }
            }else {
                payDesc = "کلیه مبلغ سفارش توسط درگاه پرداخت شود.";
            }
            String del = "توسط پیک کنجد" ;
            if(!deliver){
                del = "در رستوران توسط مشتری" ;
            }
            // The customer note is made from the price labels as displayed, so it reflects the
            // last setPrices call rather than a fresh calculation.
            note = "سفارش ثبت شده توسط اپلیکیشن. - زمان ثبت :" + initDate.getPersianLongDate() +
                    " - تاریخ تحویل : " + deliveryDate +
                    " - ساعت تحویل : " + deliveryHour +
                    " - روش پرداخت : " + paymentMethod +
                    " - مجموع سفارشات : " + tvProductsPrice.getText().toString() +
                    " - هزینه ارسال : " + tvDeliveryPrice.getText().toString() +
                    " - مجموع تخفیف ها : " + tvDiscountPrice.getText().toString() +
                    " - مبلغ قابل پرداخت کاربر : " + tvAllPrice.getText().toString() +
                    " - شرح نوع پرداخت :" + payDesc +
                    " - آدرس :" + editAddress.getText().toString() +
                    " - توضیحات کاربر : " + editDesc.getText().toString() + " نوع تحویل : " + del;

            JSONArray products = new JSONArray() ;

            db = new DataBaseHelper(this);
            // Cart columns read below: 1 name, 2 quantity, 3 price text, 4 product id, 6 variation
            // ids.
            Cursor c = db.getAllData();
            c.moveToFirst();
            orderPrice = 0 ;
            while (!c.isAfterLast()) {
                String htmlPrice = c.getString(3);
                String product_id = c.getString(4);
                String variants = c.getString(6);
                String quantity = c.getString(2);
                String name = c.getString(1);
                Log.i(TAG , "product_id: " + product_id);
                Log.i(TAG , "price: " + htmlPrice);
                Log.i(TAG , "variants: " + variants);
                Log.i(TAG , "quantity: " + quantity);
                // haveSize is the left operand of &&, so it runs for every row and refreshes
                // price1 (and price2) before either branch uses them. A row is split by size only
                // when its price text holds two numbers, its quantity is a JSON array and its
                // variants are not an empty array.
                if(haveSize(htmlPrice) && (quantity.contains("[") && !variants.equals("[]"))){
                    int sizeNormal = 0 ;
                    int sizeLarge = 0 ;
                    int pizzaNormalIndex = 0 ;
                    int selectedVariantLast = 0 ;
                    Gson gson = new Gson() ;
                    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
                    // In the sized case quantity is a list with one size index per item: 0 is
                    // normal and 1 is large. Other values are not counted.
                    ArrayList<Integer> quantityInt = gson.fromJson(quantity , type);
                    ArrayList<Integer> variantsInt = gson.fromJson(variants , type);
                    // Index 1 of the variants holds the normal-size variation id and index 0 the
                    // large one.
                    pizzaNormalIndex = variantsInt.get(1);
                    selectedVariantLast = variantsInt.get(0);
                    // Example: quantity [0,1,0] with price text 120,000 and 150,000 gives 2 normal
                    // at 120000 (240000) and 1 large (150000), so orderPrice grows by 390000.
                    for(int i = 0 ; i < quantityInt.size() ; i++){
                        if(quantityInt.get(i) == 0 ){
                            sizeNormal += 1;
                        }
                        else if(quantityInt.get(i) == 1 ) {
                            sizeLarge += 1;
                        }
                    }
                    if(sizeNormal > 0 ){
                        JSONObject product = new JSONObject();
                        product.put("product_id" , product_id);
                        product.put("quantity" , sizeNormal);
                        product.put("subtotal" , String.valueOf(price1*sizeNormal));
                        product.put("total" , String.valueOf(price1*sizeNormal));
                        product.put("name" , name + " - سایز معمولی");
                        product.put("variation_id" ,  pizzaNormalIndex);
                        products.put(product);
                        orderPrice += price1*sizeNormal ;
                    }
                    if(sizeLarge > 0 ){
                        JSONObject product = new JSONObject();
                        product.put("product_id" , product_id);
                        product.put("quantity" , sizeLarge);
                        product.put("total" , String.valueOf(price2*sizeLarge));
                        product.put("subtotal" , String.valueOf(price2*sizeLarge));
                        product.put("name" , name + " - سایز بزرگ");
                        product.put("variation_id" ,  selectedVariantLast);
                        products.put(product);
                        orderPrice += price2*sizeLarge ;
                    }

                }else {
                    // A plain row has a numeric quantity times the single parsed price, e.g.
                    // quantity 3 at 45000 gives a total of 135000.
                    String htmlPrice1 = String.valueOf(Integer.parseInt(quantity)*price1) ;
                    JSONObject product = new JSONObject();
                    product.put("product_id" , product_id);
                    product.put("quantity" , quantity);
                    product.put("total" , htmlPrice1);
                    product.put("subtotal" , htmlPrice1);
                    product.put("name" , name);
                    products.put(product);
                    orderPrice += Integer.parseInt(quantity)*price1 ;
                }
                c.moveToNext();
            }
            c.close();
            db.close();

            // set_paid is always sent as true; the payment itself is handled by the wallet and
            // gateway calls around this method.
            lastOrderObj = new JSONObject();
            lastOrderObj.put("set_paid", "true");
            lastOrderObj.put("customer_id" , MainActivity.USER_ID);
            lastOrderObj.put("customer_note" , note);
            lastOrderObj.put("billing" , billingObject);
            lastOrderObj.put("line_items" , products);
            // The shipping address is sent only for delivery; a pickup order carries billing data
            // only.
            if(deliver){
                lastOrderObj.put("shipping" , shippingObject);
            }
            // The gateway branch records the payable total as the original order amount and zero
            // paid by wallet. The wallet branch instead carries the transaction id saved from the
            // last debit.
            if(!PAY_WALLET) {
                lastOrderObj.put("payment_method" , "WC_ZPal");
                lastOrderObj.put("payment_method_title" , "پرداخت از درگاه زرین پال (اپلیکیشن کنجد)");
                JSONArray metas = new JSONArray();
                JSONObject meta_1 = new JSONObject();
                meta_1.put("key" , "is_vat_exempt");
                meta_1.put("value" , "no");
                metas.put(meta_1);
                JSONObject meta_2 = new JSONObject();
                meta_2.put("key" , "_force_enable_buyer");
                meta_2.put("value" , "yes");
                metas.put(meta_2);
                JSONObject meta_3 = new JSONObject();
                meta_3.put("key" , "_allow_buyer_select_status");
                meta_3.put("value" , "no");
                metas.put(meta_3);
                JSONObject meta_4 = new JSONObject();
                meta_4.put("key" , "_buyer_sms_notify");
                meta_4.put("value" , "yes");
                metas.put(meta_4);
                JSONObject meta_5 = new JSONObject();
                meta_5.put("key" , "_original_order_amount");
                meta_5.put("value" , String.valueOf(TOTALPRICE));
                metas.put(meta_5);
                JSONObject meta_6 = new JSONObject();
                meta_6.put("key" , "_via_wallet_payment");
                meta_6.put("value" , "0.00");
                metas.put(meta_6);
                JSONObject meta_7 = new JSONObject();
                meta_7.put("key" , "_wc_wallet_cashback_credited");
                meta_7.put("value" , "1");
                metas.put(meta_7);
                JSONObject meta_8 = new JSONObject();
                meta_8.put("key" , "_new_order_email_sent");
                meta_8.put("value" , "true");
                metas.put(meta_8);
                lastOrderObj.put("meta_data" , metas);
            }else {
                lastOrderObj.put("payment_method" , "wallet");
                lastOrderObj.put("payment_method_title" , "پرداخت با کیف پول(اپلیکیشن کنجد)");
                lastOrderObj.put("transaction_id" , TRANSACTION_ID);
                JSONArray metas = new JSONArray();
                JSONObject meta_1 = new JSONObject();
                meta_1.put("key" , "is_vat_exempt");
                meta_1.put("value" , "no");
                metas.put(meta_1);
                JSONObject meta_2 = new JSONObject();
                meta_2.put("key" , "_force_enable_buyer");
                meta_2.put("value" , "yes");
                metas.put(meta_2);
                JSONObject meta_3 = new JSONObject();
                meta_3.put("key" , "_allow_buyer_select_status");
                meta_3.put("value" , "no");
                metas.put(meta_3);
                JSONObject meta_4 = new JSONObject();
                meta_4.put("key" , "_buyer_sms_notify");
                meta_4.put("value" , "yes");
                metas.put(meta_4);
                JSONObject meta_7 = new JSONObject();
                meta_7.put("key" , "_wc_wallet_cashback_credited");
                meta_7.put("value" , "1");
                metas.put(meta_7);
                JSONObject meta_8 = new JSONObject();
                meta_8.put("key" , "_new_order_email_sent");
                meta_8.put("value" , "true");
                metas.put(meta_8);
                lastOrderObj.put("meta_data" , metas);
            }
            // A shipping line is added only for delivered orders whose fee has not dropped to 0.
            // Its total is the configured MainActivity.DELIVERY_PRICE, and it lists each line item
            // as name &times; quantity.
            if(deliver && defaultDeliveryPrice > 0){
                JSONArray shipping_lines = new JSONArray();
                JSONObject delivery = new JSONObject();
                delivery.put("method_id"  ,"flat_rate");
                delivery.put("method_title" , "پیک ارسال کالا اپلیکیشن");
                delivery.put("total" , String.valueOf(MainActivity.DELIVERY_PRICE));
                JSONArray shipping_metas = new JSONArray();
                for(int i = 0 ; i < products.length() ; i++){

                    JSONObject meta = new JSONObject();
                    meta.put("key" , "موارد");
                    meta.put( "value" , products.getJSONObject(i).get("name") + " &times; " + products.getJSONObject(i).getString("quantity"));
                    shipping_metas.put(meta);

                }
                delivery.put("meta_data" , shipping_metas);
                shipping_lines.put(delivery);
                lastOrderObj.put("shipping_lines" , shipping_lines);
            }
            // The coupon is sent by code, together with a fee line of minus priceDecreased; e.g. a
            // discount of 15000 becomes a fee total of -15000.
            if(couponActive && discount > 0 ) {
                JSONArray coupon_lines = new JSONArray();
                JSONObject coupon = new JSONObject();
                coupon.put("code" , editDiscount.getText().toString().trim());
                coupon_lines.put(coupon);
                lastOrderObj.put("coupon_lines" , coupon_lines);
                JSONArray fee_lines = new JSONArray() ;
                JSONObject fee = new JSONObject() ;
                fee.put("name" , "کاهش مبلغ توسط کدتخفیف");
                fee.put("total" , String.valueOf(priceDecreased*-1));
                fee_lines.put(fee);
                lastOrderObj.put("fee_lines" , fee_lines);
            }
            Log.i("ORDER DETAIL" , lastOrderObj.toString());
            // Keeps three forms of one order: the JSON text for API_Runner, the org.json object,
            // and the Gson object for submitOrder.
            json = lastOrderObj.toString();
            JsonParser parser = new JsonParser();
            jsonObject = (JsonObject) parser.parse(lastOrderObj.toString());

        } catch (JSONException e) {
            // Only JSON construction errors land here; clearing jsonObject makes the gateway paths
            // refuse to continue.
            jsonObject = null ;
            e.printStackTrace();
        }
    }

    /**
     * Posts the order to the server. On success it clears the cart table, posts every note against
     * the returned order id, reloads the main screen and closes this screen. Any failure keeps the
     * cart and only shows a message.
     */
    public void submitOrder(JsonObject jsonObject){
        progressDialog.show();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.submitOrder(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                Log.i("is successful ... " , String.valueOf(response.isSuccessful()));
                if(response.isSuccessful()){
                    Toast.makeText(context, "سفارش شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                    DataBaseHelper db = new DataBaseHelper(SubmitOrderActivity.this);
                    db.deleteAllData();
                    // The id is the string form of the "id" element of the response body.
                    String orderId = String.valueOf(response.body().get("id"));
                    Log.i("order Id  ... " , orderId);
                    progressDialog.show();
                    // Relies on notes from an earlier setupNotes call; each note is sent through
                    // MainActivity.mainActivity.newNote with the new order id.
                    for(int i = 0 ; i < notes.size() ; i++){
                        MainActivity.mainActivity.newNote(orderId , notes.get(i));
                    }
                    progressDialog.dismiss();
                    MainActivity.mainActivity.reload();
                    finish();
                }else {
                    Toast.makeText(context, "خطایی در ثبت سفارش وجود دارد ، با پشتیبانی تماس حاصل نمایید", Toast.LENGTH_LONG).show();
                    Log.i("ORDER ERROR" , response.toString());
                }
            }

            // A transport failure leaves the cart and the order data in place, so the user can
            // submit again.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "خطایی در ثبت سفارش وجود دارد ، با پشتیبانی تماس حاصل نمایید", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the notes list from scratch: a fixed first line, the delivery date and hour when
     * delivery time is on, then the product total, discount and payable labels as displayed.
     */
    private void setupNotes(){
        PersianCalendar initDate = new PersianCalendar();
        initDate.setTimeInMillis(System.currentTimeMillis());
        notes = new ArrayList<>() ;
        notes.add("سفارش ثبت شده توسط اپلیکیشن.");
        if(MainActivity.ACTIVE_DELIVERY_TIME) {
            notes.add("تاریخ تحویل : " + deliveryDate);
            notes.add("ساعت تحویل : " + deliveryHour);
        }
        notes.add("مجموع سفارشات : " + tvProductsPrice.getText().toString());
        notes.add("مجموع تخفیف ها : " + tvDiscountPrice.getText().toString());
        notes.add("مبلغ قابل پرداخت کاربر : " + tvAllPrice.getText().toString());
    }
    /**
     * Starts a gateway payment for the given amount with the customer's name and mobile. A status
     * of 100 opens the returned intent; the gateway then returns through callbackURL, and onCreate
     * handles that as a redirect with intent data.
     */
    private void onlinePayment(int price){
        progressDialog.show();
        // This scheme URL is what the gateway opens after payment, and it arrives as the intent
        // data that onCreate checks.
        String callbackURL = "konjed://zarinpalpayment" ;
        PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
        paymentRequest.setMerchantID("YOUR_MERCHANT_ID");
        paymentRequest.setAmount(price);
        paymentRequest.setDescription(editName.getText().toString() + " " + editFamily.getText().toString());
        paymentRequest.setCallbackURL(callbackURL);
        paymentRequest.setMobile(editMobile.getText().toString());
        ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());
        purchase.startPayment(paymentRequest, (statusCode, authority, paymentGatewayUri, intent) -> {
            progressDialog.dismiss();
            if (statusCode == 100) {
                startActivity(intent);
            } else {
                Toast.makeText(context, "خطا در ایجاد درخواست پرداخت", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Offers two fixed delivery slots; a tap stores the slot at once and sets isHourSelected, even
     * though item 0 is only pre-highlighted until then.
     */
    private void ListDialogTIME(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        List<String> listItems = new ArrayList<>();
        listItems.add("ساعت 11 الی 12");
        listItems.add("ساعت 17 الی 18");
        CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
        int checkedItem = 0;
        builder.setSingleChoiceItems(charSequenceItems, checkedItem, (dialog, which) -> {
            deliveryHour = listItems.get(which);
            isHourSelected = true ;
            tvDeliveryHour.setError(null);
            tvDeliveryHour.setText(deliveryHour);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Looks up the entered code on the server and applies each returned coupon that passes the
     * checks. An empty result, a failed call or a rejected coupon leaves couponActive false.
     */
    private void getCoupon(){
        progressDialog.show();
        Log.i(TAG, "start call getCoupon");
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<List<Coupon>> call = apiService.getCoupons(editDiscount.getText().toString());
        call.enqueue(new Callback<List<Coupon>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<List<Coupon>> call, Response<List<Coupon>> response) {
                Log.i("its Working fine >>>" , String.valueOf(response.isSuccessful()));
                if(response.isSuccessful()) {
                    assert response.body() != null;
                    // An empty list means the code does not exist; discount and delivery keep any
                    // values from a coupon applied earlier.
                    if( response.body().size() == 0){
                        Toast.makeText(context, "کد تخفیف یافت نشد", Toast.LENGTH_LONG).show();
                        couponActive = false ;
                    }else {
                        for ( int i = 0 ; i < response.body().size() ; i++){
                            Coupon coupon = response.body().get(i) ;
                            // A limit of 0 or less is treated as unlimited by replacing it with
                            // 999999. Example: limit 5 and usage count 5 gives 6 > 5, so the
                            // coupon is rejected.
                            int limit = coupon.getUsage_limit() ;
                            if(limit <= 0){
                                limit = 999999 ;
                            }
                            if(coupon.getUsage_count()+1 > limit ){
                                couponActive = false ;
                                Toast.makeText(context, "تعداد استفاده از این کدتخفیف به اتمام رسیده است", Toast.LENGTH_LONG).show();
                            } else {
                                String date = coupon.getDate_expires();
                                // Expiry is checked only after the usage limit passes; a coupon
                                // with no expiry date never counts as expired.
                                if(checkCouponExpired(date)){
                                    Toast.makeText(context, "تاریخ انقضای کد تخفیف گذشته است", Toast.LENGTH_LONG).show();
                                    couponActive = false ;
                                }else {
                                    editDiscount.setText(coupon.getCode());
                                    String delivery ;
                                    // Free shipping zeroes the delivery fee; otherwise the
                                    // configured fee is restored, undoing an earlier free-shipping
                                    // coupon.
                                    if(coupon.getFree_shipping()){
                                        delivery = "دارد" ;
                                        defaultDeliveryPrice = 0 ;
                                    }else {
                                        delivery = "ندارد" ;
                                        defaultDeliveryPrice = MainActivity.DELIVERY_PRICE;
                                    }
                                    discount = coupon.getAmount();
                                    String value ;

                                    // Only the type "percent" is treated as a percentage; any
                                    // other type is a fixed amount.
                                    if(coupon.getDiscount_type().equals("percent")){
                                        value = coupon.getAmount() + " درصد" ;
                                        percentDiscount = true ;
                                    }else {
                                        percentDiscount = false ;
                                        value = coupon.getAmount() + " تومان" ;
                                    }

                                    // Totals are recomputed with the new discount before the
                                    // coupon is marked active and its dialog is shown.
                                    setPrices();

                                    Log.i(TAG , "حداکثر استفاده از کوپن: " +coupon.getUsage_limit());
                                    Log.i(TAG , "تعداد استفاده شده از کوپن: " + coupon.getUsage_count());
                                    Log.i(TAG , "تاریخ انقضا از کوپن: " + coupon.getDate_expires());
                                    couponActive = true ;
                                    couponDialog(coupon.getCode() , value ,coupon.getDescription() , delivery);
                                }
                            }
                        }
                    }
                }else {
                    // A non-success response also clears the active flag, but leaves any discount
                    // values already applied.
                    couponActive = false ;
                    Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();

                }
                progressDialog.dismiss();
            }
            @Override
            public void onFailure(Call<List<Coupon>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "کد تخفیف دریافت نشد", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                couponActive = false ;
            }
        });
    }
    // Reads one or two prices from the price text; two prices mean the product comes in two sizes.
    private boolean haveSize(String htmlVal){
        boolean sizeOk = false ;
        List<Integer> allMatches = new ArrayList<>();
        Pattern p = Pattern.compile("\\d+");
        // Commas are thousands separators, so they are removed first; otherwise 120,000 would
        // match as two numbers, 120 and 0.
        if(htmlVal.contains(",")){
            htmlVal = htmlVal.replaceAll("," , "");
        }

        Matcher m = p.matcher(htmlVal);
        // Each run of digits counts as one price, so a text such as 120000 - 150000 yields two
        // matches.
        while (m.find()) {
            System.out.println(m.group());
            allMatches.add(Integer.valueOf(m.group()));
        }
        // With no matches or more than two, price1 and price2 keep their values from the previous
        // call and false is returned.
        if(allMatches.size() == 1) {
            price1 = allMatches.get(0);
            sizeOk = false ;
        } else if( allMatches.size() == 2 ) {
            price1 = allMatches.get(0);
            price2 = allMatches.get(1);
            sizeOk = true ;
        }
        return sizeOk ;
    }

    /**
     * Shows the accepted coupon's code, value, description and free-shipping label in a dialog.
     * Both buttons only close it, because the coupon is already applied by then.
     */
    public void couponDialog( String code , String value , String Desc, String delivery){
        // The dialog is built on the UI thread through runOnUiThread.
        runOnUiThread(() -> {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_coupon);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            Button btnAccept = dialog.findViewById(R.id.button4);
            Button btnCansel = dialog.findViewById(R.id.button5);
            TextView tvCode = dialog.findViewById(R.id.editText9);
            TextView tvValue = dialog.findViewById(R.id.editText11);
            TextView tvDesc = dialog.findViewById(R.id.editText2);
            TextView tvPeik = dialog.findViewById(R.id.editText12);
            tvCode.setText(code);
            tvDesc.setText(Desc);
            tvValue.setText(PersianDigitConverter.PerisanNumber(value));
            tvPeik.setText(delivery);

            btnCansel.setOnClickListener(v -> {
                dialog.cancel();
            });

            btnAccept.setOnClickListener(v -> {

                dialog.dismiss();

            });
        });
    }
    /**
     * Treats a coupon as expired only when its date part is before today; a coupon that expires
     * today still counts as valid.
     */
    private boolean checkCouponExpired(String date){
        boolean isExpired = false ;
        // The date is read as year-month-day before the "T"; the time part is ignored.
        if(date != null){
            String[] gmt = date.split("T");
            String[] parts = gmt[0].split("-");
            int yy = Integer.parseInt(parts[0]);
            int mm = Integer.parseInt(parts[1]);
            int dd = Integer.parseInt(parts[2]);
            Calendar rightNow = Calendar.getInstance() ;
            int day = rightNow.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, the coupon date is not
            int month = rightNow.get(Calendar.MONTH) + 1;
            int year = rightNow.get(Calendar.YEAR);
            // Compares year, then month, then day, and stops at the first difference; equal dates
            // fall through to false.
            if(yy > year){
                return false ;
            }
            else if(yy < year){
                return true ;
            }
            else {
                if(mm > month){
                    return false ;
                }else if(mm < month){
                    return true ;
                }else {
                    if(dd > day){
                        return false ;
                    }else if(dd < day){
                        return true ;
                    }
                }
            }
        }
        return isExpired ;
    }

    /**
     * Recomputes every price label and TOTALPRICE from CartFragment.TOTAL_PRICE, the delivery fee,
     * the coupon and the wallet choice. It runs at start-up, after checkbox changes and after a
     * coupon is applied, and its results feed fetchData.
     */
    @SuppressLint("SetTextI18n")
    private void setPrices(){
        int order = CartFragment.TOTAL_PRICE ;
        // Once the cart total reaches the threshold, the fee is set to 0 and stays 0 for later
        // calls; only getCoupon puts the fee back.
        if(MainActivity.ACTIVE_DELIVER_FREE_PRICE_UP_X) {
            if(order >= MainActivity.DELIVER_FREE_PRICE_UP_X){
                defaultDeliveryPrice = 0 ;
                tvPeykFree.setVisibility(View.INVISIBLE);
            }
        }
        if(defaultDeliveryPrice <= 0){
            tvDeliveryPrice.setText("رایگان");
        }else {
            tvDeliveryPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(defaultDeliveryPrice))+ " تومان");
            if(MainActivity.ACTIVE_DELIVER_FREE_PRICE_UP_X) {
                tvPeykFree.setVisibility(View.VISIBLE);
                tvPeykFree.setText("(بالای " + PersianDigitConverter.PerisanNumber(String.valueOf(MainActivity.DELIVER_FREE_PRICE_UP_X )) + " تومان رایگان است)");
            }
        }
        // The coupon amount stays as entered; the amount taken off is computed per call
        float discountValue = this.discount ;
        if(this.discount <= 0){
            tvDiscountPrice.setText("ندارد");
        }else {
            // A percentage is applied to the cart total only, e.g. 10 percent of 150000 gives
            // 15000, while a fixed amount is used as it is.
            if(percentDiscount){
                tvDiscountPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(this.discount))+ " درصد");
                discountValue = this.discount/100 * order ;
            }else {
                tvDiscountPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(this.discount))+ " تومان");
            }
        }
        // Example: cart 150000, delivery 20000 and a 15000 discount give TOTALPRICE 155000; for
        // pickup it is 140000.
        priceDecreased = (int) discountValue ;
        if(deliver) {
            TOTALPRICE = order + defaultDeliveryPrice - (int) discountValue;
        }else {
            TOTALPRICE = order - (int) discountValue;
        }
        // Zero or less, possible when a fixed discount exceeds the total, is shown as free.
        if(TOTALPRICE <= 0){
            tvAllPrice.setText("رایگان");
        }else {
            tvAllPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(TOTALPRICE))+ " تومان");
        }
        tvWallet.setText("کیف پول (اعتبار: " + PersianDigitConverter.PerisanNumber(String.valueOf(MainActivity.WALLET)) + "تومان )");
        // With no wallet credit the wallet controls are hidden at every recalculation, even when
        // the wallet feature is turned on.
        if(MainActivity.WALLET <= 0){
            checkWallet.setVisibility(View.GONE);
            tvWallet.setVisibility(View.GONE);
            tvWalletPrice.setVisibility(View.GONE);
        }
        // With the wallet chosen, the label shows what the wallet pays. If the wallet covers
        // everything it pays TOTALPRICE; otherwise it pays its whole balance and the payable label
        // shows the rest, e.g. 155000 - 50000 = 105000.
        if(PAY_WALLET){
            if(MainActivity.WALLET >= TOTALPRICE){
                tvWalletPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(TOTALPRICE))+ " تومان");
                if(TOTALPRICE <= 0){
                    tvAllPrice.setText("رایگان");
                }else {
                    tvAllPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(TOTALPRICE))+ " تومان");
                }
            }else {
                if(MainActivity.WALLET <= 0){
                    tvWalletPrice.setText("-");
                }else {
                    tvWalletPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(MainActivity.WALLET))+ " تومان");
                    if(TOTALPRICE <= 0){
                        tvAllPrice.setText("رایگان");
                    }else {
                        tvAllPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(TOTALPRICE - MainActivity.WALLET))+ " تومان");
                    }
                }
            }
        }else {
            tvWalletPrice.setText("-");
        }

        // The cart total label is the raw cart sum, before delivery and discount.
        tvProductsPrice.setText(PersianDigitConverter.PerisanNumber(order + " تومان"));
    }
    /**
     * Debits the given amount from the user's wallet on the server. On a "success" response it
     * stores the transaction id, rebuilds the order so that the id is included, and submits it.
     * Any other response stops the order with a message.
     */
    private void decreaseFromWallet(String amount){
        progressDialog.show();
        Log.i(TAG , "decreaseFromWallet Price: " + amount);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.newTransaction(String.valueOf(MainActivity.USER_ID) , amount , "debit" , "پرداخت هزینه سفارش");
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                Log.i(TAG , "decrease response: " + response.body());
                if(response.isSuccessful()){
                    if(response.body().has("response") && response.body().get("response").getAsString().equals("success")){
                        Toast.makeText(context, "پرداخت از کیف پول با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                        // TRANSACTION_ID must be set before fetchData, because the wallet branch
                        // of fetchData copies it into the order.
                        TRANSACTION_ID = String.valueOf(response.body().get("id"));
                        fetchData();
                        submitOrder(jsonObject);
                    }else {
                        Toast.makeText(context, "خطادر پردازش وضعیت پرداخت سفارش وجود دارد - وضعیت پرداخت یافت نشد", Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(context, "متاسفانه پرداخت از طریق کیف پول ناموفق بود", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "خطایی در پرداخت توسط کیف پول وجود دارد", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Refreshes the wallet balance from the server and chooses the payment path. firstLevel is
     * true when called from the submit button and false after a successful gateway return. The
     * fresh balance replaces MainActivity.WALLET.
     */
    public void getBalance(boolean firstLevel){
        progressDialog.show();
        Log.i(TAG, "start call getBalance");
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<String> call = apiService.getWalletBalace(String.valueOf(MainActivity.USER_ID));
        call.enqueue(new Callback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                Log.i("its Working fine >>>" , String.valueOf(response.isSuccessful()));
                Log.i("log >>>" , String.valueOf(response.code()));
                try {
                    if (response.isSuccessful()) {
                        String balance = response.body() ;
                        Log.i(TAG , "USER BALANCE: " + balance);


                        // The body must be a plain integer; anything else throws and ends in the
                        // catch below with an error message.
                        int balanceValue = Integer.parseInt(balance);
                        MainActivity.WALLET = balanceValue ;
                        if(balanceValue <= 0){
                            Toast.makeText(context, "موجودی کیف پول شما صفر می باشد و امکان تکمیل سفارش وجود ندارد.", Toast.LENGTH_LONG).show();
                        }else {
                            // A balance that covers the total pays everything from the wallet, at
                            // either level.
                            if (balanceValue >= TOTALPRICE ) {
                                decreaseFromWallet(String.valueOf(TOTALPRICE));
                            }else {
                                // Before the gateway, the uncovered part is sent to onlinePayment,
                                // e.g. 155000 - 50000 = 105000. After the gateway, the whole
                                // remaining balance is debited, because the gateway already paid
                                // the rest.
                                if(firstLevel){
                                    if(jsonObject != null){
                                        Toast.makeText(context, "سفارش بصورت تکمیلی از کیف پول و درگاه پرداخت خواهد شد.", Toast.LENGTH_LONG).show();
                                        onlinePayment(TOTALPRICE-MainActivity.WALLET);
                                    }else {
                                        Toast.makeText(context, "متاسفانه خطایی در پردازش پارامتر های ارسالی وجود دارد ، با پشتیبانی تماس حاصل نمایید.", Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    decreaseFromWallet(balance);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "به دلیل خطا در اتصال به سرور تکمیل فرایند پرداخت شما با موفقیت به اتمام نرسید . با پشتیبانی تماس حاصل نمایید.", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, "خطا در پردازش اطلاعات کیف پول . با پشتیبانی تماس بگیرید.", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(context, "به دلیل خطا در اتصال به سرور تکمیل فرایند پرداخت شما با موفقیت به اتمام نرسید . با پشتیبانی تماس حاصل نمایید.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the screen and plays a slide-out animation without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    /**
     * JSON text of the last built order, set by fetchData and passed to API_Runner.
     */
    String json = "" ;
    /**
     * 1 by default; the wallet checkbox switches it to 0 when the wallet is chosen.
     */
    int gateway_id = 1 ;

    /**
     * Hands the current total, gateway id and order JSON to the API helper. fetchData must have
     * run first so that json and TOTALPRICE are current.
     */
    public void API_Runner(){
        api.newOrder( TOTALPRICE, gateway_id , json);
    }
}
