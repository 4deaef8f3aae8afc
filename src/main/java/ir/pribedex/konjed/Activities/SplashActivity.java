/*
 * Shows a full-screen splash screen, then fetches slider data asynchronously and picks where to go
 * from the response. If the server flags an update and reports a version other than the hard-coded
 * "2.3", an update dialog is shown. Otherwise, if the shop status is false, the static APP_STATUS
 * is set to false and a closed-shop dialog still lets the user into MainActivity. Otherwise the
 * app goes straight to MainActivity. An unsuccessful response, an empty body, an exception or a
 * network failure shows a toast and finishes the activity.
 */
package ir.pribedex.konjed.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.SliderDetails;
import ir.pribedex.konjed.Model.Sliders;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static flag that other classes can read. It is reset to true on each onCreate and set to
     * false only when the server reports the shop closed.
     */
    public static boolean APP_STATUS = true;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        context = this;
        // The static field outlives this activity instance in the same process, so a closed state
        // from an earlier launch would otherwise carry over.
        APP_STATUS = true;

        Log.i("version >>>", "2.3");

        // The call returns at once; the splash stays up until a callback navigates away or
        // finishes.
        getSliders();
    }

    public void getSliders() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<Sliders> call = apiService.getSliders();
        // On Android, Retrofit delivers these callbacks on the main thread, which is why the
        // callbacks can show dialogs and toasts directly.
        call.enqueue(new Callback<Sliders>() {

            @Override
            public void onResponse(Call<Sliders> call, Response<Sliders> response) {
                Log.i("its Working fine >>>", String.valueOf(response.isSuccessful()));
                // An exception thrown while reading the body, such as from a missing nested
                // object, lands in the catch, which shows the server-error toast and closes the
                // activity.
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            final SliderDetails sliderDetails = response.body().getSliderDetails();
                            Log.i("its Working fine >>>", sliderDetails.getUpdate().getVersion() + ":2.3");
                            // system update
                            if (sliderDetails.getUpdate().isUdate() && !sliderDetails.getUpdate().getVersion().equals("2.3")) {
                                // The update check wins over the shop check. A server version
                                // "2.4" with the flag set shows this dialog, while "2.3" with the
                                // flag set falls through to the shop status.
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                builder.setMessage("لطفا اپلیکیشن را بروزرسانی کنید!");
                                builder.setPositiveButton("بروزرسانی", (dialog, which) -> {
                                    // A non-empty link is opened with ACTION_VIEW and the splash
                                    // is not finished in that branch. An empty link shows a toast
                                    // and closes the activity.
                                    if (!sliderDetails.getUpdate().getUpdateLink().equals("")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderDetails.getUpdate().getUpdateLink()));
                                        startActivity(browserIntent);
                                    } else {
                                        Toast.makeText(context, "لینک دانلود مشکل دارد . به پشتیبانی مراجعه کنید", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                                // Closing the dialog finishes the activity without entering the
                                // app.
                                builder.setNegativeButton("بستن", (dialog, which) -> finish());
                                builder.show();
                            } else if (!sliderDetails.getShopStatus()) { // checking shop status is closed or not
                                // Set before the dialog appears so that MainActivity, when reached
                                // through the dialog's enter button, sees the closed state.
                                APP_STATUS = false;
                                closedDialog();
                            } else { // else app is working fine
                                Intent mainIntent = new Intent(context, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                        } else {
                            // A successful HTTP status with no body is handled like a connection
                            // problem.
                            Toast.makeText(SplashActivity.this, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(SplashActivity.this, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, "خطای اتصال به سرور ، لطفا اتصال به اینترنت را بررسی کنید و در صورت اتصال VPN آن را غیر فعال سازید .", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Sliders> call, Throwable t) {
                // Reached when the request itself fails, for example with no network or when the
                // response cannot be converted.
                Toast.makeText(SplashActivity.this, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Builds a custom closed-shop dialog that lets the user either browse anyway or leave. Touches
     * outside the dialog do not cancel it.
     */
    private void closedDialog() {
        final Dialog kpDialog = new Dialog(context);
        kpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        kpDialog.setContentView(R.layout.dialog_closed);
        // A transparent window background leaves only what the dialog layout draws itself.
        kpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        kpDialog.setCanceledOnTouchOutside(false);
        kpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout size is set after setContentView: full width, with a height that wraps the
        // content.
        kpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnExit = kpDialog.findViewById(R.id.button4);
        Button btnConfirm = kpDialog.findViewById(R.id.button5);
        TextView tvDesc = kpDialog.findViewById(R.id.editText6);

        btnConfirm.setText("ورود");
        btnExit.setText("خروج");

        tvDesc.setText("درحال حاضر فروشگاه تعطیل می باشد و شما تنها می توانید از محصولات دیدن کنید . جهت ثبت سفارش در روز های کاری اپلیکیشن را بررسی نمایید .");

        // Entering here opens MainActivity while APP_STATUS stays false.
        btnConfirm.setOnClickListener(v -> {
            kpDialog.dismiss();
            Intent mainIntent = new Intent(context, MainActivity.class);
            startActivity(mainIntent);
            finish();
        });

        btnExit.setOnClickListener(v -> {
            kpDialog.dismiss();
            finish(); // for closing app
        });

        kpDialog.show();
    }
}
