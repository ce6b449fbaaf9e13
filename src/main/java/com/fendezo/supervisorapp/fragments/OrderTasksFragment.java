/*
 * Shows one order's header and its ordered task list, and passes task and link events to the
 * hosting activity. newInstance packs the order, the task id sequence and the id-to-task map into
 * the arguments. onAttach binds the host callbacks, and onCreate reads the order and records its
 * date in SupVars. onCreateView turns the order date into a day offset, which decides the header
 * label, whether tasks appear and whether they can be edited. The list is first filled from the
 * arguments in flow order, then refreshed by a database query for the same order id.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.OrderTasksRecylcerViewAdapter;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.OrderTaskModel;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.SupVars;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderTasksFragment extends Fragment {
    private static final String ORDER_DETAIL = "list_order_model";
    private static final String TASK_FLOW = "map_flows";
    private static final String TASK_ALL_LIST = "map_all_list";

    /**
     * Set in onAttach and cleared in onDetach; it is handed to the adapter so task clicks and
     * checks reach the host.
     */
    private OnOrderTaskInteractionListener mListener;
    //Used to handle back navigation from the toolbar
    private AppCompatActivity mParentActivity;
    private ErrorListener mErrorListener;

    /**
     * Read from the arguments in onCreate; the toolbar, header and task list all read it, so the
     * arguments must come from newInstance.
     */
    private ListOrderModel mBriefOrderDetail; //All order detail model
    private DBSupervisorAction mDbSupervisorAction;

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private OrderTasksRecylcerViewAdapter mOrderTasksRecylcerViewAdapter;

    public OrderTasksFragment() {
        // Required empty public constructor
    }

    //Order extras are passed with bundle here
    public static OrderTasksFragment newInstance(ListOrderModel orderDetail, ArrayList<Integer> taskFlow,
                                                 HashMap<Integer, OrderTaskModel> allTaskList) {
        // initListData reads the flow and the map back by these keys, while onCreate reads only
        // the order.
        OrderTasksFragment fragment = new OrderTasksFragment();
        Bundle args = new Bundle();
        args.putSerializable(ORDER_DETAIL, orderDetail);
        args.putSerializable(TASK_FLOW, taskFlow);
        args.putSerializable(TASK_ALL_LIST, allTaskList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the number of whole days from endDate to startDate.
     */
    private static long daysBetween(Date startDate, Date endDate) {
        // Subtracts endDate from startDate, so the result is positive when startDate is later.
        // Dividing by 86,400,000 ms truncates toward zero: a 36-hour gap gives 1 and a gap of -36
        // hours gives -1.
        long timeBetween = startDate.getTime() - endDate.getTime();
        return timeBetween / (1000 * 60 * 60 * 24);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBriefOrderDetail = (ListOrderModel) getArguments().getSerializable(ORDER_DETAIL);
            // Set order date
            SupVars.getInstance(getContext()).setCurrentOrderDate(mBriefOrderDetail.date);

            //The task list is read from db when the view is created
            mDbSupervisorAction = new DBSupervisorAction(
                    AppController.getSupervisorDao()
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_tasks,
                container,
                false
        );

        // The toolbar is set up first and reads the order id, so onCreate must already have set
        // mBriefOrderDetail.
        initToolbar(view);
        //Show the addresses and details
        boolean showEditOption = true;
        // Defaults if parsing fails are editing on, offset 0 and no order date; the address header
        // is then skipped while the task list still shows.
        Date orderDate = null;
        long diff = 0; //Days
        //Header day show the day/date of the task if its today or tomorrow
        try {
            orderDate = AppController.getFormatOfServerDate().parse(
                    mBriefOrderDetail.date
            );
            Date today = AppController.getFormatOfServerDate().parse(
                    AppController.getUtcTime()
            );
            // Editing is offered only once today has reached the order date, so a future order
            // gets a read-only list.
            showEditOption = today.compareTo(orderDate) >= 0;
            // The offset runs from today to the order: an order two days ahead gives 2, and
            // yesterday's order gives -1.
            diff = daysBetween(orderDate, today);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // orderDate can be set even when parsing today fails; diff then stays 0 and the header
        // reads Today.
        if (orderDate != null) {
            initAddressViews(view, diff, orderDate);
        }

        initTaskList(view, showEditOption, diff);

        return view;
    }

    private void initTaskList(View view, boolean showEditOption, long diff) {
        //Show the task list
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_tasks);

        // Orders more than one day ahead hide the list and never create the adapter or query the
        // database. Today, tomorrow and past orders (diff at most 1) get a list.
        if (diff > 1) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mOrderTasksRecylcerViewAdapter = new OrderTasksRecylcerViewAdapter(
                    mListener,
                    showEditOption
            );

            LinearLayoutManager recylcerViewLayoutManager = new LinearLayoutManager(view.getContext());
            mRecyclerView.setLayoutManager(recylcerViewLayoutManager);
            mRecyclerView.setAdapter(mOrderTasksRecylcerViewAdapter);

            //Divide the tasks by dividers
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    mRecyclerView.getContext(),
                    recylcerViewLayoutManager.getOrientation()
            );
            dividerItemDecoration.setDrawable(getResources().getDrawable(
                    R.drawable.list_divider_dark
            ));
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mRecyclerView.setNestedScrollingEnabled(false);

            // Must run after the adapter is created, because it adds tasks to it.
            initListData();
        }
    }

    private void initListData() {
        ArrayList<Integer> taskFlow = (ArrayList<Integer>)
                getArguments().getSerializable(TASK_FLOW);

        HashMap<Integer, OrderTaskModel> allTaskList = (HashMap<Integer, OrderTaskModel> )
                getArguments().getSerializable(TASK_ALL_LIST);

        if (taskFlow != null && allTaskList != null) {
            // Tasks are added in the order of the flow ids. Ids missing from the map, or whose
            // clone returns null, are skipped, and a repeated id adds the task again.
            for (Integer taskId : taskFlow) {
                final OrderTaskModel task = allTaskList.get(taskId);
                if (task != null) {
                    // The order id is set on the value returned by clone rather than on the map
                    // entry itself.
                    final OrderTaskModel clonedModel = task.clone();
                    if (clonedModel != null) {
                        //Setting the order id
                        clonedModel.setOrderId(mBriefOrderDetail.orderId);
                        mOrderTasksRecylcerViewAdapter.addTask(clonedModel);
                    }
                }
            }
        } else {
            // A missing flow or map only shows a short snackbar; the database query below still
            // runs.
            mErrorListener.showSnackBar(
                    getString(R.string.snackbar_internet_error),
                    Snackbar.LENGTH_SHORT
            );
        }

        // Get users' order tasks
        mDbSupervisorAction.getOrderTasks(
                new DBSupervisorAction.OnOrderTasksDataRetrievedListener() {
                    // Hands the stored tasks for this order id to the adapter; the null check
                    // covers the case where the adapter was never created.
                    @Override
                    public void onOrderTasksDataRetrieved(List<OrderTaskModel> tasks) {
                        //Update the answers and questions
                        if (mOrderTasksRecylcerViewAdapter != null)
                            mOrderTasksRecylcerViewAdapter.updateTasks(
                                    tasks
                            );
                    }
                },
                mBriefOrderDetail.orderId
        );
    }

    private void initAddressViews(View view, long diff, Date orderDate) {
        //Show the addresses and details
        //Header day show the day/date of the task if its today or tomorrow
        final TextView dayHeadView = (TextView) view.findViewById(R.id.tv_day_head);
        final TextView timeSlotView = (TextView) view.findViewById(R.id.tv_time_slot);
        final TextView toAddresView = (TextView) view.findViewById(R.id.tv_to_address);
        final TextView fromAddressView = (TextView) view.findViewById(R.id.tv_from_address);
        final TextView ordersLinkView = (TextView) view.findViewById(R.id.tv_orders_link);

        String dayHead;
        // diff is cast to int: 0 gives Today, 1 gives Tomorrow, and any other offset, including
        // negative ones for past orders, shows the formatted order date.
        switch ((int) diff) {
            case 0: //Today
                dayHead = "Today";
                break;
            case 1: //Tomorrow
                dayHead = "Tomorrow";
                break;
            default:
                dayHead = AppController.getDisplayFormatOfServerDate(
                        orderDate
                );
        }

        dayHeadView.setText(dayHead);
        timeSlotView.setText(mBriefOrderDetail.getTimeSlotAsStandardTime());
        toAddresView.setText(mBriefOrderDetail.toAddress);
        fromAddressView.setText(mBriefOrderDetail.fromAddress);

        // The link sends the order id as a string to the host through onOrderDetailLinkClick,
        // which does nothing once the fragment is detached.
        ordersLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to order detail page
                onOrderDetailLinkClick(
                        String.valueOf(mBriefOrderDetail.orderId)
                );
            }
        });
    }

    private void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title is the order id after a hash sign; for example, 42 gives #42.
        mToolbar.setTitle("#" + String.valueOf(mBriefOrderDetail.orderId));
        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // Back navigation goes through the activity captured in onAttach.
            @Override
            public void onClick(View view) {
                //Go back
                mParentActivity.onBackPressed();
            }
        });
    }

    /**
     * This method is called when the order detail link is clicked on
     * @param orderId the id of the order
     */
    private void onOrderDetailLinkClick(String orderId) {
        if (mListener != null) {
            mListener.onOrderDetailLinkClick(orderId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listener interfaces and extend AppCompatActivity. Each
        // missing one throws at attach time, before onCreate and onCreateView use them.
        if (context instanceof OnOrderTaskInteractionListener) {
            mListener = (OnOrderTaskInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOrderTaskInteractionListener");
        }

        if (context instanceof AppCompatActivity) {
            mParentActivity = (AppCompatActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must extend AppCompatActivity");
        }

        if (context instanceof ErrorListener) {
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ErrorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host references; onOrderDetailLinkClick checks mListener for null before
        // calling it.
        mListener = null;
        mParentActivity = null;
        mErrorListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnOrderTaskInteractionListener {
        /**
         * The two task callbacks are not invoked in this class; this listener is given to the
         * adapter instead.
         */
        void onTaskItemClick(OrderTaskModel model);
        void onTaskItemChecked(OrderTaskModel model);
        void onOrderDetailLinkClick(String orderId);
    }
}
