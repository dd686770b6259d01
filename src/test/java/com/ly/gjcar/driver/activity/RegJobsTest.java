/*
 * Drives the driver registration screens in Robolectric the way a person would, then checks what
 * reached DriverApiServer's state and the app's config. Each test builds an activity, types into
 * views by id, taps, and follows the intent a screen started into the next screen with open,
 * handing pickers' results back with back; these two share the sent field and must be called in
 * that order. Network replies are let through with settle, waitFor or awaitReplies before anything
 * is asserted. Dialog and list helpers find views by walking the view tree, since pickers and
 * RecyclerView rows exist only after layout.
 */
package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.CityBean;
import com.ly.gjcar.driver.okhttp.HttpManager;
import com.sollalor.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.DriverApiServer;

/** Registration steps 1-4, the agreement, the pickers and the change reason, as a driver uses them. */
public class RegJobsTest extends AppTestBase {

    /**
     * Country code and number joined by a hyphen, the form the server keys profiles by; logInNew
     * logs this account in, and the tests watch its regStatus go from 0 to 10, 20 and 30 across
     * steps two to four.
     */
    private static final String NEW_CELLPHONE = "86-13900000000";
    /**
     * The order here fixes the order of carFields' output: plate, brand, model and seats, then the
     * production, licence and insurance dates, as the expected strings in the step three tests
     * spell them.
     */
    private static final int[] CAR_FIELDS = {R.id.et_registered_three_plateNumber, R.id.et_registered_three_carBrand,
            R.id.et_registered_three_carModel, R.id.et_registered_three_carSeat, R.id.tv_registered_three_carCreateDate,
            R.id.tv_registered_three_vahicleExpire, R.id.tv_registered_three_insuranceExpire};
    /**
     * Intent last followed by open; back replays it as the request so receiveResult matches the
     * request the opener made. A second open before back overwrites it.
     */
    private Intent sent;

    /** The media store as far as handing a file to the camera app asks it: the file is scanned as it is. */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Treats the argument as a file path and answers with its file Uri under EXTRA_STREAM. The
         * file's existence is not checked.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded, so setupContentProvider can register it
         * under the media store authority.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations hold no data: queries and types give null, inserts give no Uri,
            // and deletes and updates touch zero rows.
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

    /**
     * Casting to TextView lets the same helper fill EditTexts and plain labels, which expectToasts
     * uses to set date and city labels without their pickers. An id not in the layout makes
     * findViewById return null and the call fails.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        // performClick runs the listener at once on the calling thread; anything it posts still
        // needs settle or idling the looper.
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs the new seed driver (regStatus 0) in as the app does. */
    private void logInNew() throws Exception {
        // No token is sent; the reply's data.token is what the app itself keeps after logging in.
        String token = call("capi/v1.0/oauth/login", null, "cellphone", NEW_CELLPHONE, "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
        // commit writes at once, so an activity built right after reads the token; mark is
        // cleared, and one test later waits for it to be empty again as the sign that a submit
        // finished.
        config().edit().putString("token", token).putString("mark", "").putString("login_country", "中国").commit();
    }

    private JsonObject data(String path) throws Exception {
        // Sends the saved token, or the empty string if none was saved.
        return call(path, config().getString("token", "")).getAsJsonObject("data");
    }

    /**
     * Depth-first preorder: a parent comes before its children, so the first element is always the
     * root itself.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The instanceof test sits in the loop condition, so a leaf view adds only itself and the
        // loop never runs.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** Chooses a date in the TimePickerView that the last tap opened. */
    private static void pickDate(int... date) {
        // NumberPickers get the values in preorder, so the arguments must follow the wheels'
        // layout order. The fill and expected strings show month as given: 2019, 3, 1 reads back
        // as 2019-03-01. More wheels than arguments throws ArrayIndexOutOfBoundsException.
        List<View> views = all(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(date[wheel++]);
            }
        }
        // The confirm button is found by its text inside the whole decor view, which row lays out
        // first.
        row((ViewGroup) views.get(0), "确定").performClick();
    }

