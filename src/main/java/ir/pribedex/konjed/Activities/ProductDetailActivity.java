/*
 * Shows one product passed in through intent extras and lets the user add it to a basket kept in a
 * local database, or remove it. onCreate reads the extras and parses the HTML price to decide
 * whether the item comes in normal and big sizes. It then scans the stored rows for a matching
 * item id to restore the current count. The tap, minus and plus handlers change NUMBER and write
 * the new count to the database. Sized items go through pizzaConfigator instead, which keeps a
 * list of sizes and stores it as JSON in the count column.
 */
package ir.pribedex.konjed.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.builder.ImageService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductDetailActivity extends AppCompatActivity {


    /**
     * Offer price from the "offer" extra; zero means the item has no offer and hides the discount
     * line.
     */
    int OFFER = 0;
    /**
     * Units of this item in the basket, 0 while it is not in the basket. For sized items it always
     * equals the length of pizzaConfigator.
     */
    int NUMBER = 0;
    /**
     * Stock from the "inven" extra; the plus button refuses only when this is positive and NUMBER
     * has reached it.
     */
    int INVENTORY = 0;
    int ITEM_ID;
    String IMAGE, HTML_PRICE, DESC;
    String TITLE;
    boolean IN_STOCK;
    /**
     * PRICE is the single price from the extras. PRICE1 and PRICE2 are the normal and big prices,
     * set only when the size card is shown, and otherwise stay 0.
     */
    int PRICE, PRICE1, PRICE2;
    ImageButton btnBack;
    TextView tvTitle;
    ImageView imgPhoto;
    TextView tvTitleMain;
    TextView tvOffTitle;
    TextView tvOfferValue;
    TextView tvTotalPrice;
    TextView tvNumber;
    ImageButton btnPlus;
    ImageButton btnMin;
    CardView cardShare;
    TextView tvSuggestion;
    CardView cardSize;
    TextView tvValMin, tvValBig;
    Context context = this;
    RadioButton radioNormal, radioBig;
    /**
     * Passed through unchanged and stored as JSON alongside each inserted basket row.
     */
    ArrayList<Integer> variations;
    // sizes of the pizzas in the basket: 0 = normal, 1 = big
    ArrayList<Integer> pizzaConfigator = new ArrayList<>();
    CardView descCardView;
    TextView productDesc;
    ConstraintLayout btnEndShop;

    private DataBaseHelper db;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView, because it looks views up in the inflated layout,
        // and before anything below touches those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        init();

        // The finish-shopping button stays hidden until the item is found in, or added to, the
        // basket.
        btnEndShop.setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();

        // The screen cannot work without its extras, so a missing bundle stops it at once.
        if (b == null) {
            throw new AssertionError();
        }
        TITLE = b.getString("title", "");
        IMAGE = b.getString("image", "");
        // id, price and offer arrive as strings. A missing one throws from requireNonNull, and a
        // non-numeric one throws NumberFormatException.
        ITEM_ID = Integer.parseInt(Objects.requireNonNull(b.getString("id")));
        PRICE = Integer.parseInt(Objects.requireNonNull(b.getString("price")));
        INVENTORY = b.getInt("inven");
        HTML_PRICE = b.getString("html_price");
        IN_STOCK = b.getBoolean("in_stock");
        DESC = b.getString("desc");
        variations = (ArrayList<Integer>) getIntent().getSerializableExtra("variations");
        OFFER = Integer.parseInt(Objects.requireNonNull(b.getString("offer")));


        // make database
        db = new DataBaseHelper(context);
        // The cursor is read further down, after haveSize is known, and closed once the scan ends.
        Cursor cursor = db.getAllData();

        Log.i("title",TITLE);
        Log.i("desccc",DESC);



        if (!DESC.isEmpty()) {
            Log.i("desccc",DESC);

            descCardView.setVisibility(View.VISIBLE);
            // On API 24 and later the text is parsed with the compact HTML mode; older versions
            // use the one-argument form.
            productDesc.setText(DESC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                productDesc.setText(Html.fromHtml(DESC, Html.FROM_HTML_MODE_COMPACT));
            } else {
                productDesc.setText(Html.fromHtml(DESC));
            }
        }

        List<Integer> allMatches = new ArrayList<Integer>();
        // Commas are stripped before collecting digit runs, so "12,000 – 15,000" becomes [12000,
        // 15000] and a single "50,000" becomes [50000].
        Matcher m = Pattern.compile("\\d+").matcher(HTML_PRICE.replaceAll(",", ""));
        while (m.find()) {
            System.out.println(m.group());
            allMatches.add(Integer.valueOf(m.group()));
        }

        // One price means a single-size item. Two prices give normal and big sizes, but only when
        // the category name contains the pizza word. Any other count leaves haveSize false and
        // hides the size card.
        if (allMatches.size() == 1) {
            haveSize = false;
            cardSize.setVisibility(View.GONE);
        } else if (allMatches.size() == 2) {

            if (ProductActivity.CAT_NAME.contains("پیتزا")) {
                PRICE1 = allMatches.get(0);
                PRICE2 = allMatches.get(1);
                radioNormal.setText("سایز معمولی - قیمت :" + PRICE1 + " تومان");
                radioBig.setText("سایز بزرگ - قیمت :" + PRICE2 + " تومان");


                haveSize = true;
                cardSize.setVisibility(View.VISIBLE);
            } else {

                haveSize = false;
                cardSize.setVisibility(View.GONE);
            }
        } else {
            haveSize = false;
            cardSize.setVisibility(View.GONE);
        }


        // The title is shown with its digits converted by PersianDigitConverter.
        tvTitleMain.setText(PersianDigitConverter.PerisanNumber(TITLE));

        if (cursor.getCount() == 0) {
            Log.i("No Data >>>", "dataBase is empty");
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Column 4 holds the item id as text and is compared with the raw "id" extra.
                // Column 2 holds either a plain count or, for sized items, a JSON list of sizes,
                // so haveSize must already be decided here.
                if (cursor.getString(4).equals(b.getString("id"))) {

                    if (haveSize) {
                        pizzaConfigFromDB(cursor.getString(2));
                    } else {
                        NUMBER = Integer.parseInt(cursor.getString(2));
                    }

                    // Shows the restored count and reveals the plus, minus and finish buttons,
                    // since the item is already in the basket.
                    tvNumber.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER)));
                    btnEndShop.setVisibility(View.VISIBLE);
                    btnPlus.setVisibility(View.VISIBLE);
                    btnMin.setVisibility(View.VISIBLE);
                }


                cursor.moveToNext();
            }
        }
        cursor.close();

        if (!haveSize) {
            // Math.max makes a product not yet in the basket show one unit's price; for example,
            // NUMBER 0 and PRICE 50000 give 50000. Sized items get their total from
            // pizzaConfigFromDB instead.
            tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(Math.max(NUMBER, 1) * PRICE)) + " " + context.getString(R.string.toman));
        }


        // The discount line appears only when an offer price is set and differs from PRICE. The
        // value shown is OFFER - PRICE for each unit of the stored count (one when not in the cart).
        if (OFFER != 0 && OFFER != PRICE) {
            // Example: OFFER 60000, PRICE 50000 and NUMBER 3 show 30000.
            tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(Math.max(NUMBER, 1) * (OFFER - PRICE))) + " " + context.getString(R.string.toman));
            tvOfferValue.setVisibility(View.VISIBLE);
            tvOffTitle.setVisibility(View.VISIBLE);
            tvSuggestion.setVisibility(View.VISIBLE);
        } else {
            tvOfferValue.setVisibility(View.GONE);
            tvOffTitle.setVisibility(View.GONE);
            tvSuggestion.setVisibility(View.INVISIBLE);
        }

        ImageService.loadImg(IMAGE, imgPhoto);


        // Back and the finish button both go through onBackPressed, so each one triggers the
        // reload and the slide animation.
        btnBack.setOnClickListener(v -> onBackPressed());

        tvNumber.setOnClickListener(v -> {
            // The checks run in order: shop open, item in stock, then a size chosen for sized
            // items. The first one that fails shows its toast and stops the tap.
            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else if (!IN_STOCK) {
                Toast.makeText(context, "محصول موجود نمیباشد", Toast.LENGTH_LONG).show();
            } else if (haveSize && !radioNormal.isChecked() && !radioBig.isChecked()) {
                Toast.makeText(context, "ابتدا باید سایز پیتزا را مشخص کنید", Toast.LENGTH_LONG).show();
            } else if (NUMBER == 0) {

                // Tapping the count label adds the first unit; while the item is in the basket it
                // changes nothing. Sized items go through pizzaConfigator, which inserts the row;
                // other items insert here with count 1.
                NUMBER = 1;
                // Updates the shared counter view owned by ProductActivity.
                ProductActivity.actionView.setCount(1);
                tvNumber.setText(PersianDigitConverter.PerisanNumber("1"));

                if (haveSize) {
                    pizzaConfigator(true);
                } else {
                    Gson gson = new Gson();
                    // Inserts the basket row with count "1", the unit price, the item id, the
                    // image and the variations as JSON.
                    db.insertData(TITLE, String.valueOf(NUMBER), String.valueOf(PRICE), String.valueOf(ITEM_ID), IMAGE, gson.toJson(variations));
                    tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(PRICE)) + " " + context.getString(R.string.toman));
                }

                btnEndShop.setVisibility(View.VISIBLE);
                btnPlus.setVisibility(View.VISIBLE);
                btnMin.setVisibility(View.VISIBLE);
            }
        });

        // At count 1 a press removes the item from the basket; above 1 it lowers the count by one.
        // Sized items remove one entry of the selected size.
        btnMin.setOnClickListener(v -> {

            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else if (haveSize && !radioNormal.isChecked() && !radioBig.isChecked()) {
                Toast.makeText(context, "ابتدا باید سایز پیتزا را مشخص کنید", Toast.LENGTH_LONG).show();
            } else {
                if (NUMBER == 1) {
                    if (haveSize) {
                        // pizzaConfigator(false) returns false when the list has no entry of the
                        // selected size. The screen is then left untouched, because NUMBER was not
                        // lowered.
                        if (pizzaConfigator(false)) {
                            btnEndShop.setVisibility(View.GONE);
                            btnMin.setVisibility(View.INVISIBLE);
                            btnPlus.setVisibility(View.INVISIBLE);
                            tvNumber.setText(getString(R.string.add_to_backet));
                            // Resets the offer line to one unit's difference, matching the
                            // single-unit price shown when the item is not in the basket.
                            tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(OFFER - PRICE)) + " " + context.getString(R.string.toman));

                            // pizzaConfigator has already lowered NUMBER to 0 here.
                            ProductActivity.actionView.setCount(NUMBER);
                        }
                    } else {
                        // NUMBER drops to 0 and the row is deleted, and the total falls back to
                        // one unit's price.
                        NUMBER--;
                        tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(PRICE)) + " " + context.getString(R.string.toman));
                        db.deleteDataByItemId(String.valueOf(ITEM_ID));
                        btnEndShop.setVisibility(View.GONE);
                        btnMin.setVisibility(View.INVISIBLE);
                        btnPlus.setVisibility(View.INVISIBLE);
                        tvNumber.setText(getString(R.string.add_to_backet));
                        tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(OFFER - PRICE)) + " " + context.getString(R.string.toman));

                        ProductActivity.actionView.setCount(NUMBER);

                    }

                } else {
                    if (haveSize) {
                        // Example: list [0,1] with big selected removes the 1, so NUMBER goes from
                        // 2 to 1 and the row is updated to [0].
                        if (pizzaConfigator(false)) {
                            btnEndShop.setVisibility(View.VISIBLE);
                            tvNumber.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER)));
                            tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER * (OFFER - PRICE))) + " " + context.getString(R.string.toman));
                        }
                    } else {
                        // Lowers the count and writes the new number to the existing row, keyed by
                        // item id.
                        NUMBER--;

                        tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER * PRICE)) + " " + context.getString(R.string.toman));

                        db.updateData(String.valueOf(NUMBER), String.valueOf(ITEM_ID));
                        btnEndShop.setVisibility(View.VISIBLE);
                        tvNumber.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER)));
                        tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER * (OFFER - PRICE))) + " " + context.getString(R.string.toman));
                    }
                }
            }
        });
        // The plus button is visible only once the item is in the basket, so NUMBER is at least 1
        // when it is pressed normally.
        btnPlus.setOnClickListener(v -> {
            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else if (!IN_STOCK || (INVENTORY > 0 && NUMBER >= INVENTORY)) {
                // A stock of 0 is the shop's "not counted" (WooCommerce sends no quantity then).
                Toast.makeText(context, "تعداد انتخاب شده بیشتر از موجودی میباشد", Toast.LENGTH_LONG).show();
            } else if (haveSize && !radioNormal.isChecked() && !radioBig.isChecked()) {
                Toast.makeText(context, "ابتدا باید سایز پیتزا را مشخص کنید", Toast.LENGTH_LONG).show();
            } else {
                // NUMBER rises before pizzaConfigator(true), which only appends a size and does
                // not touch NUMBER, so the two stay equal.
                NUMBER++;
                btnEndShop.setVisibility(View.VISIBLE);
                tvNumber.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER)));
                tvOfferValue.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER * (OFFER - PRICE))) + " " + context.getString(R.string.toman));
                if (haveSize) {
                    pizzaConfigator(true);
                } else {
                    tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER * PRICE)) + " " + context.getString(R.string.toman));
                    // The row already exists, so only its count is rewritten.
                    db.updateData(String.valueOf(NUMBER), String.valueOf(ITEM_ID));
                }
            }
        });

        btnEndShop.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Binds every view field from activity_product_detail.
     */
    private void init() {
        tvTitle = findViewById(R.id.titlebar);
        btnBack = findViewById(R.id.imgBack);
        tvTitleMain = findViewById(R.id.tv_name);
        tvOffTitle = findViewById(R.id.textView41);
        tvOfferValue = findViewById(R.id.textView40);
        tvTotalPrice = findViewById(R.id.textView43);
        tvNumber = findViewById(R.id.textView42);
        btnPlus = findViewById(R.id.imageButton3);
        btnMin = findViewById(R.id.imageButton4);
        tvSuggestion = findViewById(R.id.textView38);
        cardShare = findViewById(R.id.cardView7);
        imgPhoto = findViewById(R.id.imageView16);
        btnEndShop = findViewById(R.id.button9);
        cardSize = findViewById(R.id.card_size);
        radioNormal = findViewById(R.id.normalSizePrice);
        radioBig = findViewById(R.id.bigSizePrice);
        productDesc = findViewById(R.id.productDesc);
        descCardView = findViewById(R.id.descCardView);
        tvValMin = findViewById(R.id.tvValueMin);
        tvValBig = findViewById(R.id.tvValueBig);
    }

    /**
     * True only when the HTML price holds exactly two numbers and the category name contains the
     * pizza word. It decides whether counts are kept as a size list or as a plain number.
     */
    private boolean haveSize = false;

    @SuppressLint("SetTextI18n")
    private boolean pizzaConfigator(boolean addit) { // addit = true -> plus
        // Stays -1 when neither radio is checked; the callers check for that case before calling.
        int size = -1;
        if (radioNormal.isChecked()) {
            size = 0;
        } else if (radioBig.isChecked()) {
            size = 1;
        }
        boolean state = false;
        if (addit) {

            pizzaConfigator.add(size);
            state = true;
        } else {
            if (pizzaConfigator.size() > 0) {


                // Only the first entry matching the selected size is removed, and break stops
                // after it. NUMBER is lowered here, so removal and count stay in step.
                for (int i = 0; i < pizzaConfigator.size(); i++) {
                    if (pizzaConfigator.get(i) == size) {
                        pizzaConfigator.remove(i);
                        state = true;
                        NUMBER--;
                        break;
                    }
                }
            }
        }

        // Counts are rebuilt from the whole list each time, so they never drift from what is
        // stored.
        int numNormal = 0;
        int numBig = 0;
        for (int i = 0; i < pizzaConfigator.size(); i++) {
            if (pizzaConfigator.get(i) == 0) {
                numNormal++;
            } else if (pizzaConfigator.get(i) == 1) {
                numBig++;
            }

        }

        // A size badge is hidden when its count is zero.
        if (numBig > 0) {
            tvValBig.setVisibility(View.VISIBLE);
            tvValBig.setText(String.valueOf(numBig));
        } else {
            tvValBig.setVisibility(View.INVISIBLE);
            tvValBig.setText("0");
        }
        if (numNormal > 0) {
            tvValMin.setVisibility(View.VISIBLE);
            tvValMin.setText(String.valueOf(numNormal));
        } else {
            tvValMin.setVisibility(View.INVISIBLE);
            tvValMin.setText("0");
        }


        // Example: PRICE1 12000, PRICE2 15000 and list [0,0,1] give 2 × 12000 + 15000 = 39000.
        int finalPrice = PRICE1 * numNormal + PRICE2 * numBig;
        tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(finalPrice)) + " " + context.getString(R.string.toman));


        Gson gson = new Gson();
        String jsonList = gson.toJson(pizzaConfigator);
        // The row is inserted when an add leaves exactly one entry. The count column gets the JSON
        // list and the price column gets the raw HTML price text.
        if (pizzaConfigator.size() == 1 && addit && size != -1) {
            db.insertData(TITLE, jsonList, HTML_PRICE, String.valueOf(ITEM_ID), IMAGE, gson.toJson(variations));
        } else if (pizzaConfigator.size() == 0 && !addit) {
            db.deleteDataByItemId(String.valueOf(ITEM_ID));
        } else if (size != -1) {
            db.updateData(jsonList, String.valueOf(ITEM_ID));
        }


        return state;
    }

    /**
     * Restores the size list saved in the count column and sets NUMBER to its length. It also
     * re-derives the badges and total the same way pizzaConfigator does.
     */
    private void pizzaConfigFromDB(String str) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        pizzaConfigator = gson.fromJson(str, type);

        int numNormal = 0;
        int numBig = 0;
        for (int i = 0; i < pizzaConfigator.size(); i++) {
            if (pizzaConfigator.get(i) == 0) {
                numNormal++;
            } else if (pizzaConfigator.get(i) == 1) {
                numBig++;
            }

            // The radio button is set from the last entry, so the next plus or minus acts on the
            // most recently added size.
            if (pizzaConfigator.size() - 1 == i) {
                if (pizzaConfigator.get(i) == 0) {
                    radioNormal.setChecked(true);
                } else if (pizzaConfigator.get(i) == 1) {
                    radioBig.setChecked(true);
                }
            }
        }

        NUMBER = pizzaConfigator.size();
        tvNumber.setText(PersianDigitConverter.PerisanNumber(String.valueOf(NUMBER)));

        if (numBig > 0) {
            tvValBig.setVisibility(View.VISIBLE);
            tvValBig.setText(String.valueOf(numBig));
        } else {
            tvValBig.setVisibility(View.INVISIBLE);
            tvValBig.setText("0");
        }
        if (numNormal > 0) {
            tvValMin.setVisibility(View.VISIBLE);
            tvValMin.setText(String.valueOf(numNormal));
        } else {
            tvValMin.setVisibility(View.INVISIBLE);
            tvValMin.setText("0");
        }

        int finalPrice = PRICE1 * numNormal + PRICE2 * numBig;
        tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(finalPrice)) + " " + context.getString(R.string.toman));
        // The caller only gets here when haveSize is true, so an empty stored list shows the
        // placeholder text instead of a zero total.
        if (haveSize && pizzaConfigator.size() >= 1) {
            tvTotalPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(finalPrice)) + " " + context.getString(R.string.toman));

        } else {
            tvTotalPrice.setText("نامشخص");
        }


    }


    @Override
    public void onBackPressed() {
        finish();
        ProductActivity.activity.reload();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
