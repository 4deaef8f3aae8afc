/*
 * Runs the second step of a phone sign-in: the user types the code sent by SMS, and it is checked
 * against SendConfirmCodeFragment.code. A java.util.Timer ticks once a second. Each tick hops to
 * the UI thread, counts the resend label down from 60 and, at zero, makes the label clickable so
 * the SMS can be sent again. A correct code starts getCustomer, which looks the customer up by an
 * email built from the phone number. An empty result opens SignUpFragment. A match is saved into
 * MainActivity.preferences and MainActivity is started.
 */
package ir.pribedex.konjed.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Customer;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmFragment extends Fragment {

    private Context context;
    private Button confirm;
    /**
     * Static, so the number is shared by every instance. It is overwritten each time any instance
     * runs onCreateView.
     */
    private static String phoneNumber;
    private TextView resendConfirmCode;
    private EditText confirmCode;

    /**
     * interval holds the seconds left on the resend countdown. delay and period are in
     * milliseconds: the first tick comes one second after scheduling, then one tick every second.
     */
    private int interval = 60, delay = 1000, period = 1000;
    /**
     * Replaced rather than reused when the code is resent, because a cancelled java.util.Timer
     * cannot accept new tasks.
     */
    Timer timer = new Timer();
    ProgressDialog progressDialog;

    public ConfirmFragment(Context context) {
        this.context = context;
    }

    public ConfirmFragment() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_confirm, container, false);
        context = getActivity();
        confirm = view.findViewById(R.id.confirm);
        confirmCode = view.findViewById(R.id.confirmCode);
        resendConfirmCode = view.findViewById(R.id.resendConfirmCode);
        // The caller must set arguments holding a "phone" string; without arguments this line
        // throws.
        phoneNumber = getArguments().getString("phone");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا کمی صبر کنید . . .");

        //region confirm Button On Clicked
        confirm.setOnClickListener(v -> {

            // Compares the typed text with the code as a decimal string. Surrounding spaces or any
            // extra characters make the match fail.
            if (confirmCode.getText().toString().equals(String.valueOf(SendConfirmCodeFragment.code))) {
                Log.i("Test", "Its Okay");
                // The lookup key is the phone number with a fixed mail-domain suffix appended.
                getCustomer(phoneNumber + "@gmail.com");
            } else {
                Toast.makeText(context, "کد وارد شده صحیح نمیباشد", Toast.LENGTH_LONG).show();
            }

        });
        //endregion

        //region resend Confirm Text View
        resendConfirmCode.setText(interval + " ثانیه");
        // Trace: the first tick sees 60 and shows 59, and the sixtieth tick shows 0. The
        // sixty-first tick sees 0, so it sets the resend text and makes the label clickable. That
        // is about 61 seconds after the view is created. Later ticks keep re-setting the same text
        // until the timer is cancelled.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(() -> {
                    if (interval == 0) {
                        resendConfirmCode.setText("ارسال مجدد کد فعال سازی");
                        resendConfirmCode.setClickable(true);
                    } else {
                        resendConfirmCode.setText(setInterval() + " ثانیه");
                    }
                });
            }
        }, delay, period);
        //endregion

        resendConfirmCode.setOnClickListener(v -> {

            // Resends using the URL, number and code held in SendConfirmCodeFragment's static
            // fields, so the existing code stays valid.
            SendConfirmCodeFragment.sendSmsVarification(SendConfirmCodeFragment.sendSmsUrl, SendConfirmCodeFragment.mobileNum, String.valueOf(SendConfirmCodeFragment.code));
            // Blocks repeated taps until the new countdown reaches zero.
            resendConfirmCode.setClickable(false);
            interval = 60;
            // Cancels the old schedule first; otherwise two tasks would each decrement interval
            // and the countdown would run twice as fast.
            timer.cancel();
            timer = new Timer();
            resendConfirmCode.setText(interval + " ثانیه");

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    ((Activity) context).runOnUiThread(() -> {
                        if (interval == 0) {
                            resendConfirmCode.setText("ارسال مجدد کد فعال سازی");
                            resendConfirmCode.setClickable(true);
                        } else {
                            resendConfirmCode.setText(setInterval() + " ثانیه");
                        }
                    });

                }
            }, delay, period);
        });
        // Done after registering the listener, because View.setOnClickListener turns clickable
        // back on.
        resendConfirmCode.setClickable(false);

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so they no longer post updates to views of a destroyed fragment.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Pre-decrements, so it returns the value that is already stored. With interval at 5, it
     * stores and returns 4.
     */
    private int setInterval() {
        return --interval;
    }

    /**
     * Queries the customer list for the given email on a background thread. Retrofit runs the
     * callbacks on the main thread, so views and toasts can be touched directly there.
     */
    public void getCustomer(String email) {


        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<List<Customer>> customerCall = apiInterface.getCustomer(email);

        customerCall.enqueue(new Callback<List<Customer>>() {
            @Override
            public void onResponse(Call<List<Customer>> call, Response<List<Customer>> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    // An empty list means no account exists for this phone number yet, so sign-up
                    // follows.
                    if (response.body().size() == 0) {

                        SignUpFragment signUpFragment = new SignUpFragment(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phoneNumber);
                        signUpFragment.setArguments(bundle);

                        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        // Replaces whatever fills the activity's root content view; the
                        // transaction is not added to the back stack.
                        fragmentManager.beginTransaction()
                                .replace(android.R.id.content, signUpFragment)
                                .commit();

                    } else {

                        // When several customers share the email, only the first one is used.
                        Customer currentCustomer = response.body().get(0);

                        Log.i("name Is >>>", currentCustomer.getFirstName());
                        Toast.makeText(context, "ورود با موفقیت انجام شد", Toast.LENGTH_LONG).show();

                        MainActivity.editor = MainActivity.preferences.edit();

                        MainActivity.editor.putInt("id", currentCustomer.getId());
                        MainActivity.editor.putString("name", currentCustomer.getFirstName());
                        MainActivity.editor.putString("family", currentCustomer.getLastName());
                        MainActivity.editor.putString("address", currentCustomer.getShipping().getAddress());
                        // The saved phone comes from the customer's billing record, not from the
                        // number typed in the earlier step.
                        MainActivity.editor.putString("phone", currentCustomer.getBilling().getPhooneNumber());
                        MainActivity.editor.apply();

                        Intent goToHome = new Intent(context, MainActivity.class);
                        context.startActivity(goToHome);
                    }
                    // Only a successful response stops the countdown; on an error or failure it
                    // keeps running so the user can still resend.
                    timer.cancel();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "لطفا دوباره امتحان کنید , اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Customer>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "لطفا دوباره امتحان کنید , اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

}
