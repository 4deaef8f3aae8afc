/*
 * Lists the line items of one order in a vertical RecyclerView and shows the order total below it.
 * Both come from the fragment arguments: "itemData" holds the items and "totalPrice" the total.
 * The close button pops the fragment back stack.
 */
package ir.pribedex.konjed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.pribedex.konjed.Adapters.ItemDetailsRecyclerAdapter;
import ir.pribedex.konjed.Adapters.PersianDigitConverter;
import ir.pribedex.konjed.Model.OrdersItem;
import ir.pribedex.konjed.R;

import java.util.ArrayList;

public class OrderDetailFragment extends Fragment {
   RecyclerView orderDetailRecycler;
   TextView itemTotalPrice;
   Button closeFragment;
   /**
    * The empty list is only a placeholder; onCreateView replaces it with the list passed in the
    * arguments.
    */
   ArrayList<OrdersItem> ordersItems = new ArrayList<>();
   LinearLayoutManager manager;
   ItemDetailsRecyclerAdapter adapter;
   String totalPrice;
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
       Context c = getActivity();
       closeFragment=view.findViewById(R.id.closeFragment);
       orderDetailRecycler=view.findViewById(R.id.orderDetailRecycler);
       itemTotalPrice=view.findViewById(R.id.itemTotalPrice);
        manager = new LinearLayoutManager(c,RecyclerView.VERTICAL,false);
        orderDetailRecycler.setLayoutManager(manager);
        // The caller must store an ArrayList of OrdersItem under "itemData"; any other
        // serializable type fails this cast.
        ordersItems = (ArrayList<OrdersItem>) getArguments().getSerializable("itemData");
        totalPrice=getArguments().getString("totalPrice");
        adapter = new ItemDetailsRecyclerAdapter(ordersItems,c);
        orderDetailRecycler.setAdapter(adapter);
       // The total string goes through PersianDigitConverter.PerisanNumber before the label and
       // currency suffix are added around it.
       itemTotalPrice.setText("جمع کل :"+ PersianDigitConverter.PerisanNumber(totalPrice)+" تومان");
       Log.i("ordersItem", String.valueOf(ordersItems));
       closeFragment.setOnClickListener(v -> {
           // Pops synchronously. It only removes this fragment if the transaction that showed it
           // was added to the back stack.
           getFragmentManager().popBackStackImmediate();
       });
       return view;
    }
}
