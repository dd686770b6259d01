package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.activity.AccountActivity;
import com.ly.gjcar.driver.activity.CarsInfoActivity;
import com.ly.gjcar.driver.activity.CustomerActivity;
import com.ly.gjcar.driver.activity.MessageActivity;
import com.ly.gjcar.driver.activity.OrderHistoryFourActivity;
import com.ly.gjcar.driver.activity.SchoolActivity;
import com.ly.gjcar.driver.activity.SetActivity;
import com.ly.gjcar.driver.activity.UserInfoActivity;
import com.ly.gjcar.driver.green.entity.JPushDataBeanDao;
import com.ly.gjcar.driver.utils.CircleBitmapTransformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus for its whole life, between onCreate and onDestroy.
 */
public class DriverCenterFragment extends Fragment implements View.OnClickListener {

    private LinearLayout accountLayout,historyLayout,personLayout,carLayout;
    private RelativeLayout messageLayout;
    private LinearLayout setLayout,serviceLayout,schoolLayout;
    private ImageView headerImage,avatarView;
    private TextView messageCountView,nameView;
    private String avatarUrl,gender,userName;
    private ImageView avatarBgView;


    public static DriverCenterFragment newInstance() {
        return new DriverCenterFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Both must stay in these two callbacks so
        // registration covers the same span.
        EventBus.getDefault().register(this);
    }

    /**
     * Counts the unread pushes stored for the phone number in the "config" preferences. The badge
     * is shown only when at least one exists.
     */
    private void refreshMessageCount() {
        List unreadMessages = DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().queryBuilder().
                where(JPushDataBeanDao.Properties.IsRead.eq(false),
                        JPushDataBeanDao.Properties.Phone.eq(getActivity().getSharedPreferences("config",Context.MODE_PRIVATE).getString("phone",""))).list();
        if (unreadMessages.size() > 0) {
            messageCountView.setText(""+unreadMessages.size());
            messageCountView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the
            // count appears.
            messageCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_center, container,false);
        headerImage = (ImageView)view.findViewById(R.id.iv);
        accountLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_account);
        historyLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_history);
        personLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_person);
        carLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_car);
        messageLayout = (RelativeLayout)view.findViewById(R.id.ll_fragment_driver_message);
        setLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_set);
        serviceLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_service);
        messageCountView = (TextView)view.findViewById(R.id.tv_driver_center_num);
        avatarView = (ImageView)view.findViewById(R.id.iv_drivercenter_avatarPic);
        nameView = (TextView)view.findViewById(R.id.tv_drivercenter_name);
        schoolLayout = (LinearLayout)view.findViewById(R.id.ll_fragment_driver_school);
        avatarBgView = (ImageView) view.findViewById(R.id.iv_driver_touxiang_bg);
        accountLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        avatarUrl = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("avatarPic", "");
        gender = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("gender", "");
        userName = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("name", "");
        // A URL shorter than 5 characters counts as no avatar. Then a default picture chosen by
        // gender is used, where "1" selects the woman image.
        if (avatarUrl.length() < 5) {
            if (gender.equals("1")){
                Glide.with(this)
                        .load(R.drawable.ly_touxiang_woman)
                        .centerCrop().transform(new CircleBitmapTransformation(getActivity()))
                        .into(avatarView);
            } else {
                Glide.with(this)
                        .load(R.drawable.ly_touxiang_man)
                        .transform(new CircleBitmapTransformation(getActivity())).into(avatarView);
            }
        }else {
            Glide.with(this)
                    .load(avatarUrl)
                    .centerCrop().transform(new CircleBitmapTransformation(getActivity()))
                    .into(avatarView);
            Glide.with(this)
                    .load(R.drawable.ly_touxiang_bg)
                    .centerCrop()
                    .into(avatarBgView);
            // The background image is shown only with a real avatar. Otherwise it keeps its layout
            // visibility.
            avatarBgView.setVisibility(View.VISIBLE);
        }
        nameView.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fragment_driver_account:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.ll_fragment_driver_history:
                startActivity(new Intent(getActivity(), OrderHistoryFourActivity.class));
                break;
            case R.id.ll_fragment_driver_person:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.ll_fragment_driver_car:
                startActivity(new Intent(getActivity(), CarsInfoActivity.class));
                break;
            case R.id.ll_fragment_driver_message:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.ll_fragment_driver_service:
                startActivity(new Intent(getActivity(), CustomerActivity.class));
                break;
            case R.id.ll_fragment_driver_school:
                startActivity(new Intent(getActivity(), SchoolActivity.class));
                break;
            case R.id.ll_fragment_driver_set:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounted on every resume, so reads made in other screens show up on return.
        refreshMessageCount();
    }

    /**
     * Must run on the main thread because refreshMessageCount sets view text and visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(String event) {
        // Any other string posted on the bus is ignored.
        if (event.equals("refresh")) {
            refreshMessageCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
