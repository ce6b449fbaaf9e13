/*
 * Sets up the app-wide objects in onCreate, in an order the rest relies on: preferences, the Room
 * database, the upload namespace, the download client, the icon font and maps, and four Firebase
 * listeners. Static fields and getters then hand these to every screen, so the DAO getters and
 * getCredentials need onCreate to have run first. The Firebase listeners keep writing their latest
 * snapshot or error into static fields, which screens read later. Task events are collected by
 * setEvent, sent by callEventSync from a worker thread and emptied by destroyEventPendingList, all
 * under one lock.
 */
package com.fendezo.supervisorapp.utils;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import com.fendezo.supervisorapp.db.AppDatabase;
import com.fendezo.supervisorapp.db.daos.LocationDao;
import com.fendezo.supervisorapp.db.daos.MediaDao;
import com.fendezo.supervisorapp.db.daos.SupervisorDao;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.Event;
import com.fendezo.supervisorapp.model.Events;
import com.fendezo.supervisorapp.model.OrderTaskModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.tonyodev.fetch2.Fetch;

import net.gotev.uploadservice.UploadService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * The application: it opens the database and the "Fendezo_Supervisor" preferences and holds the
 * state shared by the screens.
 */
public class AppController extends Application {

    /**
     * Intent "action" extra of the notification that opens a newly assigned order.
     */
    public static final int NOTIFICATION_ASSIGN_ORDER = 1001;

    /**
     * Assigned in onCreate; getCredentials and clearData dereference it, so neither works before
     * the application is created.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Task definitions by task id, and the task ids of each move type in flow order.
     */
    public static HashMap<Integer, OrderTaskModel> allTasksData = new HashMap<>();
    /**
     * Filled only by getFlowData; the keys are the child keys under TASK_FLOW.
     */
    public static HashMap<String, ArrayList<Integer>> ordersTaskFlow = new HashMap<>();

    public static ArrayList<Object> eventsList = new ArrayList<>();
    public static ArrayList<Object> dayLists = new ArrayList<>();
    /**
     * Starts at 1; this class never changes it.
     */
    public static int currentDate = 1;

    /**
     * Day, short month and year, then a 12-hour clock with AM/PM. One shared instance, built with
     * the default locale.
     */
    public static SimpleDateFormat formatQuoteDate = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
    /**
     * Z reads numeric offsets such as +0530. The quoted 'Z' of getTimeStampFormat, by contrast,
     * only matches the letter.
     */
    public static SimpleDateFormat quoteFormatFromServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Item ids / identifiers to the names of the icon-font glyph strings.
     */
    public static SparseArray<String> iconMap = new SparseArray<>();
    /**
     * Kept apart from iconMap because vehicle identifiers start at 101 and do not share the item
     * id range.
     */
    public static SparseArray<String> vehicleIconMap = new SparseArray<>();
    /**
     * Loaded from assets in onCreate; stays null until then.
     */
    public static Typeface customFont;

    /**
     * Packing material tables and packing specifications from Firebase, with the error of their
     * last failed load.
     */
    public static DataSnapshot localMaterialRequirements, intercityMaterialRequirements;
    /**
     * Each field holds the latest snapshot delivered for its node. A failure does not clear it, so
     * a screen can see both an old snapshot and a new error.
     */
    public static DataSnapshot intercityParkingSpec, localPackingSpec;
    public static DatabaseError localMaterialRequirementsError, intercityMaterialRequirementsError;
    public static DatabaseError intercityParkingSpecError, localPackingSpecError;

    /**
     * Set once in onCreate and used by the three DAO getters.
     */
    private static AppDatabase database;
    private Fetch fetch;

    /**
     * Task events not yet accepted by the server; eventsList is cleared with the task definitions,
     * so it is not used for these.
     */
    private static final Events pendingEvents = new Events();

