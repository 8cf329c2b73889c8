/*
 * Maps BookingDetailsModel objects to and from the bookings table through one DatabaseHelper.
 * Lists are filtered on status, updates target rows by reference number, and bulk inserts run in
 * one transaction. The active and history filters share one WHERE text and argument pair, so a
 * booking lands in exactly one of the two lists, unless its status is null, which matches neither.
 * Writing and reading the via points both use the >> separator, so the two methods must change
 * together.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import base.miscutilities.BookingDetailsModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bookings table's queries. Completed and cancelled bookings are history, all others are
 * active; statuses compare without regard to case.
 */
public class DatabaseOperations {
    /**
     * LOWER on the column makes the match ignore case, so COMPLETED, Completed and completed all
     * count as history; the two ? take HISTORY_STATUSES in order.
     */
    private static final String HISTORY = "LOWER(status) IN (?, ?)";
    private static final String[] HISTORY_STATUSES = {"completed", "cancelled"};

    private final DatabaseHelper helper;

    public DatabaseOperations(DatabaseHelper helper) {
        this.helper = helper;
    }

    public ArrayList<BookingDetailsModel> getActiveBookings() {
        // Prefixing NOT keeps the same arguments, so getActiveBookingsCount always equals this
        // list's size.
        return query("NOT " + HISTORY, HISTORY_STATUSES, null);
    }

    public int getActiveBookingsCount() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(),
                DatabaseHelper.BOOKINGS, "NOT " + HISTORY, HISTORY_STATUSES);
    }

    public ArrayList<BookingDetailsModel> getHistoryBookings() {
        return query(HISTORY, HISTORY_STATUSES, null);
    }

    /** Completed bookings, the latest pickup first. */
    public ArrayList<BookingDetailsModel> getCompletedBookings() {
        // Dates and times are stored as text and sorted as text, which keeps time order for
        // yyyy-MM-dd and HH:mm. For example, 2026-12-01 09:00 comes before 2026-11-01 09:00.
        // Cancelled bookings are left out.
        return query("LOWER(status) = ?", new String[]{"completed"}, "pickUpDate DESC, pickUpTime DESC");
    }

    public void UpdateBookingStatus(String status, String refNo) {
        // Changes every row with this reference number, since the column is not unique; an unknown
        // reference changes nothing.
        update("status", status, refNo);
    }

    public void UpdateBookingFares(String fare, String refNo) {
        update("oneWayFare", fare, refNo);
    }

    /** Keeps the stored bookings' pickup and destination addresses as recent addresses. */
    public void swapAddressToRecent() {
        // Reads the bookings table, so it has to run before DeleteAllBooking. UNION drops repeats
        // within the bookings, and OR IGNORE skips addresses already kept. Two bookings with four
        // different addresses add four rows, and running it again adds none.
        helper.getWritableDatabase().execSQL("INSERT OR IGNORE INTO " + DatabaseHelper.RECENT_ADDRESSES
                + " (address) SELECT fromAddress FROM " + DatabaseHelper.BOOKINGS
                + " UNION SELECT toAddress FROM " + DatabaseHelper.BOOKINGS);
    }

    public void DeleteAllBooking() {
        helper.getWritableDatabase().delete(DatabaseHelper.BOOKINGS, null, null);
    }

    /**
     * Adds rows without removing any, so storing the same list twice keeps two copies of each
     * booking.
     */
    public void insertBulkBookings(ArrayList<BookingDetailsModel> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction commits all rows together. If an exception skips
        // setTransactionSuccessful, endTransaction in the finally block rolls every row back.
        db.beginTransaction();
        try {
            for (BookingDetailsModel m : list) {
                ContentValues cv = new ContentValues();
                cv.put("refrenceNo", m.getRefrenceNo());
                cv.put("pickUpDate", m.getPickUpDate());
                cv.put("pickUpTime", m.getPickUpTime());
                cv.put("journyType", m.getJournyType());
                cv.put("fromAddress", m.getFromAddress());
                cv.put("toAddress", m.gettoAddress());
                cv.put("fromAddressDoorNO", m.getFromAddressDoorNO());
                cv.put("toAddressDoorNO", m.gettoAddressDoorNO());
                cv.put("car", m.getCar());
                cv.put("oneWayFare", m.getOneWayFare());
                cv.put("returnFare", m.getReturnFare());
                cv.put("cusomerName", m.getCusomerName());
                cv.put("cusomerMobile", m.getCusomerMobile());
                cv.put("cusomerEmail", m.getCusomerEmail());
                cv.put("status", m.getStatus());
                cv.put("paymentType", m.getPaymentType());
                // A null list is stored as the empty string; otherwise entries are joined with >>,
                // so A and B become "A>>B".
                cv.put("viaPoints", m.getViaPoints() == null ? "" : TextUtils.join(">>", m.getViaPoints()));
                db.insert(DatabaseHelper.BOOKINGS, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void update(String column, String value, String refNo) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // The reference is bound as an argument, so its text never needs quoting.
        helper.getWritableDatabase().update(DatabaseHelper.BOOKINGS, cv, "refrenceNo = ?",
                new String[]{refNo});
    }

    private ArrayList<BookingDetailsModel> query(String where, String[] args, String orderBy) {
        ArrayList<BookingDetailsModel> list = new ArrayList<BookingDetailsModel>();
        // Passing null for the columns selects every column, and a null orderBy leaves the row
        // order to SQLite.
        Cursor c = helper.getReadableDatabase().query(DatabaseHelper.BOOKINGS, null, where, args,
                null, null, orderBy);
        try {
            while (c.moveToNext()) {
                BookingDetailsModel m = new BookingDetailsModel();
                // getColumnIndexOrThrow throws if a column named here is missing from the table.
                m.setRefrenceNo(c.getString(c.getColumnIndexOrThrow("refrenceNo")));
                m.setPickUpDate(c.getString(c.getColumnIndexOrThrow("pickUpDate")));
                m.setPickUpTime(c.getString(c.getColumnIndexOrThrow("pickUpTime")));
                m.setJournyType(c.getInt(c.getColumnIndexOrThrow("journyType")));
                m.setFromAddress(c.getString(c.getColumnIndexOrThrow("fromAddress")));
                m.settoAddress(c.getString(c.getColumnIndexOrThrow("toAddress")));
                m.setFromAddressDoorNO(c.getString(c.getColumnIndexOrThrow("fromAddressDoorNO")));
                m.settoAddressDoorNO(c.getString(c.getColumnIndexOrThrow("toAddressDoorNO")));
                m.setCar(c.getString(c.getColumnIndexOrThrow("car")));
                m.setOneWayFare(c.getString(c.getColumnIndexOrThrow("oneWayFare")));
                m.setReturnFare(c.getString(c.getColumnIndexOrThrow("returnFare")));
                m.setCusomerName(c.getString(c.getColumnIndexOrThrow("cusomerName")));
                m.setCusomerMobile(c.getString(c.getColumnIndexOrThrow("cusomerMobile")));
                m.setCusomerEmail(c.getString(c.getColumnIndexOrThrow("cusomerEmail")));
                m.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
                m.setPaymentType(c.getString(c.getColumnIndexOrThrow("paymentType")));
                // The -1 limit keeps empty pieces, so "A>>>>B" reads back as A, an empty entry and
                // B.
                m.setViaPoints(new ArrayList<String>(Arrays.asList(
                        c.getString(c.getColumnIndexOrThrow("viaPoints")).split(">>", -1))));
                list.add(m);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            c.close();
        }
        return list;
    }
}
