/*
 * Mutable holder for the details of a single order, covering route addresses with their detail
 * lines, vehicle and seating descriptions, timing, fee and identifiers. Apart from expire, which
 * is a long, and productId, which is an int, every field is a String that stays null until set. No
 * setter validates or converts its input, so any format checks belong to the caller.
 */
package com.ly.gjcar.driver.bean;

public class OrderInfoBean {
    private String arriveAddress;
    private String arriveAddressDetail;
    private String boxDesc;
    private String carTypeName;
    private String day;
    private String departAddress;
    private String departAddressDetail;
    private String expectStartDate;
    /**
     * Held as a long here, while OrderListBean and OrderListBeanTwo keep expire as a String.
     * Moving the value between these beans therefore needs an explicit conversion.
     */
    private long expire;
    private String flightNumber;
    private String id;
    /**
     * Defaults to 0 when never set, and a reader cannot tell that apart from a real product id of
     * 0.
     */
    private int productId;
    private String remark;
    private String seatDesc;
    /**
     * The fee is text, so the caller must parse it before doing any arithmetic with it.
     */
    private String totalFee;

    public String getArriveAddress() {
        return arriveAddress;
    }

    public String getArriveAddressDetail() {
        return arriveAddressDetail;
    }

    public String getBoxDesc() {
        return boxDesc;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public String getDay() {
        return day;
    }

    public String getDepartAddress() {
        return departAddress;
    }

    public String getDepartAddressDetail() {
        return departAddressDetail;
    }

    public String getExpectStartDate() {
        return expectStartDate;
    }

    public long getExpire() {
        return expire;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSeatDesc() {
        return seatDesc;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public void setArriveAddressDetail(String arriveAddressDetail) {
        this.arriveAddressDetail = arriveAddressDetail;
    }

    public void setBoxDesc(String boxDesc) {
        this.boxDesc = boxDesc;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public void setDepartAddressDetail(String departAddressDetail) {
        this.departAddressDetail = departAddressDetail;
    }

    public void setExpectStartDate(String expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSeatDesc(String seatDesc) {
        this.seatDesc = seatDesc;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
