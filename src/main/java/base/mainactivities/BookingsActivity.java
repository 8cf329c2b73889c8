/*
 * Shows the user's bookings from the local database in two tabs, current (showWhat 0) and history
 * (showWhat 1), and keeps the list fresh by posting itself as a Runnable every 5 seconds while
 * isRunning is true. On creation it may start a background status service, and it opens a rating
 * dialog for the first completed booking that has no feedback flag. It then either downloads the
 * booking list once over SOAP (getBookingsList), which starts the polling loop when done, or
 * starts the loop directly. The refresh button checks each active booking's status and fare on a
 * worker thread, writes any changes to the database, plays a tune and posts a notification when
 * the app is not in the foreground. The rating dialog stores stars, text and an optional tip in
 * fields that SubmitFeedback reads when it sends the review.
 */
package base.mainactivities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.feedbackinformation;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.BookingModel;
import base.miscutilities.Config;
import base.miscutilities.NotifyStatus_Service;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Acts as the click listener for its own toolbar and tab views. It is also the Runnable that run()
 * reposts to itself every 5000 ms, so one instance drives both user actions and the polling loop.
 */
public class BookingsActivity extends Fragment implements View.OnClickListener, Runnable {
    TextView curr, hisTab;
    View hisLine, CurLine;
    LinearLayout rootView;
    Context mContext;
    /**
     * Set true in onCreateView and false in onDestroy. run() schedules its next pass only while
     * this is true, so the loop ends after the first pass that finds it false.
     */
    private boolean isRunning;
    /**
     * Shared by refresh and refreshHistory. refresh only calls updateChildItems on an existing
     * adapter and never rebuilds it, so whoever switches tabs must null or replace it first, or
     * the list keeps the other tab's adapter.
     */
    private MainBookingsAdapter mAdapter;
    private SharedPreferences sp;
    private ListView bookingsList;
    private DatabaseOperations mDatabaseOperations;
    TextView notfound;
    SettingsModel Mmodel;
    /**
     * status and refNo hold the last booking whose status changed in an update pass. Worker
     * threads write them and NotificationBuilder reads them, so when several bookings change in
     * one pass only the last one is reported.
     */
    String Appname, status, refNo;
    SharedPrefrenceHelper mHelper;
    MediaPlayer mplay;
    private int journyType;
    /**
     * Static, and assigned "GetJobStatusWithPrice" in onCreateView. Both status updaters read it,
     * while SubmitFeedback and getBookingsList declare their own METHOD_NAME fields that shadow it
     * inside those classes.
     */
    private static String METHOD_NAME;

    /**
     * 0 selects getActiveBookings and 1 selects getHistoryBookings in refresh and refreshHistory.
     * The value is also passed to each new MainBookingsAdapter.
     */
    public int showWhat = 0;
    /**
     * Reset to false at the start of each update pass. It becomes true when any booking's returned
     * status differs, ignoring case, from the stored one, and that triggers the tune and the
     * foreground check.
     */
    boolean IsStatusChanged = false;
    /**
     * The fare fields carry values through one updateStatusWithPrice pass. fares_changed latches
     * after the first fare written, so later bookings in the same pass skip the fare update until
     * the reset after the pass.
     */
    private String fares_current, fares_compare;
    private String fares_updated, fares_old;
    private boolean fares_changed;
    private String refNo_current, refNo_updated;
    /**
     * Filled in a fixed order: index 0 BookingStatus, 1 Fares, 2 DriverStatus, 3 Listener. The
     * code below reads the entries by these indexes.
     */
    List<String> replyFields;