    /** Lays a list out so that its rows exist, and returns the tappable view showing the text. */
    private static View row(ViewGroup list, String text) {
        // Measuring and laying out at a fixed 1080 by 4000 makes a RecyclerView create its row
        // views, which it does only during layout; rows falling below 4000 pixels are not created
        // and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (View v : all(list)) {
            // The text must match exactly, including spaces.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                // A row's click handler is often on a container and not on the label, so the climb
                // stops at the nearest ancestor with a listener. If none has one, getParent
                // eventually leaves the View tree and the climb throws there.
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        // Reached only when no TextView under the list shows exactly this text.
        throw new AssertionError("no row " + text);
    }

    /** Taps the item of a plain list whose name is given. */
    private static void pick(Activity a, int list, String name) throws Exception {
        // Items are compared through a reflective call to a public no-argument getName, so any
        // item class with one works.
        ListView view = (ListView) a.findViewById(list);
        // The loop has no upper bound and ends only on a match; an absent name fails in getItem or
        // in the reflection and not with a message.
        for (int i = 0; ; i++) {
            Object item = view.getAdapter().getItem(i);
            if (item.getClass().getMethod("getName").invoke(item).equals(name)) {
                // A null view and id 0 are passed, so the list's item listener can rely only on
                // the position.
                view.performItemClick(null, i, 0);
                return;
            }
        }
    }

