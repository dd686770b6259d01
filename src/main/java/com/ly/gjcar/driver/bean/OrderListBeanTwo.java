/*
 * Carries the same order fields as OrderListBean, plus two extra ints. It implements the adapter
 * library's MultiItemEntity, so a multi-type list adapter can ask each row for its view type
 * through getItemType. The item type and onclick_index start at 2 and 1 rather than 0, and setters
 * can change both. All other fields are strings or ints stored as given.
 */
package com.ly.gjcar.driver.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class OrderListBeanTwo implements MultiItemEntity {
    private String acceptDate;
    private String arriveAddress;
    private String carTypeName;
    private String cityName;
    private String departAddress;
    private String expectStartDate;
    private String expire;
    private String id;
    private String lineDescription;
    private int productId;
    private String remark;
    private int status;
    private String totalFee;
    /**
     * Returned by getItemType; every new instance starts at 2, so a row uses type 2 unless
     * setItemType changes it.
     */
    private int itemType = 2;
    /**
     * Starts at 1 rather than the int default of 0, and here it is only read and written through
     * its own accessors.
     */
    private int onclick_index = 1;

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

    /**
     * Called by the multi-item adapter for this row and returns the stored field unchanged, so
     * changing it after the row is bound affects only later lookups.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getLineDescription() {
        return lineDescription;
    }

    public int getOnclick_index() {
        return onclick_index;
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

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLineDescription(String lineDescription) {
        this.lineDescription = lineDescription;
    }

    public void setOnclick_index(int onclick_index) {
        this.onclick_index = onclick_index;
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
