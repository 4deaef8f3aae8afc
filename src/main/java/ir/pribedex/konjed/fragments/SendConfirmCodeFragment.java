/*
 * Sends a one-time login code by SMS. The button checks the number, draws the code and stores it
 * in static fields with the number and the send URL, then getSmsToken asks the gateway for a
 * token. Only after a token arrives does it send the code and swap in ConfirmFragment. The token
 * and the application context are static too, so sendSmsVarification can run from ConfirmFragment
 * after this view is gone, provided onCreateView and a successful getSmsToken have run before.
 * Each gateway call builds its own unsigned Retrofit.
 */
package ir.pribedex.konjed.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login start: asks for the mobile number, makes a random 5-digit code, texts it through the SMS
 * gateway (a token first, then the verification code with that token) and opens ConfirmFragment
 * with the argument "phone". ConfirmFragment reads code, mobileNum and sendSmsUrl and calls
 * sendSmsVarification to resend.
 */
public class SendConfirmCodeFragment extends Fragment {

    public static int code;
    public static String mobileNum;
    public static String sendSmsUrl;

    // token of the SMS gateway, kept for resending
    private static String token;
    // application context for the toasts of a resend
    private static Context appContext;

    private Context context;
    private EditText etMobile;
    private Button btnSendCode;
    private ProgressDialog progressDialog;

    /**
     * The given context is replaced by getActivity() in onCreateView.
     */
    public SendConfirmCodeFragment(Context context) {
        this.context = context;
    }

    /**
     * The empty constructor lets the system recreate the fragment.
     */
    public SendConfirmCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_confirm_code, container, false);
        context = getActivity();
        init(view);
        // Kept for toasts from the static send method, which has no fragment and may run after
        // this one is replaced.
        appContext = context.getApplicationContext();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");

        btnSendCode.setOnClickListener(v -> {
            String mobile = etMobile.getText().toString().trim();
            if (mobile.isEmpty()) {
                etMobile.setError("شماره موبایل را وارد نمایید");
            } else if (!mobile.matches("0[0-9]{10}")) {
                etMobile.setError("شماره موبایل باید 11 رقم باشد و با صفر شروع شود");
            } else {
                // nextInt(90000) gives 0 to 89999, so the code always lies between 10000 and 99999
                // and has five digits.
                code = new SecureRandom().nextInt(90000) + 10000;
                mobileNum = mobile;
                sendSmsUrl = ApiClient.smsUrl() + "VerificationCode";
                // The code itself is sent only once a token is back.
                getSmsToken();
            }
        });

        return view;
    }

    private void init(View view) {
        etMobile = view.findViewById(R.id.etMobileNumber);
        btnSendCode = view.findViewById(R.id.btnSendCode);
    }

    /**
     * The SMS gateway is not the shop, so its calls go through a plain Retrofit without the
     * shop's OAuth signing.
     */
    private static ApiInterface smsService() {
        // A new instance is built on each call, and without the interceptor no OAuth parameters
        // are added.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.smsUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiInterface.class);
    }

    private void getSmsToken() {
        // Dismissed in both callbacks.
        progressDialog.show();

        JsonObject body = new JsonObject();
        body.addProperty("UserApiKey", "YOUR_SMS_API_KEY");
        body.addProperty("SecretKey", "YOUR_SMS_SECRET_KEY");

        Call<JsonObject> call = smsService().getSmsToken(ApiClient.smsUrl() + "Token", body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                JsonObject result = response.body();
                // A reply without TokenKey counts as a failure; then no code is sent and
                // ConfirmFragment does not open.
                if (response.isSuccessful() && result != null && result.has("TokenKey")) {
                    token = result.get("TokenKey").getAsString();
                    // The token must be stored before this call, because sendSmsVarification reads
                    // it from the static field.
                    sendSmsVarification(sendSmsUrl, mobileNum, String.valueOf(code));
                    // ConfirmFragment opens at once, without waiting for the send reply; a later
                    // send failure only shows a toast.
                    openConfirmFragment();
                } else {
                    Toast.makeText(context, "ارسال کد با خطا مواجه شد، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openConfirmFragment() {
        ConfirmFragment confirmFragment = new ConfirmFragment(context);
        Bundle bundle = new Bundle();
        bundle.putString("phone", mobileNum);
        confirmFragment.setArguments(bundle);

        // Replaces the whole content area and goes on the back stack, so back returns to the
        // number field.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, confirmFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Texts the code to the mobile number with the kept token (ConfirmFragment resends this way).
     */
    public static void sendSmsVarification(String url, String mobile, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("Code", code);
        body.addProperty("MobileNumber", mobile);

        Call<JsonObject> call = smsService().sendSmsVarification(url, body, token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                // Success needs a 2xx reply whose body has IsSuccessful set to true; a missing
                // field counts as failure.
                boolean sent = response.isSuccessful() && result != null
                        && result.has("IsSuccessful") && result.get("IsSuccessful").getAsBoolean();
                Log.i("sms sent >>>", String.valueOf(sent));
                if (!sent) {
                    // Uses appContext rather than a fragment context, so the toast still shows
                    // after this screen is replaced.
                    Toast.makeText(appContext, "ارسال کد با خطا مواجه شد، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(appContext, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }
}
