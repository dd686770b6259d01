/*
 * Supplies one row per RouteInfoBean to a list view, showing the node name and its start-end time
 * range. updateSelectedPosition turns a timestamp into an hour-minute number, picks the route
 * whose range contains it, and refreshes the list. getView then enables that row's icon and swaps
 * its line drawable.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.RouteInfoBean;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class RouteServiceAdapter extends BaseAdapter {

    private ArrayList<RouteInfoBean> routes;
    private Context context;
    /**
     * 111 means that no row has been selected yet; updateSelectedPosition refreshes only once the
     * value differs from this.
     */
    private int selectedPosition = 111;

    public RouteServiceAdapter(Context context, ArrayList<RouteInfoBean> routes) {
        this.routes = routes;
        this.context = context;
    }

    public void updateSelectedPosition(long timeMillis) {
        // Colons are removed and the rest is parsed as one integer, so a formatted 09:15 becomes
        // 915 and compares in order against route times treated the same way. Text that still
        // contains non-digits throws NumberFormatException.
        int currentTime = Integer.valueOf(TimeUtils.formatHourMinute(String.valueOf(timeMillis)).replace(":", ""));
        Log.e("RouteServiceAdapter",currentTime+"");
        // Both bounds are inclusive, and later matches overwrite earlier ones, so when ranges
        // overlap the last matching route wins. If no route matches, the previous selection stays.
        for (int i = 0; i < routes.size(); i++) {
            RouteInfoBean bean = routes.get(i);
            int startTime = Integer.valueOf(bean.getStartTime().replace(":", ""));
            int endTime = Integer.valueOf(bean.getEndTime().replace(":", ""));
            if (currentTime<=endTime&&currentTime>=startTime) {
                selectedPosition = i;
            }
        }
        if(selectedPosition!=111){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteInfoBean bean = routes.get(position);
        // Each call inflates a fresh row, so no state carries over from a row used earlier.
        View view = View.inflate(context, R.layout.item_route_service, null);
        AutoUtils.autoSize(view);
        TextView nodeName = (TextView) view.findViewById(R.id.tv_item_route_service_nodeName);
        TextView time = (TextView) view.findViewById(R.id.tv_item_route_service_time);
        ImageView line = (ImageView) view.findViewById(R.id.iv_item_route_service_line);
        ImageView nodeIcon = (ImageView) view.findViewById(R.id.item_iv_1);
        // Starts disabled so that only the row equal to selectedPosition ends up enabled.
        nodeIcon.setEnabled(false);
        nodeName.setText(bean.getNodeName());
        time.setText(bean.getStartTime() + "-" + bean.getEndTime());
        // The last row hides its connecting line.
        if ((position == routes.size() - 1)) {
            line.setVisibility(View.GONE);
        }
        // The last row can still be selected; its icon is enabled while its line stays hidden.
        if (selectedPosition==position){
            nodeIcon.setEnabled(true);
            line.setImageDrawable(context.getResources().getDrawable(R.drawable.ly_route_shixian));
        }
        return view;
    }
}
