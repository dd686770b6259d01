package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.CityBean;
import com.ly.gjcar.driver.sortlist.SortModel;
import com.google.gson.JsonObject;

import com.sollalor.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.DriverApiServer;

/** Registration steps 1-4, the agreement, the pickers and the change reason, as a new driver uses them. */
public class RegJobsTest extends AppTestBase {

    private static final String NEW_CELLPHONE = "86-13900000000";

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void stepOneCreatesTheAccountAndOpensStepTwo() throws Exception {
        RegisteredOneActivity one = Robolectric.buildActivity(RegisteredOneActivity.class).setup().get();
        tap(one, R.id.rl_registered_one_country);
        Intent pick = nextStarted(one);
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(one).receiveResult(pick, 0, new Intent().putExtra("country", "中国").putExtra("countryId", "86 "));
        type(one, R.id.et_registeredone_num, "13912345678");
        tap(one, R.id.tv_registeredone_getcode);
        waitFor(() -> DriverApiServer.state().lastCode("86-13912345678", "1") != null);
        settle();
        assertEquals("59", ((TextView) one.findViewById(R.id.tv_registeredone_getcode)).getText().toString().trim());
        type(one, R.id.et_registeredone_verif, DriverApiServer.state().lastCode("86-13912345678", "1"));
        type(one, R.id.et_registeredone_pass, "abc123");
        ((CheckBox) one.findViewById(R.id.checkBox)).setChecked(true);
        tap(one, R.id.tv_registeredone_next);
        assertEquals(RegisteredTwoActivity.class.getName(), nextStarted(one).getComponent().getClassName());
        assertTrue(one.isFinishing());
        assertEquals(0, DriverApiServer.state().profile("86-13912345678").get("regStatus").getAsInt());
        assertEquals("中国", config().getString("login_country", ""));
        assertEquals(200, call("capi/v1.0/oauth/login", null, "cellphone", "86-13912345678", "password", "abc123")
                .get("code").getAsInt());
    }