    /** Starts the screen the given one asked for. */
    private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // The target class is checked before building, and the very same intent is used to build
        // the screen so its extras arrive.
        sent = nextStarted(from);
        assertEquals(type.getName(), sent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, sent).setup().get();
        // Lets the new screen's first requests and posted work finish before the caller inspects
        // it.
        settle();
        return opened;
    }

    /** Hands a picker's result back to the screen that opened it. */
    private void back(Activity from, Activity picker) {
        // The picker must already be finishing, having set its result, before its result code and
        // data are delivered as the answer to sent.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Joined with spaces and trimmed, so a screen with all seven fields empty gives seven spaces
     * that trim to "", the value the step three test expects for a phone with no draft.
     */
    private static String carFields(Activity three) {
        StringBuilder texts = new StringBuilder();
        for (int id : CAR_FIELDS) {
            texts.append(text(three, id)).append(' ');
        }
        return texts.toString().trim();
    }

    private static void fillStepThree(RegisteredThreeActivity three) {
        // Text fields are typed directly; the three dates go through the real picker dialog that
        // each tap opens.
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
    }

    /** A small real picture, as the gallery or the camera leaves it. */
    private static File picture(File file) throws Exception {
        // Creating the parent directories matters for the camera path, whose folder may not exist
        // yet. The result is a blank 40 by 30 PNG that image decoding accepts.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Waits until the slot's hint is gone: the upload's reply has reached the screen. */
    private void shown(final Activity a, final int hint) throws Exception {
        // The hint is the placeholder over a photo slot; it turns GONE once the uploaded image is
        // shown, so this wait covers both the upload and its reply.
        waitFor(() -> a.findViewById(hint).getVisibility() == View.GONE);
    }

    /** Taps the slot and hands back a picture chosen in the gallery. */
    private void galleryPick(Activity four, int slot) throws Exception {
        // The slot tap opens the photo dialog, whose tv_photo_phone choice starts the gallery; the
        // result carries one fresh temp picture under select_result. Nothing is awaited here, so
        // callers wait with shown when needed.
        tap(four, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_phone).performClick();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(File.createTempFile("gallery", ".png")).getPath());
        shadowOf(four).receiveResult(nextStarted(four), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** Taps the confirmation dialog's button and expects the main screen. */
    private void confirmedToMainScreen(Activity from) throws Exception {
        // settle first, because the single-button dialog appears only after the submit's reply
        // lands; its confirm both starts OrderListTwoActivity and finishes the screen.
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_single_queren).performClick();
        assertEquals(OrderListTwoActivity.class.getName(), nextStarted(from).getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    /** Taps next and expects each toast in turn, doing what the toast asked for after it. */
    private static void expectToasts(Activity a, int next, String[] toasts, Runnable... fills) {
        // Pairs toasts and fills by index: tap i must show toast i, then fill i corrects just that
        // field so the next tap reaches the next check. fills must be at least as long as toasts,
        // or the last run throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < toasts.length; i++) {
            tap(a, next);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
    }

    @Test
    public void stepOneCreatesTheAccountAndOpensStepTwo() throws Exception {
        RegisteredOneActivity one = Robolectric.buildActivity(RegisteredOneActivity.class).setup().get();
        tap(one, R.id.rl_registered_one_country);
        Intent pick = nextStarted(one);
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        // The country id carries a trailing space; the wait below for a code under the hyphenated
        // key passes only if that space does not reach the request.
        shadowOf(one).receiveResult(pick, 0, new Intent().putExtra("country", "中国").putExtra("countryId", "86 "));
        type(one, R.id.et_registeredone_num, "13912345678");
        tap(one, R.id.tv_registeredone_getcode);
        // Polls until the server has recorded a code for this number, that is, until the send
        // request has been handled.
        waitFor(() -> DriverApiServer.state().lastCode("86-13912345678", "1") != null);
        settle();
        // The countdown shows 60 or 59 depending on whether one tick ran during settle; either way
        // the button stays disabled while it runs.
        assertTrue(text(one, R.id.tv_registeredone_getcode).trim().matches("60|59"));
        assertFalse(one.findViewById(R.id.tv_registeredone_getcode).isEnabled());
        // Idling the main looper 61 virtual seconds runs the whole countdown without real waiting,
        // so the label and the enabled state return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(one, R.id.tv_registeredone_getcode));
        assertTrue(one.findViewById(R.id.tv_registeredone_getcode).isEnabled());
        // The code is read back from the server, so the real one is entered.
        type(one, R.id.et_registeredone_verif, DriverApiServer.state().lastCode("86-13912345678", "1"));
        type(one, R.id.et_registeredone_pass, "abc123");
        ((CheckBox) one.findViewById(R.id.checkBox)).setChecked(true);
        tap(one, R.id.tv_registeredone_next);
        assertEquals(RegisteredTwoActivity.class.getName(), nextStarted(one).getComponent().getClassName());
        assertTrue(one.isFinishing());
        // The account exists with regStatus 0, the picked country was saved, and the new password
        // logs in with code 200.
        assertEquals(0, DriverApiServer.state().profile("86-13912345678").get("regStatus").getAsInt());
        assertEquals("中国", config().getString("login_country", ""));
        assertEquals(200, call("capi/v1.0/oauth/login", null, "cellphone", "86-13912345678", "password", "abc123")
                .get("code").getAsInt());
    }

    @Test
    public void stepOneSendsTheNumberWithoutItsSpaces() throws Exception {
        RegisteredOneActivity one = Robolectric.buildActivity(RegisteredOneActivity.class).setup().get();
        tap(one, R.id.rl_registered_one_country);
        shadowOf(one).receiveResult(nextStarted(one), 0, new Intent().putExtra("country", "中国").putExtra("countryId", "86"));
        // Spaces typed inside the number must be stripped: the wait is for a code under the
        // unspaced key, and step two opens only if registration used it too.
        type(one, R.id.et_registeredone_num, "139 1234 5678");
        tap(one, R.id.tv_registeredone_getcode);
        waitFor(() -> DriverApiServer.state().lastCode("86-13912345678", "1") != null);
        type(one, R.id.et_registeredone_verif, DriverApiServer.state().lastCode("86-13912345678", "1"));
        type(one, R.id.et_registeredone_pass, "abc123");
        ((CheckBox) one.findViewById(R.id.checkBox)).setChecked(true);
        tap(one, R.id.tv_registeredone_next);
        assertEquals(RegisteredTwoActivity.class.getName(), nextStarted(one).getComponent().getClassName());
    }

    @Test
    public void agreementOpensFromStepOneAndFromSettings() throws Exception {
        RegisteredOneActivity one = Robolectric.buildActivity(RegisteredOneActivity.class).setup().get();
        // Both screens are tapped before the loop; open then takes each screen's own next started
        // intent in turn.
        tap(one, R.id.ll_registered_one_xieyi);
        logIn();
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(settings, R.id.rl_set_xieyi);
        // Each path must load the same bundled asset page with the same title.
        for (Activity from : new Activity[]{one, settings}) {
            WebActivity web = open(from, WebActivity.class);
            assertEquals("file:///android_asset/agreement.html",
                    shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
            assertEquals("用户隐私协议", text(web, R.id.tv_title_content));
        }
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
        // Picked as 2031, 5, 6 and stored on the server as 2031-05-06.
        pickDate(2031, 5, 6);
        tap(two, R.id.tv_registered_two_drivingIdentityExpire);
        pickDate(2029, 12, 31);
        type(two, R.id.et_registered_two_email, "zw@example.com");

        tap(two, R.id.tv_registered_two_language);
        LanguageActivity languages = open(two, LanguageActivity.class);
        RecyclerView top = (RecyclerView) languages.findViewById(R.id.language_recyclerView_top);
        // One preset language from the top list, one custom entry added through the edit dialog
        // and one from the bottom list; all three must reach the profile.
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
        // A country is chosen in the left list first so the right list shows its cities; two are
        // then picked.
        pick(cities, R.id.lv_city_left, "日本");
        pick(cities, R.id.lv_city_right, "东京");
        pick(cities, R.id.lv_city_right, "京都");
        tap(cities, R.id.tv_city_up);
        back(two, cities);

        tap(two, R.id.tv_registered_two_liveCity);
        CityTwoActivity live = open(two, CityTwoActivity.class);
        row((RecyclerView) live.findViewById(R.id.recyclerView_right), "上海").performClick();
        tap(live, R.id.tv_city_two_top_right);
        back(two, live);

        type(two, R.id.et_registered_two_profession, "司机");
        type(two, R.id.et_registered_two_localLifespan, "5");
        type(two, R.id.et_registered_two_usedCellphone, "iPhone");
        tap(two, R.id.tv_registered_two_next);
        // Step three gets the number without its country prefix.
        assertEquals("13900000000", open(two, RegisteredThreeActivity.class).getIntent().getStringExtra("phone"));
        JsonObject profile = DriverApiServer.state().profile(NEW_CELLPHONE);
        StringBuilder stored = new StringBuilder();
        // Each field's value is followed by a bar, then serviceLanguage is appended, giving
        // regStatus 10, gender 0 for the first radio button, zero-padded dates, comma-joined
        // cities, and language names each followed by two spaces.
        for (String field : "regStatus name gender idExpire drivingIdentityExpire serCities liveCityName".split(" ")) {
            stored.append(profile.get(field).getAsString()).append('|');
        }
        assertEquals("10|张伟|0|2031-05-06|2029-12-31|东京,京都|上海|粤语  客家话  英语  ",
                stored + profile.get("serviceLanguage").getAsString());
        // The custom language is also stored in the server's language list, flagged both chosen
        // and custom.
        assertTrue(call("api/v1.0/driver/serviceLanguage", config().getString("token", "")).toString()
                .contains("\"choose\":true,\"custom\":true,\"name\":\"客家话\""));
    }

    @Test
    public void stepThreeKeepsADraftPerPhoneAndSendsTheCarWithItsDates() throws Exception {
        logInNew();
        // The draft is filled under one phone, then the screen is paused, stopped and destroyed,
        // so only what it saved can bring the fields back.
        ActivityController<RegisteredThreeActivity> left = Robolectric.buildActivity(RegisteredThreeActivity.class,
                new Intent().putExtra("phone", "13900000000")).setup();
        settle();
        fillStepThree(left.get());
        left.pause().stop().destroy();
        RegisteredThreeActivity three = null;
        // The other phone comes first, so the screen left in three is the restored one that is
        // then submitted; endsWith tells the two phones apart.
        for (String phone : new String[]{"13911111111", "13900000000"}) {
            three = Robolectric.buildActivity(RegisteredThreeActivity.class, new Intent().putExtra("phone", phone))
                    .setup().get();
            settle();
            assertEquals(phone.endsWith("0") ? "粤B12345 丰田 埃尔法 7 2019-03-01 2027-03-01 2026-08-15" : "",
                    carFields(three));
        }
        tap(three, R.id.tv_registered_three_next);
        assertEquals("13900000000", open(three, RegisteredFourActivity.class).getIntent().getStringExtra("phone"));
        // The car info the server kept, with the dates in year-month-day form.
        assertEquals("{\"plateNumber\":\"粤B12345\",\"carBrand\":\"丰田\",\"carModel\":\"埃尔法\",\"carSeat\":\"7\","
                + "\"carCreateDate\":\"2019-03-01\",\"insuranceExpire\":\"2026-08-15\",\"vahicleExpire\":\"2027-03-01\"}",
                data("api/v1.0/driver/carInfo").toString());
        assertEquals(20, DriverApiServer.state().profile(NEW_CELLPHONE).get("regStatus").getAsInt());
    }

    @Test
    public void stepFourUploadsEachPhotoAndFinishesOnTheMainScreen() throws Exception {
        logInNew();
        RegisteredFourActivity four = Robolectric.buildActivity(RegisteredFourActivity.class,
                new Intent().putExtra("phone", "13900000000")).setup().get();
        settle();
        // A new registration labels the button with the submit text; the edit path in another test
        // shows the next-step text instead.
        assertEquals("提交", text(four, R.id.tv_registered_four_next));
        int[] slots = {R.id.iv_registered_four_1, R.id.iv_registered_four_2, R.id.iv_registered_four_3,
                R.id.iv_registered_four_4, R.id.iv_registered_four_5};
        // Placeholders used by shown, in the same order as slots; their ids are used as they
        // stand.
        int[] hints = {R.id.ll_registered_four_11, R.id.ll_registered_four_22, R.id.iv_registered_four_33,
                R.id.iv_registered_four_44, R.id.iv_registered_four_55};
        String[] missing = {"请上传身份证正面", "请上传身份证反面", "请上传保险单照片", "请上传行驶证照片", "请上传驾驶证照片"};
        // Each next tap names the first photo still missing, in slot order one to five, and the
        // loop then fills exactly that slot and waits for its upload.
        for (int i = 0; i < slots.length; i++) {
            tap(four, R.id.tv_registered_four_next);
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            tap(four, slots[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_phone).performClick();
            Intent gallery = nextStarted(four);
            assertEquals(PhotoPickerActivity.class.getName(), gallery.getComponent().getClassName());
            ArrayList<String> paths = new ArrayList<>();
            paths.add(picture(File.createTempFile("gallery", ".png")).getPath());
            shadowOf(four).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
            shown(four, hints[i]);
        }
        // A resolvable activity for the capture intent lets the screen find a camera app to start;
        // its names need only be non-empty.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.applicationInfo = new ApplicationInfo();
        cameraApp.activityInfo.packageName = cameraApp.activityInfo.applicationInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(four.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // The media store provider answers the scan call the photo flow makes after capture.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        tap(four, R.id.tv_registered_four_next);
        assertEquals("请上传车正面照片", ShadowToast.getTextOfLatestToast());
        tap(four, R.id.iv_registered_four_6);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_take).performClick();
        Intent camera = nextStarted(four);
        // Writes a real picture where the screen told the camera to save, as a camera app would;
        // the result then carries no data, since the output is the file.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(four).receiveResult(camera, Activity.RESULT_OK, null);
        shown(four, R.id.iv_registered_four_66);
        // Each slot's upload is stored under its own number; baseUrl is removed and the regex
        // trims the compressed file name, so for example /files/1-compressed_123.jpg becomes
        // /files/1-c. The three pictures never asked for stay empty.
        assertEquals("{\"identityCardPic\":\"/files/1-c\",\"identityCard2Pic\":\"/files/2-c\",\"drivingIdentityPic\":"
                + "\"/files/5-c\",\"vahicleRegPic\":\"/files/4-c\",\"carPic\":\"/files/6-c\",\"insurancePic\":\"/files/3-c\","
                + "\"carAnglePic\":\"\",\"carSeatPic\":\"\",\"carTrunkPic\":\"\"}", data("api/v1.0/driver/allRegPic")
                .toString().replace(baseUrl, "").replaceAll("ompressed_[0-9]+\\.jpg", ""));
        tap(four, R.id.tv_registered_four_next);
        // Submitting sets regStatus 30 on the server; the config check afterwards shows the app
        // kept it too.
        waitFor(() -> DriverApiServer.state().profile(NEW_CELLPHONE).get("regStatus").getAsInt() == 30);
        confirmedToMainScreen(four);
        assertEquals(30, config().getInt("regStatus", 0));
    }

    @Test
    public void stepFourCameraPhotoFillsItsSlotWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        logInNew();
        // Registered on the application's package manager, which both the first and the recreated
        // screen use.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("Camera", "camera", "Camera"));
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        ActivityController<RegisteredFourActivity> controller = Robolectric.buildActivity(RegisteredFourActivity.class).setup();
        awaitReplies();
        tap(controller.get(), R.id.iv_registered_four_6);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_take).performClick();
        // The camera is started from the first instance, but its result reaches the recreated one
        // below.
        Intent camera = nextStarted(controller.get());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Recreation goes through saved state, so the slot and the output path chosen before the
        // camera started must survive it for slot six to fill.
        RegisteredFourActivity four = controller.recreate().get();
        awaitReplies();
        shadowOf(four).receiveResult(camera, Activity.RESULT_OK, null);
        shown(four, R.id.iv_registered_four_66);
    }

    /** The supplementary insurance fills its own slot; a reply fills its slot though another was tapped meanwhile. */
    @Test
    public void stepFourUploadsFillTheSlotTheyWereStartedFor() throws Exception {
        logInNew();
        RegisteredFourActivity four = Robolectric.buildActivity(RegisteredFourActivity.class,
                new Intent().putExtra("radioInsuranceId", 1)).setup().get();
        awaitReplies();
        galleryPick(four, R.id.iv_registered_four_9);
        shown(four, R.id.iv_registered_four_99);
        // Slot three's placeholder stays, so slot nine's upload did not land in the regular
        // insurance slot.
        assertEquals(View.VISIBLE, four.findViewById(R.id.iv_registered_four_33).getVisibility());
        synchronized (DriverApiServer.state()) { // the server answers once this ends
            galleryPick(four, R.id.iv_registered_four_1);
            // Waits until the upload is actually running in the HTTP client, so the next tap
            // happens while its reply is held back.
            waitFor(() -> HttpManager.getInstance().getClient().dispatcher().runningCallsCount() > 0);
            tap(four, R.id.iv_registered_four_2);
        }
        // The held reply fills slot one, the slot it was started for, while slot two, tapped
        // meanwhile, stays empty.
        shown(four, R.id.ll_registered_four_11);
        assertEquals(View.VISIBLE, four.findViewById(R.id.ll_registered_four_22).getVisibility());
    }

    @Test
    public void editedProfileIsSentWithAChangeReasonAndEndsOnTheMainScreen() throws Exception {
        logIn();
        // The source extra opens step two in its edit mode for an account that has already
        // registered.
        RegisteredTwoActivity two = Robolectric.buildActivity(RegisteredTwoActivity.class,
                new Intent().putExtra("source", 2)).setup().get();
        settle();
        type(two, R.id.et_registered_two_email, "new@example.com");
        tap(two, R.id.tv_registered_two_next);
        ChangeReasonActivity change = open(two, ChangeReasonActivity.class);
        // The edited email is already saved before the reason screen opens.
        assertEquals("new@example.com", DriverApiServer.state().profile(CELLPHONE).get("email").getAsString());
        ListView reasons = (ListView) change.findViewById(R.id.listview_change);
        View[] toggles = new View[2];
        for (int i = 0; i < 2; i++) {
            // Item views come straight from the adapter, without laying out the list; the toggles
            // clicked below are the views whose listeners were set here.
            View item = reasons.getAdapter().getView(i, null, reasons);
            assertEquals(i == 0 ? "个人信息有误" : "证件已更新",
                    ((TextView) item.findViewById(R.id.tv_item_change_reason)).getText().toString());
            toggles[i] = item.findViewById(R.id.rb_item_change_reason);
        }
        // Two clicks toggle the first reason on and off again, so the submit has nothing chosen or
        // typed and only toasts.
        toggles[0].performClick();
        toggles[0].performClick();
        tap(change, R.id.tv_change_reason_up);
        assertEquals("请选择或填写修改原因", ShadowToast.getTextOfLatestToast());
        toggles[1].performClick();
        type(change, R.id.et_change_reason_yuanyin, "换了邮箱");
        tap(change, R.id.tv_change_reason_up);
        // The default null means the wait ends only once the submit has written the empty mark.
        waitFor(() -> "".equals(config().getString("mark", null)));
        confirmedToMainScreen(change);
        // The server keeps the chosen reason in brackets, followed by the typed text.
        assertEquals("[证件已更新] 换了邮箱", DriverApiServer.state().regMsg(CELLPHONE));
    }

    @Test
    public void editedCarGoesThroughStepFourToTheChangeReason() throws Exception {
        logIn();
        CarsInfoActivity cars = Robolectric.buildActivity(CarsInfoActivity.class).setup().get();
        settle();
        tap(cars, R.id.tv_title_right);
        // The confirm dialog must be accepted before step three opens, prefilled from the server's
        // car.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ask_right).performClick();
        RegisteredThreeActivity three = open(cars, RegisteredThreeActivity.class);
        assertEquals("品川 300 あ 12-34 丰田 埃尔法 6 2016-04-01 2026-04-01 2026-10-01", carFields(three));
        type(three, R.id.et_registered_three_carSeat, "7");
        tap(three, R.id.tv_registered_three_next);
        RegisteredFourActivity four = open(three, RegisteredFourActivity.class);
        // The seat change is saved at step three, before any photo is touched.
        assertEquals("7", data("api/v1.0/driver/carInfo").get("carSeat").getAsString());
        assertEquals("下一步", text(four, R.id.tv_registered_four_next));
        // The existing car photo fills slot six on its own.
        shown(four, R.id.iv_registered_four_66);
        tap(four, R.id.tv_registered_four_next);
        ChangeReasonActivity change = open(four, ChangeReasonActivity.class);
        // In this path the reason list starts with the car change reason.
        assertEquals("更换车辆", ((ListView) change.findViewById(R.id.listview_change)).getAdapter().getItem(0));
        // Backing out of step four only finishes it.
        tap(four, R.id.iv_title_back);
        assertTrue(four.isFinishing());
    }

    @Test
    public void eachMissingFieldOfStepsOneToThreeIsToastedInTurn() throws Exception {
        final RegisteredOneActivity one = Robolectric.buildActivity(RegisteredOneActivity.class).setup().get();
        // The password toast appears twice: first with the field empty, then with five characters
        // still too short; six pass.
        expectToasts(one, R.id.tv_registeredone_next, new String[]{"请选择所在国家", "请输入手机号", "请输入验证码",
                "请输入6位数字验证码", "请输入6-18位密码", "请输入6-18位密码", "请阅读用户隐私协议"},
                () -> {
                    tap(one, R.id.rl_registered_one_country);
                    // Answers the country screen directly through its next started intent.
                    shadowOf(one).receiveResult(shadowOf(one).getNextStartedActivity(), 0,
                            new Intent().putExtra("country", "日本").putExtra("countryId", "81"));
                },
                () -> type(one, R.id.et_registeredone_num, "9012345678"),
                () -> type(one, R.id.et_registeredone_verif, "12345"),
                () -> type(one, R.id.et_registeredone_verif, "123456"),
                () -> type(one, R.id.et_registeredone_pass, "12345"),
                () -> type(one, R.id.et_registeredone_pass, "123456"),
                () -> ((CheckBox) one.findViewById(R.id.checkBox)).setChecked(true));
        tap(one, R.id.tv_registeredone_next);
        // Every local check passed, so the request is sent; the made-up code is refused by the
        // server, the error is toasted, and the screen stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(one.isFinishing());

        logInNew();
        final RegisteredTwoActivity two = Robolectric.buildActivity(RegisteredTwoActivity.class).setup().get();
        settle();
        // Date, city and language labels are typed directly, which passes the local checks without
        // opening their pickers.
        expectToasts(two, R.id.tv_registered_two_next, new String[]{"请输入姓名", "请选择性别", "请输入身份证号码",
                "请选择身份证到期日", "请选择驾照到期日", "请输入邮箱", "请选择服务城市", "请选择常驻城市", "请选择服务语言",
                "请输入职业", "请输入本地生活时间", "请输入手机类型"},
                () -> type(two, R.id.et_registered_two_name, "张伟"),
                () -> tap(two, R.id.rb_registered_two_woman),
                () -> type(two, R.id.et_registered_two_identity, "110101199001011234"),
                () -> type(two, R.id.tv_registered_two_idExpire, "2031-05-06"),
                () -> type(two, R.id.tv_registered_two_drivingIdentityExpire, "2029-12-31"),
                () -> type(two, R.id.et_registered_two_email, "zw@example.com"),
                () -> type(two, R.id.tv_registered_two_serCities, "东京"),
                () -> type(two, R.id.tv_registered_two_liveCity, "东京"),
                () -> type(two, R.id.tv_registered_two_language, "日语  "),
                () -> type(two, R.id.et_registered_two_profession, "司机"),
                () -> type(two, R.id.et_registered_two_localLifespan, "3"),
                () -> type(two, R.id.et_registered_two_usedCellphone, "iPhone"));

        final RegisteredThreeActivity three = Robolectric.buildActivity(RegisteredThreeActivity.class).setup().get();
        settle();
        // The last fill is empty, since no check follows the final toast.
        expectToasts(three, R.id.tv_registered_three_next, new String[]{"请输入车牌号", "请输入车品牌", "请输入车型",
                "请输入可乘人数", "请选择车辆生产日期", "请选择行驶证有效期", "请选择车辆保险有效期"},
                () -> type(three, R.id.et_registered_three_plateNumber, "粤B12345"),
                () -> type(three, R.id.et_registered_three_carBrand, "丰田"),
                () -> type(three, R.id.et_registered_three_carModel, "埃尔法"),
                () -> type(three, R.id.et_registered_three_carSeat, "7"),
                () -> type(three, R.id.tv_registered_three_carCreateDate, "2019-03-01"),
                () -> type(three, R.id.tv_registered_three_vahicleExpire, "2027-03-01"),
                () -> { });
    }

    @Test
    public void pickersKeepTheirLimits() throws Exception {
        logInNew();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        settle();
        RecyclerView top = (RecyclerView) languages.findViewById(R.id.language_recyclerView_top);
        RecyclerView bottom = (RecyclerView) languages.findViewById(R.id.language_recyclerView_bottom);
        // Two from the top and a first from the bottom reach the limit, so the fourth is refused
        // with the limit toast.
        row(top, "普通话").performClick();
        row(top, "粤语").performClick();
        row(bottom, "英语").performClick();
        row(bottom, "日语").performClick();
        assertEquals("最多只能选择3种语言", ShadowToast.getTextOfLatestToast());
        // Deselecting one frees a place for the refused language; the result lists names each
        // followed by two spaces.
        row(top, "粤语").performClick();
        row(bottom, "日语").performClick();
        tap(languages, R.id.tv_language_up);
        assertEquals("普通话  英语  日语  ", shadowOf(languages).getResultIntent().getStringExtra("language"));

        CityActivity cities = Robolectric.buildActivity(CityActivity.class).setup().get();
        settle();
        pick(cities, R.id.lv_city_left, "日本");
        // Six taps on a five-city limit: the sixth is refused and the result holds five.
        for (int i = 0; i < 6; i++) {
            ((ListView) cities.findViewById(R.id.lv_city_right)).performItemClick(null, i, 0);
        }
        assertEquals("可服务城市最多选择5个", ShadowToast.getTextOfLatestToast());
        tap(cities, R.id.tv_city_up);
        assertEquals(5, shadowOf(cities).getResultIntent().getParcelableArrayListExtra("city").size());

        CityTwoActivity live = Robolectric.buildActivity(CityTwoActivity.class).setup().get();
        settle();
        row((RecyclerView) live.findViewById(R.id.recyclerView_right), "北京").performClick();
        // Clearing toasts makes the following assertions see a toast raised by the next tap and
        // not an older one.
        ShadowToast.reset();
        row((RecyclerView) live.findViewById(R.id.recyclerView_right), "上海").performClick();
        assertEquals("常驻城市最多选择1个", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(live, R.id.et_city_two_title, "dong");
        // Idling 500 virtual milliseconds lets the posted search run and fill the result list for
        // the typed text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ListView) live.findViewById(R.id.lv_city_two_find)).performItemClick(null, 0, 0);
        assertEquals("常驻城市最多选择1个", ShadowToast.getTextOfLatestToast());
        // Clearing the search before confirming; the one city picked first is the one returned.
        type(live, R.id.et_city_two_title, "");
        tap(live, R.id.tv_city_two_top_right);
        assertEquals("北京", ((CityBean) shadowOf(live).getResultIntent().getParcelableArrayListExtra("city").get(0)).getName());
    }
}
