/*
 * Lets the user pick up to five service cities, grouped by country, and returns them to the
 * caller. loadCities fetches a JSON object whose keys are country names and whose values are city
 * arrays. It fills cityMap and countryNames, then posts message 1 so the handler builds
 * pinyin-sorted country rows for the left list. Tapping a country shows its cities on the right,
 * and tapping a city adds it to selectedCities, shown as a grid, and marks it on the right.
 * Removing a chip clears that mark in both lists, and the confirm button returns selectedCities as
 * the "city" extra.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.CountryListAdapter;
import com.ly.gjcar.driver.bean.CityBean;
import com.ly.gjcar.driver.net.DebounceClickListener;
import com.ly.gjcar.driver.net.ValueCallback;
import com.ly.gjcar.driver.sortlist.CharacterParser;
import com.ly.gjcar.driver.sortlist.PinyinComparator;
import com.ly.gjcar.driver.sortlist.SideBar;
import com.ly.gjcar.driver.sortlist.SortModel;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 支持城市的选择
 */

public class CityActivity extends LocationBaseActivity implements View.OnClickListener {

    private TextView tv_title_content;
    private ImageView iv_title_back;
    private ListView lv_city_left;
    private ListView lv_city_right;
    private RightCityAdapter rightAdapter;
    private CountryListAdapter leftAdapter;
    private SideBar sideBar;
    private TextView tv_city_up;
    private RecyclerView recyclerView;
    private SelectedCityAdapter selectedCityAdapter;
    /**
     * Reassigned for every country key while loading, so afterwards it holds only the last parsed
     * country's cities.
     */
    private ArrayList<CityBean> cityList = new ArrayList<>();
    /**
     * Points at the very list stored in cityMap for the shown country, not a copy, so isSelect
     * changes made here still show when that country is opened again.
     */
    private ArrayList<CityBean> rightCities = new ArrayList<>();
    /**
     * One row per country, sorted by pinyin; its positions match the left list positions that
     * lastPosition and the click handler use.
     */
    private ArrayList<SortModel> sortModels = new ArrayList<>();
    /**
     * Keyed by the country names from the response's data object, each mapping to that country's
     * parsed cities.
     */
    private HashMap<String, ArrayList<CityBean>> cityMap = new HashMap<>();
    private ArrayList<String> countryNames = new ArrayList<>();
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 已选城市
     */
    private ArrayList<CityBean> selectedCities = new ArrayList<>();
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * 上一次点击的位置
     */
    private int lastPosition = -1;


    /**
     * Backs the selected-city grid; setCities must be called before the adapter is attached,
     * because getItemCount reads the list directly.
     */
    public class SelectedCityAdapter extends RecyclerView.Adapter {

        private ArrayList<CityBean> cities;
        private Context context;
        /**
         * Receives the adapter position of a tapped remove icon as an Integer; initViews sets it.
         */
        private ValueCallback itemClickListener;

