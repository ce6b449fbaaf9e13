/*
 * Rows come from a list of JSONObject entries, used as given. Each bind reads two fixed keys from
 * its entry and fills two text views. It shows None for an empty instruction and blank texts when
 * a key is missing.
 */
package com.fendezo.supervisorapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows the packing material and special
 * instruction of each packing detail entry.
 */
public class MyItemPackingDetailRecyclerViewAdapter extends RecyclerView.Adapter<MyItemPackingDetailRecyclerViewAdapter.ViewHolder> {

    private final List<JSONObject> mValues;
    private final Context context;

    public MyItemPackingDetailRecyclerViewAdapter(Context context, List<JSONObject> items) {
        mValues = items;
        this.context = context;
    }

    @Override
    public MyItemPackingDetailRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_itempackingdetail, parent, false);
        return new MyItemPackingDetailRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyItemPackingDetailRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        try {
            // Keys must match exactly, spaces and capitals included. A missing key throws
            // JSONException, which is logged, and the row's texts are cleared.
            holder.packing.setText(holder.mItem.getString("PACKING MATERIAL"));

            // An empty instruction shows as None; the key is read once for the test and again for
            // the text.
            holder.special_instruction.setText(holder.mItem.getString("SPECIAL INSTRUCTION").length() == 0 ?
                    "None" : holder.mItem.getString("SPECIAL INSTRUCTION"));

        } catch (JSONException e) {
            e.printStackTrace();
            holder.packing.setText("");
            holder.special_instruction.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView packing;
        final TextView special_instruction;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            // Starts as an empty object so mItem is not null before the first bind, which replaces
            // it.
            mItem = new JSONObject();
            packing = view.findViewById(R.id.packing);
            special_instruction = view.findViewById(R.id.special_instruction);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + packing.getText() + "'";
        }
    }
}
