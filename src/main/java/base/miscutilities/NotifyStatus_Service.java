/*
 * Polls the booking service on a timer while any booking is active. Each pass starts on the main
 * thread and runs the network calls and database writes on a new worker thread. It then posts back
 * to the main thread to plan the next pass or stop. The destroyed flag is set and read only on the
 * main thread and keeps a pass that finishes after onDestroy from planning another. A preference
 * flag mirrors whether the service exists: it is set in onCreate and cleared in onDestroy.
 */
package base.miscutilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.newui.HomeFragment;

import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Keeps the active bookings' statuses current in the background: every INTERVAL_MS it asks the
 * booking service for each active booking's status, stores a changed one and posts notification
 * id 1 for it. It stops itself once no booking is active.
 */
public class NotifyStatus_Service extends Service implements Runnable {
    /**
     * Ten seconds, measured from the end of one pass to the start of the next, so slow calls
     * stretch the cycle.
     */
    public static final long INTERVAL_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPrefrenceHelper mHelper;
    private DatabaseOperations mDatabaseOperations;
    private boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        mHelper = new SharedPrefrenceHelper(this);
        // Committed synchronously, so the flag is already true when onCreate returns.
        mHelper.putBoolVal(HomeFragment.isServiceRunningInBackground, true);
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(this));
        // The first pass also waits a full interval.
        handler.postDelayed(this, INTERVAL_MS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder lets clients bind without exposing any calls.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Drops a pass that is still waiting; a worker already running is kept from rescheduling
        // by the destroyed flag instead.
        handler.removeCallbacks(this);
        mHelper.putBoolVal(HomeFragment.isServiceRunningInBackground, false);
        super.onDestroy();
    }

    /** One pass: the calls run on a worker thread, then the next pass is planned on this one. */
    @Override
    public void run() {
        // The handler runs on the main thread, where network calls are not allowed, so each pass
        // starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (BookingDetailsModel model : mDatabaseOperations.getActiveBookings()) {
                    try {
                        String response = new SoapHelper.Builder(2, NotifyStatus_Service.this)
                                .setMethodName("GetJobStatusWithPrice", true)
                                .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                .getResponse();
                        // Only a JSON object is parsed; an empty result or any other text leaves
                        // the booking as it is.
                        if (response.startsWith("{")) {
                            String status = statusOf(new JSONObject(response));
                            // The comparison ignores case, so a stored ONROUTE and a reply of
                            // onroute count as equal and post nothing.
                            if (!status.equalsIgnoreCase(model.getStatus())) {
                                mDatabaseOperations.UpdateBookingStatus(status, model.getRefrenceNo());
                                // The message uses the lower-cased status, for example "Your
                                // booking A is onroute".
                                notifyStatus(model.getRefrenceNo(), status.toLowerCase());
                            }
                        }
                    } catch (Exception e) {
                        // Catching per booking means a failed call or a missing key skips only
                        // that booking.
                        e.printStackTrace();
                    }
                }
                // Counted after the updates, so a booking this pass marked Completed or Cancelled
                // no longer keeps the timer going.
                final boolean anyActive = mDatabaseOperations.getActiveBookingsCount() > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (anyActive) {
                            handler.postDelayed(NotifyStatus_Service.this, INTERVAL_MS);
                        } else {
                            stopSelf();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The status as the bookings screen stores it: a non-empty DriverStatus's first field wins
     * (declined is a cancellation), else BookingStatus.
     */
    static String statusOf(JSONObject reply) throws JSONException {
        // Worked cases: "OnRoute,..." gives ONROUTE, "Declined" gives Cancelled and "Waiting,x"
        // stays Waiting. An empty DriverStatus, or one starting with a comma, falls back to
        // BookingStatus, and a missing key throws JSONException.
        String status = reply.getString("DriverStatus").split(",")[0];
        if (status.isEmpty()) {
            return reply.getString("BookingStatus");
        }
        if (status.equalsIgnoreCase("declined")) {
            return "Cancelled";
        }
        return status.matches("(?i)onroute|arrived|completed") ? status.toUpperCase() : status;
    }

    private void notifyStatus(String refNo, String status) {
        Intent i = new Intent(this, MainActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bookingfrag", true);
        // Every status change reuses notification id 1, so a newer message replaces the one before
        // it.
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Your booking " + refNo + " is " + status)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(PendingIntent.getActivity(this, 1, i, 0)).setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