        public SelectedCityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_city_add_s, null);
            return new SelectedCityHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectedCityHolder selectedCityHolder = (SelectedCityHolder) holder;
            CityBean cityBean = cities.get(position);
            selectedCityHolder.cityName.setText(cityBean.getName());
        }

        public void setItemClickListener(ValueCallback itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setCities(ArrayList<CityBean> cities) {
            this.cities = cities;
        }

        public class SelectedCityHolder extends RecyclerView.ViewHolder {

            private TextView cityName;
            private ImageView removeIcon;

            public SelectedCityHolder(View itemView) {
                super(itemView);
                com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);
                cityName = (TextView) itemView.findViewById(R.id.tv_city);
                removeIcon = (ImageView) itemView.findViewById(R.id.iv_city);
                removeIcon.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // getAdapterPosition gives the current position, so it stays right after
                        // earlier chips were removed and the rest shifted.
                        itemClickListener.onValue(SelectedCityHolder.this.getAdapterPosition());
                    }
                });
            }
        }
    }


    /**
     * Created on the activity's main thread, so handling runs there: message 1 builds and shows
     * the country list after loading, and message 2 refreshes the rows after a selection change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // buildSortModels appends to the sortModels field and returns that same list,
                    // so this assignment keeps the same object.
                    sortModels = buildSortModels(countryNames);
                    // Sorting keeps countries of the same letter next to each other, which the
                    // side bar letter lookup needs.
                    Collections.sort(sortModels, pinyinComparator);
                    leftAdapter.setCountryList(sortModels);
                    lv_city_left.setAdapter(leftAdapter);
                    sideBar.setVisibility(View.VISIBLE);
                    lv_city_left.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    leftAdapter.setCountryList(sortModels);
                    leftAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * 将国家名转换成按首字母分组的列表数据
     */
    private ArrayList<SortModel> buildSortModels(ArrayList<String> countries) {
        // Replaces the parser obtained in initViews with a new instance.
        characterParser = new CharacterParser();
        for (int i = 0; i < countries.size(); i++) {
            SortModel sm = new SortModel();
            sm.setName(countries.get(i));
            sm.setSelectState(0);
            String pinyin = characterParser.convert(countries.get(i));
            // The first pinyin character picks the group: a pinyin starting with "f" goes under
            // "F", one starting with a digit or symbol goes under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sm.setSortLetters(sortString.toUpperCase());
            } else {
                sm.setSortLetters("#");
            }
            sortModels.add(sm);
        }
        return sortModels;
    }

    /**
     * 在右边列表中标记已选的城市
     *
     * @param cityBean   点击的item
     * @param clickIndex 右边点击的位置
     */
    private void selectCity(CityBean cityBean, int clickIndex) {
        // The clicked bean was read from rightCities at clickIndex, so a name match is found at
        // that index at the latest and the bean ends with isSelect 1. Each pass writes it back to
        // the same slot, and since rightCities is the map's own list, the mark persists.
        boolean isAdd = true;

        for (int i = 0; i < rightCities.size(); i++) {
            if (rightCities.get(i).getName().equals(cityBean.getName())) {
                isAdd = false;
            }
            if (!isAdd) {
                cityBean.setIsSelect(1);
            }
            rightCities.set(clickIndex, cityBean);
        }
        rightAdapter.setCities(rightCities);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * 取消已选城市的选中状态
     *
     * @param index 已选城市中的位置
     */
    private void unselectCity(int index) {
        // index must be a valid position in selectedCities; the remove callback calls this before
        // removing, so the bean is still present.
        Log.e("dadsadsadsa", index + "");
        CityBean cityBean = selectedCities.get(index);
        // Clears the mark by name in the list currently shown on the right, which may belong to a
        // different country than the removed city.
        for (int i = 0; i < rightCities.size(); i++) {
            if (rightCities.get(i).getName().equals(cityBean.getName())) {
                CityBean match = rightCities.get(i);
                match.setIsSelect(0);
                rightCities.set(i, match);
            }
        }

        // The bean's country must equal one of the keys loaded into cityMap, so that its country's
        // stored list is also cleared when it is not the list on screen.
        ArrayList<CityBean> countryCities = cityMap.get(cityBean.getCountry());
        for (int i = 0; i < countryCities.size(); i++) {
            if (countryCities.get(i).getName().equals(cityBean.getName())) {
                CityBean match = countryCities.get(i);
                match.setIsSelect(0);
                countryCities.set(i, match);
            }
        }
        // Stores the same list object again, so the map's contents are already updated by the loop
        // above.
        cityMap.put(cityBean.getCountry(),countryCities);
        Log.e("2222222====", cityBean.getCountry());
        rightAdapter.setCities(rightCities);
        // Setting the adapter again rebuilds every visible row from the updated flags.
        lv_city_right.setAdapter(rightAdapter);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the chosen country's cities; setCities must run before the list asks for rows, and
     * getView inflates a fresh row on every call instead of reusing convertView.
     */
    public class RightCityAdapter extends BaseAdapter {
        private ArrayList<CityBean> cities;

        public void setCities(ArrayList<CityBean> cities) {
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityBean cityBean = cities.get(position);
            convertView = View.inflate(CityActivity.this, R.layout.ly_item_city_right, null);
            TextView tv_item_city_guojia = (TextView) convertView.findViewById(R.id.tv_item_city_guojia);
            ImageView iv_item_city_jiantou = (ImageView) convertView.findViewById(R.id.iv_item_city_jiantou);
            // isSelect 1 draws the city in the highlight color with the arrow shown; any other
            // value draws it plain with the arrow hidden.
            if (cityBean.getIsSelect() == 1) {
                tv_item_city_guojia.setText(cityBean.getName());
                tv_item_city_guojia.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
                iv_item_city_jiantou.setVisibility(View.VISIBLE);
            } else {
                tv_item_city_guojia.setText(cityBean.getName());
                iv_item_city_jiantou.setVisibility(View.INVISIBLE);
                tv_item_city_guojia.setTextColor(getResources().getColor(R.color.ly_heise));
            }
            return convertView;
        }
    }


    /**
     * 加载服务城市
     */
    private void loadCities() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                // Each key of data is a country name, and each value is an array that Gson turns
                // into a list of CityBean.
                JSONObject jsonData = responseJson.optJSONObject("data");
                try {
                    Gson gson = new Gson();
                    Iterator keys = jsonData.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        cityList = gson.fromJson(jsonData.opt(key).toString(), new TypeToken<ArrayList<CityBean>>() {
                        }.getType());
                        countryNames.add(key);
                        cityMap.put(key, cityList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // View work goes through the handler so that it runs on the main thread.
                handler.sendEmptyMessage(1);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/resource/city");
        request.addClientCredentials();
        request.execute(this, true);
    }


    protected void initViews() {
        iv_title_back = (ImageView) this.findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(this);
        tv_title_content = (TextView) this.findViewById(R.id.tv_title_content);
        tv_title_content.setText(R.string.ly_city);
        lv_city_left = (ListView) this.findViewById(R.id.lv_city_left);
        lv_city_right = (ListView) this.findViewById(R.id.lv_city_right);
        tv_city_up = (TextView) this.findViewById(R.id.tv_city_up);
        tv_city_up.setOnClickListener(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        // Five spans match the five-city cap, so all chosen cities fit on one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        this.characterParser = CharacterParser.getInstance();
        this.pinyinComparator = new PinyinComparator();

        lv_city_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The SortModel at this position of the sorted list.
                SortModel country = (SortModel) parent.getItemAtPosition(position);
                // Takes the map's own list, so marks set on the right are kept per country.
                rightCities = cityMap.get(country.getName());
                rightAdapter.setCities(rightCities);
                lv_city_right.setAdapter(rightAdapter);
                rightAdapter.notifyDataSetChanged();
                lv_city_right.setVisibility(View.VISIBLE);
                // Marks the tapped country. lastPosition -1 means nothing was tapped before;
                // otherwise the previous row is reset unless it is this one. Example: tapping row
                // 3 then row 7 sets row 3 to 0, row 7 to 1, and lastPosition to 7.
                country.setSelectState(1);
                if (lastPosition == -1) {
                    lastPosition = position;
                } else {
                    SortModel lastCountry = (SortModel) parent.getItemAtPosition(lastPosition);
                    if (lastPosition == position) {
                        lastCountry.setSelectState(1);
                    } else {
                        lastCountry.setSelectState(0);
                    }
                    sortModels.set(lastPosition, lastCountry);
                    lastPosition = position;
                }
                sortModels.set(position, country);
                // Message 2 hands the updated rows to the adapter and redraws them.
                handler.sendEmptyMessage(2);
            }
        });

        lv_city_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean cityBean = (CityBean) parent.getItemAtPosition(position);
                // At five selected cities every tap only shows the limit toast, even for a city
                // already chosen.
                if (selectedCities.size() < 5) {
                    // When the list is empty the first city is added here; the loop below then
                    // finds it, so it is not added twice.
                    if (selectedCities.size() == 0) {
                        selectedCities.add(cityBean);
                    }
                    boolean isAdd = false;
                    // Duplicates are detected by name, not by object identity.
                    for (int i = 0; i < selectedCities.size(); i++) {
                        if (selectedCities.get(i).getName().equals(cityBean.getName())) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        selectedCities.add(cityBean);
                    }
                    selectedCityAdapter.setCities(selectedCities);
                    selectedCityAdapter.notifyDataSetChanged();
                    // Attaching the adapter here means the grid first appears with the first
                    // selection.
                    recyclerView.setAdapter(selectedCityAdapter);
                    // Marks the tapped row on the right list.
                    selectCity(cityBean, position);
                } else {
                    ToastUtils.show(CityActivity.this, "可服务城市最多选择5个");
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = leftAdapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    lv_city_left.setSelection(position);
                }
            }
        });
        selectedCityAdapter.setItemClickListener(new ValueCallback() {
            @Override
            public void onValue(Object data) {
                // unselectCity must run before the removal, since it reads the bean at this index
                // from selectedCities.
                unselectCity((Integer) data);
                selectedCities.remove(((Integer) data).intValue());
                // Animates only the removed chip; the holders then report shifted positions for
                // the later chips.
                selectedCityAdapter.notifyItemRemoved(((Integer) data).intValue());
            }

            @Override
            public void onValueAt(Object data, int position) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_city_up:
                // CityBean must be Parcelable to be put as a parcelable list extra.
                Intent intent=new Intent();
                intent.putParcelableArrayListExtra("city",selectedCities);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.countrycity_activity);
        // Result code 11 is the default, so leaving through the title back arrow or the back key
        // reports 11, and only the confirm button reports RESULT_OK.
        setResult(11);
        // The adapters must exist before initViews, which sets the remove listener on
        // selectedCityAdapter.
        this.rightAdapter = new RightCityAdapter();
        this.leftAdapter = new CountryListAdapter(this);
        this.selectedCityAdapter = new SelectedCityAdapter(this);
        initViews();
        loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties every list held by the activity when it is destroyed.
        cityMap.clear();
        cityList.clear();
        rightCities.clear();
        sortModels.clear();
        countryNames.clear();
        selectedCities.clear();
    }
}
