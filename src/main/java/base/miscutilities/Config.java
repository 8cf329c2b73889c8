/*
 * Holds shared constants in one non-instantiated-by-use class: gateway name strings, setting key
 * strings, two integer request codes and four payment-type codes. Each member is a public static
 * final value with no logic, so behaviour depends only on the literal values.
 */
package base.miscutilities;

public class Config {



    /**
     * Gateway values do not always match the field names, e.g. JUDOPAY is "judo" and Stripe is
     * "stripe", so comparisons must use the constant rather than the field name.
     */
    public static  final String WORLDPAY = "worldpay";
    public static  final String JUDOPAY = "judo";
    public static  final String BARCLAY = "barclay";
    public static final String Stripe = "stripe";
    public static final String Stripe_PK = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String Stripe_SK = "YOUR_STRIPE_SECRET_KEY";

    /**
     * Several key strings differ from their field names, e.g. FetchBookingsFromServer is
     * "syncBookings" and CardSuccessMsg is "RegisterCardMessage", so search by value when tracing
     * a key.
     */
    public static final String APIPassword ="APIPassword";
    public static final String APIUserId  ="APIUserId";
    public static final String InstId ="InstId";
    public static final String JudoId = "JudoId";
    public static final String JudoToken = "JudoToken";
    public static final String JudoSecret = "JudoSecret";
    public static final String PSPId = "PSPId";
    public static final String FetchBookingsFromServer ="syncBookings";
    public static final String Gateway = "Gateway";
    public static final String MapKey = "googlemapkey";
    public static final String ZeroFareText = "ZeroFareText";
    public static final String CardSuccessMsg = "RegisterCardMessage";
    public static final String ClientIp = "Clientip";
    public static final String ParamId = "ParamId";
    public static final String BaseLat = "BaseLat";
    public static final String BaseLng = "BaseLng";
    public static final String BaseAddress = "BaseAddress";



    public static final String SendReceiptOnClear = "sendReceiptOnClear";
    public static final String maxMilesLimit = "maxMilesLimit";

    public static final String VerificationType = "verificationCodeType";
    public static final String TermsConditions = "TermsAndConditions";
    public static final String SignupPromoString = "SignupPromoString";
    public static final String PaymentTypes = "PaymentTypes";

    public static final String ShoppingEnabled = "shoppingEnabled";
    public static final String ShoppingNotice = "shoppingNotice";

    public static final String EstimatedFareTxt = "estimatedFareTxt";

    public static final String LostProperty = "LostProperty";

    /**
     * These three keys also differ from their names: ShowEmergency is "EmergencyNo", ResendReciept
     * is "EnableReceipt" and ApplyPromotion is "EnablePromotion".
     */
    public static final String ShowEmergency = "EmergencyNo";
    public static final String ResendReciept = "EnableReceipt";
    public static final String ApplyPromotion = "EnablePromotion";

    public static final String ShowFares = "showFares";
    public static final String ShowPromoList = "showPromoList";
    public static final String PROMO_ATTEMPT_COUNT = "PROMO_ATTEMPT_COUNT";


    public static final String ISFIRSTSIGNUP = "ISFIRSTSIGNUP";
    public static final String ISFCMENABLED = "ISFCMENABLED";
    public static final String ISBOOKINGLOADED = "ISBOOKINGLOADED";


    /**
     * The value ends in two underscores, so it never equals the plain text "FCMTOKEN".
     */
    public static final String FCMTOKEN = "FCMTOKEN__";

    public static final String isShareTracking = "ShareJourney";

    /**
     * The two codes are distinct integers, 5009 and 5010, so a new code must not reuse either
     * value.
     */
    public static final int ADD_PROMO_REQUEST= 5009;
    public static final int ADD_DRV_NOTES = 5010;

    public static final String VEHICLEMOVEMENTTIMER = "autorefreshvehicles";
    /**
     * Payment types are numeric strings, "1" to "4", not ints, so they are compared as text, e.g.
     * CARDCAR is "4".
     */
    public static final String CASH = "1";
    public static final String ACCOUNT = "2";
    public static final String CARD = "3";
    public static final String CARDCAR = "4";
}
