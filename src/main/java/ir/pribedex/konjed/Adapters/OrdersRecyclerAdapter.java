/*
 * Lists a customer's orders, one row per Orders object, with the order number, billing name,
 * shipping address and a status label. Tapping a row's details text builds an OrderDetailFragment
 * and hands it the order's items and total price in a Bundle. The fragment is placed over the
 * activity's whole content area, with a back stack entry. The context must be an
 * AppCompatActivity, because the click casts it to reach the support FragmentManager.
 */
package ir.pribedex.konjed.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Model.Orders;
import ir.pribedex.konjed.Model.OrdersItem;
import ir.pribedex.konjed.R;
import ir.pribedex.konjed.fragments.OrderDetailFragment;

import java.util.ArrayList;

public class OrdersRecyclerAdapter extends RecyclerView.Adapter<OrdersRecyclerAdapter.OrdersViewHolder> {

    ArrayList<Orders> ordersList;
    Context context;
    public OrdersRecyclerAdapter(ArrayList<Orders> ordersList, Context context){
        this.ordersList = ordersList;
        this.context = context;
    }

    @NonNull
    @Override
    public OrdersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_order_list_item, parent, false);
        return new OrdersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersViewHolder holder, int position) {
        Orders orders = ordersList.get(position);
        // The cast lets the list go into the Bundle with putSerializable; it throws
        // ClassCastException if getOrdersItems returns a List that is not an ArrayList.
        ArrayList<OrdersItem> ordersItems = (ArrayList<OrdersItem>) orders.getOrdersItems();
        holder.orderNumber.setText("سفارش شماره ی #" + orders.getOrderNumber());
        // Billing and shipping must both be non-null, or binding throws NullPointerException.
        holder.customerName.setText(orders.getBilling().getFirstName() + " " + orders.getBilling().getLastName());
        holder.customerAddress.setText(orders.getShipping().getAddress());
        // Every status gets the same red background; only the text set below changes.
        holder.orderStatus.setBackground(context.getResources().getDrawable(R.drawable.btmcolorred));
        // Status strings must match exactly, and any other value gets a fallback label; a null
        // status throws NullPointerException in the String switch.
        switch (orders.getStatus()){
            case "pending":
                holder.orderStatus.setText("پرداخت نشده");
                break;
            case "on-hold":
                holder.orderStatus.setText("در انتظار");
                break;
            case "trash":
                holder.orderStatus.setText("رد شده");
                break;
            case "processing":
                holder.orderStatus.setText("در حال انجام");
                break;
            case "completed":
                holder.orderStatus.setText("انجام شده");
                break;
            case "cancelled":
                holder.orderStatus.setText("لغو شده");
                break;
            case "failed":
                holder.orderStatus.setText("ناموفق");
                break;
            case "refunded":
                holder.orderStatus.setText("بازپرداخت شده");
                break;
            default:
                holder.orderStatus.setText("وضعیت یافت نشد");
                break;
        }
        holder.orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
                Bundle args = new Bundle();
                // The fragment receives the item list under "itemData" and the total, turned into
                // a String, under "totalPrice".
                args.putSerializable("itemData", ordersItems);
                args.putString("totalPrice", String.valueOf(orders.getTotalPrice()));
                orderDetailFragment.setArguments(args);
                FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replacing android.R.id.content puts the fragment over the activity's entire
                // content view rather than inside a container in the list layout.
                transaction.replace(android.R.id.content, orderDetailFragment);
                // The back stack entry lets Back remove the detail fragment and show the order
                // list again.
                transaction.addToBackStack("orderDetail");
                // commit() schedules the transaction to run later, and it throws
                // IllegalStateException if called after the activity has saved its state.
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }


    public class OrdersViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumber, customerName, customerAddress, orderStatus, orderDetail;
        public OrdersViewHolder(@NonNull View itemView) {
            super(itemView);
            orderNumber = itemView.findViewById(R.id.orderNumber);
            customerName = itemView.findViewById(R.id.customerName);
            customerAddress = itemView.findViewById(R.id.customerAddress);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            orderDetail = itemView.findViewById(R.id.ordersDetail);
        }
    }

}
