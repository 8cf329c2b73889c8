/*
 * Holds the preference key that NotifyStatus_Service sets and clears.
 */
package base.newui;

public class HomeFragment {
    /** Preference key: true while NotifyStatus_Service runs. */
    public static final String isServiceRunningInBackground = "isServiceRunningInBackground";
}
