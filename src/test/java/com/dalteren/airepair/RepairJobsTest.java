package com.dalteren.airepair;

import static com.dalteren.airepair.TestSupport.login;
import static com.dalteren.airepair.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.widget.VideoView;

import com.dalteren.airepair.activity.FinishPaintActivity;
import com.dalteren.airepair.activity.LoginActivity;
import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.PhotoRepairActivity;
import com.dalteren.airepair.activity.TaskActivity;
import com.dalteren.airepair.activity.VideoCropActivity;
import com.dalteren.airepair.activity.VideoRepairActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.util.ButtonClickUtil;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.ProUtils;
import com.dalteren.airepair.video.TrimVideoUtils;
import com.dalteren.airepair.view.CoinTipsDialog;
import com.dalteren.airepair.view.ProgressDialog;
import com.dalteren.airepair.view.RepairTipsDialog;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zhihu.matisse.ui.MatisseActivity;

import butterknife.internal.DebouncingOnClickListener;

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

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 7 (photo repair, its result, video repair, video crop), then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("usersKnow", true).commit();
        // a new user's first tap: the tap guards remember taps of earlier tests (ButterKnife's is
        // re-armed by a post that a test's end drops)
        ReflectionHelpers.setStaticField(ButtonClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Puts a test file on shared storage, where the picker looks. */
    private static File onStorage(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = RepairJobsTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<MyDataBean> works() {
        return new ListDataSave(app, "myData").getDataList("myDataBean");
    }

    /** PhotoRepairActivity as PhotoDetailActivity opens it for the clear tile, once the cost is shown. */
    private PhotoRepairActivity photoRepair() throws Exception {
        Intent intent = new Intent(app, PhotoRepairActivity.class)
                .putExtra("theLable", "1").putExtra("picPath", onStorage("small.jpg").getPath());
        final PhotoRepairActivity repair = Robolectric.buildActivity(PhotoRepairActivity.class, intent).setup().get();
        waitUntil(() -> text(repair, R.id.photo_repair_rule).equals("本次修复需5个金币"));
        return repair;
    }

    @Test
    public void job4_confirmAsksLoginThenOffersVipOrTasksWhenCoinsAreShort() throws Exception {
        PhotoRepairActivity repair = photoRepair();
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        next(repair, LoginActivity.class);

        login(NetJobsTest.mobile());
        ReflectionHelpers.setStaticField(ButtonClickUtil.class, "lastClickTime", 0L); // the login took its time
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CoinTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.coin_tips_recharge).performClick();
        next(repair, OpenVipActivity.class);
        tips.findViewById(R.id.repair_tips_task).performClick();
        next(repair, TaskActivity.class);
        assertTrue(works().isEmpty());
    }

    @Test
    public void job4_repairWithCoinsTakesThemAndKeepsTheResult() throws Exception {
        TestSupport.signIn(login(NetJobsTest.mobile()));
        final PhotoRepairActivity repair = photoRepair();
        repair.findViewById(R.id.photo_repair_confirm).performClick();
        waitUntil(() -> "-5金币".equals(ShadowToast.getTextOfLatestToast()));
        FinishPaintActivity finish = next(repair, FinishPaintActivity.class).get();
        assertTrue(repair.isFinishing());
        List<MyDataBean> works = works();
        assertEquals(1, works.size());
        assertEquals(0, works.get(0).getType());
        assertTrue(works.get(0).isFinish());
        assertEquals(BaseApplication.getInstance().getTempString(), works.get(0).getPath());
        assertNotNull(((ImageView) finish.findViewById(R.id.finish_paint_iv)).getDrawable());
    }

    @Test
    public void job5_resultIsShownAndSavedIntoTheGallery() throws Exception {
        byte[] photo = Files.readAllBytes(onStorage("small.jpg").toPath());
        BaseApplication.getInstance().setTempString(Base64.encodeToString(photo, Base64.DEFAULT));
        FinishPaintActivity finish = Robolectric.buildActivity(FinishPaintActivity.class,
                new Intent(app, FinishPaintActivity.class).putExtra("theLable", "1")).setup().get();
        assertNotNull(((ImageView) finish.findViewById(R.id.finish_paint_iv)).getDrawable());
        finish.findViewById(R.id.finish_paint_keep).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(ProUtils.getSDCartPath()).listFiles((dir, name) -> name.endsWith(".jpg") && !name.contains("upload"));
        assertEquals(1, saved.length);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void job6_videoFromHomeIsRepairedKeptAndShownInMine() throws Exception {
        File video = onStorage("small.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainC.get();
        main.findViewById(R.id.home_enlarge).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.matisse_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final VideoRepairActivity repair = next(main, VideoRepairActivity.class).get();
        assertEquals(video.getPath(), shadowOf((VideoView) repair.findViewById(R.id.video_view)).getVideoPath());
        repair.findViewById(R.id.video_repair_confirm).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RepairTipsDialog);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        List<MyDataBean> works = works();
        assertEquals(1, works.size());
        assertEquals(1, works.get(0).getType());
        assertTrue(works.get(0).isFinish());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(works.get(0).getPath()).toPath()));

        ShadowDialog.getLatestDialog().findViewById(R.id.repair_tips_mine).performClick();
        Intent toMine = shadowOf(repair).getNextStartedActivity();
        assertEquals(1, toMine.getIntExtra("tab", 0));
        mainC.newIntent(toMine);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.mine_rv)).getAdapter().getItemCount());
    }

    @Test
    public void job7_cropTrimsTheChosenRangeIntoANewVideo() throws Exception {
        File video = onStorage("small.mp4");
        VideoRepairActivity repair = Robolectric.buildActivity(VideoRepairActivity.class,
                new Intent(app, VideoRepairActivity.class).putExtra("cutVideoPath", video.getPath())).setup().get();
        repair.findViewById(R.id.video_repair_crop).performClick();
        final VideoCropActivity crop = next(repair, VideoCropActivity.class).get();
        assertEquals(video.getPath(), shadowOf((VideoView) crop.findViewById(R.id.video_view)).getVideoPath());

        // the bar spans 10 s: drag the start handle to 15 % and the end handle to 35 %
        View bar = crop.findViewById(R.id.video_crop_seekbar);
        drag(bar, 0f, 0.15f);
        drag(bar, 1f, 0.35f);
        crop.findViewById(R.id.video_crop_next).performClick();
        assertEquals("开始裁剪 - 开始: 1秒, 结束: 3秒", ShadowToast.getTextOfLatestToast());
        final Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(crop).getNextStartedActivity()) != null);

        File trimmed = new File(opened[0].getStringExtra("cutVideoPath"));
        Track track = MovieCreator.build(trimmed.getPath()).getTracks().get(0);
        assertEquals(2.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.01);
        VideoRepairActivity second = Robolectric.buildActivity(VideoRepairActivity.class, opened[0]).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(trimmed.getPath(), shadowOf((VideoView) second.findViewById(R.id.video_view)).getVideoPath());
    }

    private static void drag(View bar, float from, float to) {
        float left = bar.getPaddingLeft() + 6 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 12 * bar.getResources().getDisplayMetrics().density;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {left + from * width, left + to * width, left + to * width};
        for (int i = 0; i < 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 10, 0));
        }
    }

    @Test
    public void trimOfAMissingSourceReportsMinus10() throws Exception {
        final List<Integer> errors = new ArrayList<>();
        TrimVideoUtils.getInstance().setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
            @Override
            public void trimError(int eType) {
                errors.add(eType);
            }

            @Override
            public void trimCallback(boolean isNew, int startS, int endS, int vTotal, File file, File trimFile) {
            }
        });
        File out = new File(ProUtils.getSDCartPath(), "out.mp4");
        TrimVideoUtils.getInstance().startTrim(true, 0, 1, new File(ProUtils.getSDCartPath(), "gone.mp4"), out);
        assertEquals(-10, (int) errors.get(0));
        assertFalse(out.exists());
    }

    @Test
    public void failedUploadKeepsNoWork() throws Exception {
        File gone = new File(ProUtils.getSDCartPath(), "gone.mp4");
        VideoRepairActivity repair = Robolectric.buildActivity(VideoRepairActivity.class,
                new Intent(app, VideoRepairActivity.class).putExtra("cutVideoPath", gone.getPath())).setup().get();
        repair.findViewById(R.id.video_repair_confirm).performClick();
        waitUntil(() -> "服务器无响应".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(works().isEmpty());
    }
}
