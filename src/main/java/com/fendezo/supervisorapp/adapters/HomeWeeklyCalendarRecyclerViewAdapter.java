/*
 * Shows a strip of week days, each with its weekday name, day of month and a marker when orders
 * exist, and keeps one day selected. The selection is held twice: in each model's selected flag
 * and in selectedItemPosition. onBindViewHolder, selectItem and addAllWeekDays keep the two in
 * step. A tap on an unselected day moves the selection and reports that day to the listener.
 * addAllWeekDays first drops days missing from the new list, then updates or appends the rest, and
 * returns the selected day or null.
 */
package com.fendezo.supervisorapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.model.CalendarWeekModel;

import java.util.ArrayList;
import java.util.List;

public class HomeWeeklyCalendarRecyclerViewAdapter extends RecyclerView.Adapter<HomeWeeklyCalendarRecyclerViewAdapter.ViewHolder> {

    private final List<CalendarWeekModel> mCalendarList;
    private final OnCalendarListInteractionListener mListener;
    /**
     * Index of the selected day, or NO_POSITION when none is known; selectItem reads it to clear
     * the old choice.
     */
    private int selectedItemPosition = RecyclerView.NO_POSITION;

    public HomeWeeklyCalendarRecyclerViewAdapter(List<CalendarWeekModel> calendarList, OnCalendarListInteractionListener listener) {
        mCalendarList = calendarList;
        mListener = listener;
    }

    @Override
    public HomeWeeklyCalendarRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_week_calendar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeWeeklyCalendarRecyclerViewAdapter.ViewHolder holder, int position) {
        // The holder keeps its model so the click handler reads the flag of the item the row shows
        // now.
        holder.mItem = mCalendarList.get(position);
        holder.mDayOfWeekView.setText(mCalendarList.get(position).getDayOfWeek());
        holder.mDateOfMonthView.setText(mCalendarList.get(position).getDateOfMonth().toString());

        if (mCalendarList.get(position).isOrdersExist()) {
            holder.mNotifyImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up with or without
            // orders.
            holder.mNotifyImageView.setVisibility(View.INVISIBLE);
        }

        if (mCalendarList.get(position).isSelected()) {
            holder.mView.setSelected(true);
            // A day already flagged selected in the model before display gets its index recorded
            // here.
            selectedItemPosition = position;
        } else {
            holder.mView.setSelected(false);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the day already selected does nothing, and with no listener set the row
                // ignores taps.
                if (null != mListener && !holder.mItem.isSelected()) {
                    // getAdapterPosition gives the row's current index, which can differ from the
                    // bound position after inserts or removals.
                    selectItem(holder.getAdapterPosition());
                    mListener.onCalendarItemClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCalendarList.size();
    }

    private void selectItem(int position) {
        // The old day's flag is cleared and its row redrawn before the new one is marked, so the
        // old row stops showing as selected.
        if (selectedItemPosition != RecyclerView.NO_POSITION) {
            mCalendarList.get(selectedItemPosition).setSelected(false);
            notifyItemChanged(selectedItemPosition);
        }

        mCalendarList.get(position).setSelected(true);
        notifyItemChanged(position);
        selectedItemPosition = position;
    }

    public CalendarWeekModel addAllWeekDays(List<CalendarWeekModel> calendarWeekModels) {
        removeOldWeekDays(calendarWeekModels);

        // Matching uses the model's equals through contains and indexOf. A day already listed
        // keeps its own object: only its orders flag is copied from the incoming one, and its own
        // selected flag, not the incoming one, decides the selection.
        for (CalendarWeekModel calendarWeekModel : calendarWeekModels) {
            if (mCalendarList.contains(calendarWeekModel)) {
                int position = mCalendarList.indexOf(calendarWeekModel);

                if (mCalendarList.get(position).isOrdersExist() != calendarWeekModel.isOrdersExist()) {
                    mCalendarList.get(position).setOrdersExist(calendarWeekModel.isOrdersExist());
                    notifyItemChanged(position);
                }

                // Re-syncs the stored index when the listed selected day now sits elsewhere, for
                // example after earlier rows were removed.
                if (mCalendarList.get(position).isSelected() && position != selectedItemPosition) {
                    selectedItemPosition = position;
                    notifyItemChanged(position);
                }
            } else {
                // New days go to the end in the order given; nothing here sorts the list.
                mCalendarList.add(calendarWeekModel);
                notifyItemInserted(mCalendarList.size() - 1);

                if (calendarWeekModel.isSelected()) {
                    selectedItemPosition = mCalendarList.size() - 1;
                }
            }
        }

        return getSelectedDate();
    }

    /**
     * Each dropped row is reported at its index after the rows dropped before it. A dropped
     * selected day leaves no selection.
     */
    private void removeOldWeekDays(List<CalendarWeekModel> calendarWeekModels) {
        int itemCount = 0;
        List<CalendarWeekModel> copyDataList = new ArrayList<>();

        for (int i = 0; i < mCalendarList.size(); i++) {
            CalendarWeekModel calendarWeekModel = mCalendarList.get(i);

            if (!calendarWeekModels.contains(calendarWeekModel)) {
                copyDataList.add(calendarWeekModel);

                if (i == selectedItemPosition) {
                    selectedItemPosition = RecyclerView.NO_POSITION;
                }
                // For example, with rows A, B, C, D where B and D are dropped, B is reported at 1
                // and D at 3 - 1 = 2.
                notifyItemRemoved(i - itemCount);
                itemCount++;
            }
        }

        // Removing after the loop keeps i walking the unchanged list; removeAll matches by equals.
        mCalendarList.removeAll(copyDataList);
    }

    private CalendarWeekModel getSelectedDate() {
        // Null when nothing is selected or when the stored index lies past the end of the list.
        if (selectedItemPosition == RecyclerView.NO_POSITION) {
            return null;
        } else if (selectedItemPosition >= mCalendarList.size()) {
            return null;
        } else {
            return mCalendarList.get(selectedItemPosition);
        }
    }

    public interface OnCalendarListInteractionListener {
        void onCalendarItemClick(CalendarWeekModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mDayOfWeekView;
        final TextView mDateOfMonthView;
        final ImageView mNotifyImageView;
        final View mView;
        CalendarWeekModel mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mDayOfWeekView = view.findViewById(R.id.tv_day_of_week);
            mDateOfMonthView = view.findViewById(R.id.tv_date_of_month);
            mNotifyImageView = view.findViewById(R.id.pending_image_view);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDayOfWeekView.getText() + "'";
        }
    }
}
