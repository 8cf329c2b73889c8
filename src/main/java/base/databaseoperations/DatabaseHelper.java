/*
 * Creates the SQLite file bookings.db at schema version 1 with two tables: bookings and
 * recent_addresses. The bookings table has one TEXT column per BookingDetailsModel field, except
 * the integer journey type. DatabaseOperations reads and writes these columns by name, so the
 * spellings here must match its strings.
 */
package base.databaseoperations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local database: the customer's bookings and the addresses recently used. */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String BOOKINGS = "bookings";
    public static final String RECENT_ADDRESSES = "recent_addresses";

    public DatabaseHelper(Context context) {
        super(context, "bookings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The bookings table has no key, so two rows may share a reference number.
        db.execSQL("CREATE TABLE " + BOOKINGS + " (refrenceNo TEXT, pickUpDate TEXT, pickUpTime TEXT,"
                + " journyType INTEGER, fromAddress TEXT, toAddress TEXT, fromAddressDoorNO TEXT,"
                + " toAddressDoorNO TEXT, car TEXT, oneWayFare TEXT, returnFare TEXT, cusomerName TEXT,"
                + " cusomerMobile TEXT, cusomerEmail TEXT, status TEXT, paymentType TEXT, viaPoints TEXT)");
        // The primary key keeps each address to a single row, which lets swapAddressToRecent
        // insert with OR IGNORE.
        db.execSQL("CREATE TABLE " + RECENT_ADDRESSES + " (address TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
