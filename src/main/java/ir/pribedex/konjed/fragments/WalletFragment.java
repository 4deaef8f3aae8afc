/*
 * Shows the wallet balance and starts a wallet top-up. onCreateView binds the views, points the
 * static preferences at the "login" file, fetches the balance when MainActivity.ACTIVE_GET_BALANCE
 * is set, and checks the entered amount before handing it to MainActivity.API_Runner. getBalance
 * asks the server for the balance of MainActivity.USER_ID, rounds it into MainActivity.WALLET,
 * stores the raw text under "balance" and displays it.
 */
package ir.pribedex.konjed.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletFragment extends Fragment {

    /**
     * Static and reassigned on every onCreateView; the getBalance callback writes through it, so
     * it must be set before getBalance runs.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    private Context context;
    private TextView tvBalance;
    private Button btnTransaction;
    private EditText  editAmpunt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_wallet,container,false);
        // Must run before the click listener is attached, since it binds btnTransaction.
        init(view);
        context = getActivity();
        preferences=context.getSharedPreferences("login", Context.MODE_PRIVATE);
        if(MainActivity.ACTIVE_GET_BALANCE){
            getBalance();
        }
        btnTransaction.setOnClickListener(v -> {
            if (editAmpunt.getText().toString().isEmpty()){
                editAmpunt.setError("مبلغ شارژ  کیف پول را وارد نمایید");
            } else if (!editAmpunt.getText().toString().matches("\\p{Nd}{1,9}")){
                editAmpunt.setError("مبلغ وارد شده معتبر نیست");
            } else if (Integer.parseInt(editAmpunt.getText().toString())<10000){
                editAmpunt.setError("حداقل مقدار جهت شارژ کیف پول 10000 تومان می باشد");
            }else{
                // The amount reaches the top-up only through this static field, so it is set
                // before API_Runner runs; the cast below needs a MainActivity host.
                ApiClient.INCREASED_PRICE=Integer.parseInt(editAmpunt.getText().toString());

                ((MainActivity) context).API_Runner();
            }
        });
        return view;
    }

    private void init(View view){
        tvBalance=view.findViewById(R.id.cash);
        btnTransaction=view.findViewById(R.id.goToPay);
        editAmpunt=view.findViewById(R.id.walletChargeAmount);
    }

    /**
     * Asynchronous; the balance text changes only when a successful response arrives.
     */
    public void getBalance(){
        Log.i("ContentValues", "start call getBalance");

//        Get object of apiClient
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);

//        send request
        Call<String> call=service.getWalletBalace(String.valueOf(MainActivity.USER_ID));

//        get response
        call.enqueue(new Callback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("its Working fine >>>", String.valueOf(response.isSuccessful()));
                Log.i("log >>>", String.valueOf(response.code()));

                if (response.isSuccessful()) {
                    String balance=response.body();
                    Log.i("ContentValues", "USER BALANCE: "+balance);
                    // Float.parseFloat throws on a null or non-numeric body; Math.round rounds
                    // half up to an int, e.g. "12500.6" gives 12501, while the unrounded text is
                    // what gets stored.
                    MainActivity.WALLET= Math.round(Float.parseFloat(balance));
                    editor = preferences.edit();
                    editor.putString("balance",balance);
                    editor.apply();

//                    show the balance
                    tvBalance.setText("موجودی شما : " + MainActivity.WALLET+" تومان");

                } else {
                    // A non-2xx response shows the same connection message as a failed request.
                    Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors and bodies that could not be converted end here, leaving the
                // shown balance unchanged.
                t.printStackTrace();
                Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }
}