    /** Logs the new seed driver (regStatus 0) in as the app does. */
    private String logInNew() throws Exception {
        String token = call("capi/v1.0/oauth/login", null, "cellphone", NEW_CELLPHONE, "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
        config().edit().putString("token", token).putString("mark", "").putString("login_country", "中国").commit();
        return token;
    }

    /** Chooses a date in the TimePickerView that the last tap opened. */
    private static void pickDate(int year, int month, int day) {
        List<View> views = all(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(wheel == 0 ? year : wheel == 1 ? month : day);
                wheel++;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) {
                v.performClick();
            }
        }
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** Lays a list out so that its rows exist, and returns the tappable view showing the text. */
    private static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (View v : all(list)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private Intent sent;

    /** Starts the picker the given screen asked for. */
    private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        sent = nextStarted(from);
        assertEquals(type.getName(), sent.getComponent().getClassName());
        T picker = Robolectric.buildActivity(type, sent).setup().get();
        settle();
        return picker;
    }

    /** Hands the picker's result back to the screen that opened it. */
    private void back(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void stepTwoSendsPersonalDataWithPickedLanguagesCitiesAndDates() throws Exception {
        logInNew();
        RegisteredTwoActivity two = Robolectric.buildActivity(RegisteredTwoActivity.class).setup().get();
        settle();
        type(two, R.id.et_registered_two_name, "张伟");
        tap(two, R.id.rb_registered_two_man);
        type(two, R.id.et_registered_two_identity, "110101199001011234");
        tap(two, R.id.tv_registered_two_idExpire);
        pickDate(2031, 5, 6);
        tap(two, R.id.tv_registered_two_drivingIdentityExpire);
        pickDate(2029, 12, 31);
        type(two, R.id.et_registered_two_email, "zw@example.com");

        tap(two, R.id.tv_registered_two_language);
        LanguageActivity languages = open(two, LanguageActivity.class);
        RecyclerView top = (RecyclerView) languages.findViewById(R.id.language_recyclerView_top);
        row(top, "粤语").performClick();
        row(top, "新增").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_dialog_content)).setText("客家话");
        edit.findViewById(R.id.tv_dialog_ask_right).performClick();
        row((RecyclerView) languages.findViewById(R.id.language_recyclerView_bottom), "英语").performClick();
        tap(languages, R.id.tv_language_up);
        back(two, languages);

        tap(two, R.id.tv_registered_two_serCities);
        CityActivity cities = open(two, CityActivity.class);
        ListView countries = (ListView) cities.findViewById(R.id.lv_city_left);
        countries.performItemClick(null, position(countries, "日本"), 0);
        ListView right = (ListView) cities.findViewById(R.id.lv_city_right);
        right.performItemClick(null, cityPosition(right, "东京"), 0);
        right.performItemClick(null, cityPosition(right, "京都"), 0);
        tap(cities, R.id.tv_city_up);
        back(two, cities);

        tap(two, R.id.tv_registered_two_liveCity);
        CityTwoActivity live = open(two, CityTwoActivity.class);
        row((RecyclerView) live.findViewById(R.id.recyclerView_right), "上海").performClick();
        tap(live, R.id.tv_city_two_top_right);
        back(two, live);

        type(two, R.id.et_registered_two_profession, "司机");
        type(two, R.id.et_registered_two_localLifespan, "5");
        type(two, R.id.et_registered_two_usedCellphone, "86-13900000000");
        tap(two, R.id.tv_registered_two_next);
        Intent three = nextStarted(two);
        assertEquals(RegisteredThreeActivity.class.getName(), three.getComponent().getClassName());
        assertEquals("13900000000", three.getStringExtra("phone"));
        JsonObject profile = DriverApiServer.state().profile(NEW_CELLPHONE);
        assertEquals(10, profile.get("regStatus").getAsInt());
        assertEquals("张伟 0 2031-05-06 2029-12-31 东京,京都 上海 粤语  客家话  英语  ",
                profile.get("name").getAsString() + " " + profile.get("gender").getAsString() + " "
                        + profile.get("idExpire").getAsString() + " " + profile.get("drivingIdentityExpire").getAsString()
                        + " " + profile.get("serCities").getAsString() + " " + profile.get("liveCityName").getAsString()
                        + " " + profile.get("serviceLanguage").getAsString());
        assertTrue(call("api/v1.0/driver/serviceLanguage", config().getString("token", "")).toString()
                .contains("\"choose\":true,\"custom\":true,\"name\":\"客家话\""));
    }

    private RegisteredThreeActivity fillStepThree(String phone, String extra, int value) {
        Intent intent = new Intent().putExtra("phone", phone).putExtra(extra, value);
        RegisteredThreeActivity three = Robolectric.buildActivity(RegisteredThreeActivity.class, intent).setup().get();
        type(three, R.id.et_registered_three_plateNumber, "粤B12345");
        type(three, R.id.et_registered_three_carBrand, "丰田");
        type(three, R.id.et_registered_three_carModel, "埃尔法");
        type(three, R.id.et_registered_three_carSeat, "7");
        tap(three, R.id.tv_registered_three_carCreateDate);
        pickDate(2019, 3, 1);
        tap(three, R.id.tv_registered_three_vahicleExpire);
        pickDate(2027, 3, 1);
        tap(three, R.id.tv_registered_three_insuranceExpire);
        pickDate(2026, 8, 15);
        return three;
    }

