/*
 * Holds one passenger group's contact details, address and coordinates, and carries them between
 * screens as a Parcelable. The seven string fields are written and read in one fixed order. Both
 * sides must change together, or values land in the wrong fields.
 */
package com.ly.gjcar.driver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A passenger group of a line order (passengerDetails), handed to its page as a Parcelable.
 */
public class RouteaddUserInfoBean implements Parcelable {
    private String name;
    private String cellphone;
    private String address;
    private String addressDetail;
    private String remark;
    /**
     * Coordinates are stored and parcelled as strings, so the text passes through unchanged and is
     * never converted to numbers.
     */
    private String lat;
    private String lng;

    public String getName() {
        return name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getRemark() {
        return remark;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cellphone);
        dest.writeString(address);
        dest.writeString(addressDetail);
        dest.writeString(remark);
        dest.writeString(lat);
        dest.writeString(lng);
    }

    public static final Creator<RouteaddUserInfoBean> CREATOR = new Creator<RouteaddUserInfoBean>() {
        @Override
        public RouteaddUserInfoBean createFromParcel(Parcel source) {
            RouteaddUserInfoBean bean = new RouteaddUserInfoBean();
            bean.name = source.readString();
            bean.cellphone = source.readString();
            bean.address = source.readString();
            bean.addressDetail = source.readString();
            bean.remark = source.readString();
            bean.lat = source.readString();
            bean.lng = source.readString();
            return bean;
        }

        @Override
        public RouteaddUserInfoBean[] newArray(int size) {
            return new RouteaddUserInfoBean[size];
        }
    };
}
