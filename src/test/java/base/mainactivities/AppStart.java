/*
 * Drives the whole app once and prints the bookings screen at each stage. Its only assertion is
 * that the latest dialog closes in time.
 */
package base.mainactivities;

import com.eurosofttech.kingscars.R;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: the booking service stand-in on a copy of a data file
 * (-Dbookings=FILE, the sample in stubs/ by default), Jane Doe signed in as sign-in keeps her, then
 * MainActivityNew launched under Robolectric, its host here. It prints what the bookings screen
 * shows after the first download, on the Current tab, on History and on Current again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The bookings property picks the data file, and serve copies it first, so the chosen file
        // is left unchanged.
        Host.serve(Paths.get(System.getProperty("bookings", "stubs/bookings.json")));
        MainActivityNew app = Host.launch();
        // Steps the main looper until the latest dialog is hidden, then reads the screen.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("ISBOOKINGLOADED = " + Host.prefs().getString("ISBOOKINGLOADED", ""));
        System.out.print(Host.screen(app));
        app.findViewById(R.id.HistoryTab).performClick();
        System.out.print(Host.screen(app));
        app.findViewById(R.id.currTab).performClick();
        System.out.print(Host.screen(app));
    }
}