    @Test
    public void stepThreeSendsTheCarWithItsDatesAndOpensStepFour() throws Exception {
        logInNew();
        RegisteredThreeActivity three = fillStepThree("13900000000", "source", 0);
        settle();
        tap(three, R.id.tv_registered_three_next);
        Intent four = nextStarted(three);
        assertEquals(RegisteredFourActivity.class.getName(), four.getComponent().getClassName());
        assertEquals("13900000000", four.getStringExtra("phone"));
        JsonObject car = call("api/v1.0/driver/carInfo", config().getString("token", "")).getAsJsonObject("data");
        assertEquals("{\"plateNumber\":\"粤B12345\",\"carBrand\":\"丰田\",\"carModel\":\"埃尔法\",\"carSeat\":\"7\","
                + "\"carCreateDate\":\"2019-03-01\",\"insuranceExpire\":\"2026-08-15\",\"vahicleExpire\":\"2027-03-01\"}",
                car.toString());
        assertEquals(20, DriverApiServer.state().profile(NEW_CELLPHONE).get("regStatus").getAsInt());
    }

    /** The media store as far as handing a file to the camera app asks it: the file is scanned as it is. */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small real picture, as the gallery or the camera leaves it. */
    private File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps a photo slot and answers the gallery with a picture. */
    private void fromGallery(RegisteredFourActivity four, int slot) throws Exception {
        tap(four, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_phone).performClick();
        Intent picker = nextStarted(four);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(File.createTempFile("gallery", ".png")).getPath());
        shadowOf(four).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** Waits until the slot's hint is gone: the upload's reply has reached the screen. */
    private void shown(final Activity a, final int hint) throws Exception {
        waitFor(() -> a.findViewById(hint).getVisibility() == View.GONE);
    }

    @Test
    public void stepFourUploadsEachPhotoAndFinishesOnTheMainScreen() throws Exception {
        logInNew();
        RegisteredFourActivity four = Robolectric.buildActivity(RegisteredFourActivity.class,
                new Intent().putExtra("phone", "13900000000")).setup().get();
        settle();
        assertEquals("提交", ((TextView) four.findViewById(R.id.tv_registered_four_next)).getText().toString());
        int[] slots = {R.id.iv_registered_four_1, R.id.iv_registered_four_2, R.id.iv_registered_four_3,
                R.id.iv_registered_four_4, R.id.iv_registered_four_5};
        int[] hints = {R.id.ll_registered_four_11, R.id.ll_registered_four_22, R.id.iv_registered_four_33,
                R.id.iv_registered_four_44, R.id.iv_registered_four_55};
        for (int i = 0; i < slots.length; i++) {
            fromGallery(four, slots[i]);
            shown(four, hints[i]);
        }
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.applicationInfo = new ApplicationInfo();
        cameraApp.activityInfo.packageName = cameraApp.activityInfo.applicationInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(four.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        tap(four, R.id.iv_registered_four_6);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_take).performClick();
        Intent camera = nextStarted(four);
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(four).receiveResult(camera, Activity.RESULT_OK, null);
        shown(four, R.id.iv_registered_four_66);
        assertEquals("{\"identityCardPic\":\"/files/1-compressed_\",\"identityCard2Pic\":\"/files/2-compressed_\","
                + "\"drivingIdentityPic\":\"/files/5-compressed_\",\"vahicleRegPic\":\"/files/4-compressed_\","
                + "\"carPic\":\"/files/6-compressed_\",\"insurancePic\":\"/files/3-compressed_\",\"carAnglePic\":\"\","
                + "\"carSeatPic\":\"\",\"carTrunkPic\":\"\"}", call("api/v1.0/driver/allRegPic", config().getString("token", ""))
                .getAsJsonObject("data").toString().replace(baseUrl, "").replaceAll("compressed_[0-9]+\\.jpg", "compressed_"));
        tap(four, R.id.tv_registered_four_next);
        waitFor(() -> DriverApiServer.state().profile(NEW_CELLPHONE).get("regStatus").getAsInt() == 30);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_single_queren).performClick();
        assertEquals(OrderListTwoActivity.class.getName(), nextStarted(four).getComponent().getClassName());
        assertEquals(30, config().getInt("regStatus", 0));
        assertTrue(four.isFinishing());
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SortModel) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static int cityPosition(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CityBean) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }
}
