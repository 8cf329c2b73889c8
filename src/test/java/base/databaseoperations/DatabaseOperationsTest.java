/*
 * Checks DatabaseOperations against a real SQLite database under Robolectric. It covers which
 * statuses count as active or history, the completed ordering, single-row updates, and copying
 * addresses before clearing the bookings. The assertions assume the database holds only the
 * bookings each test stores.
 */
package base.databaseoperations;

import static base.mainactivities.Host.booking;
import static base.mainactivities.Host.db;
import static base.mainactivities.Host.store;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import base.miscutilities.BookingDetailsModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationsTest {

    @Test
    public void completedAndCancelledAreHistoryWhateverTheirCaseCompletedNewestFirst() {
        // C1 and C2 differ only in the case of completed, and X is cancelled, so A alone is
        // active; C2's later date puts it before C1 in the completed list.
        store(booking("A", "2026-12-20", "Confirmed", "1"), booking("C1", "2026-11-01", "COMPLETED", "1"),
                booking("X", "2026-12-02", "cancelled", "1"), booking("C2", "2026-12-01", "completed", "1"));
        DatabaseOperations db = db();
        assertEquals(List.of("A"), refs(db.getActiveBookings()));
        assertEquals(1, db.getActiveBookingsCount());
        // History is asserted in the order the bookings were stored.
        assertEquals(List.of("C1", "X", "C2"), refs(db.getHistoryBookings()));
        assertEquals(List.of("C2", "C1"), refs(db.getCompletedBookings()));
    }

    @Test
    public void statusAndFareUpdatesTouchOneBookingAndAddressesMoveToRecent() {
        store(booking("A", "2026-12-20", "Confirmed", "10.00"), booking("B", "2026-12-21", "Pending", "5.00"));
        DatabaseOperations db = db();
        // ONROUTE is not a history status, so A stays in the active list after the update.
        db.UpdateBookingStatus("ONROUTE", "A");
        db.UpdateBookingFares("12.5", "A");
        List<BookingDetailsModel> active = db.getActiveBookings();
        assertEquals(List.of("ONROUTE", "12.5", "Pending", "5.00"), List.of(active.get(0).getStatus(),
                active.get(0).getOneWayFare(), active.get(1).getStatus(), active.get(1).getOneWayFare()));

        // Runs before the delete because it copies from the bookings table; the four recent rows
        // are From A, To A, From B and To B.
        db.swapAddressToRecent();
        db.DeleteAllBooking();
        assertEquals(0, db.getActiveBookingsCount());
        assertEquals(4, DatabaseUtils.queryNumEntries(new DatabaseHelper(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), DatabaseHelper.RECENT_ADDRESSES));
    }

    private static List<String> refs(List<BookingDetailsModel> bookings) {
        List<String> refs = new ArrayList<>();
        for (BookingDetailsModel b : bookings) {
            refs.add(b.getRefrenceNo());
        }
        return refs;
    }
}
