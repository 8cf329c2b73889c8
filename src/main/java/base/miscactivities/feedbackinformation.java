/*
 * Carries one trip review: reference, customer name, email, location, message, integer rating,
 * title and a float tip.
 */
package base.miscactivities;

/**
 * A customer's review of a trip, sent to the booking service as JSON: the field names are its
 * keys.
 */
public class feedbackinformation {
    public String BookingReference;
    public String ClientName;
    public String Email;
    public String Location;
    public String Message;
    public int Rating;
    public String Title;
    public float Tip;
}
