/*
 * Shows a country picker: a string-array resource is parsed into SortModel rows, sorted with
 * PinyinComparator and shown through CountryAdapter in a ListView. Typing in the ClearEditText
 * filters the full list again and passes the result to the adapter. Touching a letter on the
 * SideBar jumps to the first row of that section. Tapping a row returns the chosen name and
 * countryId with result code 0 and closes the screen. Leaving any other way keeps result code 11
 * from onCreate.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.sortlist.CharacterParser;
import com.ly.gjcar.driver.sortlist.ClearEditText;
import com.ly.gjcar.driver.sortlist.CountryAdapter;
import com.ly.gjcar.driver.sortlist.PinyinComparator;
import com.ly.gjcar.driver.sortlist.SideBar;
import com.ly.gjcar.driver.sortlist.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCountryActivity extends LocationBaseActivity implements View.OnClickListener {
    private CharacterParser characterParser;
    /**
     * Full list, built once in initViews and sorted there. filterCountries always starts from it.
     * When the filter is empty it sorts this same list in place.
     */
    private List<SortModel> countryItems;
    private CountryAdapter countryAdapter;
    private ClearEditText filterEdit; // 输入框，用于搜索国家
    private PinyinComparator pinyinComparator; // 根据拼音来排列ListView里面的数据类
    private SideBar sideBar; // A-Z
    private TextView dialogText; // 放大的字母，更加明显
    private ListView countryListView; // 国家ListView
    private RelativeLayout titleBack;
    private TextView titleText;


    /**
     * 为了得到传入的国家code ，需要对数组进行解析组装成list
     */
    private List<SortModel> parseCountries(String[] data){
        // Each entry must hold the name and then the id, separated by ';'. An entry without a ';'
        // throws at params[1].
        List<SortModel>  countries = new ArrayList<>();

        for (int i = 0; i < data.length; i++) {
            SortModel sortModel = new SortModel();
            String[] params = data[i].split(";");
            sortModel.setName(params[0]);
            sortModel.setCountryId(params[1]);
            // The spelling is taken of the whole raw entry and only its first character is kept,
            // so an empty spelling would throw at substring.
            String pinyin = characterParser.getSpelling(data[i]);
            // Upper-casing lets a lower-case first letter match the A–Z test below. For example, a
            // spelling starting with 'z' gives 'Z', while one starting with a digit or symbol
            // falls into the '#' section.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            countries.add(sortModel);
        }

        return countries;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterCountries(String filterStr) {
        // With an empty filter this is countryItems itself, not a copy. Otherwise a row matches
        // when its name contains the text anywhere or its spelling starts with it. Both tests are
        // case-sensitive.
        List<SortModel> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filteredList = countryItems;
        } else {
            filteredList.clear();
            for (SortModel sortCountry : countryItems) {
                String name = sortCountry.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr)) {
                    filteredList.add(sortCountry);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filteredList, pinyinComparator);
        // Every call filters the full countryItems, so deleting characters widens the result again
        // rather than narrowing an earlier result.
        countryAdapter.updateListView(filteredList);
    }


    /**
     * Must run after setContentView, since every view comes from that layout. The SideBar listener
     * reads countryAdapter only on touch, so it is set by then. The text watcher is added after
     * the adapter exists because filterCountries calls it.
     */
    protected void initViews() {
        titleBack = (RelativeLayout) this.findViewById(R.id.rl_title_black);
        titleBack.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.tv_title_content);
        titleText.setText(R.string.ly_select_guojia);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = countryAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no row starts with the touched letter; the
                // list then stays where it is.
                if(position != -1){
                    countryListView.setSelection(position);
                }

            }
        });

        countryListView = (ListView) findViewById(R.id.country_lvcountry);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                Intent data = new Intent();
                // The row is read from the adapter, not from countryItems, so the position matches
                // the filtered list on screen.
                data.putExtra("country",((SortModel) countryAdapter.getItem(position)).getName());
                data.putExtra("countryId",((SortModel) countryAdapter.getItem(position)).getCountryId());
                // Result code 0 marks a real choice; the caller reads the extras 'country' and
                // 'countryId'.
                setResult(0, data);
                SelectCountryActivity.this.finish();
            }
        });

        countryItems = parseCountries(getResources().getStringArray(R.array.country_code_list_zhh));

        // 根据a-z进行排序源数据
        Collections.sort(countryItems, pinyinComparator);
        countryAdapter = new CountryAdapter(this, countryItems);
        countryListView.setAdapter(countryAdapter);


        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterCountries(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                SelectCountryActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_activity);
        // Default result 11 stays in place if the user backs out or taps the title back button
        // without choosing.
        setResult(11);
        initViews();
    }
}
