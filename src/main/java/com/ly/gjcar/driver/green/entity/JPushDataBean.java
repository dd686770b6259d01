/*
 * Plain entity for one car-data draft row, filled and read by UserInfoDao, which maps each field
 * to the column at the same position.
 */
package com.ly.gjcar.driver.green.entity;

/**
 * RegisteredThreeActivity's car-data draft (table JPUSH_DATA_BEAN, see UserInfoDao). What each
 * field holds: image = plate number, badge = brand, channel = model, sound = seats, category =
 * car date, priority = insurance expiry, tag = vehicle-licence expiry, alias = phone.
 */
public class JPushDataBean {

    /**
     * Null until the draft is inserted; UserInfoDao then copies in the new row id.
     */
    private Long id;
    /**
     * Every value field is a nullable String: a null field is saved as a NULL column and read back
     * as null, so no field has a default.
     */
    private String image;
    private String badge;
    private String channel;
    private String sound;
    private String category;
    private String priority;
    private String tag;
    /**
     * The last column; UserInfoDao binds it at statement index 9.
     */
    private String alias;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
