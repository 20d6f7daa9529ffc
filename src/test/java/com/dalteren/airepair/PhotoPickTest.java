/*
 * Exercises the photo tools reached from MainActivity's home tiles: each tile opens
 * PhotoDetailActivity with its title, before/after images and list of examples. Confirming there
 * asks for camera and storage permissions; once they are granted, the Matisse picker opens, and
 * its chosen photo is handed back and sent on to PhotoRepairActivity. The permission answer is
 * driven by calling onRequestPermissionsResult directly with chosen grant codes. The rationale
 * flag decides whether the screen waits or points the user to the app's settings page.
 */
package com.dalteren.airepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.PhotoDetailActivity;
import com.dalteren.airepair.activity.PhotoRepairActivity;
import com.ebr163.bifacialview.view.BifacialView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo tools and picking a photo, then how the permission answer is split. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
    /**
     * The permissions in the order the screen asks for them; the result arrays passed back use the
     * same order.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Short names for the grant codes used in the result arrays.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer(); // also lets ButterKnife take taps again after earlier tests
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("usersKnow", true).commit();
        // A fresh MainActivity for each test, on its default home tab where the tiles sit.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps a home tile, checks that the started intent targets PhotoDetailActivity, and builds
     * that screen from it, so the tile's extras decide the title and examples.
     */
    private PhotoDetailActivity tile(int id) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void homeTilesOpenTheToolWithBeforeAfterExamples() {
        // Parallel arrays: tile i should show titles[i] and rows[i] example rows.
        int[] tiles = {R.id.home_photo_clear, R.id.home_photo_coloring, R.id.home_defogging, R.id.home_stretching};
        String[] titles = {"照片修复", "黑白上色", "图像去雾", "拉伸恢复"};
        int[] rows = {3, 5, 3, 3};
        for (int i = 0; i < tiles.length; i++) {
            PhotoDetailActivity detail = tile(tiles[i]);
            assertEquals(titles[i], ((TextView) detail.findViewById(R.id.photo_detail_title)).getText().toString());
            assertNotNull(((ImageView) detail.findViewById(R.id.photo_detail_iv1)).getDrawable());
            assertNotNull(((ImageView) detail.findViewById(R.id.photo_detail_iv2)).getDrawable());
            ListView list = detail.findViewById(R.id.photo_detail_lv);
            assertEquals(rows[i], list.getChildCount()); // all shown inside the page's scroll
            assertTrue(list.getChildAt(0).findViewById(R.id.home_list_show) instanceof BifacialView);
        }
    }

    @Test
    public void confirmAsksPermissionsThenThePickedPhotoGoesToRepair() throws Exception {
        // Writes an 8 x 8 JPEG and an empty .mp4 into DCIM, so the picker has one photo to list
        // and one video to leave out.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/old.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        new File(photo.getParentFile(), "clip.mp4").createNewFile();

        PhotoDetailActivity detail = tile(R.id.home_photo_clear);
        detail.findViewById(R.id.photo_detail_confirm).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.requestedPermissions));
        shadowOf(detail).getNextStartedActivity(); // the system's permission screen
        shadowOf(detail).grantPermissions(PERMS);
        // The permissions are granted in the shadow first, then the result is delivered with both
        // granted, which leads straight to the picker.
        detail.onRequestPermissionsResult(asked.requestCode, PERMS, new int[]{G, G});

        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.matisse_grid);
        List<String> names = new ArrayList<>();
        // Collects the names the picker shows; the photo must be listed and the video left out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.matisse_item_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("old.jpg"));
        assertFalse(names.contains("clip.mp4"));
        int at = names.indexOf("old.jpg");
        // Picks the photo by its position in the grid.
        grid.performItemClick(grid.getChildAt(at), at, at);

        // Hands the picker's result back to the detail screen. The screen then starts the repair
        // with the photo's absolute path and label 1 for the clear tile.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent repair = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoRepairActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), repair.getStringExtra("picPath"));
        assertEquals("1", repair.getStringExtra("theLable"));
    }

    @Test
    public void permissions_deniedWaits_alwaysDeniedLeadsToSettings_grantedOpensPickerAtOnce() {
        PhotoDetailActivity detail = tile(R.id.home_photo_coloring);
        ShadowActivity shadow = shadowOf(detail);
        detail.findViewById(R.id.photo_detail_confirm).performClick();
        int code = shadow.getLastRequestedPermission().requestCode;
        shadow.getNextStartedActivity(); // the system's permission screen

        // denied, the system may still ask: nothing opens, the next tap asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Camera denied and storage granted. With the rationale flag on, the screen neither shows
        // a dialog nor starts anything.
        detail.onRequestPermissionsResult(code, PERMS, new int[]{D, G});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadow.getNextStartedActivity());

        // denied for good: the dialog's button opens the app's page in the settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The same answer with the flag off counts as denied for good, so the failure dialog
        // appears.
        detail.onRequestPermissionsResult(code, PERMS, new int[]{D, G});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请失败", shadowOf(dialog).getTitle().toString());
        // The positive button opens the system details page for this package; the looper is idled
        // so the click's work runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // granted before: the picker opens without asking
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        shadow.grantPermissions(PERMS);
        detail.findViewById(R.id.photo_detail_confirm).performClick();
        assertSame(before, shadow.getLastRequestedPermission());
        assertEquals(MatisseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
