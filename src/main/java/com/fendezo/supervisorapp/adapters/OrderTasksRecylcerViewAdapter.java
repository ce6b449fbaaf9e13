/*
 * Lists an order's tasks, each with a title, a subtitle, a check control and, once done, the time
 * it was checked. Tasks enter only through addTask, which skips ones already listed. updateTasks
 * copies checked state and timestamp onto tasks already listed. A tap on the check control stamps
 * the task with the current UTC time, marks it checked, tells the listener and redraws the row,
 * which then shows it completed with the check disabled. Passing enabled as false hides the check
 * control in every row and gives the title the freed space.
 */
package com.fendezo.supervisorapp.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.fragments.OrderTasksFragment;
import com.fendezo.supervisorapp.model.OrderTaskModel;
import com.fendezo.supervisorapp.utils.AppController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class OrderTasksRecylcerViewAdapter extends RecyclerView.Adapter<OrderTasksRecylcerViewAdapter.ViewHolder> {

    /**
     * Owned here and empty at start; duplicates are judged by OrderTaskModel's equals.
     */
    private final List<OrderTaskModel> mList = new ArrayList<>();
    private final OrderTasksFragment.OnOrderTaskInteractionListener mListener;
    /**
     * Read when each holder is created, so the choice applies to every row.
     */
    private boolean checkEnabled = true;

    public OrderTasksRecylcerViewAdapter(@NonNull OrderTasksFragment.OnOrderTaskInteractionListener listener, boolean enabled) {
        mListener = listener;
        checkEnabled = enabled;
    }

    @NonNull
    @Override
    public OrderTasksRecylcerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_order_tasks, parent, false);
        return new OrderTasksRecylcerViewAdapter.ViewHolder(view, checkEnabled);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderTasksRecylcerViewAdapter.ViewHolder holder, int position) {
        holder.mItem = mList.get(position);

        holder.mTitleTextView.setText(holder.mItem.getTitle());
        holder.mSubtitleTextView.setText(holder.mItem.getSubTitle());

        // Both branches set the icon, timestamp, background and check state, because a recycled
        // holder may carry the other state.
        if (holder.mItem.isChecked()) {
            holder.mCheckImageView.setImageResource(R.drawable.ic_tick_fendezo_blue);

            // If the timestamp cannot be parsed, the error is logged and the text view is cleared.
            try {
                // The stored string must parse with getTimeStampFormat; the parsed time is shown
                // in 12-hour form.
                holder.mTimeStampTextView.setText(AppController.get12HrsTime(AppController.getTimeStampFormat().parse(holder.mItem.getTimeStamp())));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.mTimeStampTextView.setText("");
            }

            holder.mView.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.task_completed));
            // Disabling the check view stops a completed task from being checked again.
            holder.mCheckView.setEnabled(false);

        } else {
            holder.mCheckImageView.setImageResource(R.drawable.ic_right_tick_grey);

            holder.mTimeStampTextView.setText("");

            // Resolves the theme's selectableItemBackground so open tasks get the usual touch
            // feedback rather than the completed colour.
            TypedValue outValue = new TypedValue();
            holder.mView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            holder.mView.setBackgroundResource(outValue.resourceId);
            holder.mCheckView.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addTask(OrderTaskModel orderTaskModel) {
        // A task already listed is skipped, so loading the same tasks twice adds no rows.
        if (!mList.contains(orderTaskModel)) {
            mList.add(orderTaskModel);
            notifyItemInserted(mList.size() - 1);
        }
    }

    public void updateTasks(List<OrderTaskModel> orderTaskModels) {
        for (OrderTaskModel orderTaskModel : orderTaskModels) {
            // Tasks not yet listed are ignored here and must come in through addTask.
            if (mList.contains(orderTaskModel)) {
                int position = mList.indexOf(orderTaskModel);
                OrderTaskModel listedTask = mList.get(position);
                // The listed object is changed in place; only its checked flag and timestamp are
                // copied from the incoming task.
                listedTask.setChecked(orderTaskModel.isChecked());
                listedTask.setTimeStamp(orderTaskModel.getTimeStamp());

                notifyItemChanged(position);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        OrderTaskModel mItem;
        private final View mDetailView;
        final ImageView mCheckImageView;
        final TextView mTimeStampTextView;
        final TextView mTitleTextView;
        final TextView mSubtitleTextView;
        final View mCheckView;

        ViewHolder(View view, boolean checkEnabled) {
            super(view);
            mView = view;

            mDetailView = view.findViewById(R.id.ll_task_detail);
            mCheckImageView = view.findViewById(R.id.iv_task_check);
            mTimeStampTextView = view.findViewById(R.id.tv_task_timestamp);
            mTitleTextView = view.findViewById(R.id.tv_task_title);
            mSubtitleTextView = view.findViewById(R.id.tv_task_subtitle);
            mCheckView = view.findViewById(R.id.rl_check);

            // With checking off, the hidden check area's start padding is added to the row's, the
            // title gets weight 4 and the timestamp gets weight 0. These params assume both texts
            // sit in a LinearLayout.
            if(!checkEnabled) {
                mCheckView.setVisibility(View.GONE);
                mView.setPaddingRelative(mCheckView.getPaddingStart() + mView.getPaddingStart(),
                        mView.getPaddingTop(), mView.getPaddingEnd(), mView.getPaddingBottom());

                mTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(mTitleTextView.getLayoutParams().width, mTitleTextView.getLayoutParams().height, 4));
                mTimeStampTextView.setLayoutParams(new LinearLayout.LayoutParams(mTimeStampTextView.getLayoutParams().width, mTimeStampTextView.getLayoutParams().height, 0));
            }

            mDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the task this holder shows now, which each bind replaces.
                        mListener.onTaskItemClick(mItem);
                    }
                }
            });

            mCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The task is changed in place before the listener call, so the listener
                        // already sees it checked with the new UTC timestamp.
                        mItem.setTimeStamp(AppController.getUtcTime());
                        mItem.setChecked(true);
                        mListener.onTaskItemChecked(mItem);
                        // The rebind shows the blue tick, the timestamp and the completed colour,
                        // and disables the check view.
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }
    }
}
