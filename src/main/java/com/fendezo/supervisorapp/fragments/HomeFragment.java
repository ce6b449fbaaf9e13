/*
 * Home screen that shows a strip of week days and the orders of the chosen day, backed by a local
 * database that DBSupervisorAction reads and writes, with results delivered back through this
 * fragment's listener callbacks. On creation it first asks for the cached days, then fetches the
 * server's order list for a seven-day range and stores it through insertOrUpdateDatesAndOrders,
 * with this fragment as the listener. onDatesRetrieved fills the day strip and, if a day is
 * selected, asks for that day's orders, which arrive in onOrdersForDateRetrieved. The host
 * activity must implement both the order-list listener and ErrorListener.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.HomeOrdersRecyclerViewAdapter;
import com.fendezo.supervisorapp.adapters.HomeWeeklyCalendarRecyclerViewAdapter;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.ApiInterface;
import com.fendezo.supervisorapp.model.CalendarWeekModel;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.model.order_date.GetOrderForDate;
import com.fendezo.supervisorapp.utils.APIErrorUtils;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorSnackBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements HomeWeeklyCalendarRecyclerViewAdapter.OnCalendarListInteractionListener
        , DBSupervisorAction.OnDatesRetrievedListener
        , DBSupervisorAction.OnOrdersForDateRetrievedListener {

    /**
     * Created in onCreate, before onCreateView calls initData, which needs it.
     */
    private DBSupervisorAction mDbSupervisorAction;

    private HomeOrdersRecyclerViewAdapter mHomeOrdersRecyclerViewAdapter;
    private HomeWeeklyCalendarRecyclerViewAdapter homeWeeklyCalendarRecyclerViewAdapter = null;
    private ErrorSnackBarUtils mErrorSnackBarUtils;
    private TextView mNoOrderTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ErrorListener mErrorListener;

    private OnOrderListFragmentInteractionListener mListener;
    private Context context;
    private android.support.v7.widget.Toolbar toolbar;

    private RecyclerView mOrdersRecyclerView;
    private RecyclerView mCalendarRecyclerView;

    public HomeFragment() {
    }

    @SuppressWarnings("unused")
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbSupervisorAction = new DBSupervisorAction(AppController.getSupervisorDao());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // mErrorListener is set in onAttach, which runs before onCreateView, so it already holds
        // the host here.
        mErrorSnackBarUtils = new ErrorSnackBarUtils(mErrorListener);
        mNoOrderTextView = view.findViewById(R.id.tv_no_order);
        // Uses mListener from onAttach so the host can set up the navigation menu.
        initToolbar(view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_home);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_2, R.color.refresh_color_scheme_3, R.color.fendezo_blue, R.color.fendezo_dark_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });


        // Local time now, used only below to choose the header image.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeZone(TimeZone.getDefault());
        currentDate.setTime(new Date(System.currentTimeMillis()));

        context = view.getContext();

        mCalendarRecyclerView = view.findViewById(R.id.rv_calendar);
        // Starts as a horizontal scrolling list; onDatesRetrieved swaps in a fixed grid when there
        // are seven or fewer days.
        mCalendarRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Begins empty; days are added once the database callback delivers them.
        homeWeeklyCalendarRecyclerViewAdapter = new HomeWeeklyCalendarRecyclerViewAdapter(new ArrayList<CalendarWeekModel>(), this);
        mCalendarRecyclerView.setAdapter(homeWeeklyCalendarRecyclerViewAdapter);


        //orderList Recycler view
        mOrdersRecyclerView = view.findViewById(R.id.rv_order);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mOrdersRecyclerView.setLayoutManager(linearLayoutManager);
        mHomeOrdersRecyclerViewAdapter = new HomeOrdersRecyclerViewAdapter(mListener);
        mOrdersRecyclerView.setAdapter(mHomeOrdersRecyclerViewAdapter);

        DividerItemDecoration itemDecor = new DividerItemDecoration(mOrdersRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        mOrdersRecyclerView.addItemDecoration(itemDecor);
        ImageView imageView = view.findViewById(R.id.iv_scene);

        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 11 pick the first image and 12 to 23 the second; for example, 11:59 gives
        // first_half_bg and 12:00 gives second_half_bg.
        if (hour >= 0 && hour < 12) {
            imageView.setImageResource(R.drawable.first_half_bg);
        } else {
            imageView.setImageResource(R.drawable.second_half_bg);
        }

        initData();
        return view;
    }


    private void initData() {
        // Cached days are requested before the network refresh, so the screen fills from the
        // database while the request runs.
        mDbSupervisorAction.getWeeklyCalendarOrdersData(this, true);
        // The spinner shown here is cleared by updateData when its request finishes or the device
        // is offline.
        mSwipeRefreshLayout.setRefreshing(true);
        updateData();
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.toolbar_default_title));
        mListener.initToolbarForNavigationMenu(toolbar);
    }

    private void updateData() {
        // The stored login is a JSON string; the default "no" marks that none is stored, and in
        // that case nothing is fetched.
        String loginResponseString = AppController.sharedPreferences.getString("LoginResponse", "no");
        if (!loginResponseString.equalsIgnoreCase("no")) {
            Gson gson = new Gson();
            LoginResponse.SupervisorResponse response = gson.fromJson(loginResponseString, LoginResponse.class).getSupervisor();
            int id = response.getId();
            SimpleDateFormat format = AppController.getFormatOfServerDate();
            // The range is computed in UTC: the start is yesterday and the end is six days after
            // that, seven days in all; for example, DAY_OF_YEAR 100 gives 99 to 105. Calendar is
            // lenient by default, so day 1 minus one rolls back to the last day of the previous
            // year.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(new Date(System.currentTimeMillis()));
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
            String startDate = format.format(calendar.getTime());
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 6);
            String endDate = format.format(calendar.getTime());
            if (AppController.isConnected(getActivity())) {
                ApiInterface apiService = ApiClient.getLoginClient();
                // The full request URL, with the supervisor id and the range, is passed as an
                // argument alongside the token and phone number from the stored login.
                Call<GetOrderForDate> call = apiService.getOrderIDsOfThisDate(response.getAuthenticationToken()
                        , response.getPhoneNumber()
                        , "https://api.example/supervisors/" + id + "/get_order_list_for_date_range.json?&start_date=" + startDate + "&end_date=" + endDate
                );
                call.enqueue(new Callback<GetOrderForDate>() {
                    @Override
                    public void onResponse(Call<GetOrderForDate> call, Response<GetOrderForDate> response) {
                        // The response parameter here is the HTTP response and hides the stored
                        // supervisor record of the same name. Only code 200 is stored, and the
                        // database action reports back to this fragment as its listener.
                        if (response.code() == 200) {
                            mDbSupervisorAction.insertOrUpdateDatesAndOrders(HomeFragment.this, response.body().getResult().getOrder());
                        } else {
                            APIError error = APIErrorUtils.parseError(response);
                            // The duration is changed only for this message and reset to
                            // LENGTH_SHORT afterwards, so other errors keep the usual duration.
                            mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_LONG);
                            mErrorSnackBarUtils.showCustomError(error.getError());
                            mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_SHORT);
                        }
                        // The spinner is cleared on every path: success, error status, failure and
                        // offline.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<GetOrderForDate> call, Throwable t) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mErrorSnackBarUtils.showGeneralError();
                    }
                });
            } else {
                mErrorSnackBarUtils.showInternetError();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both host interfaces are checked on attach, so a host missing either one fails at once
        // rather than on first use.
        if (context instanceof OnOrderListFragmentInteractionListener) {
            mListener = (OnOrderListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOrderListFragmentInteractionListener");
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
        mListener = null;
        mErrorListener = null;
    }

    @Override
    public void onCalendarItemClick(CalendarWeekModel calendarWeekModel) {
        callShowingOrdersForDate(calendarWeekModel.getDate());
    }


    @Override
    public void onDatesRetrieved(List<CalendarWeekModel> list) {
        // An empty list means no day is cached, so an error is shown instead: the general error
        // when online, the internet error when offline.
        if (list.size() > 0) {
            if (homeWeeklyCalendarRecyclerViewAdapter != null) {
                // addAllWeekDays returns the day whose orders should be shown, or null, in which
                // case the orders list is cleared.
                CalendarWeekModel selected = homeWeeklyCalendarRecyclerViewAdapter.addAllWeekDays(list);
                // With 1 to 7 days the strip becomes a grid with one column per day and scrolling
                // disabled, so the days share the width; for example, 7 days gives 7 equal
                // columns. More than 7 keeps the horizontal list.
                if (homeWeeklyCalendarRecyclerViewAdapter.getItemCount() <= 7 && homeWeeklyCalendarRecyclerViewAdapter.getItemCount() > 0) {
                    mCalendarRecyclerView.setLayoutManager(new GridLayoutManager(context, homeWeeklyCalendarRecyclerViewAdapter.getItemCount()) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                }
                if (selected != null) {
                    showOrdersForCurrentDate(selected);
                } else {
                    if (mHomeOrdersRecyclerViewAdapter != null) {
                        mHomeOrdersRecyclerViewAdapter.removeAllOrders();
                    }
                }
            }
        } else {
            if (AppController.isConnected(getActivity())) {
                mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_LONG);
                mErrorSnackBarUtils.showGeneralError();
                mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_SHORT);
            } else {
                mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_LONG);
                mErrorSnackBarUtils.showInternetError();
                mErrorSnackBarUtils.setSnackBarDuration(Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onOrdersForDateRetrieved(List<ListOrderModel> list) {
        // The adapter's list is replaced first; the empty-state text is then shown only when the
        // day has no orders.
        mHomeOrdersRecyclerViewAdapter.replaceOrders(list);
        if (list.size() == 0) {
            showViewForNoOrders(true);
        } else {
            showViewForNoOrders(false);
        }

    }

    private void showViewForNoOrders(boolean show) {
        if (show) {
            mNoOrderTextView.setVisibility(View.VISIBLE);
        } else {
            mNoOrderTextView.setVisibility(View.GONE);
        }
    }

    private void showOrdersForCurrentDate(CalendarWeekModel calendarWeekModel) {
        // A returned day that is not marked selected clears the orders instead of loading them.
        if (calendarWeekModel.isSelected()) {
            callShowingOrdersForDate(calendarWeekModel.getDate());
        } else {
            mHomeOrdersRecyclerViewAdapter.removeAllOrders();
        }
    }

    private void callShowingOrdersForDate(String date) {
        mDbSupervisorAction.getOrdersForDate(this, date);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnOrderListFragmentInteractionListener {
        /**
         * Passed on to the orders adapter in onCreateView.
         */
        void onOrderItemClick(ListOrderModel item);

        /**
         * Called from initToolbar so the host can attach its navigation menu to this toolbar.
         */
        void initToolbarForNavigationMenu(Toolbar toolbar);
    }

    /**
     * Public refresh that re-reads the days from the database only, passing false where initData
     * passes true; it makes no network request.
     */
    public void updateView() {
        mDbSupervisorAction.getWeeklyCalendarOrdersData(this, false);

    }
}
