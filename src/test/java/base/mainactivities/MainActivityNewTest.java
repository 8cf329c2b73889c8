/*
 * Drives MainActivityNew under Robolectric and checks what it shows and stores. Each test seeds
 * the local bookings, launches the screen, and then reads the rendered list, the database, shared
 * preferences, dialogs, notifications and the status service. The statically imported Host helpers
 * seed, launch and wait. serveSample returns a data file that edit() changes between calls, so a
 * test can alter a booking's status or fare before the app asks again. The main looper's clock
 * moves only through idleFor calls, so the five-second rebuild and the service's polling are
 * reached by idling the shadow looper instead of sleeping.
 */
package base.mainactivities;

import static base.mainactivities.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import base.databaseoperations.DatabaseHelper;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.NotifyStatus_Service;
import base.newui.HomeFragment;

import com.eurosofttech.kingscars.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.willy.ratingbar.ScaleRatingBar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    @Test
    public void currentTabListsActiveBookingsRebuiltEvery5s() {
        store();
        MainActivityNew app = launch();
        // With nothing stored, the Current tab shows its placeholder row. screen(app) renders the
        // list as the tab name in brackets, followed by one line per row.
        assertEquals("[Current]\nNo bookings found\n", screen(app));

        // These bookings are written after launch, so the list can only pick them up through the
        // periodic rebuild. B0 is Completed, which belongs to History, so it must stay off the
        // Current tab.
        store(booking("B1", "2026-12-20", "Confirmed", "12.50"), booking("B2", "2026-12-21", "Pending", "9.00"),
                booking("B0", "2026-12-01", "Completed", "30.00"));
        // Advances the main looper's clock by five seconds so that the screen's scheduled reload
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        String shown = screen(app);
        // Passing shown as the message makes a failure print the whole rendered list.
        // booking("B1", ...) yields a 09:00 pickup and From/To addresses built from the reference,
        // which gives "From: From B1 | To: To B1".
        assertTrue(shown, shown.contains("Ref: B1 | 2026-12-20 09:00 | From: From B1 | To: To B1 | Confirmed | Fare: 12.50\n"));
        assertTrue(shown.contains("Ref: B2") && !shown.contains("Ref: B0"));
    }

    @Test
    public void tabsSwitchBetweenCurrentAndHistory() {
        store(booking("B1", "2026-12-20", "Confirmed", "12.50"), booking("B2", "2026-12-21", "Pending", "9.00"),
                booking("B0", "2026-12-01", "Completed", "30.00"));
        MainActivityNew app = launch();
        TextView current = app.findViewById(R.id.currTab);
        TextView history = app.findViewById(R.id.HistoryTab);
        history.performClick();
        ListAdapter historyAdapter = ((ListView) app.findViewById(R.id.expandableListView1)).getAdapter();
        String shown = screen(app);
        assertTrue(shown, shown.startsWith("[History]\nRef: B0 |") && !shown.contains("B1") && !shown.contains("B2"));
        assertEquals(app.getColor(R.color.footerBack), history.getCurrentTextColor());
        assertEquals(app.getColor(R.color.disable_text), current.getCurrentTextColor());
        current.performClick();
        assertNotSame(historyAdapter, ((ListView) app.findViewById(R.id.expandableListView1)).getAdapter());
        shown = screen(app);
        assertTrue(shown, shown.startsWith("[Current]\nRef: B1 |") && shown.contains("Ref: B2") && !shown.contains("B0"));
        assertEquals(app.getColor(R.color.footerBack), current.getCurrentTextColor());
    }

    @Test
    public void menuButtonTogglesTheDrawer() {
        MainActivityNew app = launch();
        DrawerLayout drawer = app.findViewById(R.id.drawer_layout);
        app.findViewById(R.id.menu_btn).performClick();
        // The drawer opens and closes by animation, so isDrawerOpen would still report the old
        // state without settling the frames first.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        app.findViewById(R.id.menu_btn).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void firstDownloadReplacesBookingsOnceAndKeepsOldAddresses() throws Exception {
        Path data = serveSample();
        // OLD goes straight into the database before the first launch, so the first download has
        // something to replace.
        db().insertBulkBookings(new ArrayList<>(List.of(booking("OLD", "2026-11-01", "Confirmed", "5.00"))));
        MainActivityNew app = launch();
        // The latest dialog is the download's progress dialog, and its closing marks the end of
        // the download.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", prefs().getString("ISBOOKINGLOADED", ""));
        String shown = screen(app);
        assertTrue(shown, shown.contains("Ref: B1001 | 2026-12-20 09:30 | From: 12 High St | To: Central Station | Confirmed | Fare: 12.50"));
        // Only the sample's bookings remain after the download, and OLD is gone. B2001 is in the
        // sample but never listed, and B0990 is held back for the History tab.
        assertTrue(shown.contains("Ref: B1002") && !shown.contains("B0990") && !shown.contains("B2001") && !shown.contains("OLD"));
        app.findViewById(R.id.HistoryTab).performClick();
        assertTrue(screen(app).startsWith("[History]\nRef: B0990 |"));
        // Both of OLD's addresses survive in recent_addresses, even though the booking itself was
        // replaced.
        assertEquals(2, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(),
                "recent_addresses", "address IN (?, ?)", new String[]{"From OLD", "To OLD"}));

        // An unreadable reply leaves the bookings and the flag as they were.
        prefs().edit().putString("ISBOOKINGLOADED", "0").commit();
        edit(data, "B1002", "StatusName", "Completed");
        edit(data, "B1001", "PickupDateTime", "2026-12-20T09:30");
        app = launch();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", prefs().getString("ISBOOKINGLOADED", ""));
        // If the download had been applied, B1002 would now be Completed and have left the Current
        // tab. Its presence there shows the stored bookings were kept, and the flag check above
        // shows the flag stayed at "0".
        assertTrue(screen(app).contains("Ref: B1002 |"));
    }

    @Test
    public void refreshWritesStatusAndFarePlaysTuneAndNotifies() throws Exception {
        Path data = serveSample();
        store(booking("B1001", "2026-12-20", "Confirmed", "12.50"), booking("B1002", "2026-12-22", "Pending", "35.00"));
        MainActivityNew app = launch();
        // The driver status is "word,vehicle". The word before the comma becomes the listed
        // status, upper-cased: onroute becomes ONROUTE.
        edit(data, "B1001", "DriverStatus", "onroute,Car 12");
        edit(data, "B1002", "FareRate", "40.00");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        refresh(app);
        String shown = screen(app);
        assertTrue(shown, shown.contains("B1001 | 2026-12-20 09:00 | From: From B1001 | To: To B1001 | ONROUTE | Fare: 12.50"));
        assertTrue(shown, shown.contains("| Pending | Fare: 40.0\n"));
        assertTrue(screenOf(app).mplay.isPlaying());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getNotification(0);
        // The first status change is posted as notification id 0, and its text uses the lower-case
        // status word.
        assertEquals("Your booking B1001 is onroute", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivityNew.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification reopens MainActivityNew with bookingfrag set.
        assertTrue(tap.getBooleanExtra("bookingfrag", false));

        // The notifications are cleared, then a second refresh with unchanged data runs. It must
        // post nothing, so only a change of status notifies.
        manager.cancelAll();
        refresh(app);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void refreshRules_driverStatusWinsDeclinedCancelsFaresCompareAsNumbers() throws Exception {
        Path data = serveSample();
        store(booking("B1001", "2026-12-20", "Confirmed", "12.50"), booking("B1002", "2026-12-22", "Pending", "35"));
        MainActivityNew app = launch();
        edit(data, "B1001", "DriverStatus", "declined,Car 12");
        edit(data, "B1002", "StatusName", "Dispatched");
        refresh(app);
        // B1001 becomes Cancelled and moves to History because of the driver's "declined",
        // whatever the reply's StatusName says.
        assertEquals("Cancelled", db().getHistoryBookings().get(0).getStatus());
        BookingDetailsModel b1002 = db().getActiveBookings().get(0);
        assertEquals("Dispatched", b1002.getStatus());
        // The stored text "35" survives the refresh. As the test name says, fares are compared as
        // numbers, so a reply fare of equal value does not overwrite it.
        assertEquals("35", b1002.getOneWayFare());
        edit(data, "B1002", "FareRate", "30");
        refresh(app);
        // "30" differs in value from 35, so it replaces the stored fare.
        assertEquals("30", db().getActiveBookings().get(0).getOneWayFare());
    }

    @Test
    public void ratingDialogSendsTheReviewOnce() throws Exception {
        Path data = serveSample();
        store(booking("B0990", "2026-12-01", "Completed", "33.00"), booking("B0900", "2026-11-01", "Completed", "10.00"));
        // Driver and vehicle details are kept per booking reference. The vehicle string is
        // "type|plate-make-model|colour".
        prefs().edit().putString("driverName_B0990", "Sam").putString("vehDetails_B0990", "Saloon|AB12CDE-Ford-Focus|Blue").commit();
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Booking Ref: B0990", text(dialog, R.id.txtReference));
        assertEquals("\u00a3 33.00", text(dialog, R.id.fare_text));
        assertEquals("Sam", text(dialog, R.id.rat_drvName));
        // "Saloon|AB12CDE-Ford-Focus|Blue" is shown as colour, make and model upper-cased, giving
        // "BLUE FORD FOCUS", with the plate in brackets on the next line.
        assertEquals("BLUE FORD FOCUS", text(dialog, R.id.JT_vehname));
        assertEquals("(AB12CDE)", text(dialog, R.id.JT_vehplate));
        ((ScaleRatingBar) dialog.findViewById(R.id.simpleRatingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.feedbackinp)).setText("Great driver");
        // The second preset tip is 2, as the review's Tip and the saved "2.00" confirm below.
        dialog.findViewById(R.id.tip2Tv).performClick();
        dialog.findViewById(R.id.donefeedback).performClick();
        // The review is sent off the main thread. The isfeedback flag going to "1" marks that it
        // is done.
        waitFor(() -> "1".equals(prefs().getString("isfeedback_B0990", "")));
        List<String> reviews = Files.readAllLines(data.resolveSibling("reviews.jsonl"));
        JsonObject review = JsonParser.parseString(reviews.get(0)).getAsJsonObject();
        assertEquals(1, reviews.size());
        assertEquals("B0990", review.get("BookingReference").getAsString());
        assertEquals(4, review.get("Rating").getAsInt());
        assertEquals("Great driver", review.get("Message").getAsString());
        assertEquals(2.0, review.get("Tip").getAsDouble(), 0);
        assertEquals("2.00", prefs().getString("tipfare_B0990", ""));

        Dialog last = ShadowDialog.getLatestDialog();
        launch();
        // No new dialog appears on relaunch because B0990 is already marked as rated. B0900 is not
        // prompted either, since the latest dialog is the same object as before.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tipRules_presetsOwnAmountClearUnparsableAndSkip() throws Exception {
        Path data = serveSample();
        store();
        BookingsActivity screen = screenOf(launch());
        // Calling showRatingsDialogue directly gives the dialog without relying on which booking
        // the launch would pick.
        Dialog dialog = screen.showRatingsDialogue(booking("B0990", "2026-12-01", "Completed", "33.00"));
        dialog.findViewById(R.id.tip3Tv).performClick();
        assertEquals("5", screen.tipFares);
        ownTip(dialog, "3.5");
        // The label shows the own tip with two decimals, but tipFares keeps the text as typed,
        // "3.5".
        assertEquals("Tip total: \u00a33.50", text(dialog, R.id.setTipTv));
        assertEquals("3.5", screen.tipFares);
        dialog.findViewById(R.id.clearIv).performClick();
        // Clearing the tip stores it as the number formatted back to text, "0.0", not as an empty
        // string.
        assertEquals("0.0", screen.tipFares);
        ownTip(dialog, "abc");
        // An unparseable amount brings back the "click to tip" entry rather than setting a tip.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clickTipTv).getVisibility());
        dialog.findViewById(R.id.donefeedback).performClick();
        waitFor(() -> "1".equals(prefs().getString("isfeedback_B0990", "")));
        // With no tip, no tipfare preference is written, and the review carries a Tip of 0.
        assertEquals("", prefs().getString("tipfare_B0990", ""));
        Path reviews = data.resolveSibling("reviews.jsonl");
        assertEquals(0, JsonParser.parseString(Files.readAllLines(reviews).get(0)).getAsJsonObject().get("Tip").getAsDouble(), 0);

        screen.showRatingsDialogue(booking("B0900", "2026-11-01", "Completed", "10.00"))
                .findViewById(R.id.skipfeedback).performClick();
        assertEquals("1", prefs().getString("isfeedback_B0900", ""));
        // Skipping still marks B0900 as rated but sends nothing, so reviews.jsonl still holds one
        // line.
        assertEquals(1, Files.readAllLines(reviews).size());
    }

    @Test
    public void statusServiceFollowsTheActiveBookingThenStops() throws Exception {
        Path data = serveSample();
        store();
        // With no active booking, launching starts no status service.
        assertNull(shadowOf(launch()).getNextStartedService());

        store(booking("B1001", "2026-12-20", "Confirmed", "12.50"));
        MainActivityNew app = launch();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyStatus_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf(app.getApplication()).getBoundServiceConnections().size());
        ServiceController<NotifyStatus_Service> service =
                Robolectric.buildService(NotifyStatus_Service.class, started).create().startCommand(0, 1);
        assertTrue(prefs().getBoolean(HomeFragment.isServiceRunningInBackground, false));

        edit(data, "B1001", "DriverStatus", "arrived,Car 12");
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // later() idles a second before each check, which gives the service's polling time to run.
        // This status change is posted as notification id 1.
        waitFor(() -> later() && notifications.getNotification(1) != null);
        assertEquals("Your booking B1001 is arrived", shadowOf(notifications.getNotification(1)).getContentText());
        waitFor(() -> later() && screen(app).contains("| ARRIVED |"));

        edit(data, "B1001", "DriverStatus", "completed,Car 12");
        // A completed driver status ends the service's work, and it stops itself.
        waitFor(() -> later() && shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The default is true, so reading false proves that the destroy step wrote the flag.
        assertFalse(prefs().getBoolean(HomeFragment.isServiceRunningInBackground, true));
    }

    private static void refresh(MainActivityNew app) throws InterruptedException {
        app.findViewById(R.id.btnRefresh).performClick();
        // The latest dialog is the refresh's progress dialog, so its closing means the refresh is
        // done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void ownTip(Dialog dialog, String amount) {
        dialog.findViewById(R.id.clickTipTv).performClick();
        ((EditText) dialog.findViewById(R.id.getTipTv)).setText(amount);
        // The amount only takes effect through the done button, which is where the tip tests read
        // it.
        dialog.findViewById(R.id.doneIv).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets a second of the app's time pass. */
    private static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return true;
    }

    private static void settle(DrawerLayout drawer) {
        // There is no real drawing, so the drawer's slide is driven by hand. Each of the 100 steps
        // advances 16 ms and calls computeScroll, giving 1.6 s of frames in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}
