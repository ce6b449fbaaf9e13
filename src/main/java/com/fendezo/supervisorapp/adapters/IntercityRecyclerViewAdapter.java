package com.fendezo.supervisorapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.fragments.ItemPackingDetailFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows the ITEMS of each packing spec row. A tap opens the
 * row's packing detail through the host, which must implement OnNewComponentCalledListener.
 */
public class IntercityRecyclerViewAdapter extends RecyclerView.Adapter<IntercityRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list. The caller filters it in place and then notifies.
     */
    private final List<JSONObject> mValues;
    private final Context context;

    public IntercityRecyclerViewAdapter(Context context, List<JSONObject> items) {
        mValues = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_packing_spec_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // A row without ITEMS shows an empty name.
        holder.mItemTextView.setText(holder.mItem.optString("ITEMS"));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewComponentCalledListener) context).onNewFragmentCalled(
                        ItemPackingDetailFragment.newInstance(holder.mItem.toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mItemTextView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mItemTextView = view.findViewById(R.id.tv_item_name);
        }
    }
}
