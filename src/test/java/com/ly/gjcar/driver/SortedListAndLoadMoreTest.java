package com.ly.gjcar.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.gjcar.driver.sortlist.CharacterParser;
import com.ly.gjcar.driver.sortlist.CountryAdapter;
import com.ly.gjcar.driver.sortlist.PinyinComparator;
import com.ly.gjcar.driver.sortlist.SortModel;
import com.ly.gjcar.driver.twoview.UltimateRecyclerView;
import com.ly.gjcar.driver.twoview.UltimateViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the country/city pickers (pinyin sections) and the paged history list (load-more)
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortedListAndLoadMoreTest {

    @Test
    public void chineseNamesBecomeLowerCasePinyinInBothForms() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhongguo", parser.getSpelling("中国"));
        assertEquals("xinjiapo;65", parser.getSpelling("新加坡;65"));
        assertEquals("riben", new CharacterParser().convert("日本"));
        assertEquals("macau", parser.getSpelling("Macau"));
    }

    @Test
    public void countriesSortByLetterWithHashLastAndSectionsPointAtTheirFirstRow() {
        List<SortModel> countries = new ArrayList<>();
        for (String letter : Arrays.asList("Z", "#", "A", "R", "A", "M")) {
            SortModel country = new SortModel();
            country.setSortLetters(letter);
            countries.add(country);
        }
        Collections.sort(countries, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel country : countries) {
            order.append(country.getSortLetters());
        }
        assertEquals("AAMRZ#", order.toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountryAdapter adapter = new CountryAdapter(activity, countries);
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(3, adapter.getPositionForSection('R'));
        assertEquals(5, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('B'));

        adapter.updateListView(countries.subList(3, 6));
        assertEquals(3, adapter.getCount());
        assertEquals(-1, adapter.getPositionForSection('A'));
        assertEquals(1, adapter.getPositionForSection('Z'));
    }

    @Test
    public void loadMoreFiresOnceAtTheBottomUntilTheDataChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UltimateRecyclerView list = new UltimateRecyclerView(activity, null);
        final int[] calls = new int[2];
        final List<String> rows = new ArrayList<>(Collections.nCopies(20, "order"));
        UltimateViewAdapter adapter = new UltimateViewAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateFooterViewHolder(View view) {
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
                return null;
            }

            @Override
            public int getAdapterItemCount() {
                return rows.size();
            }
        };
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.enableLoadmore();
        list.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
                calls[0]++;
                calls[1] = itemsCount;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 600));
        RecyclerView recycler = findRecycler(list);
        layout(list);

        recycler.scrollBy(0, 300);
        assertEquals(0, calls[0]);
        recycler.scrollBy(0, 5000);
        recycler.scrollBy(0, -100);
        recycler.scrollBy(0, 100);
        assertEquals(1, calls[0]);
        assertEquals(20, calls[1]);

        rows.addAll(Collections.nCopies(20, "order"));
        adapter.notifyDataSetChanged();
        layout(list);
        recycler.scrollBy(0, 5000);
        assertEquals(2, calls[0]);
        assertEquals(40, calls[1]);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
    }

    private static RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && findRecycler((ViewGroup) child) != null) {
                return findRecycler((ViewGroup) child);
            }
        }
        return null;
    }
}