    /**
     * Preferences are assigned before anything else here, and the static getters depend on this
     * method having run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SupVars.getInstance(this);
        sharedPreferences = getSharedPreferences("Fendezo_Supervisor", MODE_PRIVATE);
        // build() only describes the database. Room opens the file, and runs any migrations it
        // needs, on the first DAO access.
        database = Room.databaseBuilder(this, AppDatabase.class, "supervisor_db")
                .addMigrations(DBMigrationUtils.INSTANCE.getAllMigrations())
                .build();
        // The gallery's upload receiver listens for the broadcasts of this namespace.
        UploadService.NAMESPACE = getPackageName();
        fetch = new Fetch();
        customFont = Typeface.createFromAsset(getAssets(), "fonts/icons.ttf");
        // Filled before any screen can read the maps. Running it again writes the same keys, so
        // the maps stay the same.
        setIconMaps();
        // Each call adds a lasting listener that is never removed, so every later change to these
        // nodes replaces the stored snapshot.
        getLocalMaterialRequirements();
        getIntercityMaterialRequirements();
        getIntercityPackingSpec();
        getLocalPackingSpec();
    }

    /**
     * The glyphs of the items the server sends, by item id; vehicles by their identifier.
     */
    private static void setIconMaps() {
        iconMap.put(1, "icon_bed");
        iconMap.put(2, "icon_sofa");
        iconMap.put(3, "icon_table");
        iconMap.put(4, "icon_chair");
        iconMap.put(5, "icon_box");
        iconMap.put(6, "icon_tv");
        iconMap.put(7, "icon_fridge");
        iconMap.put(8, "icon_washing_machine");
        iconMap.put(9, "icon_wardrobe");
        iconMap.put(10, "icon_piano");
        // Ids 11 and 12 reuse the table and bed glyphs.
        iconMap.put(11, "icon_table");
        iconMap.put(12, "icon_bed");
        vehicleIconMap.put(101, "icon_car");
        vehicleIconMap.put(102, "icon_scooter");
    }

    /**
     * An instance getter, unlike the DAO getters, so callers need the AppController object itself.
     */
    public Fetch getFetch() {
        return fetch;
    }

