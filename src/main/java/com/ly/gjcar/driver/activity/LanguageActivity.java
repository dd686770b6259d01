/*
 * Lets a driver choose up to three service languages from two grids, one for Chinese and one for
 * foreign languages, and returns the choice to the caller. loadLanguages fetches the list with the
 * stored token, splits entries by their chinese flag, records those already chosen, and builds one
 * LanguageAdapter per grid. Selections live in chineseSelected and foreignSelected as names with a
 * trailing space, and every add and remove in the adapter uses that same form. Each grid without a
 * custom entry gets an add placeholder that opens EditDialog for a typed name. The confirm button
 * joins both lists into result extras.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.EditDialog;
import com.ly.gjcar.driver.bean.LanguageBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageActivity extends LocationBaseActivity implements View.OnClickListener {

    private RelativeLayout titleBack;
    private TextView titleText;
    private RecyclerView topRecycler;
    private RecyclerView bottomRecycler;
    private LanguageAdapter topAdapter;
    private LanguageAdapter bottomAdapter;
    private TextView confirmText;
    /**
     * Backing lists for the two grids; each adapter holds the same list object and appends its
     * placeholder to it.
     */
    private ArrayList<LanguageBean> chineseLanguages = new ArrayList<LanguageBean>();
    private ArrayList<LanguageBean> foreignLanguages = new ArrayList<LanguageBean>();
    /**
     * Set when the server returns a custom entry in that group; a group that has one gets no add
     * placeholder.
     */
    private boolean hasCustomChinese = false;
    private boolean hasCustomForeign = false;
    /**
     * Chosen names, each stored as the name plus one space; the three-item limit counts both lists
     * together.
     */
    private ArrayList<String> chineseSelected = new ArrayList<String>();
    private ArrayList<String> foreignSelected = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity);
        // Result 11 is what the caller sees when the user leaves without confirming; only the
        // confirm button sets RESULT_OK.
        setResult(11);
        titleBack = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleBack.setOnClickListener(this);
        titleText.setText("选择服务语言");
        // Each grid uses three columns.
        GridLayoutManager topManager = new GridLayoutManager(this, 3);
        GridLayoutManager bottomManager = new GridLayoutManager(this, 3);
        topRecycler = (RecyclerView) findViewById(R.id.language_recyclerView_top);
        bottomRecycler = (RecyclerView) findViewById(R.id.language_recyclerView_bottom);
        topRecycler.setLayoutManager(topManager);
        bottomRecycler.setLayoutManager(bottomManager);
        confirmText = (TextView) findViewById(R.id.tv_language_up);
        confirmText.setOnClickListener(this);
        loadLanguages();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_language_up:
                Intent intent = new Intent();
                // Each stored entry already ends in a space and the loop adds another, so "English
                // " in the foreign list becomes "English  "; the "language" extra is the Chinese
                // string followed by the foreign one.
                StringBuffer chineseBuffer = new StringBuffer();
                StringBuffer foreignBuffer = new StringBuffer();

                for (int i = 0; i < chineseSelected.size(); i++) {
                    chineseBuffer.append(chineseSelected.get(i));
                    chineseBuffer.append(" ");
                }

                for (int i = 0; i < foreignSelected.size(); i++) {
                    foreignBuffer.append(foreignSelected.get(i));
                    foreignBuffer.append(" ");
                }

                intent.putExtra("language", chineseBuffer.toString() + foreignBuffer.toString());
                intent.putExtra("foreignServiceLanguage", foreignBuffer.toString());
                intent.putExtra("chineseServiceLanguage", chineseBuffer.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Binds one group's LanguageBean list into grid cells and applies each tap straight to the
     * bean, the cell views and the activity's selection lists, so the tapped cell needs no notify
     * call.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private Context context;
        private ArrayList<LanguageBean> languages;
        private boolean hasCustom;

        public LanguageAdapter(Context context, ArrayList<LanguageBean> languages, boolean hasCustom, int group) {
            this.context = context;
            this.languages = languages;
            this.hasCustom = hasCustom;
            // Without a custom entry, an "add" placeholder is appended to the list
            if (!hasCustom) {
                LanguageBean bean = new LanguageBean();
                bean.setName("新增");
                bean.setNew(true);

                // group 1 marks the placeholder as Chinese; any other value marks it as foreign.
                // The callers pass 1 for the top grid and 2 for the bottom.
                if (group == 1) {
                    bean.setChinese(true);
                } else {
                    bean.setChinese(false);
                }

                // The placeholder is added to the caller's list object itself, so the activity's
                // backing list gains it too.
                this.languages.add(bean);
            }
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(context, R.layout.item_langua, null);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LanguageViewHolder holder, int position) {

            final LanguageBean bean = languages.get(position);
            holder.nameText.setText(bean.getName());

            // Chosen items are drawn in the highlight color; colors and icons are set on every
            // bind because holders are reused across positions.
            if (bean.isChoose()) {
                holder.nameText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.black));
            }

            holder.itemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ly_juxing_bg));

            // The icon has three states: the add placeholder shows the add icon, a custom entry
            // shows the delete icon, and built-in entries show none.
            if (bean.getName().equals("新增") && bean.isNew()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setImageResource(R.drawable.ly_language_add);
            } else if (bean.isCustom()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setImageResource(R.drawable.ly_language_del);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            // The delete icon turns its item back into an add placeholder: the name is dropped
            // from its group's selection list, then the bean and the cell are reset to the
            // placeholder state. On the placeholder itself the removal finds nothing to remove.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (bean.isChinese()) {
                        chineseSelected.remove(bean.getName() + " ");
                    } else {
                        foreignSelected.remove(bean.getName() + " ");
                    }

                    holder.deleteIcon.setImageResource(R.drawable.ly_language_add);
                    holder.nameText.setText("新增");
                    holder.nameText.setTextColor(getResources().getColor(R.color.black));
                    bean.setChoose(false);
                    bean.setName("新增");
                    bean.setNew(true);
                }
            });
            // A tap toggles the item. Deselecting always works; selecting is refused once three
            // names are held across both groups.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (bean.isChoose()) {
                        bean.setChoose(false);
                        holder.nameText.setTextColor(getResources().getColor(R.color.black));

                        if (bean.isChinese()) {
                            chineseSelected.remove(bean.getName() + " ");
                        } else {
                            foreignSelected.remove(bean.getName() + " ");
                        }
                    } else {
                        // A total above 2 means three are already chosen, e.g. two Chinese plus
                        // one foreign gives 3 > 2 and shows the limit toast.
                        if (chineseSelected.size() + foreignSelected.size() > 2) {
                            ToastUtils.show(LanguageActivity.this, "最多只能选择3种语言");
                        } else {
                            // A new bean whose name is no longer the placeholder text is a typed
                            // entry that was deselected earlier; it is selected again directly,
                            // without reopening the dialog.
                            if (bean.isNew()) {
                                if (!bean.getName().equals("新增")) {
                                    bean.setChoose(true);
                                    holder.nameText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));

                                    if (bean.isChinese()) {
                                        chineseSelected.add(bean.getName() + " ");
                                    } else {
                                        foreignSelected.add(bean.getName() + " ");
                                    }
                                } else {
                                    // For the placeholder, a dialog collects the name; the limit
                                    // was checked before it opened, and only confirming changes
                                    // the bean and the selection list.
                                    EditDialog dialog = new EditDialog(LanguageActivity.this, languages);
                                    dialog.setLeftText("取消");
                                    dialog.setRightText("确认");
                                    dialog.setOnEditListener(new EditDialog.OnEditConfirmListener() {

                                        @Override
                                        public void onConfirm(int position, String text) {

                                            holder.nameText.setText(text);
                                            bean.setChoose(true);
                                            bean.setName(text);
                                            holder.deleteIcon.setImageResource(R.drawable.ly_language_del);
                                            holder.nameText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));

                                            if (bean.isChinese()) {
                                                // The stored name is read back from the cell text
                                                // just set, with the usual trailing space.
                                                chineseSelected.add(holder.nameText.getText().toString() + " ");
                                            } else {
                                                foreignSelected.add(holder.nameText.getText().toString() + " ");
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            } else {
                                // A built-in entry is marked chosen, highlighted and recorded in
                                // its group.
                                bean.setChoose(true);
                                holder.nameText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));

                                if (bean.isChinese()) {
                                    chineseSelected.add(bean.getName() + " ");
                                } else {
                                    foreignSelected.add(bean.getName() + " ");
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {

            return languages.size();
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private ImageView deleteIcon;
            private LinearLayout itemLayout;

            public LanguageViewHolder(View itemView) {

                super(itemView);
                // Scales the inflated item view through the AutoLayout library before its children
                // are looked up.
                com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_item_city_two_right);
                deleteIcon = (ImageView) itemView.findViewById(R.id.iv_item_language);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_language);
            }
        }
    }

    private void loadLanguages() {

        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject object) {

                // Each element must carry chinese, choose, custom and name. A missing key throws
                // inside the try, and a missing data array makes length() throw, so in either case
                // the adapters are never set and both grids stay empty. Names recorded before the
                // failure stay in the selection lists.
                JSONArray languages = object.optJSONArray("data");

                try {
                    for (int i = 0; i < languages.length(); i++) {
                        JSONObject data = (JSONObject) languages.get(i);
                        LanguageBean bean = new LanguageBean();
                        bean.setChinese(data.getBoolean("chinese"));
                        bean.setChoose(data.getBoolean("choose"));
                        bean.setCustom(data.getBoolean("custom"));
                        bean.setName(data.getString("name"));
                        // Server entries are not new; the flag is kept for placeholders and the
                        // names typed into them.
                        bean.setNew(false);

                        if (data.getBoolean("chinese")) {
                            if (data.getBoolean("custom")) {
                                hasCustomChinese = true;
                            }

                            if (data.getBoolean("choose")) {
                                chineseSelected.add(data.getString("name") + " ");
                            }

                            chineseLanguages.add(bean);
                        } else {
                            if (data.getBoolean("custom")) {
                                hasCustomForeign = true;
                            }

                            if (data.getBoolean("choose")) {
                                foreignSelected.add(data.getString("name") + " ");
                            }

                            foreignLanguages.add(bean);
                        }
                    }
                    // The adapters are built only after the whole array is read, because the
                    // custom flags decide whether each grid gets a placeholder; 1 and 2 pick the
                    // placeholder's group.
                    topAdapter = new LanguageAdapter(LanguageActivity.this, chineseLanguages, hasCustomChinese, 1);
                    bottomAdapter = new LanguageAdapter(LanguageActivity.this, foreignLanguages, hasCustomForeign, 2);
                    topRecycler.setAdapter(topAdapter);
                    bottomRecycler.setAdapter(bottomAdapter);
                } catch (Exception e) {

                }
            }
        };
        request.setTag("https://api.service.example/intercar-driver-api/api/v1.0/driver/serviceLanguage");
        // Authenticates with the token kept in the config preferences, or with an empty string
        // when none is stored.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }
}
