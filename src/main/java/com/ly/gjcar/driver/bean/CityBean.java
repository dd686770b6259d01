/*
 * Carries one city across screens as a Parcelable, so pickers can hand lists of cities to each
 * other in Intent extras. writeToParcel and createFromParcel handle the five fields in the same
 * order: name, country, hot, isSelect, sortLetters. A field added to one must be added at the same
 * place in the other, or later values are read into the wrong fields.
 */
package com.ly.gjcar.driver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of resource/city (name, country, hot), also used for the pickers' letter and
 * "热门城市" rows. isSelect is 1 while the city is picked; sortLetters is the row's index letter.
 */
public class CityBean implements Parcelable {
    private String name;
    private String country;
    private int hot;
    private int isSelect;
    private String sortLetters;

    public String getName() {
        return name;
    }

    /**
     * setName alone is enough to build a name-only city, as the registration form does for
     * preselection.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(country);
        dest.writeInt(hot);
        dest.writeInt(isSelect);
        dest.writeString(sortLetters);
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel source) {
            CityBean bean = new CityBean();
            bean.name = source.readString();
            bean.country = source.readString();
            bean.hot = source.readInt();
            bean.isSelect = source.readInt();
            bean.sortLetters = source.readString();
            return bean;
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
}
