/*
 * Carries the client id, the device identifiers and the customer's name, id, phone and email used
 * when bookings are requested.
 */
package base.miscutilities;

/**
 * The customer and device whose bookings are asked for, sent to the booking service as JSON: the
 * field names are its keys.
 */
public class BookingModel {
    public int defaultClientId;
    public String uniqueValue;
    public String UniqueId;
    public String DeviceInfo;
    public String UserName;
    public String CustomerId;
    public String PhoneNo;
    public String Email;
}
