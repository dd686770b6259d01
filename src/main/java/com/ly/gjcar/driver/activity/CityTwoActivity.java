/*
 * Runs a screen where the user picks up to a caller-given number of cities, browsing them by
 * country or by typed search, and hands the chosen list back to the caller. A network load fills a
 * country-to-cities map, and a flat list of all cities is kept for search. The Handler then builds
 * the sorted country list on the left. Clicking a country sorts that country's cities once and
 * inserts letter and hot-city headers; the result is shown in a two-column grid on the right.
 * Picks from the grid or the search results go into selectedCities, which the top strip shows and
 * can remove from. The confirm button returns that list.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.CityLeftTwoAdapter;
import com.ly.gjcar.driver.adapter.CityListAdapter;
import com.ly.gjcar.driver.bean.CityBean;
import com.ly.gjcar.driver.net.DebounceClickListener;
import com.ly.gjcar.driver.sortlist.CharacterParser;
import com.ly.gjcar.driver.sortlist.PinyinComparator;
import com.ly.gjcar.driver.sortlist.SideBar;
import com.ly.gjcar.driver.sortlist.SortModel;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CityTwoActivity extends LocationBaseActivity implements View.OnClickListener{
    /**
     * Message codes for the Handler: data loaded, left list changed, and run a search on the
     * current text.
     */
    private static final int CITYS = 0x01;
    private static final int CITY_CHANGED = 0x02;
    private static final int SEARCH_CITY = 0x03;
    private ListView leftListView;
    private RecyclerView rightRecycler;
    private RecyclerView topRecycler;
    private CityLeftTwoAdapter leftAdapter;
    /**
     * Right-hand grid of the current country's cities with header rows; its view type also serves
     * as the grid span size.
     */
    private CityRightAdapter rightAdapter;
    private TextView topNumText;
    private LinearLayout topLayout;
    private CityTopAdapter topAdapter;
    /**
     * Country name to its city list, filled once per response key; sortCities and selection flags
     * change these lists in place, so they are shared with currentCities.
     */
    private HashMap<String,ArrayList<CityBean>> cityMap = new HashMap<>();
    /**
     * Holds only the most recently parsed country list while the response is read.
     */
    private ArrayList<CityBean> tempCities = new ArrayList<>();
    /**
     * Country names in the order they were read from the response; buildSections turns them into
     * the left list's items.
     */
    private ArrayList<String> countryNames = new ArrayList<>();
    /**
     * Left list items; buildSections appends to this same list and returns it, so it must start
     * empty when the CITYS message is handled.
     */
    private ArrayList<SortModel> sectionItems = new ArrayList<>();
    /**
     * The list shown on the right; it is the same object stored in cityMap for the country last
     * clicked, not a copy.
     */
    private ArrayList<CityBean> currentCities = new ArrayList<>();
    /**
     * Every loaded city across all countries, searched by filterCities without any header rows.
     */
    private ArrayList<CityBean> allCities = new ArrayList<>();
    private EditText searchEdit;
    private RelativeLayout backLayout;
    private SideBar sideBar;
    /**
     * Left list position that is marked selected, or -1 before the first country click.
     */
    private int leftSelectedPosition = -1;
    /**
     * Index of the section matching loginCountry; stays -1 when no section has that name.
     */
    private int matchedPosition = -1;
    private String loginCountry;
    /**
     * Name of the country shown on the right; a click on the same country again is ignored by
     * comparing against it.
     */
    private String lastLeftCountry = "";
    private ListView findListView;
    private LinearLayout findLayout;
    private LinearLayout contentLayout;
    private CityListAdapter searchAdapter;
    private LinearLayout emptyLayout;
    private TextView confirmText;
    /**
     * Upper bound on selectedCities, read from the "cityNum" extra with a default of 1; a value of
     * 1 also picks the single-city toast text.
     */
    private int maxCount = 1;
    /**
     * Hot cities taken out by the last sortCities call, rebuilt on every call.
     */
    private ArrayList<CityBean> hotCities = new ArrayList<>();
    /**
     * Cities chosen so far, taken from the "toCity" extra or started empty; the top strip shows
     * this list and confirm returns it.
     */
    private ArrayList<CityBean> selectedCities;

    /**
     * Flags a just-picked city as selected and writes it back at its grid position. The flag is
     * set once a name match is found in currentCities; the bean is taken from that same list at
     * that position, so a match always exists. The right adapter is then given currentCities again
     * and redrawn so the city shows the highlight colour.
     */
    private void markSelected(CityBean cityBean, int position) {
        boolean destSelect = false;
        for (int i = 0; i < currentCities.size(); i++) {
            if (currentCities.get(i).getName().equals(cityBean.getName())) {
                destSelect = true;
            }
            if (destSelect) {
                cityBean.setIsSelect(1);
            }
            currentCities.set(position, cityBean);
        }
        rightAdapter.setCities(currentCities);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Does UI work for the three message codes on the main thread. Loading and typing post codes
     * here instead of touching the views themselves.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The data has arrived: build and sort the country list, and auto-open the country
                // saved as "login_country" if one matches. Any cities passed in are then shown in
                // the top strip.
                case CITYS:
                    sectionItems = buildSections(countryNames);
                    Collections.sort(sectionItems, pinyinComparator);
                    leftAdapter.setCountries(sectionItems);
                    leftListView.setAdapter(leftAdapter);
                    sideBar.setVisibility(View.VISIBLE);
                    leftListView.setVisibility(View.VISIBLE);
                    // loginCountry defaults to "" in onCreate, so an empty value skips the
                    // auto-select.
                    if (! loginCountry.equals("")) {
                        for (int i = 0; i < sectionItems.size(); i++) {
                            if (sectionItems.get(i).getName().equals(loginCountry)) {
                                matchedPosition = i;
                                break;
                            }
                        }
                        if (matchedPosition > -1) {
                            leftListView.setSelection(matchedPosition);
                            // Simulates a tap so leftItemClickListener loads the cities. The
                            // listener reads the item through parent.getItemAtPosition, so the
                            // child view passed here is not used by it.
                            leftListView.performItemClick(leftListView.getChildAt(matchedPosition),
                                    matchedPosition,
                                    leftListView.getItemIdAtPosition(matchedPosition));
                        }
                    }
                    // Cities passed in through the "toCity" extra are shown right away with a
                    // count of how many are chosen out of maxCount.
                    if (selectedCities.size() > 0) {
                        topNumText.setText("可选" + selectedCities.size() + "/" + maxCount);
                        topLayout.setVisibility(View.VISIBLE);
                        topRecycler.setAdapter(topAdapter);
                        topAdapter.setCities(selectedCities);
                        topAdapter.notifyDataSetChanged();
                    }
                    break;
                // Redraws the left list after selectState values changed.
                case CITY_CHANGED:
                    leftAdapter.setCountries(sectionItems);
                    leftAdapter.notifyDataSetChanged();
                    break;
                // Sent 500 ms after typing stops, right away when the text is cleared, or by the
                // confirm button. Non-empty text swaps the grid for the search panel; empty text
                // swaps back.
                case SEARCH_CITY:
                    if (searchEdit.getText().toString().length() > 0) {
                        contentLayout.setVisibility(View.GONE);
                        findLayout.setVisibility(View.VISIBLE);
                        filterCities(searchEdit.getText().toString(), allCities);
                        // The search adapter is created lazily on the first search and reused
                        // afterwards.
                        if (searchAdapter == null) {
                            searchAdapter = new CityListAdapter(CityTwoActivity.this, findResults);
                            findListView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            searchAdapter.setCities(findResults);
                        }

                        // No matches, which includes any keyword with a digit, shows the
                        // empty-state layout in place of the result list.
                        if (findResults.size() == 0) {
                            findListView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            findListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        findLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds findResults from the keyword. A digit anywhere clears the results and stops. If the
     * first character is an ASCII letter, a city matches when its name contains the keyword or its
     * characterParser spelling starts with the lowercased keyword. If every character is in
     * 0x4E00–0x9FBF, only a name substring match counts. Any other input, such as a Chinese
     * character followed by a letter, matches nothing. The two branches cannot both run on
     * non-empty input, because a Latin letter falls outside that range.
     */
    private void filterCities(String keyword, List<CityBean> cities) {
        // Cleared first, so an early return for digits still leaves an empty result list for the
        // caller.
        findResults.clear();
        char[] chars = keyword.toCharArray();
        for (char c : chars) {
            if (String.valueOf(c).matches("[0-9]")) {
                return;
            }
        }
        if (startsWithLetter(chars)) {
            for (CityBean cityBean : cities) {
                String name = cityBean.getName();
                if (name.indexOf(keyword) != -1
                        || characterParser.getSpelling(name).startsWith(keyword.toLowerCase())) {
                    findResults.add(cityBean);
                }
                // The size is checked after adding, so at most 16 cities are kept.
                if (findResults.size() > 15) {
                    break;
                }
            }
        }
        if (isChineseOnly(chars)) {
            for (CityBean cityBean : cities) {
                String name = cityBean.getName();
                Log.e("a", name.indexOf(keyword) + "");
                if (name.indexOf(keyword) != -1) {
                    findResults.add(cityBean);
                }
                if (findResults.size() > 15) {
                    break;
                }
            }
        }
    }

    /**
     * Search matches, refilled by filterCities and shared with searchAdapter.
     */
    private List<CityBean> findResults = new ArrayList<>();
    public class CityRightAdapter extends RecyclerView.Adapter{
        private List<CityBean> cities;
        private Context context;

        public CityRightAdapter(Context context) {
            this.context = context;
        }

        /**
         * Must be called before the adapter is attached, because getItemCount reads the list
         * without a null check.
         */
        public void setCities(ArrayList<CityBean> cities) {
            this.cities = cities;
        }

        @Override
        public int getItemCount() {

            return cities.size();
        }

        /**
         * Returns 2 for header rows and 1 for cities. Position 0 is always a header, and so is any
         * item named by one capital letter A–Z. The grid's span lookup returns this value, so
         * headers fill both columns and cities take one each.
         */
        @Override
        public int getItemViewType(int position) {
            if (cities.get(position).getName().matches("[A-Z]") || position == 0) {
                return 2;
            } else {
                return 1;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_city_two_right, null);
            return new CityRightViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CityRightViewHolder rightViewHolder = (CityRightViewHolder) holder;
            final CityBean bean = cities.get(position);
            // After sortCities, position 0 is either the hot-city header, shown with a star
            // prefix, or the first letter header.
            if (position == 0) {
                if (bean.getName().equals("热门城市")) {
                    rightViewHolder.letterText.setText("☆热门城市");
                } else {
                    rightViewHolder.letterText.setText(bean.getName());
                }
                rightViewHolder.cityText.setVisibility(View.GONE);
                rightViewHolder.letterText.setVisibility(View.VISIBLE);
            } else {
                // Letter headers are recognised by a name of exactly one capital letter, the same
                // test as getItemViewType.
                if (bean.getName().matches("[A-Z]")) {
                    rightViewHolder.letterText.setText(bean.getName());
                    rightViewHolder.cityText.setVisibility(View.GONE);
                    rightViewHolder.letterText.setVisibility(View.VISIBLE);
                } else {
                    rightViewHolder.letterText.setVisibility(View.GONE);
                    rightViewHolder.cityText.setVisibility(View.VISIBLE);
                    rightViewHolder.cityText.setText(bean.getName());
                    rightViewHolder.cityText.setBackgroundDrawable(getResources().getDrawable(R.drawable.ly_juxing_bg));
                    // isSelect 1 is set by markSelected and cleared by deselectCity; it picks the
                    // highlight colour.
                    if (bean.getIsSelect() == 1) {
                        rightViewHolder.cityText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
                    } else {
                        rightViewHolder.cityText.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            // The listener is set on every row, but header rows hide cityText, so only city cells
            // can be tapped. position is captured at bind time and passed to markSelected.
            rightViewHolder.cityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topLayout.setVisibility(View.VISIBLE);
                    // Once the list is full, even a tap on an already chosen city only shows the
                    // limit toast.
                    if (selectedCities.size() < maxCount) {
                        // An empty list gets the bean added here. The name check below then finds
                        // it, so it is not added twice.
                        if (selectedCities.size() == 0) {
                            selectedCities.add(bean);
                        }
                        // Cities are compared by name, so a second tap on a chosen city leaves the
                        // list unchanged.
                        boolean isChoosed = false;
                        for (int j = 0; j < selectedCities.size(); j++) {
                            if (selectedCities.get(j).getName().equals(bean.getName())) {
                                isChoosed = true;
                            }
                        }
                        if (! isChoosed) {
                            selectedCities.add(bean);
                        }
                        // Shows chosen count over maxCount, e.g. 2 of 3 gives "可选2/3".
                        topNumText.setText("可选" + selectedCities.size() + "/" + maxCount);
                        topAdapter.setCities(selectedCities);
                        topAdapter.notifyDataSetChanged();
                        topRecycler.setAdapter(topAdapter);
                        markSelected(bean, position);
                    } else {
                        if (maxCount == 1) {
                            ToastUtils.show(CityTwoActivity.this, "常驻城市最多选择" + maxCount + "个");
                        } else {
                            ToastUtils.show(CityTwoActivity.this, "可服务城市最多选择" + maxCount + "个");
                        }

                    }
                }
            });
        }

        public class CityRightViewHolder extends RecyclerView.ViewHolder{
            private TextView letterText;
            private TextView cityText;
            public CityRightViewHolder(View itemView) {
                super(itemView);
                // Scales the inflated item through the AutoLayout utility before its views are
                // looked up.
                com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);
                cityText = (TextView) itemView.findViewById(R.id.tv_item_city_two_right);
                letterText = (TextView) itemView.findViewById(R.id.tv_item_city_two_right_top);
            }
        }
    }

    /**
     * Sorts a country's list in place by first spelling letter, then moves hot cities (getHot() >
     * 0) into hotCities. It inserts a one-letter header before each new initial and puts a "热门城市"
     * header plus the hot cities at the front. With initials B (hot), B, C the list becomes [热门城市,
     * B-hot, B, B-city, C, C-city]. The list is changed in place, so each country must only pass
     * through here once; expandedCountries guards that. An empty list is left unchanged.
     */
    private void sortCities(ArrayList<CityBean> cities) {
        hotCities.clear();
        // Only the first letter is compared, and Collections.sort is stable, so cities with the
        // same initial keep their order from the response.
        Collections.sort(cities, new Comparator(){/*内部类*/
            /**
             * 排序方法
             */
            public int compareByInitial(CityBean o1, CityBean o2) {
                String spellFirst = characterParser.getSpelling(o1.getName());
                String spellSecond = characterParser.getSpelling(o2.getName());
                String initialFirst = spellFirst.substring(0, 1).toUpperCase();
                String initialSecond = spellSecond.substring(0, 1).toUpperCase();
                return initialFirst.toLowerCase().compareTo(initialSecond.toLowerCase());
            }
            @Override
            public int compare(Object o1, Object o2) {
                return compareByInitial((CityBean) o1, (CityBean) o2);
            }
        });
        // 抽出热门城市，并在首字母变化处插入字母标题
        for (int i = 0; i < cities.size(); i++) {
            // Every index except the last is compared with its right neighbour; the last is
            // handled in the else branch.
            if (i + 1 < cities.size()) {
                if (cities.get(i).getHot() > 0) {
                    hotCities.add(cities.get(i));
                    cities.remove(cities.get(i));
                    // Removing shifts the next city into index i, so i is stepped back to look at
                    // that city next.
                    i--;
                } else if (i == 0) {
                    CityBean letter = new CityBean();
                    letter.setName(characterParser.getSpelling(cities.get(i).getName()).substring(0, 1).toUpperCase());
                    letter.setHot(0);
                    cities.add(0, letter);
                } else {
                    String spellFirst = characterParser.getSpelling(cities.get(i).getName());
                    String spellSecond = characterParser.getSpelling(cities.get(i+1).getName());
                    String cityFirst = spellFirst.substring(0, 1).toLowerCase();
                    String citySecond = spellSecond.substring(0, 1).toLowerCase();
                    // A header is added only when the initial goes up between neighbours, e.g. "b"
                    // then "c" inserts "C" before the first C city.
                    if (cityFirst.compareTo(citySecond) < 0) {
                        // A neighbour with a one-character name, such as a header just inserted,
                        // gets no header of its own. This keeps a second header from being
                        // inserted in front of an existing one.
                        if (cities.get(i+1).getName().length() > 1) {
                            CityBean letter = new CityBean();
                            letter.setName(citySecond.toUpperCase());
                            letter.setSortLetters(citySecond.toUpperCase());
                            letter.setHot(0);
                            cities.add(i+1, letter);
                        }

                    }
                }
            } else {
                // The last city is extracted if hot; else a one-city list, having no neighbour to
                // compare, gets its header here.
                if (cities.get(i).getHot() > 0) {
                    // remove(i) returns the city, so it moves to hotCities in one step; the loop
                    // then ends because i equals the new size.
                    hotCities.add(cities.remove(i));
                } else if (cities.size() == 1) {
                    CityBean letter = new CityBean();
                    letter.setName(characterParser.getSpelling(cities.get(i).getName()).substring(0, 1).toUpperCase());
                    letter.setHot(0);
                    cities.add(0, letter);
                }
            }
        }

        // The hot header and the hot cities go in front of any letter headers, so the hot header
        // ends up at position 0.
        if (hotCities.size() > 0) {
            CityBean hotCity = new CityBean();
            hotCity.setName("热门城市");
            hotCity.setSortLetters("热门城市");
            hotCity.setHot(0);
            hotCities.add(0, hotCity);
            cities.addAll(0, hotCities);
        }
    }

    /**
     * Turns each country name into an unselected left list item. The item's sort letter is the
     * uppercase first character of its spelling, or "#" when that character is not A–Z, e.g. a
     * spelling starting with a digit.
     */
    private ArrayList<SortModel> buildSections(ArrayList<String> countryNames) {
        for (int i = 0; i < countryNames.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(countryNames.get(i));
            sortModel.setSelectState(0);
            String name = countryNames.get(i);
            String pinyin = characterParser.getSpelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            // Appends to the sectionItems field, not to a new list, so a second call would add
            // every country again.
            sectionItems.add(sortModel);
        }
        return sectionItems;
    }

    /**
     * Top strip listing selectedCities, five per row, each with a remove button.
     */
    private class CityTopAdapter extends RecyclerView.Adapter{
        private Context context;
        private ArrayList<CityBean> cities;
        public CityTopAdapter(Context context) {
            this.context = context;
        }
        public void setCities(ArrayList<CityBean> cities) {
            this.cities = cities;
        }
        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_city_two_top, null);
            return new CityTopViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CityTopViewHolder topViewHolder = (CityTopViewHolder) holder;
            CityBean bean = cities.get(position);
            topViewHolder.nameText.setText(bean.getName());
        }

        public class CityTopViewHolder extends RecyclerView.ViewHolder{
            private TextView nameText;
            private ImageView cleanIcon;
            private RelativeLayout cleanLayout;

            public CityTopViewHolder(View itemView) {
                super(itemView);
                com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_item_city_two_top_name);
                cleanIcon = (ImageView) itemView.findViewById(R.id.iv_item_city_two_top_clean);
                cleanLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_city_two_top_clean);
                // Remove tap: flags are cleared before the city leaves selectedCities, because
                // deselectCity reads the city at that index. The adapter position is read before
                // notifyItemRemoved, so all three reads give the same index.
                cleanLayout.setOnClickListener(new DebounceClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        deselectCity(CityTopViewHolder.this.getAdapterPosition());
                        selectedCities.remove(CityTopViewHolder.this.getAdapterPosition());
                        topNumText.setText("可选" + selectedCities.size() + "/" + maxCount);
                        topAdapter.notifyItemRemoved(CityTopViewHolder.this.getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Clears the selected flag on every city with the same name as the city at that index in
     * selectedCities. This covers the grid list and that city's country list in cityMap, which
     * keeps the flag off if the country is opened again. Then the right grid is rebound and
     * redrawn.
     */
    private void deselectCity(int position) {
        Log.e("dadsadsadsa", position+"");
        CityBean cityBean = selectedCities.get(position);
        for (int i = 0; i < currentCities.size(); i++) {
            if (currentCities.get(i).getName().equals(cityBean.getName())) {
                CityBean match = currentCities.get(i);
                match.setIsSelect(0);
                currentCities.set(i, match);
            }
        }
        // Looked up by the city's own country field. A city from a country never loaded gives null
        // and only the grid list is changed.
        ArrayList<CityBean> countryCities = cityMap.get(cityBean.getCountry());
        if (countryCities != null) {
            for (int i = 0; i < countryCities.size(); i++) {
                if (countryCities.get(i).getName().equals(cityBean.getName())) {
                    CityBean match = countryCities.get(i);
                    match.setIsSelect(0);
                    countryCities.set(i, match);
                }
            }
        }
        // When no list was found, null is written back under that key.
        cityMap.put(cityBean.getCountry(), countryCities);
        Log.e("2222222====", cityBean.getCountry());
        rightAdapter.setCities(currentCities);
        rightRecycler.setAdapter(rightAdapter);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * True only when every character is in U+4E00..U+9FBF. A null array gives false; an empty
     * array gives true because no character fails.
     */
    public boolean isChineseOnly(char[] chars) {
        if (chars != null) {
            for (char c : chars) {
                if (c <0x4e00 || c > 0x9fbf) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * True when the first character is an ASCII letter; null or empty input gives false.
     */
    public boolean startsWithLetter(char[] chars){
        if(chars != null && 0 < chars.length){
            if(String.valueOf( chars[0] ).matches( "[a-zA-Z]" )){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Countries whose lists sortCities already changed; a name may be added more than once, which
     * the contains check allows.
     */
    private ArrayList<String> expandedCountries = new ArrayList<>();
    /**
     * Shows a country's cities on the right and moves the highlight on the left. Repeated taps on
     * the shown country are ignored. The list comes from cityMap and is sorted and given headers
     * only on the first visit. The old item is unmarked and the new one marked, then CITY_CHANGED
     * redraws the left list.
     */
    private AdapterView.OnItemClickListener leftItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SortModel sortModel = (SortModel) parent.getItemAtPosition(position);
            if (! lastLeftCountry.equals(sortModel.getName())) {
                lastLeftCountry = sortModel.getName();
                // Section names come from the cityMap keys in buildSections, so this lookup finds
                // the list that was loaded.
                currentCities = cityMap.get(sortModel.getName());
                if (! expandedCountries.contains(sortModel.getName())) {
                    sortCities(currentCities);
                }
                expandedCountries.add(sortModel.getName());

                rightAdapter.setCities(currentCities);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.notifyDataSetChanged();
                rightRecycler.setVisibility(View.VISIBLE);
                sortModel.setSelectState(1);
                sortModel.setName(sortModel.getName());
                if (leftSelectedPosition == -1) {
                    leftSelectedPosition = position;
                } else {
                    // The previous item is unmarked unless it is the same position, which the
                    // lastLeftCountry check above already excludes.
                    SortModel lastCity = (SortModel) parent.getItemAtPosition(leftSelectedPosition);
                    if (leftSelectedPosition == position) {
                        lastCity.setSelectState(1);
                    } else {
                        lastCity.setSelectState(0);
                    }

                    sectionItems.set(leftSelectedPosition, lastCity);
                    leftSelectedPosition = position;
                }
                sectionItems.set(position, sortModel);
                handler.sendEmptyMessage(CITY_CHANGED);
            }
        }
    };

    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;

    /**
     * Requests the city data. Each key of the response's "data" object is a country, and its value
     * is a JSON array read by Gson into CityBean objects. Each country is added to countryNames,
     * cityMap and allCities. CITYS is posted even after a parse failure, so whatever was read
     * before the failure is still shown. Search is enabled only when every key parsed.
     */
    private void loadCities() {
        BaseApiRequest request = new BaseApiRequest(){

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("data");
                try {
                    Gson gson = new Gson();
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // The parsed list itself goes into cityMap, so later in-place sorting and
                        // flag changes happen on the map's list.
                        tempCities = gson.fromJson(jsonObject.opt(key).toString(),new TypeToken<ArrayList<CityBean>>(){}.getType());
                        countryNames.add(key);
                        cityMap.put(key, tempCities);
                        allCities.addAll(tempCities);
                    }
                    searchEdit.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(CITYS);
            }

            // No action on failure: search stays disabled and no CITYS message is posted.
            @Override
            public void onError() {

            }
        };
        request.setTag("https://api.example/intercar-driver-api/capi/v1.0/resource/city");
        request.addClientCredentials();
        request.execute(this, true);
    }

    /**
     * Reads the limit, the saved login country and any preselected cities, then builds adapters
     * and views before loading. The order matters: the grid's span lookup and the Handler use the
     * adapters, and loading ends in a Handler message that needs the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_two_activity);
        maxCount = getIntent().getIntExtra("cityNum", 1);
        loginCountry = getConfigPrefs().getString("login_country", "");
        selectedCities = getIntent().getParcelableArrayListExtra("toCity");
        if (selectedCities == null) {
            selectedCities = new ArrayList<>();
        }

        // The default result is code 11 with no data, so leaving with back returns that; only
        // confirm replaces it with RESULT_OK.
        setResult(11);
        leftAdapter = new CityLeftTwoAdapter(this);
        rightAdapter = new CityRightAdapter(this);
        topAdapter = new CityTopAdapter(this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        initViews();
        loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the views and wires the grids, the side bar, debounced search and search-result
     * taps. Search input starts disabled until loadCities parses the data.
     */
    protected void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_city_two_empty);
        confirmText = (TextView) findViewById(R.id.tv_city_two_top_right);
        confirmText.setOnClickListener(this);
        findLayout = (LinearLayout) findViewById(R.id.ll_city_two_find);
        contentLayout = (LinearLayout) findViewById(R.id.ll_city_two_content);
        findListView = (ListView) findViewById(R.id.lv_city_two_find);
        topNumText = (TextView) findViewById(R.id.tv_city_two_top_num);

        searchEdit = (EditText) findViewById(R.id.et_city_two_title);
        searchEdit.setEnabled(false);
        topLayout = (LinearLayout) findViewById(R.id.ll_city_two_top);
        backLayout = (RelativeLayout) findViewById(R.id.rl_city_two_back);
        backLayout.setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar_city_two);
        leftListView = (ListView) findViewById(R.id.lv_city_two_left);
        rightRecycler = (RecyclerView) findViewById(R.id.recyclerView_right);
        topRecycler = (RecyclerView) findViewById(R.id.recyclerView_top);


        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        rightRecycler.setLayoutManager(manager);
        // Headers return view type 2 and take both columns; cities return 1 and take one column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (rightAdapter != null) {
                    return rightAdapter.getItemViewType(position);
                } else {
                    return 1;
                }
            }
        });

        LinearLayoutManager leftManager = new LinearLayoutManager(this);
        GridLayoutManager topManager = new GridLayoutManager(this, 5);
        leftManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topRecycler.setLayoutManager(topManager);
        leftListView.setOnItemClickListener(leftItemClickListener);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Scrolls the country list to the first entry for the touched letter; -1 means no
                // country has it, so the list does not move.
                int position = leftAdapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    leftListView.setSelection(position);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change drops any pending search and schedules a new one 500 ms later, so
                // only the last text in a burst is searched.
                if (s.toString().length() > 0) {
                    if (handler.hasMessages(SEARCH_CITY)) {
                        handler.removeMessages(SEARCH_CITY);
                    }
                    handler.sendEmptyMessageDelayed(SEARCH_CITY, 500);
                } else {
                    // Clearing the text searches at once, which hides the search panel, and resets
                    // the confirm button text to "确定".
                    handler.sendEmptyMessage(SEARCH_CITY);
                    findLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    confirmText.setText("确定");
                }
            }
        });

        // Adds a tapped search result to selectedCities with the same limit, first-add and
        // duplicate-name rules as a grid tap. It does not call markSelected, so the grid flag is
        // not set from here.
        findListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    topLayout.setVisibility(View.VISIBLE);
                    if (selectedCities.size() < maxCount) {

                        if (selectedCities.size() == 0) {
                            selectedCities.add(searchAdapter.getCity(position));
                        }
                        boolean isChoosed = false;
                        for (int j = 0; j < selectedCities.size(); j++) {
                            if (selectedCities.get(j).getName().equals(searchAdapter.getCity(position).getName())) {
                                isChoosed = true;
                            }
                        }
                        if (! isChoosed) {
                            selectedCities.add(searchAdapter.getCity(position));
                        }
                        topNumText.setText("可选" + selectedCities.size() + "/" + maxCount);
                        topAdapter.setCities(selectedCities);
                        topAdapter.notifyDataSetChanged();
                        topRecycler.setAdapter(topAdapter);

                    } else {
                        if (maxCount == 1) {
                            ToastUtils.show(CityTwoActivity.this, "常驻城市最多选择" + maxCount + "个");
                        } else {
                            ToastUtils.show(CityTwoActivity.this, "可服务城市最多选择" + maxCount + "个");
                        }
                    }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_city_two_back:
                finish();
                break;
            // The button returns the chosen cities only while its text is "确定"; with any other
            // text it runs the search on the current text.
            case R.id.tv_city_two_top_right:
                if (confirmText.getText().toString().equals("确定")) {
                    Intent data = new Intent();
                    // Puts the chosen cities under "city" with RESULT_OK, replacing the default
                    // code 11 set in onCreate.
                    data.putParcelableArrayListExtra("city", selectedCities);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    handler.sendEmptyMessage(SEARCH_CITY);
                }

                break;
        }
    }
}