    /**
     * Loads the task ids of each move type, in flow order.
     */
    public static void getFlowData() {
        // Every call registers one more listener on TASK_FLOW, and each of them rebuilds the map
        // on each change. For example, a node {"LOCAL": {"0": 5, "1": 7}} gives ordersTaskFlow
        // "LOCAL" → [5, 7], because children arrive in key order.
        FirebaseDatabase.getInstance().getReference("TASK_FLOW").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so that a move type removed from the node also leaves the map.
                ordersTaskFlow.clear();
                for (DataSnapshot flow : dataSnapshot.getChildren()) {
                    ArrayList<Integer> taskIds = new ArrayList<>();
                    for (DataSnapshot taskId : flow.getChildren())
                        taskIds.add(Integer.parseInt(taskId.getValue().toString()));
                    ordersTaskFlow.put(flow.getKey(), taskIds);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the map keeps whatever the last successful load put in it.
                SupLogger.log(databaseError.getMessage());
            }
        });
    }

    public static void getLocalMaterialRequirements() {
        FirebaseDatabase.getInstance().getReference("LOCAL_MATERIAL_REQUIREMENTS").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                localMaterialRequirements = dataSnapshot;
                // Cleared on success, so a non-null error always means the latest event was a
                // failure.
                localMaterialRequirementsError = null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                localMaterialRequirementsError = databaseError;
            }
        });
    }

    public static void getIntercityMaterialRequirements() {
        FirebaseDatabase.getInstance().getReference("INTERCITY_MATERIAL_REQUIREMENTS").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                intercityMaterialRequirements = dataSnapshot;
                intercityMaterialRequirementsError = null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                intercityMaterialRequirementsError = databaseError;
            }
        });
    }

    public static void getIntercityPackingSpec() {
        FirebaseDatabase.getInstance().getReference("INTERCITY_PACKING_SPEC").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                intercityParkingSpec = dataSnapshot;
                intercityParkingSpecError = null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                intercityParkingSpecError = databaseError;
            }
        });
    }

    public static void getLocalPackingSpec() {
        FirebaseDatabase.getInstance().getReference("LOCAL_PACKING_SPEC").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                localPackingSpec = dataSnapshot;
                localPackingSpecError = null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                localPackingSpecError = databaseError;
            }
        });
    }

    /**
     * database.supervisorDao() dereferences the field set in onCreate.
     */
    public static SupervisorDao getSupervisorDao() {
        return database.supervisorDao();
    }

    public static MediaDao getMediaDao() {
        return database.mediaDao();
    }

    public static LocationDao getLocationDao() {
        return database.locationDao();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected, the same as a network that
        // exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Dates as the server sends them, yyyy-MM-dd; a new instance on each call, as the format is
     * used from several threads.
     */
    public static SimpleDateFormat getFormatOfServerDate() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Timestamps of task events and location points, in UTC.
     */
    public static SimpleDateFormat getTimeStampFormat() {
        // The quoted 'Z' is plain text. Setting the zone to UTC is what makes that letter true of
        // the formatted time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getUtcTime() {
        // The current instant formatted in UTC with milliseconds, the form used for event and
        // location timestamps.
        return getTimeStampFormat().format(new Date());
    }

    public static String get12HrsTime(Date date) {
        // Default time zone and locale; "hh" runs 01–12, so 14:05 formats as "02:05 PM".
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    public static String getDisplayFormatOfServerDate(Date date) {
        return new SimpleDateFormat("EEE, dd MMM").format(date);
    }

    /**
     * A time slot "HH:mm" shown as "hh:mm a"; any other text is shown as it is.
     */
    public static String getTimeSlot(String timeSlot) {
        try {
            // parse reads from the start and may stop early, so "14:30-16:00" also yields "02:30
            // PM". Text such as "Morning" throws ParseException and comes back unchanged.
            return get12HrsTime(new SimpleDateFormat("HH:mm").parse(timeSlot));
        } catch (ParseException e) {
            return timeSlot;
        }
    }

    public static int getHours(int seconds) {
        // Integer division drops the remainder: 3725 seconds gives 1.
        return seconds / 3600;
    }

    public static int getMinutes(int seconds) {
        // The remainder after whole hours, in whole minutes: 3725 % 3600 = 125, and 125 / 60 = 2;
        // the 5 seconds are dropped.
        return seconds % 3600 / 60;
    }

    public static int getColorWrapper(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * With content on screen errors go to a snackbar, otherwise to the error view.
     */
    public static ErrorUtils getErrorUtils(boolean useSnackbar, View errorView, List<View> mainViews,
                                           ErrorListener errorListener) {
        // The listener goes only to the snackbar variant; the error view variant takes the views
        // it switches between instead.
        if (useSnackbar)
            return new ErrorSnackBarUtils(errorListener);
        return new ErrorViewUtils(errorView, mainViews);
    }

    /**
     * The signed-in supervisor, or null when nobody is signed in.
     */
    public static LoginResponse.SupervisorResponse getCredentials() {
        // "no" is the marker for an absent login. Because the check ignores case, a stored value
        // of "NO" also reads as signed out.
        String object = sharedPreferences.getString("LoginResponse", "no");
        if (object.equalsIgnoreCase("no"))
            return null;
        // The whole stored LoginResponse is parsed again on each call, and only its supervisor
        // part is returned.
        return new Gson().fromJson(object, LoginResponse.class).getSupervisor();
    }

    /**
     * Signs out: the stored login is removed.
     */
    public static void clearData() {
        // Removes only the login key; other preferences stay. apply writes to disk in the
        // background.
        sharedPreferences.edit().remove("LoginResponse").apply();
    }

    public static void setEventList() {
        // A new list rather than clear(), so a list obtained earlier keeps its items.
        eventsList = new ArrayList<>();
    }

    public static void setDayLists() {
        dayLists = new ArrayList<>();
    }

    public static void setEvent(Event event) {
        // Holds the same lock as callEventSync, so an event added during a send waits until that
        // send has finished.
        synchronized (pendingEvents) {
            pendingEvents.eventList.add(event);
        }
    }

    /**
     * Sends every pending event in one blocking request; true when the server accepted them. Must
     * not run on the main thread.
     */
    public static boolean callEventSync() {
        LoginResponse.SupervisorResponse supervisor = getCredentials();
        // Without a signed-in supervisor nothing is sent and the result is false.
        if (supervisor == null)
            return false;
        // The lock is held for the whole network call, so setEvent and destroyEventPendingList
        // block until it returns. The list is not emptied here on success; destroyEventPendingList
        // does that.
        synchronized (pendingEvents) {
            try {
                // The path is built from the supervisor id: with id 42 it becomes TARGET +
                // "supervisors/42/update_events.json". Retrofit's execute() blocks until the reply
                // arrives.
                Response<?> response = ApiClient.getLoginClient().eventUpdate(supervisor.getAuthenticationToken(),
                        supervisor.getPhoneNumber(),
                        ConstantsURL.TARGET + "supervisors/" + supervisor.getId() + "/update_events.json",
                        pendingEvents).execute();
                // True only for an HTTP 2xx status.
                return response.isSuccessful();
            } catch (Exception e) {
                // Any failure, network or other, is logged and reported as false, with the pending
                // events kept.
                SupLogger.log(e);
                return false;
            }
        }
    }

    public static void destroyEventPendingList() {
        synchronized (pendingEvents) {
            pendingEvents.eventList.clear();
        }
    }
}
