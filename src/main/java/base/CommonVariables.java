/*
 * Holds app-wide values read statically: the client id sent with booking-service calls and the
 * date pattern for each format number.
 */
package base;

/**
 * Values shared across the app. localid and clientid are both this install's client id at the
 * booking service.
 */
public class CommonVariables {
    public static int localid = 1;
    public static long clientid = 1;

    /**
     * Date patterns by format number: 0 the pickup date, 1 the pickup time, 2 both as the booking
     * service's PickupDateTime carries them.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "HH:mm", "yyyy-MM-dd HH:mm"};

    /**
     * Valid formats are 0 to 2, so getDateFormat(2) gives "yyyy-MM-dd HH:mm"; any other number
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getDateFormat(int format) {
        return DATE_FORMATS[format];
    }
}
