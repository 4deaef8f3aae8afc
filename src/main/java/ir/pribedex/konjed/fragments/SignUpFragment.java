/*
 * Registers a new customer from a form whose mobile field is preset from the "phone" argument and
 * locked. On confirm, onCreateView validates the fields, initData builds a JSON body, and
 * createCustomer posts it asynchronously, with progressDialog open until either callback runs. A
 * successful response has its id, names, address and phone written to MainActivity's shared
 * preferences, and the app then restarts at the splash screen, either directly or after
 * signUpDialog. An error response is matched by substrings of its raw text to pick one of three
 * messages.
 */
package ir.pribedex.konjed.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.Adapters.ErrorUtils;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Customer;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads MainActivity.mainActivity and MainActivity.preferences without null checks, so both must
 * be set before back is pressed or a registration succeeds.
 */
public class SignUpFragment extends Fragment {

    //    the variables we will use for the elements in the view
    private ImageButton btnBack;
    private Button btnConfirm;
    private TextInputEditText  etFirstName, etLastName, etMobile, etAddress;

    /**
     * Created in onCreateView and shown only while one createCustomer request is pending;
     * onResponse and onFailure both dismiss it.
     */
    private ProgressDialog progressDialog;

    //    the data sent to create the customer and the customer returned by the server
    private JsonObject customerData;
    /**
     * Holds the body of the last response; Retrofit gives null for a non-2xx response, which is
     * why it is read only in the success branch.
     */
    private Customer customerFetch;

    //    context passed in by the creator of the fragment
    private Context context;
    /**
     * onCreateView replaces this value with the host activity, so toasts, dialogs and intents all
     * use the activity once the view exists.
     */
    public SignUpFragment(Context context) {
        this.context=context;
    }

    /**
     * Android recreates fragments through a public no-argument constructor; in that case context
     * is first set in onCreateView.
     */
    public SignUpFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_sign_up,container,false);
        context=getActivity();
        etFirstName=view.findViewById(R.id.etFirstName);
        etLastName=view.findViewById(R.id.etLastName);
        etMobile=view.findViewById(R.id.etMobile);
        etAddress=view.findViewById(R.id.etAddress);
        btnConfirm=view.findViewById(R.id.btnConfirm);
        btnBack=view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view1 -> {
//            reload the main activity
            MainActivity.mainActivity.reload();
        });

        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");

