/*
 * Runs the repair flows end to end against the test server: photo repair paid in coins, its result
 * screen, video repair picked from home, and video crop with its trim. Input files are test
 * resources copied into external storage by onStorage, and kept works are read back from the
 * "myData" store through works(). setUp clears the fast-click time and CustomerToast's static
 * toast, so each test starts with a first tap and a toast bound to the current context. The later
 * tests drive error paths: a trim of a missing source or an empty range, an unwritable results
 * folder and a failed upload, and none of them may leave a stored work.
 */
package com.dalteren.airepair;

import static com.dalteren.airepair.TestSupport.login;
import static com.dalteren.airepair.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalteren.airepair.activity.FinishPaintActivity;
import com.dalteren.airepair.activity.FullScreenPlayActivity;
import com.dalteren.airepair.activity.LoginActivity;
import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.PhotoRepairActivity;
import com.dalteren.airepair.activity.TaskActivity;
import com.dalteren.airepair.activity.VideoCropActivity;
import com.dalteren.airepair.activity.VideoRepairActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.ButtonClickUtil;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.ProUtils;
import com.dalteren.airepair.video.TrimVideoUtils;
import com.dalteren.airepair.view.CoinTipsDialog;
import com.dalteren.airepair.view.CustomerToast;
import com.dalteren.airepair.view.ProgressDialog;
import com.dalteren.airepair.view.RepairTipsDialog;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zhihu.matisse.ui.MatisseActivity;

import okhttp3.OkHttpClient;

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

import retrofit2.Retrofit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

