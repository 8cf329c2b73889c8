/*
 * Carries one booking between the bookings table, the adapter and the status service, as plain
 * getters and setters with no checks. Each field matches a bookings column of the same spelling,
 * and DatabaseOperations copies every field in both directions. A new field therefore needs a
 * column, an insert line and a read line.
 */
package base.miscutilities;

import java.util.ArrayList;

/** One booking as the bookings table keeps it. */
public class BookingDetailsModel {
    /**
     * The key for status and fare updates and the refNo sent when asking for a booking's status;
     * nothing makes it unique.
     */
    private String refrenceNo;
    /**
     * The completed list sorts on this text directly, which keeps date order for the yyyy-MM-dd
     * form.
     */
    private String pickUpDate;
    private String pickUpTime;
    /**
     * Stored in an INTEGER column; left unset it is 0.
     */
    private int journyType;
    private String fromAddress;
    private String toAddress;
    private String fromAddressDoorNO;
    private String toAddressDoorNO;
    private String car;
    /**
     * Fares stay text, so a value is stored and shown exactly as given, for example "12.5".
     */
    private String oneWayFare;
    private String returnFare;
    private String cusomerName;
    private String cusomerMobile;
    private String cusomerEmail;
    /**
     * Compared without regard to case: Completed or Cancelled in any case moves the booking to
     * history. The status service replaces this text when the service reports a different status.
     */
    private String status;
    private String paymentType;
    /**
     * Written to the table joined with >>, and a null list is written as the empty string.
     */
    private ArrayList<String> viaPoints;

    public String getRefrenceNo() {
        return refrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        this.refrenceNo = refrenceNo;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public int getJournyType() {
        return journyType;
    }

    public void setJournyType(int journyType) {
        this.journyType = journyType;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String gettoAddress() {
        return toAddress;
    }

    public void settoAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromAddressDoorNO() {
        return fromAddressDoorNO;
    }

    public void setFromAddressDoorNO(String fromAddressDoorNO) {
        this.fromAddressDoorNO = fromAddressDoorNO;
    }

    public String gettoAddressDoorNO() {
        return toAddressDoorNO;
    }

    public void settoAddressDoorNO(String toAddressDoorNO) {
        this.toAddressDoorNO = toAddressDoorNO;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getOneWayFare() {
        return oneWayFare;
    }

    public void setOneWayFare(String oneWayFare) {
        this.oneWayFare = oneWayFare;
    }

    public String getReturnFare() {
        return returnFare;
    }

    public void setReturnFare(String returnFare) {
        this.returnFare = returnFare;
    }

    public String getCusomerName() {
        return cusomerName;
    }

    public void setCusomerName(String cusomerName) {
        this.cusomerName = cusomerName;
    }

    public String getCusomerMobile() {
        return cusomerMobile;
    }

    public void setCusomerMobile(String cusomerMobile) {
        this.cusomerMobile = cusomerMobile;
    }

    public String getCusomerEmail() {
        return cusomerEmail;
    }

    public void setCusomerEmail(String cusomerEmail) {
        this.cusomerEmail = cusomerEmail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public ArrayList<String> getViaPoints() {
        return viaPoints;
    }

    public void setViaPoints(ArrayList<String> viaPoints) {
        this.viaPoints = viaPoints;
    }
}