//        get phone number from the fragment arguments
        String phoneNumber=getArguments().getString("phone");
        // The creator must supply an arguments Bundle holding "phone"; without a Bundle,
        // getArguments() returns null and the line above throws.
        Log.i("phoneNumber",phoneNumber);
        etMobile.setText(phoneNumber);
        // Not focusable, so the user cannot edit it and the registered mobile stays the value
        // passed in.
        etMobile.setFocusable(false);

        btnConfirm.setOnClickListener(v -> {
            // The checks stop at the first failure, so one click flags one field: with first and
            // last name both empty, only the first name gets an error.
            if (etFirstName.getText().toString().isEmpty()){
                etFirstName.setError("این فیلد الزامی است");
            }else if (etLastName.getText().toString().isEmpty()){
                etLastName.setError("این فیلد الزامی است");
            }else if (etMobile.getText().toString().isEmpty()){
                etMobile.setError("این فیلد الزامی است");
            }else if (etAddress.getText().toString().isEmpty()){
                etAddress.setError("این فیلد الزامی است");
            } else if (etMobile.getText().toString().length()!=11){
                etMobile.setError("شماره موبایل باید 11 رقم باشد و با صفر شروع شود");
            }
            else{
                // initData takes the phone number as username, so the fifth argument has no
                // effect; the sixth becomes the password value.
                customerData=initData(
                        etMobile.getText().toString(),
                        etFirstName.getText().toString(),
                        etLastName.getText().toString(),
                        etAddress.getText().toString(),
                        "",
                        ""
                );

                createCustomer(customerData);
            }
        });
        return view;
    }

    /**
     * Builds the nested body with org.json, then reparses its text into a Gson tree, the type
     * createCustomer sends. For phone 09121234567 and address "X" it yields email as the phone
     * plus a fixed mail domain, username 09121234567, billing {"phone":"09121234567"} and shipping
     * {"address_1":"X"}.
     */
    private JsonObject initData(
            String phoneNumber,
            String name,
            String family,
            String address,
            String username,
            String password){
        JSONObject customer=new JSONObject();
        // If a put throws, the exception is only printed and the fields already put are still
        // returned.
        try {
                JSONObject billing=new JSONObject();
                    billing.put("phone",phoneNumber);
                JSONObject shipping=new JSONObject();
                    shipping.put("address_1",address);

                customer.put("email",phoneNumber+"@gmail.com");
                customer.put("first_name",name);
                customer.put("last_name",family);
                customer.put("username",phoneNumber);
                customer.put("password",password);
                customer.put("billing",billing);
                customer.put("shipping",shipping);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonParser parser=new JsonParser();
        return (JsonObject) parser.parse(customer.toString());
    }

    /**
     * Each call builds a fresh ApiInterface and enqueues the request; Retrofit on Android runs the
     * callbacks on the main thread, so they can touch views and dialogs.
     */
    private void createCustomer(final JsonObject customer){
//        the progress will start showing progress
        progressDialog.show();

//        Get api
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

//          Execute a call for creating customer
        Call<Customer> customerCall=apiInterface.createCustomer(customer);

//        the callback
        customerCall.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
//                progress will be dismissed
                customerFetch=response.body();
                progressDialog.dismiss();
                // Reached only for 2xx responses, so customerFetch is the parsed customer here.
                if (response.isSuccessful()){
//                    customer registered successfully
                    Toast.makeText(context, "ثبت نام با موفقیت انجام شد", Toast.LENGTH_LONG).show();

//                    get preference and set the customer object value in preference with editor

                    MainActivity.editor=MainActivity.preferences.edit();
                    // Assumes the returned customer carries shipping and billing objects, since
                    // their getters are called without null checks.
                    MainActivity.editor.putInt("id",customerFetch.getId());
                    MainActivity.editor.putString("name",customerFetch.getFirstName());
                    MainActivity.editor.putString("family",customerFetch.getLastName());
                    MainActivity.editor.putString("address",customerFetch.getShipping().getAddress());
                    MainActivity.editor.putString("phone",customerFetch.getBilling().getPhooneNumber());
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the splash screen started below already sees these values.
                    MainActivity.editor.apply();

                    // This flag chooses between showing the confirmation dialog and restarting at
                    // once; both end in the same restart.
                    if (MainActivity.ACTIVE_SIGNUP_DIALOG){
//                        show the signup dialog when it is enabled
                        signUpDialog(customerFetch.getFirstName()+" "+customerFetch.getLastName());
                    }else{
//                        finish activity
                        MainActivity.mainActivity.finish();

//                        load splash activity
                        Intent intent=new Intent(context, SplashActivity.class);
                        // through the activity, as the fragment may have been left meanwhile
                        context.startActivity(intent);
                    }
                }else{
                    try {
                        // parseError fills the static ErrorUtils.error_raw, which the checks below
                        // search by substring; the username message is tested first, so it wins
                        // when both texts appear.
                        ErrorUtils.parseError(response);
                        Log.i("error>>>",ErrorUtils.error_raw);
                        if (ErrorUtils.error_raw.contains("قبلا این نام کاربری ثبت شده است .")){
                            Toast.makeText(context, "این نام کاربری قبلا ثبت شده", Toast.LENGTH_LONG).show();
                        }else if (ErrorUtils.error_raw.contains("account is already registered with your email address") ||
                                ErrorUtils.error_raw.contains("قبلا یک حساب با این آدرس ایمیل نام نویسی شده است. ")){
                            // Taken when the server says the generated email, built from the phone
                            // number, is already registered.
                            Toast.makeText(context, "شماره موبایل شما در سیستم وجود دارد . وارد شوید", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context, "ثبت نام انجام نشد .", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from a null error_raw falls back to this
                        // generic toast.
                        e.printStackTrace();
                        Toast.makeText(context, "خطایی در ثبت نام وجود دارد ، نام کاربری را تغییر دهید.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Runs when no usable response arrived, such as a network error or a body that could
            // not be converted.
            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }

//    shows a dialog with the customer name; dismissing it in any way
//    restarts the app from the splash screen.
    private void signUpDialog(String name){
                 // Built on the host activity context that onCreateView stored.
                 Dialog kpDialog = new Dialog(context);
        kpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        kpDialog.setContentView(R.layout.dialog_signup);
        kpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside is ignored, but the back key can still cancel the dialog; cancel also
        // dismisses it, so the dismiss listener still runs.
        kpDialog.setCanceledOnTouchOutside(false);
        kpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        kpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both buttons only dismiss; the restart lives in the dismiss listener so every way of
        // closing leads to it.
        Button btnExit = kpDialog.findViewById(R.id.button4);
        Button btnConfirm = kpDialog.findViewById(R.id.button5);
        TextView tvTitle=kpDialog.findViewById(R.id.txtname);
        tvTitle.setText(name);

        btnConfirm.setOnClickListener(v -> {
            kpDialog.dismiss();
        });

        btnExit.setOnClickListener(v -> {
            kpDialog.dismiss();
        });

        kpDialog.setOnDismissListener(dialog -> {
//                        finish activity
            MainActivity.mainActivity.finish();

//                        load splash activity
            Intent intent=new Intent(context, SplashActivity.class);
            // Uses the fragment's own startActivity, which needs the fragment still attached to
            // its host when the dialog closes.
            startActivity(intent);
        });
        kpDialog.show();
    }
}
