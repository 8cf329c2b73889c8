/*
 * Holds the customer's name, email, mobile and server id as Gson reads them. Each starts as the
 * empty string, so a key missing from the JSON reads back as empty.
 */
package base.miscutilities;

/** The signed-in customer's profile, kept as JSON by SharedPrefrenceHelper. */
public class SettingsModel {
    private String name = "";
    private String email = "";
    private String mobile = "";
    private String userServerID = "";

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserServerID() {
        return userServerID;
    }
}
