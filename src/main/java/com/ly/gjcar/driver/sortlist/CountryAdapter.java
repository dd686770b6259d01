/*
 * Thin subclass of CountryListAdapter that copies each incoming list into a new ArrayList before
 * passing it on. Later changes to the caller's list therefore do not reach the adapter. Only
 * updateListView also calls notifyDataSetChanged.
 */
package com.ly.gjcar.driver.sortlist;

import android.content.Context;

import com.ly.gjcar.driver.adapter.CountryListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker's list: CountryListAdapter's letter-sorted rows, filled from the
 * constructor and replaced as the search text changes.
 */
public class CountryAdapter extends CountryListAdapter {

    public CountryAdapter(Context context, List<SortModel> countries) {
        super(context);
        setCountryList(new ArrayList<SortModel>(countries));
    }

    /**
     * First row of the section whose letter is the given character code, or -1 if none.
     */
    public int getPositionForSection(int section) {
        // The section is a char code, e.g. 'C' is passed as 67.
        return getPositionForLetter(section);
    }

    public void updateListView(List<SortModel> countries) {
        setCountryList(new ArrayList<SortModel>(countries));
        notifyDataSetChanged();
    }
}