    /**
     * handleMessage only forwards to the base class, so any message sent to this handler gets
     * default handling.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.bookings_activity, container, false);
        rootView = mView.findViewById(R.id.rootLyt);
        bookingsList = mView.findViewById(R.id.expandableListView1);
        curr = mView.findViewById(R.id.currTab);

        // mContext is the application context, and it is what updateStatus and
        // updateStatusWithPrice hand to ForegroundCheckTask.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Mmodel = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        mContext = getActivity().getApplicationContext();
        // The tune is created once per view and released in onDestroyView. Both updaters call
        // start on it when a status changes.
        mplay = MediaPlayer.create(getActivity(), R.raw.messagetune);

        hisTab = mView.findViewById(R.id.HistoryTab);
        CurLine = mView.findViewById(R.id.currLine);
        hisLine = mView.findViewById(R.id.HistoryLine);

        notfound = mView.findViewById(R.id.notfound);

        // SubmitFeedback and getBookingsList also assign mHelper, so it is only created here when
        // still null.
        if (mHelper == null) {
            mHelper = new SharedPrefrenceHelper(getActivity());
        }

        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(
                getActivity()));
        // Starts NotifyStatus_Service only when the stored flag says it is not already running in
        // the background and at least one active booking exists. The cast to MainActivityNew sits
        // outside the try block, so hosting this fragment in another activity would throw from
        // onCreateView.
        if (!mHelper.getBoolVal(HomeFragment.isServiceRunningInBackground)
                && mDatabaseOperations.getActiveBookingsCount() > 0) {
            Intent service = new Intent(getActivity(),
                    NotifyStatus_Service.class);
            getActivity().startService(service);
            MainActivityNew mainActivity = (MainActivityNew) getActivity();
            mainActivity.bindServiceWithActivity();
        }

        METHOD_NAME = "GetJobStatusWithPrice";
        try {
            Appname = getString(R.string.app_name);
            mView.findViewById(R.id.menu_btn).setOnClickListener(this);
            mView.findViewById(R.id.btnRefresh).setOnClickListener(this);
            mView.findViewById(R.id.currTab).setOnClickListener(this);
            mView.findViewById(R.id.HistoryTab).setOnClickListener(this);

            mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

            // Only the first entry of getCompletedBookings is considered. Its dialog is offered
            // unless "isfeedback_" plus its reference is stored as "1", which happens on skip,
            // after a submit that returns a non-empty response, or when the submit call throws.
            ArrayList<BookingDetailsModel> completedBookings = mDatabaseOperations.getCompletedBookings();
            if (completedBookings.size() > 0) {
                String reference = completedBookings.get(0).getRefrenceNo();
                if (!mHelper.getVal("isfeedback_" + reference).equals("1")) {
                    showRatingsDialogue(completedBookings.get(0));
                }
            }

            isRunning = true;
            // Both preference values default to "0". Example: ISBOOKINGLOADED "0" and
            // FetchBookingsFromServer "1" trigger the download, and a successful save stores
            // ISBOOKINGLOADED "1", so later creations take the else branch. Either branch starts
            // exactly one polling loop, because getBookingsList posts this Runnable when it
            // finishes.
            if (sp.getString(Config.ISBOOKINGLOADED, "0").equals("0") && sp.getString(Config.FetchBookingsFromServer, "0").equals("1")) {
                new getBookingsList().execute();
            } else {
                // The Handler is created on the main thread here, so run() and every refresh it
                // performs execute on the UI thread.
                new Handler().post(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unlike refresh, this always builds a new adapter and attaches it, so the history tab never
     * reuses an adapter built for the current tab. An empty result hides the list and shows the
     * notfound view instead.
     */
    private void refreshHistory(View mView) {
        try {
            // The outer list always holds exactly one inner list, and get(0) below is that single
            // group passed to the adapter.
            ArrayList<ArrayList<BookingDetailsModel>> modelData = new ArrayList<ArrayList<BookingDetailsModel>>();
            if (showWhat == 0) {
                modelData.add(mDatabaseOperations.getActiveBookings());
            } else {
                modelData.add(mDatabaseOperations.getHistoryBookings());
            }
            if (modelData.get(0).size() > 0) {
                if (bookingsList.getVisibility() == View.GONE) {
                    bookingsList.setVisibility(View.VISIBLE);
                }
                if (notfound.getVisibility() == View.VISIBLE) {
                    notfound.setVisibility(View.GONE);
                }
                // The delegate routes adapter-triggered updates through refresh, which updates the
                // existing adapter in place rather than rebuilding it.
                mAdapter = new MainBookingsAdapter(modelData, getActivity(),
                        new MainBookingsAdapter.RefreshDelegate() {

                            @Override
                            public void update() {
                                refresh(getView());
                            }
                        }, showWhat);
                bookingsList.setAdapter(mAdapter);

            } else {
                if (bookingsList.getVisibility() == View.VISIBLE) {
                    bookingsList.setVisibility(View.GONE);
                }
                if (notfound.getVisibility() == View.GONE) {
                    notfound.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared path for the polling loop, the current tab, the adapter delegate and the end of each
     * update pass. It builds an adapter only when mAdapter is null, and otherwise passes the fresh
     * rows to the existing one, whichever tab that adapter was built for.
     */
    private void refresh(View mView) {
        try {
            ArrayList<ArrayList<BookingDetailsModel>> modelData = new ArrayList<ArrayList<BookingDetailsModel>>();
            if (showWhat == 0) {
                modelData.add(mDatabaseOperations.getActiveBookings());
            } else {
                modelData.add(mDatabaseOperations.getHistoryBookings());
            }
            if (modelData.get(0).size() > 0) {
                if (bookingsList.getVisibility() == View.GONE) {
                    bookingsList.setVisibility(View.VISIBLE);
                }
                if (notfound.getVisibility() == View.VISIBLE) {
                    notfound.setVisibility(View.GONE);
                }
                if (mAdapter == null) {

                    mAdapter = new MainBookingsAdapter(modelData, getActivity(),
                            new MainBookingsAdapter.RefreshDelegate() {
                                @Override
                                public void update() {
                                    refresh(getView());
                                }
                            }, showWhat);
                    // On the current tab a new adapter is always attached. With showWhat 1 it is
                    // attached only when its getCount differs from the row count; otherwise it is
                    // stored in mAdapter but the list keeps its previous adapter.
                    if (showWhat == 0 || mAdapter.getCount() != modelData.get(0).size()) {
                        bookingsList.setAdapter(mAdapter);
                    }
                } else {
                    // Reuses the existing adapter instead of replacing it, so repeated polling
                    // every 5 seconds does not rebuild the list.
                    mAdapter.updateChildItems(modelData);
                }

            } else {
                if (bookingsList.getVisibility() == View.VISIBLE) {
                    bookingsList.setVisibility(View.GONE);
                }
                if (notfound.getVisibility() == View.GONE) {
                    notfound.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the parsed date is strictly later than this same moment tomorrow, and 0
     * otherwise, including when parsing fails. Example: if it is now 10:00, a date of tomorrow
     * 12:00 gives 1 and tomorrow 09:00 gives 0. The pattern comes from
     * CommonVariables.getDateFormat(2) and is parsed with Locale.US.
     */
    private int DaysBetween(String CompareDate) {

        try {
            Date date2 = null;
            SimpleDateFormat f = new SimpleDateFormat(CommonVariables.getDateFormat(2),
                    Locale.US);
            // nd is the formatter's own Calendar, which then receives the parsed time, so it
            // carries the formatter's time zone.
            Calendar nd = f.getCalendar();
            date2 = f.parse(CompareDate);
            nd.setTime(date2);
            Calendar today = Calendar.getInstance();
            // Moving today forward by one day makes the test "more than a day from now" rather
            // than "after now".
            today.add(Calendar.DATE, 1);
            if (nd.after(today))
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * synchronized only covers the dialog setup and thread start. The loop runs on a new thread
     * after this method returns, so two quick calls can run two passes at once over the shared
     * fields.
     */
    private synchronized void updateStatus(final ArrayList<BookingDetailsModel> models) {
        try {
            final Handler mHandler = new Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        IsStatusChanged = false;
                        for (BookingDetailsModel model : models) {
                            // The hashKey property is sent as an empty string, and defaultClientId
                            // comes from CommonVariables.localid.
                            String response = new SoapHelper.Builder(
                                    2,
                                    getActivity())
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId",
                                            CommonVariables.localid,
                                            PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(),
                                            PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                            // Null or empty responses leave the booking unchanged. A
                            // comma-separated reply uses its first field as the status; any other
                            // reply is the status as a whole.
                            if (response != null && !response.isEmpty()) {
                                if (response.contains(",")) {
                                    String[] data = response.split(",");
                                    // The comparison ignores case, but the database receives the
                                    // server's original spelling. Example: stored "onroute" and
                                    // reply "ONROUTE,x" raise no change flag, yet "ONROUTE" is
                                    // written.
                                    if (!model.getStatus().toLowerCase().equals(data[0].toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = data[0].toLowerCase();
                                        refNo = model.getRefrenceNo();
                                    }
                                    mDatabaseOperations.UpdateBookingStatus(data[0],
                                            model.getRefrenceNo());
                                } else {
                                    if (!model.getStatus().toLowerCase().equals(response.toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = response.toLowerCase();
                                        refNo = model.getRefrenceNo();
                                    }
                                    mDatabaseOperations.UpdateBookingStatus(response,
                                            model.getRefrenceNo());
                                }

                            }
                        }

                        if (IsStatusChanged) {
                            mplay.start();
                            // get() blocks this worker thread until the foreground check finishes.
                            // The notification then posts from the task's onPostExecute on the
                            // main thread, and the tune plays whether or not the app is in front.
                            new ForegroundCheckTask().execute(mContext).get();
                        }
                        if (mHandler != null) {
                            // mHandler belongs to the thread that called updateStatus, so the list
                            // refresh and dismiss run there and not on the worker.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        mDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismissing in finally also closes the dialog when the loop throws, since
                        // the posted runnable is never queued in that case.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text from the shared refNo and status, for example "Your booking 123 is arrived".
     * The tap opens MainActivityNew with the extra "bookingfrag" true. Notification id 0 replaces
     * any earlier one from here, and id 1 is cancelled.
     */
    public void NotificationBuilder() {
        Intent i = new Intent(getActivity(), MainActivityNew.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookingfrag", true);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(),
                0, i, 0);
        Notification.Builder mBuilder = new Notification.Builder(getActivity())
                .setContentTitle(Appname)
                .setContentText("Your booking " + refNo + " is " + status)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(mPendingIntent).setAutoCancel(true);

        Notification mNotification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mNotification);
        mNotificationManager.cancel(1);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // The Resources returned here are not kept, so this line has no effect on state.
            getResources();
        }
    }

    /**
     * Price-aware variant used by the refresh button. Only replies starting with "{" are handled,
     * and other non-empty replies are skipped. A reply missing any of the four keys makes
     * getString throw, which ends the whole pass in the outer catch, so later bookings are not
     * checked and the list refresh is not posted.
     */
    private synchronized void updateStatusWithPrice(
            final ArrayList<BookingDetailsModel> models) {
        try {
            final Handler mHandler = new Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        IsStatusChanged = false;
                        for (BookingDetailsModel model : models) {

                            journyType = model.getJournyType();
                            // refNo_current is the key for the database writes below, while refNo
                            // is set only when the status changed and feeds the notification.
                            refNo_current = model.getRefrenceNo();
                            String response = new SoapHelper.Builder(
                                    2,
                                    getActivity()).setMethodName(METHOD_NAME, true).addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS).addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS).addProperty("hashKey", "", PropertyInfo.STRING_CLASS).getResponse();

                            if (response != null && !response.isEmpty()) {
                                if (response.startsWith("{")) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status_code = jsonObject.getString("BookingStatus");
                                    replyFields = new ArrayList<String>();
                                    replyFields.add(jsonObject.getString("BookingStatus"));
                                    replyFields.add(jsonObject.getString("Fares"));
                                    replyFields.add(jsonObject.getString("DriverStatus"));
                                    replyFields.add(jsonObject.getString("Listener"));

                                    // A non-empty DriverStatus takes precedence over
                                    // BookingStatus. Its first comma field is normalised: declined
                                    // becomes Cancelled, and onroute, arrived and completed become
                                    // upper case, so "Arrived,12" is stored as "ARRIVED". Any
                                    // other value is stored as sent.
                                    if (!replyFields.get(2).equals("")) {
                                        String[] data = replyFields.get(2).split(",");
                                        if (data[0].toLowerCase().equals("declined")) {
                                            data[0] = "Cancelled";
                                        } else if (data[0].toLowerCase().equals("onroute")) {
                                            data[0] = "ONROUTE";
                                        } else if (data[0].toLowerCase().equals("arrived")) {
                                            data[0] = "ARRIVED";
                                        } else if (data[0].toLowerCase().equals("completed")) {
                                            data[0] = "COMPLETED";
                                        }
                                        if (!model.getStatus().toLowerCase().equals(data[0].toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = data[0].toLowerCase();
                                            refNo = model.getRefrenceNo();
                                        }
                                        mDatabaseOperations.UpdateBookingStatus(data[0],
                                                refNo_current);

                                    } else {


                                        // Without a driver status the BookingStatus text is
                                        // compared, ignoring case, and written unchanged.
                                        if (!model.getStatus().toLowerCase().equals(status_code.toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = status_code.toLowerCase();
                                            refNo = model.getRefrenceNo();
                                        }
                                        mDatabaseOperations.UpdateBookingStatus(replyFields.get(0),
                                                refNo_current);

                                    }


                                    fares_current = model.getOneWayFare();

                                    // a trailing zero digit after the decimal point is dropped before comparing fares
                                    int lastDigit = Integer.parseInt(replyFields.get(1).substring(replyFields.get(1).length() - 1));
                                    // Example: Fares "12.50" ends in 0 and has a dot, so "12.5" is
                                    // compared; "120" has no dot and stays "120"; "12.00" loses
                                    // only one zero and becomes "12.0". A Fares value whose last
                                    // character is not a digit makes the parse above throw, which
                                    // ends the pass.
                                    if (lastDigit == 0 && replyFields.get(1).contains(".")) {
                                        fares_compare = replyFields.get(1).substring(0, replyFields.get(1).length() - 1);
                                    } else {

                                        fares_compare = replyFields.get(1);
                                    }

                                    // Both strings are parsed to float and compared exactly, so
                                    // "12.5" against a stored "12.50" counts as equal and nothing
                                    // is written.
                                    if (Float.parseFloat(fares_current) != Float.parseFloat(fares_compare)) {
                                        // Only the first differing fare in a pass is written. The
                                        // latch is set only if UpdateBookingFares does not throw,
                                        // and any exception from it is ignored, so a failed write
                                        // lets a later booking in the pass try again.
                                        if (!fares_changed) {
                                            fares_old = fares_current;
                                            fares_updated = fares_compare;
                                            refNo_updated = refNo_current;
                                            try {
                                                mDatabaseOperations.UpdateBookingFares(fares_updated,
                                                        refNo_updated);
                                                fares_changed = true;
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                }


                            }
                        }

                        if (IsStatusChanged) {
                            mplay.start();
                            new ForegroundCheckTask().execute(mContext).get();
                        }
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        mDialog.dismiss();
                                        // The fare state is cleared both here and in finally, so
                                        // the next pass starts with the latch open whichever path
                                        // ends this one.
                                        if (fares_updated != null) {
                                            fares_old = null;
                                            fares_updated = null;
                                            refNo_updated = null;
                                            fares_changed = false;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (fares_updated != null) {
                            fares_old = null;
                            fares_updated = null;
                            refNo_updated = null;
                            fares_changed = false;
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // These checks are separate if statements on one view id, so only the matching branch has
        // any effect.
        try {
            if (v.getId() == R.id.menu_btn) {
                ((MainActivityNew) getActivity()).toggleDrawer();
            }
            // Switching to the current tab turns its label and underline on and the history ones
            // off before reloading.
            if (v.getId() == R.id.currTab) {
                hisTab.setTextColor(getResources().getColor(R.color.disable_text));
                curr.setTextColor(getResources().getColor(R.color.footerBack));
                CurLine.setVisibility(View.VISIBLE);
                hisLine.setVisibility(View.INVISIBLE);
                showWhat = 0;
                // The history tab's adapter is dropped, so refresh builds one for this tab.
                mAdapter = null;
                refresh(getView());
            }
            if (v.getId() == R.id.HistoryTab) {
                curr.setTextColor(getResources().getColor(R.color.disable_text));
                hisTab.setTextColor(getResources().getColor(R.color.footerBack));
                hisLine.setVisibility(View.VISIBLE);
                CurLine.setVisibility(View.INVISIBLE);
                showWhat = 1;
                // The history tab rebuilds the adapter through refreshHistory. The current tab
                // goes through refresh, after dropping the history tab's adapter.
                refreshHistory(getView());
            } else if (v.getId() == R.id.btnRefresh) {
                // Refresh checks status and fare for the active bookings read from the database at
                // the moment of the click; bookings added afterwards wait for the next tap.
                updateStatusWithPrice(mDatabaseOperations.getActiveBookings());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the app's process is the foreground one, and onPostExecute posts the booking
     * notification when it is not.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            // With no process list the app counts as not in the foreground, so the notification is
            // still posted.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process counts only when its name equals the package name and its importance
                // is IMPORTANCE_FOREGROUND.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // The notification is reserved for when the app is not on screen.
            if (!result) {
                NotificationBuilder();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the flag lets a callback that is already queued run once more; it then does not
        // reschedule.
        isRunning = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tune is created again in onCreateView, so a recreated view gets a fresh player.
        if (mplay != null) {
            mplay.release();
        }
    }

    /**
     * Each pass refreshes the list from the database and then schedules the next pass 5000 ms
     * later on the current thread's Handler, as long as isRunning is still true. Exceptions are
     * printed and end the chain, because the repost sits inside the try.
     */
    public void run() {
        try {
            refresh(getView());
            ArrayList<BookingDetailsModel> data = mDatabaseOperations
                    .getActiveBookings();
            Log.e("ACTIVITY", "Calling");
            if (isRunning)
                new Handler().postDelayed(this, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this class is used for sending the data to server

    private class SubmitFeedback extends AsyncTask<String, Void, String> {
        /**
         * hashKey is sent as the client id concatenated with HASHKEY_VALUE, and defaultclientId as
         * a long.
         */
        private String METHOD_NAME = "SaveCustomerReviews";
        private SweetAlertDialog mDialog;
        private static final String HASHKEY_VALUE = "YOUR_HASHKEY_VALUE";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String Booking_information = "jsonString";
        private String METHOD_NAME_ALL = "SaveCustomerReviews";
        private BookingDetailsModel mBookingDetails;

        /**
         * The booking supplies the reference and the destination address sent with the review, and
         * the reference is used for the feedback flag key.
         */
        public SubmitFeedback(BookingDetailsModel mBookingDetails) {
            super();
            this.mBookingDetails = mBookingDetails;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it stays on screen until onPostExecute
            // dismisses it.
            try {
                mDialog = new SweetAlertDialog(getActivity(),
                        SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Saving Feedback");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads ratings, feedbacktxt and tipFares from the fragment at the moment it runs. The
         * done button sets them just before execute, so editing the dialog again before this
         * starts would change what is sent.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                mHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel model = mHelper.getSettingModel();
                feedbackinformation informationModel = new feedbackinformation();
                informationModel.BookingReference = mBookingDetails
                        .getRefrenceNo();
                informationModel.ClientName = model.getName();
                informationModel.Email = model.getEmail();
                informationModel.Location = mBookingDetails.gettoAddress();
                informationModel.Message = feedbacktxt;
                informationModel.Rating = ratings;
                informationModel.Title = model.getName()
                        + "_Review From Customer App";
                // The tip is included only when tipFares parses to a value above zero. Example:
                // "2" sends 2.0, while "" or "0.0" leaves Tip at the model's default.
                try {
                    float tip = Float.parseFloat(tipFares);
                    if (tip > 0) {
                        informationModel.Tip = tip;
                    }
                } catch (Exception e) {
                }
                Gson gson = new Gson();
                String jsonInString = gson.toJson(informationModel);
                SoapHelper.Builder mBuilder = new SoapHelper.Builder(
                        2,
                        getActivity()).setMethodName(
                        METHOD_NAME, true)
                        .addProperty("defaultclientId",
                                CommonVariables.clientid,
                                PropertyInfo.LONG_CLASS)
                        .addProperty("hashKey",
                                CommonVariables.clientid + HASHKEY_VALUE,
                                PropertyInfo.STRING_CLASS)
                        .addProperty("jsonString", jsonInString,
                                PropertyInfo.STRING_CLASS);

                // When the call throws, the feedback flag is still stored as "1", so the rating
                // dialog is not offered again for this booking even though nothing was saved.
                try {
                    response = mBuilder.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mHelper == null) {
                        mHelper = new SharedPrefrenceHelper(getActivity());
                    }
                    mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                    response = null;
                }
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A successful, non-empty reply stores the flag. An empty reply leaves it unset, so
            // the dialog comes back.
            if (response != null && !response.isEmpty()) {
                try {
                    if (mHelper == null) {
                        mHelper = new SharedPrefrenceHelper(getActivity());
                    }
                    mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * ratings stays 2 unless the user moves the bar. feedbacktxt and tipFares are fields because
     * SubmitFeedback reads them after the dialog closes, and tipFares keeps its last value for
     * later dialogs.
     */
    int ratings = 2;     //get Rating bar data

    String feedbacktxt = "";  //get Feedback data
    String tipFares = "";    //get Tip fare data

    /**
     * Fills the dialog from values stored per booking reference under the keys drvRating_,
     * driverImage_, driverName_ and vehDetails_. Stored details are shown only when present. Done
     * saves the entries and submits them, while skip only marks the booking as rated.
     */
    public Dialog showRatingsDialogue(final BookingDetailsModel mBookingDetails) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialogue);
        ScaleRatingBar ratingBar = dialog.findViewById(R.id.simpleRatingBar);
        TextView doneFeedback = dialog.findViewById(R.id.donefeedback);
        TextView referenceno = dialog.findViewById(R.id.txtReference);
        TextView acceptedJobPrice = dialog.findViewById(R.id.fare_text);

        TextView ratingText = dialog.findViewById(R.id.JT_drating);
        TextView vehicalName = dialog.findViewById(R.id.JT_vehname);
        TextView vehPlateNo = dialog.findViewById(R.id.JT_vehplate);
        TextView drvName = dialog.findViewById(R.id.rat_drvName);
        ImageView drvImage = dialog.findViewById(R.id.rat_drvImg);

        String driverRatings = mHelper.getVal("drvRating_" + mBookingDetails.getRefrenceNo());
        // An empty or missing driver rating hides the rating text rather than showing a blank.
        if (driverRatings != null && !driverRatings.equals("")) {
            ratingText.setVisibility(View.VISIBLE);
            ratingText.setText(driverRatings);
        } else {
            ratingText.setVisibility(View.GONE);
        }

        referenceno.setText("Booking Ref: " + mBookingDetails.getRefrenceNo());
        final EditText feedbackedit = dialog.findViewById(R.id.feedbackinp);
        // The currency symbol defaults to the pound sign when none is stored, and the accepted
        // one-way fare follows it after a space.
        String fareText = sp.getString("CurrencySymbol", "\u00a3")
                + " " + mBookingDetails.getOneWayFare();
        acceptedJobPrice.setText(fareText);
        if (mHelper == null) {
            mHelper = new SharedPrefrenceHelper(getActivity());
        }
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);


        String driverImage = mHelper.getVal("driverImage_" + mBookingDetails.getRefrenceNo());
        // Glide shows the placeholder image when no driver image is stored or it fails to load.
        Glide.with(getActivity()).load(driverImage).placeholder(R.drawable.bc_driver_img).into(drvImage);

        String driverName = mHelper.getVal("driverName_" + mBookingDetails.getRefrenceNo());
        String vehicle = mHelper.getVal("vehDetails_" + mBookingDetails.getRefrenceNo());

        // vehDetails is split on "|". Example: "Saloon|AB12-Ford-Focus|Blue" has three parts, and
        // its second part splits on "-" into three pieces, giving the name "BLUE FORD FOCUS" and
        // the plate "(AB12)". With two parts, "Saloon|AB-12" shows "Saloon" and "Plate No: AB12".
        // With one part the index fails, the exception is ignored and the texts stay unset.
        if (!vehicle.equals("")) {
            String[] vehType = vehicle.split("\\|");
            try {
                if (vehType.length > 2) {
                    String[] vehicalPlateAndType = vehType[1].split("-");
                    // The first part is set as the name and then always replaced by one of the
                    // three branches below.
                    vehicalName.setText(vehType[0].toUpperCase());
                    if (vehicalPlateAndType.length == 2) {
                        String makeOrModel = vehType[2].toUpperCase() + " " + vehicalPlateAndType[1].toUpperCase();
                        vehicalName.setText(makeOrModel);
                    } else if (vehicalPlateAndType.length >= 3) {
                        String makeOrModel = vehType[2].toUpperCase() + " " + vehicalPlateAndType[1].toUpperCase() + " " + vehicalPlateAndType[2].toUpperCase();
                        vehicalName.setText(makeOrModel);
                    } else {
                        vehicalName.setText(vehType[2].toUpperCase());
                    }
                    vehPlateNo.setText("(" + vehicalPlateAndType[0].toUpperCase() + ")");
                } else {
                    vehicalName.setText(vehType[0] + "\nPlate No: " + vehType[1].replace("-", ""));
                }
            } catch (Exception ex) {
            }
        } else {
            dialog.findViewById(R.id.vehDetails).setVisibility(View.GONE);
        }

        if (driverName.equals("")) {
            drvName.setVisibility(View.GONE);
        } else {
            drvName.setText(driverName);
        }


        // Saves the rating, text and any positive tip, formatted to two decimals, under keys for
        // this reference, then submits. The feedback flag itself is left for SubmitFeedback to
        // store.
        doneFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbacktxt = feedbackedit.getText().toString();
                mHelper.putIntVal("rating_" + mBookingDetails.getRefrenceNo(), ratings);
                mHelper.putVal("feedback_" + mBookingDetails.getRefrenceNo(), feedbacktxt);
                try {
                    // A tip that is empty or does not parse throws here and is only printed, so
                    // the review is still sent, just without a stored tip.
                    float fares = Float.parseFloat(tipFares.trim());
                    if (fares > 0) {
                        mHelper.putVal("tipfare_" + mBookingDetails.getRefrenceNo(), String.format("%.2f", Float.parseFloat(tipFares)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new SubmitFeedback(mBookingDetails).execute();
                dialog.dismiss();
            }
        });
        TextView skipFeedback = dialog.findViewById(R.id.skipfeedback);
        // Skipping stores the flag at once, so this booking's dialog is never offered again.
        skipFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }
                mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
            }
        });
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // Fractions are truncated, so 3.5 stars is stored and sent as 3.
                ratings = (int) rating;
            }
        });
        // The tip controls are wired before the dialog is shown, so the choices work from the
        // first frame.
        tip(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Offers three preset tips of 1, 2 and 5 in the stored currency, plus a custom entry. Each
     * choice writes tipFares, and only the chosen preset is drawn with the dark theme. Clearing
     * sets tipFares to "0.0", which parses to zero and so sends no tip.
     */
    private void tip(Dialog dialog) {
        String currency = sp.getString("CurrencySymbol", "\u00a3");
        String preText = "Tip total: " + currency;
        RelativeLayout tipRl = dialog.findViewById(R.id.tipRl);
        tipRl.setVisibility(View.VISIBLE);
        final TextView tip1Tv = dialog.findViewById(R.id.tip1Tv);
        final TextView tip2Tv = dialog.findViewById(R.id.tip2Tv);
        final TextView tip3Tv = dialog.findViewById(R.id.tip3Tv);
        final TextView clickTipTv = dialog.findViewById(R.id.clickTipTv);
        final TextView setTipTv = dialog.findViewById(R.id.setTipTv);
        final EditText getTipTv = dialog.findViewById(R.id.getTipTv);
        final RelativeLayout editableRl = dialog.findViewById(R.id.editableRl);
        final RelativeLayout setTextRl = dialog.findViewById(R.id.setTextRl);
        final ImageView clearIv = dialog.findViewById(R.id.clearIv);
        final ImageView doneIv = dialog.findViewById(R.id.doneIv);
        tip1Tv.setText(currency + "1");
        tip2Tv.setText(currency + "2");
        tip3Tv.setText(currency + "5");
        setTipTv.setText(preText + "0");
        // Opening the custom editor clears the preset highlights and forces the soft keyboard
        // open.
        clickTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme(tip1Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip2Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip3Tv, R.color.grey_background, R.color.app_black);
                clickTipTv.setVisibility(View.GONE);
                editableRl.setVisibility(View.VISIBLE);
                getTipTv.requestFocus();
                getTipTv.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        // Confirms the custom amount. Example: "3.5" shows "Tip total: " plus the currency and
        // "3.50". Text that does not parse resets the view, but tipFares keeps that text, so the
        // later parses skip the tip.
        doneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTipTv.setVisibility(View.GONE);
                editableRl.setVisibility(View.GONE);
                setTextRl.setVisibility(View.VISIBLE);
                tipFares = getTipTv.getText().toString();
                getTipTv.setText("");
                try {
                    setTipTv.setText(preText + String.format("%.2f", Float.parseFloat(tipFares)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    clickTipTv.setVisibility(View.VISIBLE);
                    editableRl.setVisibility(View.GONE);
                    setTextRl.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        tip1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme(tip1Tv, R.color.app_black, R.color.grey_background);
                setTheme(tip2Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip3Tv, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTipTv.setVisibility(View.VISIBLE);
                // The tip value is the label with the currency symbol removed, so "£2" becomes
                // "2".
                tipFares = tip1Tv.getText().toString().replace(currency, "");
            }
        });
        tip2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme(tip2Tv, R.color.app_black, R.color.grey_background);
                setTheme(tip1Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip3Tv, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTipTv.setVisibility(View.VISIBLE);
                tipFares = tip2Tv.getText().toString().replace(currency, "");
            }
        });
        tip3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme(tip3Tv, R.color.app_black, R.color.grey_background);
                setTheme(tip2Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip1Tv, R.color.grey_background, R.color.app_black);
                setTextRl.setVisibility(View.GONE);
                clickTipTv.setVisibility(View.VISIBLE);
                tipFares = tip3Tv.getText().toString().replace(currency, "");
            }
        });
        // Clearing restores the starting layout with no preset highlighted.
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTipTv.setVisibility(View.VISIBLE);
                editableRl.setVisibility(View.GONE);
                setTextRl.setVisibility(View.GONE);
                setTipTv.setText(preText + "0.0");
                tipFares = "0.0";
                setTheme(tip1Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip2Tv, R.color.grey_background, R.color.app_black);
                setTheme(tip3Tv, R.color.grey_background, R.color.app_black);
            }
        });
    }

    /**
     * On API levels above 23 the colours come from ContextCompat; lower levels use the older
     * Resources getters. Both branches set a background tint list and a text colour.
     */
    private void setTheme(TextView tv, int bgColor, int textColor) {
        if (Build.VERSION.SDK_INT > 23) {
            tv.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), bgColor));
            tv.setTextColor(ContextCompat.getColor(getContext(), textColor));
        } else {
            tv.setBackgroundTintList(getResources().getColorStateList(bgColor));
            tv.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Downloads the customer's bookings once and replaces the local bookings table with them. It
     * then posts the polling Runnable in every case, so the loop starts even when the download
     * fails.
     */
    private class getBookingsList extends AsyncTask<String, Void, String> {
        private String METHOD_NAME = "GetBookingsData";
        private SweetAlertDialog mDialog;
        private static final String HASHKEY_VALUE = "YOUR_HASHKEY_VALUE";
        private static final String Booking_information = "jsonString";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new SweetAlertDialog(getActivity(),
                        SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Booking List");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The request identifies the device by its ANDROID_ID and the customer by the stored
         * settings. It sends the whole model as a single jsonString property.
         */
        @Override
        protected String doInBackground(String... params) {
            SoapHelper.Builder mBuilder = null;
            mHelper = new SharedPrefrenceHelper(getActivity());
            SettingsModel model = mHelper.getSettingModel();
            String android_id = Settings.Secure.getString(
                    getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            BookingModel mModel = new BookingModel();
            mModel.defaultClientId = (int) CommonVariables.clientid;
            mModel.uniqueValue = CommonVariables.clientid + HASHKEY_VALUE;
            mModel.UniqueId = android_id;
            mModel.DeviceInfo = "Android";
            mModel.UserName = model.getName();
            mModel.CustomerId = model.getUserServerID();
            mModel.PhoneNo = model.getMobile();
            mModel.Email = model.getEmail();
            Gson gson = new Gson();
            String jsonInString = gson.toJson(mModel);
            String response = "";
            mBuilder = new SoapHelper.Builder(
                    2,
                    getActivity())
                    .setMethodName(METHOD_NAME, true)
                    .addProperty("jsonString", jsonInString,
                            PropertyInfo.STRING_CLASS);
            try {
                // A failed call returns null, which makes onPostExecute skip parsing but still
                // start the loop and close the dialog.
                response = mBuilder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null && !response.isEmpty()) {
                try {
                    // isAdded guards the database and preference writes against a fragment that
                    // has already left its activity.
                    if (response != null && !response.isEmpty() && isAdded()) {
                        JSONArray bookingsData = new JSONArray(response);
                        ArrayList<BookingDetailsModel> list =
                                new ArrayList<BookingDetailsModel>();
                        for (int j = 0; j < bookingsData.length(); j++) {
                            BookingDetailsModel model = new BookingDetailsModel();
                            JSONObject bookingJson = bookingsData.getJSONObject(j);
                            model.setRefrenceNo(bookingJson.getString("Id"));
                            // PickupDateTime is split at spaces into a date part and a time part,
                            // so a value without a space throws here and ends the parse.
                            model.setPickUpDate(bookingJson.getString(
                                    "PickupDateTime").split(" ")[0]);
                            model.setPickUpTime(bookingJson.getString(
                                    "PickupDateTime").split(" ")[1]);
                            // Journey type is fixed at 2 for every downloaded booking.
                            model.setJournyType(2);
                            model.setFromAddress(bookingJson
                                    .getString("FromAddress"));
                            model.settoAddress(bookingJson.getString("ToAddress"));
                            model.setFromAddressDoorNO(bookingJson.optString("FromDoorNo"));
                            model.settoAddressDoorNO(bookingJson.optString("ToDoorNo"));
                            model.setCar(bookingJson.getString("VehicleType"));
                            model.setOneWayFare(bookingJson.getString("FareRate"));
                            model.setCusomerName(bookingJson
                                    .getString("CustomerName"));
                            model.setCusomerMobile(bookingJson
                                    .getString("CustomerMobileNo"));
                            model.setCusomerEmail(bookingJson
                                    .getString("CustomerEmail"));
                            model.setStatus(bookingJson.getString("StatusName"));
                            model.setPaymentType(bookingJson
                                    .getString("PaymentType"));
                            // Example: "1 :A>>2 :B" becomes ["A", "B"], with each point losing its
                            // 1-based "n :" prefix and any "null" text. An empty ViaString still
                            // yields a single empty entry.
                            String[] viaPoints = bookingJson
                                    .optString("ViaString")
                                    .split(">>");
                            ArrayList<String> via = new ArrayList<String>();
                            for (int i = 0; i < viaPoints.length; i++) {
                                int position = i + 1;
                                via.add(viaPoints[i].replace(position + " :", "")
                                        .replace("null", ""));
                            }
                            model.setViaPoints(via);
                            // The return fare is "Shopping Collection" when the vehicle type
                            // matches that name ignoring case, and "0.00" otherwise.
                            model.setReturnFare((model.getCar().toLowerCase().equals("shopping collection")) ? "Shopping Collection" : "0.00");
                            list.add(model);
                        }
                        // The full list is built before anything is deleted, so a parse error
                        // leaves the stored bookings untouched.
                        mDatabaseOperations.swapAddressToRecent();
                        mDatabaseOperations.DeleteAllBooking();

                        mDatabaseOperations.insertBulkBookings(list);
                        // commit writes the loaded flag synchronously, and only after the insert,
                        // so a failed download is retried on the next creation.
                        sp.edit().putString(Config.ISBOOKINGLOADED, "1").commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The polling loop starts here whatever the outcome, and the dialog is closed after it
            // is queued.
            new Handler().post(BookingsActivity.this);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
