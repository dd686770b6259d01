/*
 * Plain entity for one push-message row, filled and read by JPushDataBeanDao, which maps each
 * field to the column at the same position in its table.
 */
package com.ly.gjcar.driver.green.entity;

/**
 * A stored push message (table CITY_SEARCH_BEAN2, see JPushDataBeanDao). The fields keep the
 * names of the entity they were made from; what each holds: level = push code, sortOrder =
 * productId, name = orderId, initial = imgUrl, pinyin = message, province = imgUrlRedirect,
 * fullName = alert text, code = receive time (epoch ms), hot = read flag, remark = driver's phone.
 */
public class CitySearchBean2 {

    /**
     * Null until the row is inserted; the DAO then sets it from the new row id, and a null id lets
     * SQLite assign one.
     */
    private Long id;
    /**
     * Level and sortOrder are primitives stored in NOT NULL columns, so an unset value is saved as
     * 0 rather than NULL.
     */
    private int level;
    private int sortOrder;
    /**
     * The String fields may be null; the DAO then leaves the column NULL and reads NULL back as
     * null.
     */
    private String name;
    private String initial;
    private String pinyin;
    private String province;
    private String fullName;
    private String code;
    /**
     * Stored as 1 or 0 in the HOT column and read back as true for any non-zero value.
     */
    private boolean hot;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
