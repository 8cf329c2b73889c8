package base.mainactivities;

import static base.mainactivities.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eurosofttech.kingscars.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    @Test
    public void job1_currentTabListsActiveBookingsOrNotFound() {
        prefs().edit().putString("ISBOOKINGLOADED", "1").commit();
        assertEquals("[Current]\nNo bookings found\n", screen(launch()));

        store(booking("B1", "2026-12-20", "Confirmed", "12.50"), booking("B2", "2026-12-21", "Pending", "9.00"),
                booking("B0", "2026-12-01", "Completed", "30.00"));
        String shown = screen(launch());
        assertTrue(shown, shown.contains("Ref: B1 | 2026-12-20 09:00 | From: From B1 | To: To B1 | Confirmed | Fare: 12.50\n"));
        assertTrue(shown.contains("Ref: B2") && !shown.contains("Ref: B0"));
    }

    @Test
    public void job2_tabsSwitchBetweenCurrentAndHistory() {
        store(booking("B1", "2026-12-20", "Confirmed", "12.50"), booking("B2", "2026-12-21", "Pending", "9.00"),
                booking("B0", "2026-12-01", "Completed", "30.00"));
        MainActivityNew app = launch();
        TextView current = app.findViewById(R.id.currTab);
        TextView history = app.findViewById(R.id.HistoryTab);
        history.performClick();
        String shown = screen(app);
        assertTrue(shown, shown.startsWith("[History]\nRef: B0 |") && !shown.contains("B1") && !shown.contains("B2"));
        assertEquals(app.getColor(R.color.footerBack), history.getCurrentTextColor());
        assertEquals(app.getColor(R.color.disable_text), current.getCurrentTextColor());
        current.performClick();
        shown = screen(app);
        assertTrue(shown, shown.startsWith("[Current]\nRef: B1 |") && shown.contains("Ref: B2") && !shown.contains("B0"));
        assertEquals(app.getColor(R.color.footerBack), current.getCurrentTextColor());
    }

    @Test
    public void job6_menuButtonTogglesTheDrawer() {
        MainActivityNew app = launch();
        DrawerLayout drawer = app.findViewById(R.id.drawer_layout);
        app.findViewById(R.id.menu_btn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        app.findViewById(R.id.menu_btn).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }
}
