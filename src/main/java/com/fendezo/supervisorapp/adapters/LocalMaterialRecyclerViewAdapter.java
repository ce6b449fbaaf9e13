/*
 * Binds each JSONObject of the caller's list to one list_local_material row, whose holder keeps
 * the material, quantity and unit TextViews found once at creation. Because the adapter reads the
 * very list it was given, changes the caller makes show only after it calls a notify method.
 */
package com.fendezo.supervisorapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;

import java.util.List;

import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows the packing material an order needs: material, quantity
 * and unit of each row.
 */
public class LocalMaterialRecyclerViewAdapter extends RecyclerView.Adapter<LocalMaterialRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, filled and cleared by the caller.
     */
    private final List<JSONObject> mValues;
    private final Context context;

    public LocalMaterialRecyclerViewAdapter(Context context, List<JSONObject> items) {
        mValues = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_local_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row's object is kept on the holder, and all three texts are set each time, since
        // holders are reused for other positions.
        holder.mItem = mValues.get(position);
        // Every row is built with all three keys, so optString finds them.
        holder.mMaterialTextView.setText(holder.mItem.optString("material"));
        holder.mQuantityTextView.setText(holder.mItem.optString("quantity"));
        holder.mUnitTextView.setText(holder.mItem.optString("unit"));
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so the count always follows the caller's current
        // contents.
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mMaterialTextView;
        final TextView mQuantityTextView;
        final TextView mUnitTextView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mMaterialTextView = view.findViewById(R.id.tv_material);
            mQuantityTextView = view.findViewById(R.id.tv_quantity);
            mUnitTextView = view.findViewById(R.id.tv_unit);
        }
    }
}
