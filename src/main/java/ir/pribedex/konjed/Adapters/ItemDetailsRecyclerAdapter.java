/*
 * Shows the items of one order as rows of name, quantity and price, taking each OrdersItem from
 * the list by position; quantity and price pass through PersianDigitConverter.PerisanNumber, and
 * the price gets a currency suffix.
 */
package ir.pribedex.konjed.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Model.OrdersItem;
import ir.pribedex.konjed.R;

import java.util.ArrayList;

public class ItemDetailsRecyclerAdapter extends RecyclerView.Adapter<ItemDetailsRecyclerAdapter.ItemDetailsViewHolder> {

    /**
     * The list passed in is held by reference, and getItemCount reads its current size.
     */
    ArrayList<OrdersItem> ordersList;
    Context context;
    public ItemDetailsRecyclerAdapter(ArrayList<OrdersItem> ordersList, Context context){
        this.ordersList = ordersList;
        this.context = context;
    }

    @NonNull
    @Override
    public ItemDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, so the stored context is not used here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_list_item, parent, false);
        return new ItemDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemDetailsViewHolder holder, int position) {
        OrdersItem ordersItem = ordersList.get(position);
        holder.itemPrice.setText(PersianDigitConverter.PerisanNumber(ordersItem.getOrdersItemPrice()) + " تومان");
        // The int quantity is turned into a String before conversion, so 3 becomes "3".
        holder.itemQuntity.setText(PersianDigitConverter.PerisanNumber(String.valueOf(ordersItem.getQuantity())));
        holder.itemName.setText(ordersItem.getOrdersItemName());
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    /**
     * The class is non-static, so each holder keeps a reference to its adapter.
     */
    public class ItemDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView itemName, itemQuntity, itemPrice;
        public ItemDetailsViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.itemName);
            itemQuntity = itemView.findViewById(R.id.itemQuntity);
            itemPrice = itemView.findViewById(R.id.itemPrice);
        }
    }
}
