/*
 * Binds cart rows for a list of products, reading each row's quantity and price text from the
 * local database by matching the item id in column 4. Price text with one number marks a
 * single-price item with a numeric quantity and a +/- counter. Two numbers mark a sized item whose
 * quantity column holds a JSON array of size codes, priced by pizzaPrice. haveSize writes the
 * parsed prices into the shared fields price1 and price2, so each caller uses them right after
 * calling it. After any change, the list is reloaded from CartFragment.getDataFormDataBase,
 * rebound, and the grand total recomputed into CartFragment's static fields.
 */
package ir.pribedex.konjed.Adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.fragments.CartFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CartProductRecyclerAdapter extends RecyclerView.Adapter<CartProductRecyclerAdapter.ProductViewHolder> {

    private List<Product> productList;
    private Context context;

    /**
     * Scratch values that each haveSize call overwrites: price1 is the single or normal price,
     * price2 the big-size price. Text with zero or more than two numbers leaves them as they were
     * after the previous call.
     */
    int price1 = 0;
    int price2 = 0;
    private DataBaseHelper db;
    /**
     * Holds the database row count from the last bind and is decremented when the last unit of an
     * item is removed.
     */
    private int cartCounter;
    private int totalP = 0;

    public CartProductRecyclerAdapter(List<Product> productsList, Context context) {
        this.productList = productsList;
        this.context = context;
        db = new DataBaseHelper(context);
        totalP = 0;
        // Computing the total here requires CartFragment.TV_TOTAL_PRICE to be assigned before the
        // adapter is built.
        makeTotalPrice();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
        return new ProductViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        // These are the defaults when no database row matches. Empty price text makes haveSize
        // return false and leave price1 unchanged, and nums "0" gives a row total of 0.
        int price = 0;
        String priceHtml = "";
        String nums = "0";

        final Product product = productList.get(position);

        // finding counter and price for setting them
        Cursor cursor = db.getAllData();
        // Every bind scans the whole table; if several rows share an id, the last one read wins.
        cartCounter = cursor.getCount();
        if (cursor.getCount() == 0) {
            Log.i("No Data >>>", "dataBase is empty");
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.i("Item_ID >>>", cursor.getString(4));
                // Column 4 holds the item id, column 2 the quantity or size array, and column 3
                // the price text.
                if (cursor.getString(4).equals(product.getId())) {
                    nums = cursor.getString(2);
                    int quntity = cursor.getInt(2);
                    priceHtml = cursor.getString(3);
                    Log.i(VolleyLog.TAG, "price Db: " + priceHtml);
                    Log.i(VolleyLog.TAG, "quntity Db: " + quntity);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        Log.i("ids >>>", product.getId());
        Log.i("price >>>", priceHtml);
        Log.i("nums >>>", nums);

        // Must run before the branch below, which reads the price1 and price2 values it sets.
        boolean haveSize = haveSize(priceHtml);


        holder.cartProductTitle.setText(product.getProductName());

        if (haveSize) {
            if (nums.contains("[")) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                // For example, "[0,1,1]" parses to three entries, so the count shown is 3.
                ArrayList<Integer> pizzaConfigator = gson.fromJson(nums, type);
                nums = String.valueOf(pizzaConfigator.size());
                price = pizzaPrice(pizzaConfigator, holder.tvSize, holder.cartPrice);
                // Sized rows cannot be changed with the counter and can only be deleted.
                holder.cartCount.setVisibility(View.INVISIBLE);
                holder.cartPlus.setVisibility(View.INVISIBLE);
                holder.cartMines.setVisibility(View.INVISIBLE);
            }
        } else {
            // a recycled holder of a sized row must not keep its size line and hidden counter
            holder.tvSize.setText("");
            holder.cartCount.setVisibility(View.VISIBLE);
            holder.cartPlus.setVisibility(View.VISIBLE);
            holder.cartMines.setVisibility(View.VISIBLE);
            price = price1;
            holder.cartPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(price)) + " تومان");
            price = price * Integer.parseInt(nums);
        }
        holder.cartCount.setText(nums);
        holder.finalPriceCart.setText(PersianDigitConverter.PerisanNumber(String.valueOf(price)) + " تومان");
        Log.i("cart products images", product.getpImages().get(0).getpImgUrl());
        // Only the first image is shown, so each product needs at least one image.
        Picasso.get().load(product.getpImages().get(0).getpImgUrl()).resize(150, 150).into(holder.cartProductImg);

        holder.cartPlus.setOnClickListener(v -> {
            // The count text was set from nums without digit conversion, so it holds ASCII digits
            // that parseInt can read.
            int counter = Integer.parseInt(holder.cartCount.getText().toString());
            counter++;
            // The database is written first, then the list is reloaded and fully rebound, then the
            // total is recomputed from the database.
            db.updateData(String.valueOf(counter), product.getId());
            holder.cartCount.setText(String.valueOf(counter));

            productList = CartFragment.getDataFormDataBase();
            notifyDataSetChanged();
            makeTotalPrice();
        });

        holder.cartMines.setOnClickListener(v -> {
            int counter = Integer.parseInt(holder.cartCount.getText().toString());
            // At a count of 1, minus deletes the row instead of dropping the count to 0.
            if (counter == 1) {
                db.deleteDataByItemId(product.getId());
                cartCounter--;

                productList = CartFragment.getDataFormDataBase();
                notifyDataSetChanged();
                makeTotalPrice();
            } else {
                counter--;
                db.updateData(String.valueOf(counter), product.getId());
                holder.cartCount.setText(String.valueOf(counter));

                productList = CartFragment.getDataFormDataBase();
                notifyDataSetChanged();
                makeTotalPrice();
            }
        });

        // Deletion asks for confirmation first; the negative button only closes the dialog.
        holder.deleteItem.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("آیا می خواهید این محصول را از سبد خرید حذف کنید ؟");
            builder.setPositiveButton("بله", (dialog, which) -> {
                db.deleteDataByItemId(product.getId());
                productList = CartFragment.getDataFormDataBase();
                notifyDataSetChanged();
                makeTotalPrice();
            });

            builder.setNegativeButton("خیر", (dialog, which) -> {
            });
            builder.create();
            builder.show();
        });
    }


    /**
     * Strips commas, then collects every run of ASCII digits, since \d matches only 0-9 here.
     * "20,000 - 25,000" yields 20000 and 25000, returns true and sets both fields. "20,000"
     * returns false with price1 20000. A digit run above Integer.MAX_VALUE makes Integer.valueOf
     * throw.
     */
    private boolean haveSize(String htmlVal) {
        String data;
        List<Integer> allMatches = new ArrayList<Integer>();
        Matcher m;
        Pattern p = Pattern.compile("\\d+");

        data = htmlVal;

        if (data.contains(",")) {
            data = data.replaceAll(",", "");
        }
        m = p.matcher(data);

        while (m.find()) {
            System.out.println(m.group());
            allMatches.add(Integer.valueOf(m.group()));
        }


        boolean haveSize = false;

        // Exactly one number means a single price; two mean two sizes. Any other count returns
        // false and leaves both fields untouched.
        if (allMatches.size() == 1) {

            haveSize = false;

            price1 = allMatches.get(0);

        } else if (allMatches.size() == 2) {
            price1 = allMatches.get(0);
            price2 = allMatches.get(1);
            haveSize = true;
        }
        return haveSize;
    }

    /**
     * Rescans the whole table for each product in the list, resolves its price with haveSize, and
     * adds up either the sized price or price1 times the quantity.
     */
    private void makeTotalPrice() {
        int sumPrices = 0;
        for (int i = 0; i < productList.size(); i++) {
            String priceHtml = "";
            String nums = "";
            boolean haveSize = false;
            Product product = productList.get(i);

            Cursor cursor = db.getAllData();
            if (cursor.getCount() == 0) {
                Log.i("No Data >>>", "dataBase is empty");
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(4).equals(product.getId())) {
                        nums = cursor.getString(2);
                        priceHtml = cursor.getString(3);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            haveSize = haveSize(priceHtml);
            if (haveSize) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                ArrayList<Integer> pizzaConfigator = gson.fromJson(nums, type);
                nums = String.valueOf(pizzaConfigator.size());
                // Null views make pizzaPrice only compute the sum, without touching any row.
                sumPrices += pizzaPrice(pizzaConfigator, null, null);
            } else {
                try {
                    // price1 holds the price parsed by haveSize, without separators
                    sumPrices += (price1 * Integer.parseInt(nums));
                } catch (Exception e) {
                    // A quantity that is empty or not numeric, such as "" when no row matched,
                    // makes parseInt throw, and the product then adds nothing to the sum.
                    e.printStackTrace();
                }
            }
        }
        // Writes both the static total and its label, so the label view must already exist.
        CartFragment.TOTAL_PRICE = sumPrices;
        CartFragment.TV_TOTAL_PRICE.setText(PersianDigitConverter.PerisanNumber(String.valueOf(CartFragment.TOTAL_PRICE)) + " تومان");
    }

    @SuppressLint("SetTextI18n")
    private int pizzaPrice(ArrayList<Integer> pizzaConfigator, TextView tvSize, TextView tvPrice) {
        int numBig = 0;
        int numNormal = 0;
        for (int i = 0; i < pizzaConfigator.size(); i++) {
            if (pizzaConfigator.get(i) == 0) {
                numNormal += 1;
            } else if (pizzaConfigator.get(i) == 1) {
                numBig += 1;
            }
        }
        if (tvPrice != null && tvSize != null) {
            if (numBig > 0 && numNormal > 0) {
                tvSize.setText(numNormal + " عدد سایز معمولی و " + numBig + " عدد سایز بزرگ");
                // Mixed sizes show both unit prices, joined by a Persian comma.
                tvPrice.setText(PersianDigitConverter.PerisanNumber(price1 + "،" + price2) + " تومان");
            } else if (numBig > 0) {
                tvSize.setText(numBig + " عدد سایز بزرگ ");
                tvPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(price2)) + " تومان");
            } else if (numNormal > 0) {
                tvSize.setText(numNormal + " عدد سایز معمولی ");
                tvPrice.setText(PersianDigitConverter.PerisanNumber(String.valueOf(price1)) + " تومان");
            }
        }
        return (price2 * numBig) + (price1 * numNormal);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView cartProductImg;
        TextView cartProductTitle;
        TextView cartPrice;
        RelativeLayout cartCounter;
        ImageView cartPlus;
        ImageView cartMines;
        TextView cartCount;
        TextView deleteItem;
        TextView discountCart;
        TextView finalPriceCart;
        TextView tvSize;

        ProductViewHolder(View view) {
            super(view);

            cartProductImg = view.findViewById(R.id.produtimg);
            cartProductTitle = view.findViewById(R.id.producttitle);
            cartPrice = view.findViewById(R.id.totalPriceCart);
            cartCounter = view.findViewById(R.id.counter);
            cartPlus = view.findViewById(R.id.plus);
            cartMines = view.findViewById(R.id.mines);
            cartCount = view.findViewById(R.id.count);
            deleteItem = view.findViewById(R.id.deleteFromCart);
            discountCart = view.findViewById(R.id.discountCart);
            finalPriceCart = view.findViewById(R.id.finalPriceCart);
            // tvSize is filled only for sized rows and cleared for single-price rows, so a
            // recycled holder does not show a stale size line.
            tvSize = view.findViewById(R.id.cartProductSize);
        }
    }
}
