/*
 * Posts forms to the shop server with OkHttp, one call to increasePrice.php and one to
 * payOrder.php, and turns each reply into a link to open, a toast, a screen change or an error
 * dialog on the owning activity. Each request method shows the shared spinner, builds a fresh
 * client, and enqueues the call. The callbacks hide the spinner and raise dialogs through
 * runOnUiThread helpers. The spinner is created asynchronously by the constructor, so the loading
 * helpers accept a null value. Network failures, non-2xx codes and malformed JSON end in the same
 * close-only error dialog.
 */
package ir.pribedex.konjed.RestApi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import ir.pribedex.konjed.Activities.FactorActivity;
import ir.pribedex.konjed.Activities.SubmitOrderActivity;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.builder.Base64;
import ir.pribedex.konjed.builder.MainFunctions;
import ir.pribedex.konjed.builder.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor must be an Activity, since it is cast to one; the spinner
 * and every dialog belong to that activity.
 */
public class API {
    private MainFunctions functions;
    private Activity activity;
    private Context context;
    private Toast toast;
    /**
     * Assigned inside a task posted to the UI thread, so it can still be null just after
     * construction; startLoading and endLoading skip the spinner while it is null.
     */
    public ACProgressFlower loading;

    public API(Context context) {
        this.context = context;
        this.activity = ((Activity) context);
        functions = new MainFunctions(context);
        toast = new Toast(context);



        // runOnUiThread runs this at once when the constructor is already on the UI thread, and
        // queues it otherwise.
        this.activity.runOnUiThread(() -> {
            // 100: clockwise spin direction
            loading = new ACProgressFlower.Builder(context)
                    .direction(100)
                    .themeColor(Color.WHITE)
                    .bgColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();

        });
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; the isShowing
     * check means a second request does not call show on a spinner already visible.
     */
    void startLoading() {
        try {
            activity.runOnUiThread(() -> {
                if (loading != null && !loading.isShowing()) loading.show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each callback calls this first, so the spinner is gone before any dialog or new screen
     * appears; dismissing only when showing makes repeated calls harmless.
     */
    void endLoading() {
        try {
            activity.runOnUiThread(() -> {
                if (loading != null && loading.isShowing()) loading.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the saved phone, the user id and ApiClient.INCREASED_PRICE; on request 1 the returned
     * result.url is opened, otherwise the server's msg is shown as an error toast.
     */
    public void increasePrice() {
        startLoading();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A new client per call; a connect, read or write that takes longer than 120 seconds fails
        // into onFailure.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();


        String url = ApiClient.shopUrl() + "api/v1/increasePrice.php/";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // If no phone has been saved in preferences, an empty string is sent.
        formBuilder.add("mobile", MainActivity.preferences.getString("phone", ""));
        formBuilder.add("customer_id", String.valueOf(MainActivity.USER_ID));
        formBuilder.add("price", String.valueOf(ApiClient.INCREASED_PRICE));

        Request request = new Request.Builder()
                .header("Authorization", "")
                .header("Content-Type", "application/json")
                .header("User-Agent", "okhttp/3.10.0")
                .header("Lang", "fa")
                .header("Code", "2.3")
                .url(url)
                .post(formBuilder.build())
                .build();

        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // the spinner and dialogs are driven through runOnUiThread helpers.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                endLoading();
                ErrorNetDialogSecure(context.getString(R.string.dl_netError_title), context.getString(R.string.dl_netError_desc));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                endLoading();
                // Any status outside 200–299 is reported as a server error without reading the
                // body.
                if (!response.isSuccessful()) {
                    response.close();
                    ErrorNetDialogSecure(context.getString(R.string.server_err), context.getString(R.string.server_err_desc));
                    return;
                }

                try {
                    // peekBody with Long.MAX_VALUE buffers the whole body into a separate copy, so
                    // the response can be closed before the JSON is parsed.
                    ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
                    response.close();
                    JSONObject jObject = new JSONObject(responseBodyCopy.string());

                    // getString and getInt throw JSONException when a key is missing or has the
                    // wrong type, which leads to the server-error dialog in the catch below.
                    String message = jObject.getString("msg");
                    int REQ = jObject.getInt("request");
                    // The status value is discarded, but a reply without it still throws and ends
                    // in the error dialog.
                    jObject.getInt("status");


                    // For example {"request":1,"result":{"url":"…"}} opens that url, while
                    // {"request":0,"msg":"…"} only shows msg.
                    if (REQ == 1) {
                        JSONObject result = jObject.getJSONObject("result");
                        new MainFunctions(context).openLink(result.getString("url"));
                    } else {
                        toast.toastError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Constraints", "Request Error onincreasePrice.php" + e.getMessage());

                    ErrorNetDialogSecure(context.getString(R.string.server_err), context.getString(R.string.server_err_desc));

                }
            }
        });
    }


    /**
     * Posts price, gateway_id and the caller's json string unchanged. With request 1 there are
     * three outcomes: open a returned url, finish a completed payment when status is 1 and
     * order_id is present, or show an order error dialog with retry. Any other request value shows
     * msg as an error toast.
     */
    public void newOrder(int price, int gateway_id, String json) {
        startLoading();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();


        String url = ApiClient.shopUrl() + "api/v1/payOrder.php/";
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("mobile", MainActivity.preferences.getString("phone", ""));
        formBuilder.add("customer_id", String.valueOf(MainActivity.USER_ID));
        formBuilder.add("price", String.valueOf(price));
        // sha256(md5(base64(price))) lets the server check the price
        formBuilder.add("price_encoded", functions.sha256(functions.md5(Base64.encode(String.valueOf(price).getBytes()))));
        formBuilder.add("gateway_id", String.valueOf(gateway_id));
        formBuilder.add("json", json);


        Request request = new Request.Builder()
                .header("Authorization", "")
                .header("Content-Type", "application/json")
                .header("User-Agent", "okhttp/3.10.0")
                .header("Lang", "fa")
                .header("Code", "2.3")
                .url(url)
                .post(formBuilder.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                endLoading();
                ErrorNetDialogSecure(context.getString(R.string.dl_netError_title), context.getString(R.string.dl_netError_desc));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                endLoading();
                if (!response.isSuccessful()) {
                    response.close();
                    ErrorNetDialogSecure(context.getString(R.string.server_err), context.getString(R.string.server_err_desc));
                    return;
                }

                try {
                    ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
                    response.close();
                    JSONObject jObject = new JSONObject(responseBodyCopy.string());

                    String message = jObject.getString("msg");
                    int REQ = jObject.getInt("request");
                    int STATUS = jObject.getInt("status");


                    if(REQ == 1){


                        // A result object wins: when present its url is opened whatever status
                        // holds.
                        if(jObject.has("result")){
                            JSONObject result = jObject.getJSONObject("result");
                            new MainFunctions(context).openLink(result.getString("url"));
                        } else if(STATUS == 1 && jObject.has("order_id")){

                            // Shown from the worker thread before the UI task runs; the database,
                            // wallet and screen changes follow in that order.
                            toast.toastSuccess("پرداخت شما با موفقیت انجام شد و سفارش به ثبت رسید");


                            activity.runOnUiThread(() -> {

                                DataBaseHelper db = new DataBaseHelper(context);
                                db.deleteAllData();
                                // the server paid the order from the wallet
                                MainActivity.WALLET -= price;
                                // order_id and refcode are read again here; a missing refcode
                                // throws after the database and wallet have already changed, and
                                // only a warning toast follows.
                                try {
                                    Intent intent = new Intent(context, FactorActivity.class);
                                    intent.putExtra("status", "100");
                                    intent.putExtra("price", price);
                                    intent.putExtra("title", "پرداخت سفارش شماره " + jObject.getString("order_id"));
                                    // Seconds since the epoch, not milliseconds.
                                    intent.putExtra("time", System.currentTimeMillis()/ 1000L);
                                    intent.putExtra("auth", jObject.getString("refcode"));
                                    intent.putExtra("commission", 0);
                                    intent.putExtra("method", "کیف پول کنجد");
                                    intent.putExtra("img", ApiClient.shopUrl() + "api/v1/img/assets/icon_success.png");
                                    context.startActivity(intent);
                                    // The calling activity is closed once the invoice screen has
                                    // been started.
                                    activity.finish();


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    toast.toastWarningLong("پرداخت انجام شد و سفارش ثبت شد فقط خطایی در پردازش اطلاعات بازگشتی جهت نمایش فاکتور رخ داده است");
                                }


                            });
                        } else {
                            // Reached when request is 1 but there is no result, and status is not
                            // 1 or order_id is absent; this dialog keeps its retry button, tied to
                            // payOrder.php.
                            ErrorNetDialog(context.getString(R.string.dl_order_error), message, "payOrder.php");
                        }

                    } else {
                        toast.toastError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Constraints", "Request Error onpayOrder.php" + e.getMessage());

                    ErrorNetDialogSecure(context.getString(R.string.server_err), context.getString(R.string.server_err_desc));

                }
            }
        });
    }



    /**
     * Shows the shared error layout with a working retry button. METHOD chooses whose API_Runner
     * is re-run, and only when the context has the matching activity type; otherwise retry just
     * closes the dialog.
     */
    private void ErrorNetDialog(String title, String msg, String METHOD) {
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_network_error);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside do not close it, but the back key still can because setCancelable is
            // left at its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            if (!dialog.isShowing()) {
                dialog.show();

                TextView btn_close = dialog.findViewById(R.id.dl_exit);
                TextView txt_title = dialog.findViewById(R.id.txt_title);
                TextView txt_desc = dialog.findViewById(R.id.txt_desc);
                Button btn_retry = dialog.findViewById(R.id.btn_retry);

                btn_close.setOnClickListener(v -> {
                    dialog.dismiss();

                });
                btn_retry.setOnClickListener(v -> {
                    dialog.dismiss();
                    // A switch on a String compares with equals, so a null METHOD would throw
                    // NullPointerException.
                    switch (METHOD) {
                        case "increasePrice.php":
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).API_Runner();
                            }
                            break;
                        case "payOrder.php":
                            if (context instanceof SubmitOrderActivity) {
                                ((SubmitOrderActivity) context).API_Runner();
                            }
                            break;
                    }
                });

                txt_title.setText(title);
                txt_desc.setText(msg);
            }

        });
    }


    /**
     * Same layout and window settings as ErrorNetDialog, with no retry, so the close view and the
     * back key are the only ways out.
     */
    private void ErrorNetDialogSecure(String title, String msg) {
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_network_error);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            if (!dialog.isShowing()) {
                dialog.show();

                TextView btn_close = dialog.findViewById(R.id.dl_exit);
                TextView txt_title = dialog.findViewById(R.id.txt_title);
                TextView txt_desc = dialog.findViewById(R.id.txt_desc);
                Button btn_retry = dialog.findViewById(R.id.btn_retry);
                // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                btn_retry.setVisibility(View.INVISIBLE);

                btn_close.setOnClickListener(v -> {
                    // cancel also triggers a cancel listener before dismissing, though none is set
                    // here.
                    dialog.cancel();

                });

                txt_title.setText(title);
                txt_desc.setText(msg);
            }

        });
    }

}