/** Photo repair, its result, video repair and video crop, then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("usersKnow", true).commit();
        // a new user's first tap; CustomerToast's static toast holds an earlier test's context
        ReflectionHelpers.setStaticField(ButtonClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(CustomerToast.class, "toast", null);
    }

    /**
     * Copies the classpath resource of that name into external storage's DCIM folder and returns
     * the copy. Files.copy without options throws if the target already exists, so a test copies
     * each name once.
     */
    private static File onStorage(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = RepairJobsTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Takes the next queued intent, checks its target, and builds that activity from it with full
     * setup.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** CustomerToast shows its own view. */
    private static String toast() {
        // Falls back to the plain toast text when no toast was shown, the toast has no view, or
        // its view lacks tv_toast_text.
        Toast t = ShadowToast.getLatestToast();
        View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast_text);
        return own == null ? ShadowToast.getTextOfLatestToast() : ((TextView) own).getText().toString();
    }

    /**
     * Reads the stored works anew from the preferences file on each call.
     */
    private List<MyDataBean> works() {
        return new ListDataSave(app, "myData").getDataList("myDataBean");
    }

    /**
     * The path the screen's VideoView was given, as recorded by its Robolectric shadow.
     */
    private static String videoPath(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath();
    }

    /** As PhotoDetailActivity opens it for the clear tile. */
    private PhotoRepairActivity photoRepair() throws Exception {
        // Label 1 and a copied small.jpg, the extras the clear tile passes on.
        Intent intent = new Intent(app, PhotoRepairActivity.class)
                .putExtra("theLable", "1").putExtra("picPath", onStorage("small.jpg").getPath());
        final PhotoRepairActivity repair = Robolectric.buildActivity(PhotoRepairActivity.class, intent).setup().get();
        final TextView rule = repair.findViewById(R.id.photo_repair_rule);
        // Waits until the cost line has loaded and names 5 coins, so later taps do not race it.
        waitUntil(() -> rule.getText().toString().equals("本次修复需5个金币"));
        return repair;
    }

    @Test
    public void confirmAsksLoginThenOffersVipOrTasksWhenCoinsAreShort() throws Exception {
        PhotoRepairActivity repair = photoRepair();
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        // Without a login, confirm opens LoginActivity.
        next(repair, LoginActivity.class);

        login(NetJobsTest.mobile());
        ReflectionHelpers.setStaticField(ButtonClickUtil.class, "lastClickTime", 0L); // the login took its time
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        // A new account lacks the coins, so confirm shows CoinTipsDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CoinTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        // Recharge leads to OpenVipActivity and the task button to TaskActivity; the same dialog
        // takes both taps.
        tips.findViewById(R.id.coin_tips_recharge).performClick();
        next(repair, OpenVipActivity.class);
        tips.findViewById(R.id.repair_tips_task).performClick();
        next(repair, TaskActivity.class);
        // No repair ran, so nothing was stored.
        assertTrue(works().isEmpty());
    }

    @Test
    public void repairWithCoinsTakesThemAndKeepsTheResult() throws Exception {
        // Logs in and passes the token to TestSupport.signIn. The test then expects the account to
        // pay the 5-coin repair.
        TestSupport.signIn(login(NetJobsTest.mobile()));
        PhotoRepairActivity repair = photoRepair();
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        // The coin toast comes first; then the result screen opens and the repair screen finishes.
        waitUntil(() -> "-5金币".equals(toast()));
        FinishPaintActivity finish = next(repair, FinishPaintActivity.class).get();
        assertTrue(repair.isFinishing());
        assertNotNull(((ImageView) finish.findViewById(R.id.finish_paint_iv)).getDrawable());
        // Exactly one work is stored: a finished picture whose path is the result held in
        // BaseApplication's temp string.
        MyDataBean work = works().get(0);
        assertEquals(1, works().size());
        assertTrue(work.getType() == 0 && work.isFinish());
        assertEquals(BaseApplication.getInstance().getTempString(), work.getPath());
    }

    @Test
    public void resultIsShownAndSavedIntoTheGallery() throws Exception {
        // The result screen reads its image from BaseApplication's temp string, so the photo is
        // put there Base64-encoded first.
        byte[] photo = Files.readAllBytes(onStorage("small.jpg").toPath());
        BaseApplication.getInstance().setTempString(Base64.encodeToString(photo, Base64.DEFAULT));
        FinishPaintActivity finish = Robolectric.buildActivity(FinishPaintActivity.class,
                new Intent(app, FinishPaintActivity.class).putExtra("theLable", "1")).setup().get();
        assertNotNull(((ImageView) finish.findViewById(R.id.finish_paint_iv)).getDrawable());
        // Keep writes one file into the results folder and broadcasts a media scan for it. The
        // count of 1 needs that folder to be otherwise empty.
        finish.findViewById(R.id.finish_paint_keep).performClick();
        assertEquals("图片已保存到相册", toast());
        assertEquals(1, new File(ProUtils.getSDCartPath()).listFiles().length);
        Intent scan = shadowOf((Application) app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void videoFromHomeIsRepairedKeptAndShownInMine() throws Exception {
        File video = onStorage("small.mp4");
        // Granting both permissions up front lets the enlarge tile open the picker at once.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainC.get();
        main.findViewById(R.id.home_enlarge).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.matisse_grid);
        // Only the copied video is on storage, so the picker lists one entry.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The picker's result starts VideoRepairActivity, playing the chosen file.
        VideoRepairActivity repair = next(main, VideoRepairActivity.class).get();
        assertEquals(video.getPath(), videoPath(repair));
        repair.findViewById(R.id.video_repair_confirm).performClick();
        // Confirm shows a progress dialog while it works and ends in RepairTipsDialog once the
        // result is kept.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RepairTipsDialog);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        MyDataBean work = works().get(0);
        assertEquals(1, works().size());
        assertTrue(work.getType() == 1 && work.isFinish());
        // The kept file must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(work.getPath()).toPath()));

        // The dialog's Mine button starts MainActivity with tab 1. Delivering that intent to the
        // existing main screen shows the new work in the Mine list.
        ShadowDialog.getLatestDialog().findViewById(R.id.repair_tips_mine).performClick();
        Intent toMine = shadowOf(repair).getNextStartedActivity();
        assertEquals(1, toMine.getIntExtra("tab", 0));
        mainC.newIntent(toMine);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.mine_rv)).getAdapter().getItemCount());
    }

    @Test
    public void cropPlaysAndTrimsTheChosenRangeIntoANewVideo() throws Exception {
        File video = onStorage("small.mp4");
        // The screen starts from a cutVideoPath extra, as the repair screens receive it.
        VideoRepairActivity repair = Robolectric.buildActivity(VideoRepairActivity.class,
                new Intent(app, VideoRepairActivity.class).putExtra("cutVideoPath", video.getPath())).setup().get();
        repair.findViewById(R.id.video_repair_crop).performClick();
        final VideoCropActivity crop = next(repair, VideoCropActivity.class).get();
        assertEquals(video.getPath(), videoPath(crop));

        // the position reached in full screen comes back
        crop.findViewById(R.id.video_full_screen).performClick();
        Intent full = shadowOf(crop).getNextStartedActivity();
        // After seekTo(1500) on the full-screen player, exit returns that position in the result,
        // and the crop screen applies it to its own VideoView.
        Activity player = Robolectric.buildActivity(FullScreenPlayActivity.class, full).setup().get();
        ((VideoView) player.findViewById(R.id.full_screen_vv)).seekTo(1500);
        player.findViewById(R.id.full_screen_exit).performClick();
        shadowOf(crop).receiveResult(full, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(1500, ((VideoView) crop.findViewById(R.id.video_view)).getCurrentPosition());

        // the bar spans 10 s: the start handle to 25 %, the end handle to 35 %
        View bar = crop.findViewById(R.id.video_crop_seekbar);
        drag(bar, 0f, 0.25f);
        drag(bar, 1f, 0.35f);
        crop.findViewById(R.id.video_crop_next).performClick();
        // 25 % of 10 s is 2.5 s and 35 % is 3.5 s; the start toast expects 2 s and 3 s.
        assertEquals("开始裁剪 - 开始: 2秒, 结束: 3秒", toast());
        final Intent[] opened = new Intent[1];
        // The trim runs off the main thread, so the wait stores the started intent once it
        // appears.
        waitUntil(() -> (opened[0] = shadowOf(crop).getNextStartedActivity()) != null);

        File trimmed = new File(opened[0].getStringExtra("cutVideoPath"));
        // The trimmed file lasts 3 - 2 = 1 s: the duration in track units divided by the
        // timescale, compared with no tolerance.
        Track track = MovieCreator.build(trimmed.getPath()).getTracks().get(0);
        // 2 s and 3 s are key frames: the range stays as it is
        assertEquals(1.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0);
        // The next repair screen is built from that intent and plays the trimmed file, while the
        // crop screen finishes.
        VideoRepairActivity second = Robolectric.buildActivity(VideoRepairActivity.class, opened[0]).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(trimmed.getPath(), videoPath(second));
    }

    /** Without a video the crop's next step starts no trim of a null path and opens nothing. */
    @Test
    public void cropWithoutAVideoOpensNothing() {
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class).setup().get();
        crop.findViewById(R.id.video_crop_next).performClick();
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    /**
     * Turns bar fractions into x positions, with the handle 12 dp converted to pixels and x =
     * handle/2 + fraction x (width - handle), so the handle's centre stays on the bar. At density
     * 1 and width 300, 0.25 gives 6 + 72 = 78. It sends down, move and up, the last two at the
     * target.
     */
    private static void drag(View bar, float from, float to) {
        float handle = 12 * bar.getResources().getDisplayMetrics().density;
        float[] xs = {from, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = handle / 2 + xs[i] * (bar.getWidth() - handle);
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, 10, 0));
        }
    }

    @Test
    public void trimOfAMissingSourceOrAnEmptyRangeReportsAnErrorAndWritesNoFile() throws Exception {
        // A one-element array lets the anonymous callback report back: success writes 1, an error
        // writes its type.
        final int[] error = new int[1];
        TrimVideoUtils.getInstance().setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
            public void trimError(int eType) {
                error[0] = eType;
            }

            public void trimCallback(boolean isNew, int startS, int endS, int vTotal, File file, File trimFile) {
                error[0] = 1;
            }
        });
        File out = new File(ProUtils.getSDCartPath(), "out.mp4");
        // A source that does not exist reports error -10 and writes no output.
        TrimVideoUtils.getInstance().startTrim(true, 0, 1, new File(ProUtils.getSDCartPath(), "gone.mp4"), out);
        assertEquals(-10, error[0]);
        assertFalse(out.exists());
        // both handles at 3 s: VideoCropActivity's default branch, no screen opens
        TrimVideoUtils.getInstance().startTrim(true, 3, 3, onStorage("small.mp4"), out);
        // A start equal to the end reports -1, again with no file written.
        assertEquals(-1, error[0]);
        assertFalse(out.exists());
    }

    @Test
    public void failedDownloadKeepsNoWork() throws Exception {
        // the results' folder cannot be written: a file stands in its place
        File results = new File(ProUtils.getSDCartPath());
        // File.delete fails on a missing or non-empty folder, so the assertion needs the folder
        // present and empty; an empty file then takes its name.
        assertTrue(results.delete() && results.createNewFile());
        VideoRepairActivity repair = Robolectric.buildActivity(VideoRepairActivity.class, new Intent(app,
                VideoRepairActivity.class).putExtra("cutVideoPath", onStorage("small.mp4").getPath())).setup().get();
        repair.findViewById(R.id.video_repair_confirm).performClick();
        // The download step fails on the blocked folder and its toast appears, with nothing
        // stored.
        waitUntil(() -> "下载失败".equals(toast()));
        assertTrue(works().isEmpty());
    }

    @Test
    public void failedUploadKeepsNoWork() throws Exception {
        // A path that does not exist is given as the video, so the upload step fails.
        File gone = new File(ProUtils.getSDCartPath(), "gone.mp4");
        VideoRepairActivity repair = Robolectric.buildActivity(VideoRepairActivity.class,
                new Intent(app, VideoRepairActivity.class).putExtra("cutVideoPath", gone.getPath())).setup().get();
        repair.findViewById(R.id.video_repair_confirm).performClick();
        waitUntil(() -> "服务器无响应".equals(toast()));
        assertTrue(works().isEmpty());
        // OkHttp 3.14 pools the connection whose body failed half sent: close it for the later tests
        Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(ApiManager.getInstence().getDailyService()), "this$0");
        ((OkHttpClient) retrofit.callFactory()).connectionPool().evictAll();
    }
}
