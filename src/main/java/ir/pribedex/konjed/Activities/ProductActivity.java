/*
 * Lists products from the shop API for a category or a search. onCreate picks the title from the
 * extras, sets CAT_NAME and the pizza flag, shows the cart count and enqueues one of two calls;
 * getProducts binds the reply to a ProductRecyclerAdapter. The loaded list is kept in productList,
 * so reload can bind it again without a new request. The static activity and actionView let other
 * screens reach this instance and its badge, and each new onCreate overwrites both.
 */
package ir.pribedex.konjed.Activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Adapters.ProductRecyclerAdapter;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;
import ir.pribedex.konjed.builder.CartBadge;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Product list of one category (extras catId, catName) or of a search (extra search). The top
 * bar's cart badge shows how many rows the cart holds and opens the cart tab of MainActivity.
 */
public class ProductActivity extends AppCompatActivity {

    /**
     * Title of the list: the category name or the searched text. ProductDetailActivity reads it
     * to tell pizzas (two sizes) from other products.
     */
    public static String CAT_NAME;
    /**
     * Set in onCreate so reload can be called on the open list from another screen.
     */
    public static ProductActivity activity;
    /**
     * Static, so it points at the badge of the most recently created list.
     */
    public static CartBadge actionView;

    private Context context = this;
    private ImageButton btnBack;
    private TextView tvTitle;
    private RecyclerView productRecyclerView;
    /**
     * Starts empty, so a reload before the reply arrives binds an empty list.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Decided once from the title and handed to every adapter.
     */
    private boolean isPizza;
    /**
     * Passed to each adapter; nothing in this class changes it from 0.
     */
    private int vType = 0;
    private DataBaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        activity = this;
        init();

        db = new DataBaseHelper(context);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        String search = getIntent().getStringExtra("search");
        // A search extra wins over catName, and the same text is both the title and CAT_NAME.
        CAT_NAME = search != null ? search : getIntent().getStringExtra("catName");
        // Any title containing the word counts as pizza, whether it is a category name or search
        // text.
        isPizza = CAT_NAME.contains("پیتزا");
        tvTitle.setText(CAT_NAME);

        // db must be set first, because the count is read from it.
        updateBadge();
        actionView.setOnClickListener(v -> {
            // Item 1 of MainActivity's bar is chosen, then this screen closes to show it.
            MainActivity.mainActivity.bubbleToggleView.setCurrentActiveItem(1);
            finish();
        });
        btnBack.setOnClickListener(v -> onBackPressed());

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Product>> call;
        // Search text goes to the search endpoint; otherwise catId picks the category.
        if (search != null) {
            call = apiInterface.getSearchProduct(search);
        } else {
            call = apiInterface.getProduct(getIntent().getStringExtra("catId"));
        }
        getProducts(call);
    }

    private void init() {
        btnBack = findViewById(R.id.imgBack);
        tvTitle = findViewById(R.id.tvCatName);
        productRecyclerView = findViewById(R.id.recProduct);
        actionView = findViewById(R.id.cartBadge);
    }

    private void getProducts(Call<List<Product>> call) {
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A 2xx reply with no body is treated like an error: both show the connection
                // toast and leave the list unbound.
                if (response.isSuccessful() && response.body() != null) {
                    // Kept so reload binds the same products.
                    productList = response.body();
                    productRecyclerView.setAdapter(new ProductRecyclerAdapter(productList, context, vType, isPizza));
                } else {
                    Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds the list again and updates the badge, so basket changes made on the detail screen
     * show here.
     */
    public void reload() {
        productRecyclerView.setAdapter(new ProductRecyclerAdapter(productList, context, vType, isPizza));
        updateBadge();
    }

    private void updateBadge() {
        // The badge counts rows, not quantities: three rows holding two items each show 3.
        Cursor cursor = db.getAllData();
        actionView.setCount(cursor.getCount());
        // Closed right after counting so no cursor stays open.
        cursor.close();
    }
}
