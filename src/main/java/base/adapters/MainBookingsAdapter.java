/*
 * Feeds a ListView with one row per booking. The constructor and updateChildItems keep only the
 * first inner list of the grouped data, and getView fills a recycled or newly inflated booking_row
 * for each booking. Callers must pass at least one group, since data.get(0) throws on an empty
 * outer list.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.miscutilities.BookingDetailsModel;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;

/** The bookings list: one row a booking of the first group it is given. */
public class MainBookingsAdapter extends BaseAdapter {

    /** Asks the screen to rebuild the list from the database. */
    public interface RefreshDelegate {
        void update();
    }

    /**
     * This list is only ever replaced whole by updateChildItems and never edited here.
     */
    private ArrayList<BookingDetailsModel> rows;
    private final Context context;

    public MainBookingsAdapter(ArrayList<ArrayList<BookingDetailsModel>> data, Context context,
                               RefreshDelegate delegate, int showWhat) {
        this.rows = data.get(0);
        this.context = context;
    }

    public void updateChildItems(ArrayList<ArrayList<BookingDetailsModel>> data) {
        rows = data.get(0);
        // Makes the ListView ask getCount and getView again; without it the view can fall out of
        // step with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public BookingDetailsModel getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a booking across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row on every scroll, and every text is set below,
        // so nothing from the row's previous booking is left on it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.booking_row, parent, false);
        BookingDetailsModel m = rows.get(position);
        ((TextView) row.findViewById(R.id.rowRef)).setText("Ref: " + m.getRefrenceNo());
        ((TextView) row.findViewById(R.id.rowPickup)).setText(m.getPickUpDate() + " " + m.getPickUpTime());
        ((TextView) row.findViewById(R.id.rowFrom)).setText("From: " + m.getFromAddress());
        ((TextView) row.findViewById(R.id.rowTo)).setText("To: " + m.gettoAddress());
        ((TextView) row.findViewById(R.id.rowStatus)).setText(m.getStatus());
        ((TextView) row.findViewById(R.id.rowFare)).setText("Fare: " + m.getOneWayFare());
        return row;
    }
}
