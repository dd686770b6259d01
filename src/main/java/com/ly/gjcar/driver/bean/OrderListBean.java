/*
 * Mutable holder for one order as shown in a list, with route, city, car type, dates, fee, remark
 * and status values behind plain getters and setters. Only productId and status are ints. All
 * other fields, including expire and totalFee, are strings that default to null and are stored
 * exactly as given.
 */
package com.ly.gjcar.driver.bean;

public class OrderListBean {
    private String acceptDate;
    private String arriveAddress;
    private String carTypeName;
    private String cityName;
    private String departAddress;
    private String expectStartDate;
    /**
     * A String here but a long in OrderInfoBean, so the two beans cannot share this value without
     * a conversion.
     */
    private String expire;
    private String id;
    private String lineDescription;
    private int productId;
    private String remark;
    /**
     * A raw int code with no range check; it reads as 0 when never set.
     */
    private int status;
    private String totalFee;

    public String getAcceptDate() {
        return acceptDate;
    }

    public String getArriveAddress() {
        return arriveAddress;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDepartAddress() {
        return departAddress;
    }

    public String getExpectStartDate() {
        return expectStartDate;
    }

    public String getExpire() {
        return expire;
    }

    public String getId() {
        return id;
    }

    public String getLineDescription() {
        return lineDescription;
    }

    public int getProductId() {
        return productId;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setAcceptDate(String acceptDate) {
        this.acceptDate = acceptDate;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public void setExpectStartDate(String expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLineDescription(String lineDescription) {
        this.lineDescription = lineDescription;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
