/*
 * Shows a finished payment from the intent's extras. onCreate binds the views through init, then
 * fills them with the title, the price in toman, the date in the Persian calendar, the reference
 * code, the method and a picture loaded by ImageService. The button and the back key both run
 * goToHome, which switches MainActivity's bottom bar before finishing.
 */
package ir.pribedex.konjed.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.builder.ImageService;

/**
 * Payment receipt opened by API.newOrder with the extras status, price, title, time (seconds),
 * auth (reference code), commission, method and img. Closing it returns to the home tab.
 */
public class FactorActivity extends AppCompatActivity {

    private TextView tvTitle, tvPrice, tvDate, tvRefCode, tvMethod;
    private ImageView imgStatus;
    private Button btnBackHome;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factor);
        // init must run before the setText calls below, because they use the fields it fills.
        init();

        Bundle b = getIntent().getExtras();
        if (b == null) {
            // The screen cannot draw without its extras, so an intent with none stops here with an
            // error instead of showing blanks.
            throw new AssertionError();
        }

        tvTitle.setText(PersianDigitConverter.PerisanNumber(b.getString("title", "")));
        // price is read as an int, so a missing extra shows 0; digits become Persian, e.g. 25000
        // gives "۲۵۰۰۰ تومان".
        tvPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(b.getInt("price"))) + " تومان");

        // time arrives in seconds
        PersianCalendar persianCalendar = new PersianCalendar();
        // Seconds become milliseconds for the calendar, e.g. 90 gives 90000; a missing extra gives
        // 0, the start of epoch time.
        persianCalendar.setTimeInMillis(b.getLong("time") * 1000L);
        tvDate.setText(PersianDigitConverter.PerisanNumber(persianCalendar.getPersianLongDate()));

        // The reference code and the method are shown as sent, without digit conversion.
        tvRefCode.setText(b.getString("auth", ""));
        tvMethod.setText(b.getString("method", ""));
        ImageService.loadImg(b.getString("img"), imgStatus);

        btnBackHome.setOnClickListener(v -> goToHome());
    }

    private void init() {
        tvTitle = findViewById(R.id.tvFactorTitle);
        tvPrice = findViewById(R.id.tvFactorPrice);
        tvDate = findViewById(R.id.tvFactorDate);
        tvRefCode = findViewById(R.id.tvFactorRefCode);
        tvMethod = findViewById(R.id.tvFactorMethod);
        imgStatus = findViewById(R.id.imgFactorStatus);
        btnBackHome = findViewById(R.id.btnBackHome);
    }

    private void goToHome() {
        // Item 2 of MainActivity's bar is chosen before finish, so the tab under this screen is
        // the one shown once it closes.
        MainActivity.mainActivity.bubbleToggleView.setCurrentActiveItem(2);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the button instead of only finishing.
        goToHome();
    }
}
