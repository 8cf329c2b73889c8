/*
 * Hosts the bookings screen as a fragment inside a navigation drawer. It also offers helpers to
 * open or close the drawer and to bind the status service for as long as the activity lives.
 */
package base.mainactivities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import base.miscutilities.NotifyStatus_Service;

import com.eurosofttech.kingscars.R;

/** The launcher: the navigation drawer around the bookings screen. */
public class MainActivityNew extends FragmentActivity {
    private DrawerLayout drawer;
    private boolean bound;
    /**
     * Both callbacks are empty; the binding serves only to create the service and keep it alive
     * while bound.
     */
    private final ServiceConnection statusConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the defaults file is applied once and values already stored are
        // kept, so a serviceUrl2 written before launch survives.
        PreferenceManager.setDefaultValues(this, R.xml.defaults, false);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        // On recreation the fragment manager restores the earlier BookingsActivity fragment, so
        // adding one here again would stack a second screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new BookingsActivity()).commit();
        }
    }

    public void toggleDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    public void bindServiceWithActivity() {
        // Remembers whether binding succeeded, so onDestroy unbinds only a binding that exists;
        // unbinding one that was never made throws IllegalArgumentException.
        bound = bindService(new Intent(this, NotifyStatus_Service.class), statusConnection,
                BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(statusConnection);
        }
        super.onDestroy();
    }
}
