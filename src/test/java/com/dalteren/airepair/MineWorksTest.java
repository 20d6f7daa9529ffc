/*
 * Drives MainActivity's Mine tab under Robolectric against the works kept in the "myData"
 * preferences through ListDataSave, then checks the storage and fast-click rules those screens
 * rest on. Tests that show works write them to the store first and only then build a new
 * MainActivity, since the list is read when the screen comes up or on a pull to refresh. Taps go
 * through tap(), which idles the main looper so the next bound click is taken, and row() idles for
 * layout before it reads a row. Started activities are read in order from the shadow's queue, one
 * per opens() call.
 */
package com.dalteren.airepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dalteren.airepair.activity.LoginActivity;
import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.PicturePreviewActivity;
import com.dalteren.airepair.activity.SetActivity;
import com.dalteren.airepair.activity.VideoPreviewActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.util.ButtonClickUtil;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.ProUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

/** The Mine tab, opening a work and the long-press sheet, then the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MineWorksTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file and key ("myDataBean") the screens read, so works written here
     * appear in the Mine list, and deletions made there show up in storedPaths().
     */
    private final ListDataSave store = new ListDataSave(app, "myData");

    @Before
    public void setUp() {
        TestSupport.startServer(); // also lets ButterKnife take taps again after earlier tests
        // Set before any MainActivity is built in the test, so the screen reads it at creation.
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("usersKnow", true).commit();
    }

    /**
     * Builds one stored work. As the tests use it, type 0 is a picture whose path holds the
     * encoded image, type 1 is a video whose path is a file, and finish false marks a job still
     * running.
     */
    private static MyDataBean work(int type, String path, boolean finish) {
        MyDataBean bean = new MyDataBean();
        bean.setType(type);
        bean.setPath(path);
        bean.setFinish(finish);
        return bean;
    }

    /**
     * Encodes a 6 x 6 PNG as Base64 text. A picture work carries this text as its path, and the
     * preview screen receives it unchanged as the finishImg extra.
     */
    private static String picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A fresh MainActivity taken through create, start and resume, then switched to the Mine tab.
     * Building it anew is what makes it read the store again.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.main_mine);
        return main;
    }

    /**
     * Idles 100 ms of fake time so the grid lays out, then returns the row's view.
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * test would then stop with a NullPointerException.
     */
    private static View row(Activity main, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = main.findViewById(R.id.mine_rv);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a bound view; ButterKnife takes the next tap only once the main looper ran. */
    private static void tap(Activity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent from the activity's queue and checks its target, so calls must
     * follow the taps in the same order. With nothing queued, the call fails on a null intent.
     */
    private static void opens(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text from the toast's own layout (tv_toast_text) rather than the plain toast text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /**
     * Reloads the stored works on each call and keeps only their paths, in stored order.
     */
    private List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        for (MyDataBean bean : store.getDataList("myDataBean")) {
            paths.add(bean.getPath());
        }
        return paths;
    }

    @Test
    public void mineTabShowsLoginEntriesAndTheStoredWorks() {
        MainActivity main = mineTab();
        // Expects the logged-out name prompt; an empty store shows the no-data view and hides the
        // refresh layout.
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_nodata).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_sl).getVisibility());
        // Each entry is checked right after its tap, because opens() reads the next queued intent.
        tap(main, R.id.mine_name);
        opens(main, LoginActivity.class);
        tap(main, R.id.mine_into_vip);
        opens(main, OpenVipActivity.class);
        tap(main, R.id.mine_into_vip2);
        opens(main, OpenVipActivity.class);
        tap(main, R.id.show_set);
        opens(main, SetActivity.class);

        // A finished picture and an unfinished video, so the second row shows the busy marker
        // my_data_ing.
        store.setDataList("myDataBean", Arrays.asList(work(0, picture(), true), work(1, "/v.mp4", false)));
        main = mineTab();
        assertEquals(View.GONE, main.findViewById(R.id.mine_nodata).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_sl).getVisibility());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.mine_rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.my_data_ing).getVisibility());

        // a pull to refresh reloads the works from storage
        store.setDataList("myDataBean", Arrays.asList(work(0, picture(), true)));
        // Reads SwipeRefreshLayout's private listener field by reflection and calls it, as a pull
        // gesture would. The store now holds one work, so the count drops from 2 to 1.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.mine_sl), "mListener");
        pull.onRefresh();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.mine_rv)).getAdapter().getItemCount());
    }

    /** The user's details failing after the screen has closed end quietly. */
    @Test
    public void userInfoFailingAfterTheScreenClosedDoesNotCrash() throws Exception {
        // Logs in so that opening the Mine tab requests the user's details.
        TestSupport.login(NetJobsTest.mobile());
        // An empty reply map; the returned client is kept so the test can watch its running calls.
        final OkHttpClient client = TestSupport.answer(new HashMap<String, String>());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get(), R.id.main_mine);
        // The activity is torn down right after the tap, while the request can still be in flight.
        main.pause().stop().destroy();
        // Waits until OkHttp has no running calls, then idles the looper so any callback posted to
        // the main thread runs against the destroyed screen. The test passes if nothing throws.
        TestSupport.waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingAWorkDependsOnItsKindAndState() {
        // The same encoded text is stored and expected back as the extra, so the check compares it
        // exactly.
        String picture = picture();
        store.setDataList("myDataBean", Arrays.asList(work(0, picture, true), work(1, "/done.mp4", true),
                work(1, "/busy.mp4", false)));
        MainActivity main = mineTab();
        row(main, 0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picture, preview.getStringExtra("finishImg"));
        row(main, 1).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("/done.mp4", video.getStringExtra("videoPath"));
        // An unfinished video starts nothing and shows the wait toast instead.
        row(main, 2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("正在处理中，请稍后", toast());
    }

    @Test
    public void longPressSheetSavesAndDeletesUntilTheStoreIsEmpty() {
        String picture = picture();
        store.setDataList("myDataBean", Arrays.asList(work(0, picture, true), work(1, "/done.mp4", true)));
        MainActivity main = mineTab();

        // A long press opens the tools sheet; keep saves the picture and closes the sheet.
        row(main, 0).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.mine_tools_keep).performClick();
        assertFalse(sheet.isShowing());
        // The last broadcast is the media-scan request for the saved file. Its path must sit
        // directly in the results folder and the file must hold bytes.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(ProUtils.getSDCartPath(), saved.getParent());
        assertTrue(saved.length() > 0);

        // Cancel closes the sheet and leaves both works stored.
        row(main, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_tools_cancel).performClick();
        assertEquals(2, storedPaths().size());

        // Deleting row 0 removes the picture. The video then moves up to row 0, so the same
        // position deletes it next.
        row(main, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_tools_delete).performClick();
        assertEquals(Arrays.asList("/done.mp4"), storedPaths());
        row(main, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_tools_delete).performClick();
        // Once the last work is gone, the whole preferences file is empty, not just holding an
        // empty list, and the screen falls back to the no-data view.
        assertTrue(app.getSharedPreferences("myData", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_nodata).getVisibility());
    }

    @Test
    public void storedWorks_roundTripAndAreEmptyWhenNoneOrDeleted() {
        // A key that was never written reads back as an empty list, not null.
        assertTrue(store.getDataList("myDataBean").isEmpty());
        store.setDataList("myDataBean", Arrays.asList(work(0, "abc", true), work(1, "/v.mp4", false)));
        // A second ListDataSave over the same file name reads what the first one wrote, so the
        // list lives in the preferences file and not in the instance.
        List<MyDataBean> back = new ListDataSave(app, "myData").getDataList("myDataBean");
        assertEquals(2, back.size());
        assertEquals(0, back.get(0).getType());
        assertEquals("abc", back.get(0).getPath());
        assertTrue(back.get(0).isFinish());
        assertEquals(1, back.get(1).getType());
        assertFalse(back.get(1).isFinish());
        // After deleteSp, the key reads back empty again.
        store.deleteSp();
        assertTrue(store.getDataList("myDataBean").isEmpty());
    }

    @Test
    public void fastClick_aSecondTapWithinASecondIsRefused() throws Exception {
        ReflectionHelpers.setStaticField(ButtonClickUtil.class, "lastClickTime", 0L); // earlier tests tapped too
        // The first call passes and records the time; a second call at once falls inside the
        // one-second window and is refused.
        assertTrue(ButtonClickUtil.isFastClick());
        assertFalse(ButtonClickUtil.isFastClick());
        Thread.sleep(1000); // the rule reads the wall clock
        assertTrue(ButtonClickUtil.isFastClick());
    }
}
