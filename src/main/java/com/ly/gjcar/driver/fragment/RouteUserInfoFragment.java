/*
 * Shows one passenger's details for a route order. onCreate reads the passenger bean, its position
 * and an extra contact number from the arguments, onCreateView binds the views, and
 * onActivityCreated fills them, so it relies on that lifecycle order. Tapping the phone text opens
 * the dialer with the passenger's cellphone. A "show" string posted on the default EventBus
 * reveals the info layout and hides extraView.
 */
package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.RouteaddUserInfoBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 乘客信息界面的fragment
 */
public class RouteUserInfoFragment extends Fragment implements View.OnClickListener {
    private RouteaddUserInfoBean userInfo;
    private int index;
    private String overseaContactPhone;
    private LinearLayout userInfoLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView addressDetailView;
    private TextView remarkView;
    private TextView numView;
    private TextView extraView;
    private TextView wechatView;

    /**
     * Packs the bean as a Parcelable together with its index and contact number; onCreate reads
     * them back under the same keys.
     */
    public static Fragment newInstance(RouteaddUserInfoBean userInfo, int index, String overseaContactPhone) {
        RouteUserInfoFragment fragment = new RouteUserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", userInfo);
        bundle.putInt("index", index);
        bundle.putString("overseaContactPhone", overseaContactPhone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addressView.setText(userInfo.getAddress());
        addressDetailView.setText(userInfo.getAddressDetail());
        // An empty remark is shown as 无, so the field is never left blank.
        if (userInfo.getRemark().equals("")) {
            remarkView.setText("无");
        } else {
            remarkView.setText(userInfo.getRemark());
        }
        nameView.setText(userInfo.getName());
        // The shown number gets a fixed label prefix; onClick dials the raw cellphone without it.
        phoneView.setText("海外电话：" + userInfo.getCellphone());
        // The other-contact line keeps its layout visibility unless a non-empty number was passed.
        if(!overseaContactPhone.equals("")){
            wechatView.setText("其他联系方式：" + overseaContactPhone);
            wechatView.setVisibility(View.VISIBLE);
        }
        // index is zero-based, so the first passenger shows as 1.
        numView.setText(String.valueOf(index + 1));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_route_add_user_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; nothing happens
                // when the number is empty.
                if (!userInfo.getCellphone().equals("")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + userInfo.getCellphone()));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = getArguments().getParcelable("data");
        index = getArguments().getInt("index");
        overseaContactPhone = getArguments().getString("overseaContactPhone");
        // Registered for the fragment's whole life, from here to the unregister call in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.routeadd_fragment, container, false);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.ll_routeradd_userinfo);
        nameView = (TextView) view.findViewById(R.id.tv_route_add_user_name);
        phoneView = (TextView) view.findViewById(R.id.tv_route_add_user_phone);
        phoneView.setOnClickListener(this);
        addressView = (TextView) view.findViewById(R.id.tv_route_add_address);
        addressDetailView = (TextView) view.findViewById(R.id.tv_route_add_addressDetail);
        remarkView = (TextView) view.findViewById(R.id.tv_route_add_remark);
        numView =  (TextView) view.findViewById(R.id.tv_route_add_user_num);
        extraView  =  (TextView) view.findViewById(R.id.tv_route_add_1);
        wechatView = (TextView)view.findViewById(R.id.tv_route_add_user_wechat);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEvent(String message) {
        // The default bus delivers every posted String to this method on the main thread, so
        // strings meant for other subscribers are ignored here.
        if (!message.equals("show")) return;
        userInfoLayout.setVisibility(View.VISIBLE);
        extraView.setVisibility(View.GONE);
    }
}
