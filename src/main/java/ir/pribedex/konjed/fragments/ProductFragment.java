/*
 * Home tab that lists the shop's categories and starts product searches. onCreateView binds the
 * views, sets a two-column staggered grid and requests the categories. Each reply goes through
 * configCategories, which merges every category with the local config read by readConfigFile,
 * before CategoryRecyclerAdapter draws the result. The search button opens ProductActivity with
 * the trimmed text. Network errors and refused replies both show the same connection toast.
 */
package ir.pribedex.konjed.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ir.pribedex.konjed.Activities.ProductActivity;
import ir.pribedex.konjed.Adapters.CategoryRecyclerAdapter;
import ir.pribedex.konjed.MainActivity;
import ir.pribedex.konjed.Model.Category;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.RestApi.ApiClient;
import ir.pribedex.konjed.RestApi.ApiInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home tab: a product search field and the categories, each drawn with its look from the
 * assets file category_config.json (matched by slug; a category without an entry is left out).
 */
public class ProductFragment extends Fragment {

    private Context context;
    private EditText etSearch;
    private ImageButton btnSearch;
    private RecyclerView categoryRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        // The host activity serves as the context for intents, toasts, assets and the adapter.
        context = getActivity();
        init(view);

        // Two columns, so items with different config heights can pack unevenly.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        btnSearch.setOnClickListener(v -> search());

        getCategories();
        return view;
    }

    private void init(View view) {
        etSearch = view.findViewById(R.id.etSearch);
        btnSearch = view.findViewById(R.id.btnSearch);
        categoryRecyclerView = view.findViewById(R.id.recCategory);
    }

    private void search() {
        // Trimmed, so a field holding only spaces counts as empty.
        String text = etSearch.getText().toString().trim();
        if (text.isEmpty()) {
            // Shows an error on the field and opens nothing.
            etSearch.setError("متن جستجو را وارد کنید");
        } else {
            Intent intent = new Intent(context, ProductActivity.class);
            intent.putExtra("search", text);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void getCategories() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<Category>> call = apiInterface.getCategory();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Categories without a config entry are dropped here, and an empty result
                    // binds an empty grid.
                    categoryRecyclerView.setAdapter(new CategoryRecyclerAdapter(configCategories(response.body()), context));
                } else {
                    Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, "لطفا اتصال خود را به اینترنت چک کنید", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gives each category the look of its config entry (same slug) and returns those that have
     * one, in the server's slug order.
     */
    private List<Category> configCategories(List<Category> allCategories) {
        List<Category> configured = new ArrayList<>();
        try {
            // sortConfigData in MainActivity reorders the parsed config before matching.
            JSONArray config = MainActivity.sortConfigData(readConfigFile());
            for (Category category : allCategories) {
                // For each category the first config entry with an equal slug wins, and the break
                // skips any later duplicates.
                for (int i = 0; i < config.length(); i++) {
                    JSONObject item = config.getJSONObject(i);
                    // Every key read below must exist with the right type, or getString or getInt
                    // throws.
                    if (item.getString("slug").equals(category.getSlug())) {
                        category.setConfigSlug(item.getString("slug"));
                        // image paths in the config are relative to the shop
                        category.setConfigImage(ApiClient.shopUrl() + item.getString("image"));
                        category.setConfigColor(item.getString("color"));
                        category.setConfigTextColor(item.getString("textColor"));
                        category.setConfigBorderColor(item.getString("borderColor"));
                        category.setConfigHeight(item.getInt("height"));
                        category.setConfigMarginLeft(item.getInt("marginLeft"));
                        category.setConfigMarginRight(item.getInt("marginRight"));
                        category.setConfigImgPosition(item.getString("imgPosition"));
                        category.setConfigPriority(item.getInt("priority"));
                        // Added only after all of its fields are set.
                        configured.add(category);
                        break;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // A missing file, bad JSON or a missing key stops the loop: categories matched so far
            // are still returned, and a partly configured one is not added.
            e.printStackTrace();
        }
        return configured;
    }

    private String readConfigFile() throws IOException {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream inputStream = context.getAssets().open("category_config.json")) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // Decoding the whole byte array at once keeps multi-byte UTF-8 characters that were
            // split between chunks intact.
            return outputStream.toString("UTF-8");
        }
    }
}
