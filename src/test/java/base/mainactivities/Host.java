/*
 * Gives the tests and the start run one place to set up the app. serve copies a data file, starts
 * a BookingService on it and writes the service URL and a signed-in profile into the default
 * preferences. store and booking seed the database directly, and launch starts MainActivityNew.
 * waitFor and screen step the main looper and read back what the bookings list shows. Everything
 * goes through the application's default preferences and database, the same ones the app itself
 * uses.
 */
package base.mainactivities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;
import bookingservice.BookingService;

import com.eurosofttech.kingscars.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part under Robolectric: the booking service stand-in, sign-in, launch, reading the screen. */
public class Host {
    /**
     * Its keys are SettingsModel's field names, so getSettingModel reads it back as a full
     * profile.
     */
    public static final String PROFILE =
            "{\"name\":\"Jane Doe\",\"email\":\"jane@example.com\",\"mobile\":\"07700900001\",\"userServerID\":\"7\"}";

    /** Starts the stand-in on a copy of a data file, points the app at it and signs Jane in. */
    public static Path serve(Path bookings) throws Exception {
        // Copying into a fresh temp directory lets edit change the data without touching the
        // source file.
        Path data = Files.copy(bookings, Files.createTempDirectory("service").resolve("bookings.json"));
        BookingService service = new BookingService(0, data);
        // serviceUrl2 is the key SoapHelper builds for service 2, so every booking call goes to
        // this server; both values land in one commit.
        prefs().edit().putString("serviceUrl2", "http://localhost:" + service.port() + "/")
                .putString(SharedPrefrenceHelper.SETTING_MODEL, PROFILE).commit();
        return data;
    }

    public static Path serveSample() throws Exception {
        return serve(Paths.get("stubs/bookings.json"));
    }

    /** Sets a field of one booking in the stand-in's data file, as the dispatch office would. */
    public static void edit(Path data, String id, String key, String value) throws Exception {
        // The file must hold a JSON array of objects that each have an Id. Every object whose Id
        // matches gets the key, written as a string, and the whole file is rewritten.
        JsonElement all = JsonParser.parseString(Files.readString(data));
        for (JsonElement b : all.getAsJsonArray()) {
            if (b.getAsJsonObject().get("Id").getAsString().equals(id)) {
                b.getAsJsonObject().addProperty(key, value);
            }
        }
        Files.writeString(data, all.toString());
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static DatabaseOperations db() {
        return new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Pickup time is always 09:00, and the addresses are From and To followed by the reference.
     * The journey type stays 0 and the via points stay null, which is stored as the empty string.
     */
    public static BookingDetailsModel booking(String ref, String date, String status, String fare) {
        BookingDetailsModel m = new BookingDetailsModel();
        m.setRefrenceNo(ref);
        m.setPickUpDate(date);
        m.setPickUpTime("09:00");
        m.setFromAddress("From " + ref);
        m.settoAddress("To " + ref);
        m.setStatus(status);
        m.setOneWayFare(fare);
        return m;
    }

    /** Keeps bookings as a finished download would, so the screen starts from them. */
    public static void store(BookingDetailsModel... bookings) {
        // Inserts without clearing, so repeated calls add to what is already stored.
        db().insertBulkBookings(new ArrayList<>(Arrays.asList(bookings)));
        // ISBOOKINGLOADED set to 1 marks the download as done.
        prefs().edit().putString("ISBOOKINGLOADED", "1").commit();
    }

    public static MainActivityNew launch() {
        // Gives every media source empty media info, so any MediaPlayer the app prepares under
        // Robolectric finds info for its source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    public static BookingsActivity screenOf(MainActivityNew activity) {
        return (BookingsActivity) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds, while worker threads do their calls. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about ten seconds plus looper time. Each
        // round runs the tasks queued on the main looper, such as posts from worker threads.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** What the bookings screen shows: the selected tab, then a line a row or the not-found text. */
    public static String screen(MainActivityNew activity) {
        // The Current tab counts as selected when currLine is visible; anything else prints as
        // History.
        StringBuilder out = new StringBuilder(activity.findViewById(R.id.currLine).getVisibility()
                == View.VISIBLE ? "[Current]\n" : "[History]\n");
        ListView list = activity.findViewById(R.id.expandableListView1);
        TextView notFound = activity.findViewById(R.id.notfound);
        if (notFound.getVisibility() == View.VISIBLE) {
            return out.append(notFound.getText()).append('\n').toString();
        }
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row. Each child is taken to be
            // a TextView, and the texts are joined with " | " in layout order.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int c = 0; c < row.getChildCount(); c++) {
                out.append(((TextView) row.getChildAt(c)).getText()).append(c + 1 < row.getChildCount() ? " | " : "\n");
            }
        }
        return out.toString();
    }
}
