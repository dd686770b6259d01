package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.activity.LoginActivity;

/**
 * One page of the guide. type 1 and 2 move to the next page, and type 3 ends the guide by opening
 * login.
 */
public class GuideFragment extends Fragment implements View.OnClickListener {

    private ImageView guideImage;
    private TextView goButton;
    private int type;
    OnGuideNextListener listener ;

    private Bitmap bitmap;

    /**
     * 定义一个接口
     * 该接口用于通知包含该 Fragment的Activity
     */
    public interface OnGuideNextListener {
        public void onNextPage();
    }

    public static Fragment newInstance(int type){
        GuideFragment guideFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        // The key "tpye" is also read in onCreate; both places must use the same spelling.
        bundle.putInt("tpye",type);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnGuideNextListener, or this cast throws
        // ClassCastException.
        listener = (OnGuideNextListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("tpye");
        try{
            // A type outside 1 to 3 decodes nothing and leaves bitmap null.
            switch (type) {
                case 1:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ly_guide_1);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ly_guide_2);
                    break;
                case 3:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ly_guide_3);
                    break;
            }
        }catch (OutOfMemoryError oom){
            // Decoding failed, so the page is shown without its picture instead of crashing.
            System.gc();
            System.runFinalization();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_fragment,container,false);
        guideImage = (ImageView) view.findViewById(R.id.iv_guide_fragment);
        goButton = (TextView)view.findViewById(R.id.tv_guide_go);
        goButton.setOnClickListener(this);

        switch (type){
            case 1:
                goButton.setText("继续");
                goButton.setTextColor(getResources().getColor(R.color.hongse));
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_yuan_bian_bg));
                BitmapDrawable guide1 = new BitmapDrawable(getResources(),bitmap);
                guideImage.setBackgroundDrawable(guide1);
                break;
            case 2:
                goButton.setText("继续");
                goButton.setTextColor(getResources().getColor(R.color.hongse));
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_yuan_bian_bg));
                BitmapDrawable guide2 = new BitmapDrawable(getResources(),bitmap);
                guideImage.setBackgroundDrawable(guide2);
                break;
            case 3:
                // Only the last page gets the filled button and the "立即体验" text.
                goButton.setText("立即体验");
                goButton.setTextColor(getResources().getColor(R.color.white));
                goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_yuan_shixin_bg));
                BitmapDrawable guide3 = new BitmapDrawable(getResources(),bitmap);
                guideImage.setBackgroundDrawable(guide3);
                break;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_guide_go:
                if (type == 1) {
                    listener.onNextPage();
                } else if (type == 2) {
                    listener.onNextPage();
                } else if (type == 3) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // Finishing the host removes the guide from the back stack after login opens.
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background is detached before recycle, so the view never draws a recycled bitmap.
        guideImage.setBackgroundDrawable(null);
        // the bitmap stays null when decoding ran out of memory
        if (bitmap != null) {
            bitmap.recycle();
        }
        System.gc();

    }
}
