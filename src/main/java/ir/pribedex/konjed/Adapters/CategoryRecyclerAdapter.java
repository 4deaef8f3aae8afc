/*
 * Binds a list of Category objects to cards in a RecyclerView and styles each card from the
 * category's config values: height, side margins, image alignment, background, text and border
 * colors. onCreateViewHolder inflates a card and caches its views in CategoryViewHolder.
 * onBindViewHolder then applies the config and calls the private margin, span and border helpers.
 * In a staggered grid the first card spans all columns. Tapping a card starts ProductActivity with
 * the category id and name, so the context passed in must be an Activity.
 */
package ir.pribedex.konjed.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ir.pribedex.konjed.Activities.ProductActivity;
import ir.pribedex.konjed.Model.Category;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.builder.ImageService;

import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {
    /**
     * The caller's list itself is kept, not a copy, and every count and bind reads from it.
     */
    private List<Category> categories;
    /**
     * Used to inflate cards, to start ProductActivity and, through a cast, to set the transition,
     * so it has to be an Activity.
     */
    private Context context;

    public CategoryRecyclerAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.tvTitle.setText(category.getName());
        ViewGroup.LayoutParams params = holder.cartItem.getLayoutParams();
        // The config height goes straight into LayoutParams, so it is taken as pixels with no dp
        // scaling.
        params.height = category.getConfigHeight(); // set new height here.
        holder.cartItem.requestLayout(); // request a new layout pass after changing the height
        holder.cartItem.setLayoutParams(params);
        // Only position 0 is made full span; each bind sets the flag for its own position.
        fixOneItemWidth(holder);
        // Both helpers edit the container's existing MarginLayoutParams in place and keep its
        // other three margins.
        setMarginLeft(holder.consMain,category.getConfigMarginLeft());
        setMarginRight(holder.consMain,category.getConfigMarginRight());
        // A missing position, or any string other than "right" or "center", aligns the image to
        // the start; the match is case-sensitive, so "Center" also falls to the start.
        if(category.getConfigImgPosition()==null) {
            holder.imgItem.setScaleType(ImageView.ScaleType.FIT_START);
        }else{
            switch (category.getConfigImgPosition()){
                case "right":
                    holder.imgItem.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case "center":
                    holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                default:
                    holder.imgItem.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }
       ImageService.loadImg(category.getConfigImage(),holder.imgItem);
        // Color.parseColor throws IllegalArgumentException for a color string it does not
        // recognise, which aborts the bind.
        holder.cartItem.setCardBackgroundColor(Color.parseColor(category.getConfigColor()));
        holder.tvTitle.setTextColor(Color.parseColor(category.getConfigTextColor()));

        // With no border color the stroke uses the card's own color, so the border blends into the
        // background.
        if(category.getConfigBorderColor()!=null && !category.getConfigBorderColor().equals("")){
            colorToShape(holder.consItem,category.getConfigBorderColor());
        }else{
            colorToShape(holder.consItem,category.getConfigColor());
        }
        // The listener is set again on every bind and captures this bind's category, so a recycled
        // card opens the category it now shows.
        holder.consItem.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductActivity.class);
            intent.putExtra("catId", category.getId());
            intent.putExtra("catName", category.getName());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item layout params from the
        // RecyclerView's layout manager, and fixOneItemWidth needs those to find
        // StaggeredGridLayoutManager.LayoutParams.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.category_list_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    //🔧 View Holder صف بندی آیتم
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgItem;
        CardView cartItem;
        ConstraintLayout consMain, consItem;

        /**
         * The five view lookups run once per holder, not on every bind.
         */
        CategoryViewHolder(View view) {
            super(view);
            consMain = view.findViewById(R.id.main);
            tvTitle = view.findViewById(R.id.tvTitleCat);
            imgItem = view.findViewById(R.id.imgCat);
            cartItem = view.findViewById(R.id.cardItems);
            consItem = view.findViewById(R.id.consItem);
        }
    }

    //تنظیم مارجین چپ
    private  void setMarginLeft(View v, int l)
    {
            // The cast needs the view's parent to give it MarginLayoutParams; otherwise it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, p.topMargin, p.rightMargin, p.bottomMargin);
    }
        //تنظیم مارجین راست
        private  void setMarginRight(View v, int r)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, r, p.bottomMargin);
        }

    // makes the first item span the full width of a staggered grid
    private void fixOneItemWidth(RecyclerView.ViewHolder viewHolder) {
        ViewGroup.LayoutParams vhLayoutParams = viewHolder.itemView.getLayoutParams();
        // With any other layout manager the params are of another type, and the item is left
        // unchanged.
        if (vhLayoutParams != null && vhLayoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) vhLayoutParams).setFullSpan(viewHolder.getLayoutPosition() == 0);
        }
    }

    //اضافه کردن حاشیه
    private void colorToShape(View view, String color) {
        // The background must be a GradientDrawable or the cast throws; the stroke is 5 pixels
        // wide. mutate() gives this card its own drawable state, so other cards keep their border.
        Drawable background = view.getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        gradientDrawable.setStroke(5, Color.parseColor(color));
    }

}
