/*
 * Lists orders in a RecyclerView, one row per ListOrderModel with the order ID after a hash sign,
 * the time slot and the from and to addresses. Tapping a row passes its bound model to the
 * fragment's listener. The adapter keeps its own list, which callers fill or empty wholesale with
 * replaceOrders and removeAllOrders.
 */
package com.fendezo.supervisorapp.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.fragments.HomeFragment;
import com.fendezo.supervisorapp.model.ListOrderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a list of {@link ListOrderModel}.
 */
public class HomeOrdersRecyclerViewAdapter extends RecyclerView.Adapter<HomeOrdersRecyclerViewAdapter.ViewHolder> {

    /**
     * Owned by the adapter; replaceOrders copies the given items in, so the caller's list object
     * is not kept.
     */
    private final List<ListOrderModel> mListOrderModels = new ArrayList<>();
    private final HomeFragment.OnOrderListFragmentInteractionListener mListener;

    public HomeOrdersRecyclerViewAdapter(HomeFragment.OnOrderListFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mListOrderModels.get(position);
        holder.mOrderTextView.setText("#" + holder.mItem.orderId);
        holder.mTimeTextView.setText(holder.mItem.getTimeSlotAsStandardTime());
        holder.mFromAddrTextView.setText(holder.mItem.fromAddress);
        holder.mToAddrTextView.setText(holder.mItem.toAddress);

        // Reads holder.mItem at tap time, so a recycled holder reports the order it is bound to
        // now.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onOrderItemClick(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListOrderModels.size();
    }

    /**
     * Notifies removal of the old rows before inserting the new ones, e.g. 5 old and 3 new gives
     * remove 0..4 then insert 0..2.
     */
    public void replaceOrders(List<ListOrderModel> listOrderModels) {
        int prevSize = mListOrderModels.size();
        mListOrderModels.clear();
        notifyItemRangeRemoved(0, prevSize);
        mListOrderModels.addAll(listOrderModels);
        notifyItemRangeInserted(0, mListOrderModels.size());
    }

    /**
     * prevSize is read before clearing, as the removal range needs the old count.
     */
    public void removeAllOrders() {
        int prevSize = mListOrderModels.size();
        mListOrderModels.clear();
        notifyItemRangeRemoved(0, prevSize);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mOrderTextView;
        final TextView mTimeTextView;
        final TextView mFromAddrTextView;
        final TextView mToAddrTextView;
        ListOrderModel mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderTextView = view.findViewById(R.id.tv_order_id);
            mTimeTextView = view.findViewById(R.id.tv_order_time);
            mFromAddrTextView = view.findViewById(R.id.tv_from_address);
            mToAddrTextView = view.findViewById(R.id.tv_to_address);

        }

        @Override
        public String toString() {
            // Adds the order text to the holder's default description, for logging.
            return super.toString() + "'" + mOrderTextView.getText().toString() + "'";
        }
    }
}
