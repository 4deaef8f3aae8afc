/*
 * Shows products as cards with name, image, price and discount, and keeps a cart in a local SQLite
 * table through DataBaseHelper. Each bind reads the whole cart table to tell whether the product
 * is already in it, and sets the card's cart controls and the shared cartCounter from it. The add,
 * plus and minus buttons write to that table, and add and remove also push the new count to the
 * static ProductActivity.actionView. A toast refuses every cart action while
 * SplashActivity.APP_STATUS is false. Tapping a card opens ProductDetailActivity with the
 * product's fields as extras.
 */
package ir.pribedex.konjed.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import ir.pribedex.konjed.Activities.ProductActivity;
import ir.pribedex.konjed.Activities.ProductDetailActivity;
import ir.pribedex.konjed.Activities.SplashActivity;
import ir.pribedex.konjed.DataBase.DataBaseHelper;
import ir.pribedex.konjed.Model.PImage;
import ir.pribedex.konjed.Model.Product;
import ir.pribedex.konjed.R;

import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductViewHolder> {

    private List<Product> productList;
    private Context context;
    int mSelectedItemPosition;
    private int vType;
    /**
     * Holds the number of rows in the cart table. Every bind resets it from the database, and each
     * add or delete then changes it by one without reading the table again.
     */
    private int cartCounter;
    /**
     * One helper, created with the adapter, serves the cart reads and writes of every row.
     */
    private DataBaseHelper db;
    /**
     * When true, the add and count controls are skipped in the cart-state branch, and the add
     * button is hidden for in-stock items.
     */
    private boolean isPizza;

    public ProductRecyclerAdapter(List<Product> productsList, Context context, int vType, boolean isPizza)
    {
        mSelectedItemPosition = RecyclerView.NO_POSITION;
        this.productList = productsList;
        this.context = context;
        this.vType = vType;
        db = new DataBaseHelper(context);
        this.isPizza = isPizza;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
        return new ProductViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = productList.get(position);
        boolean isInCart = false;
        // look the product up in the local SQLite cart
        Cursor res = db.getAllData();
        cartCounter = res.getCount();
        if (res.getCount() == 0) {
            Log.i("No Data >>>", "dataBase is empty");
            isInCart = false;
        } else {
            res.moveToFirst();
            // The loop does not stop at a match: column 4 is compared with the product id and
            // column 2 is shown as the count, so with duplicate rows the last one wins.
            while (!res.isAfterLast()) {
                Log.i("Item_ID >>>", res.getString(4));
                if (res.getString(4).equals(product.getId())) {
                    Log.i("test >>>","its working ");
                    isInCart = true;
                    holder.instock.setVisibility(View.GONE);
                    holder.tvCount.setText(res.getString(2));
                }
                res.moveToNext();
            }

        }
        // The cursor is closed during the bind, before any click can happen.
        res.close();
        // For pizza lists neither branch runs, so consCount keeps whatever visibility it already
        // had.
        if(isInCart && !isPizza){
            holder.addToCart.setVisibility(View.GONE);
            holder.consCount.setVisibility(View.VISIBLE);
        } else if (!isInCart && !isPizza) {
            holder.addToCart.setVisibility(View.VISIBLE);
            holder.consCount.setVisibility(View.GONE);
        }
        // An empty regular price means no discount. Example: price 80000 and regular 100000 give
        // a 20% discount; a regular price of 0 or non-numeric text breaks this.
        if (!product.getRegularPrice().equals("")) {
            // The cast to int truncates, so 33.4% off shows as 33; an exact percentage (36000 of
            // 60000) shows as itself, since the discount is divided last.
            double dprice = (Double.parseDouble(product.getRegularPrice()) - Double.parseDouble(product.getPrice())) * 100 / Double.parseDouble(product.getRegularPrice());
            int discountPercents = (int) dprice;
            holder.discountPercent.setText(PersianDigitConverter.PerisanNumber(String.valueOf(discountPercents)) + "%");
            holder.discountPercent.setVisibility(View.VISIBLE);
            holder.price.setText(PersianDigitConverter.PerisanNumber(product.getPrice()) + " تومان");
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.discountPrice.setText(PersianDigitConverter.PerisanNumber(product.getRegularPrice()) + " تومان");
            holder.discountPrice.setPaintFlags(holder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.discountPrice.setVisibility(View.INVISIBLE);
            holder.discountPercent.setVisibility(View.INVISIBLE);
            holder.price.setText(PersianDigitConverter.PerisanNumber(product.getPrice()) + " تومان");
        }

        // This runs after the block above, so a regular price equal to the sale price, a 0%
        // discount, hides both discount views again.
        if(product.getRegularPrice().equals(product.getPrice()))
        {
            holder.discountPrice.setVisibility(View.INVISIBLE);
            holder.discountPercent.setVisibility(View.INVISIBLE);
        }
        holder.productTitle.setText(product.getProductName());
        // Only the first image is used; an empty image list throws IndexOutOfBoundsException here,
        // and again in the add and detail handlers.
        Picasso.get().load(product.getpImages().get(0).getpImgUrl()).into(holder.productImg);
        // This runs after the cart check, so an out-of-stock item shows the stock label and no add
        // button even if it sits in the cart.
        if(product.getInStock()){
            if (isPizza)
                holder.addToCart.setVisibility(View.GONE);
            holder.instock.setVisibility(View.GONE);
        }else{
            holder.addToCart.setVisibility(View.GONE);
            holder.instock.setVisibility(View.VISIBLE);
        }

        holder.addToCart.setOnClickListener(v ->
        {
            // The count is set to "1" before the checks, so insertData stores the quantity 1 read
            // back from this view.
            holder.tvCount.setText("1");
            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else {
                if (!product.getInStock()) {
                    Toast.makeText(context, "محصول موجود نمیباشد", Toast.LENGTH_LONG).show();
                } else {
                    Gson gson = new Gson();
                    // Variations are stored as a Gson JSON string, and the value returned by
                    // insertData is only logged.
                    Log.i("its succssesful >>", String.valueOf(db.insertData(product.getProductName(), holder.tvCount.getText().toString(), product.getPrice(), product.getId()
                            , product.getpImages().get(0).getpImgUrl(), gson.toJson(product.getVariations()))));
                    holder.addToCart.setVisibility(View.GONE);
                    holder.consCount.setVisibility(View.VISIBLE);
                    // The local counter goes up by one instead of querying the table again, so a
                    // badge of 3 rows becomes 4.
                    cartCounter++;
                    ProductActivity.actionView.setCount(cartCounter);
                }
            }
        });
        holder.imgPlus.setOnClickListener(v ->
        {
            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else {
                // The current quantity comes from the TextView, not the database: "2" becomes 3,
                // which is written with updateData and then shown.
                int counter = Integer.parseInt(holder.tvCount.getText().toString());
                counter++;
                db.updateData(String.valueOf(counter), product.getId());
                holder.tvCount.setText(String.valueOf(counter));
            }
        });

        holder.imgMines.setOnClickListener(v ->
        {
            if (!SplashActivity.APP_STATUS) {
                Toast.makeText(context, "فروشگاه تعطیل می باشد", Toast.LENGTH_LONG).show();
            } else {
                int counter = Integer.parseInt(holder.tvCount.getText().toString());
                // At a quantity of 1 the row is deleted rather than stored as 0, the add button
                // replaces the count panel, and the badge drops by one.
                if (counter == 1) {
                    int result = db.deleteDataByItemId(product.getId());
                    Log.i("result >>", String.valueOf(result));
                    cartCounter--;
                    holder.consCount.setVisibility(View.GONE);
                    holder.addToCart.setVisibility(View.VISIBLE);
                    ProductActivity.actionView.setCount(cartCounter);
                } else {
                    counter -= 1;
                    db.updateData(String.valueOf(counter), product.getId());
                    holder.tvCount.setText(String.valueOf(counter));
                }
            }
        });
        // Like the other listeners, this one is replaced on every bind and captures the product at
        // this position.
        holder.consItem.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("id", product.getId());
            intent.putExtra("title", product.getProductName());
            intent.putExtra("price", product.getPrice());
            // An empty regular price is sent as "offer" with the value "0"; otherwise the regular
            // price itself is sent.
            if (product.getRegularPrice().equals(""))
                intent.putExtra("offer", "0");
            else
                intent.putExtra("offer", product.getRegularPrice());
            intent.putExtra("inven", product.getQuantity());
            intent.putExtra("image", product.getpImages().get(0).getpImgUrl());
            intent.putExtra("html_price", product.getPrice_html());
            intent.putExtra("in_stock", product.getInStock());
            intent.putExtra("variations", product.getVariations());
            intent.putExtra("desc", product.getDescription());
            // startActivity runs first; the context is then cast to Activity for the slide
            // transition, so a context that is not an Activity throws at that cast.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productTitle, discountPercent, price, tvCount, discountPrice, instock;
        ImageButton addToCart, imgPlus, imgMines;
        ImageView productImg;
        ConstraintLayout consCount, consItem;

        ProductViewHolder(View view) {
            super(view);
            consCount = view.findViewById(R.id.consCount);
            consItem = view.findViewById(R.id.cons_holder);
            imgPlus = view.findViewById(R.id.imgAdd);
            imgMines = view.findViewById(R.id.imgMin);
            tvCount = view.findViewById(R.id.tvCount);
            addToCart = view.findViewById(R.id.addtocart);
            discountPercent = view.findViewById(R.id.discountPercent);
            discountPrice = view.findViewById(R.id.discountPrice);
            productImg = view.findViewById(R.id.produtimg);
            productTitle = view.findViewById(R.id.producttitle);
            price = view.findViewById(R.id.price);
            instock = view.findViewById(R.id.instock);
        }
    }
}
