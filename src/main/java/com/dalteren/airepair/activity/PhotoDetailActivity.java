/*
 * Shows before-and-after example images for one photo-processing mode chosen by the label extra,
 * then lets the user pick or take one photo to process. Confirm requests camera and storage
 * permissions through AndPermission; on grant the Matisse picker opens for a single image. The
 * picked path and the label are then passed to PhotoRepairActivity. The label is the state that
 * selects this screen's title and examples and travels on to the next screen.
 */
package com.dalteren.airepair.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.adapter.HomeListAdapter;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.MyGlideEngine;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.MyListView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity {

    @BindView(R.id.photo_detail_title)
    TextView photoDetailTitle;
    @BindView(R.id.photo_detail_iv1)
    ImageView photoDetailIv1;
    @BindView(R.id.photo_detail_iv2)
    ImageView photoDetailIv2;
    @BindView(R.id.photo_detail_lv)
    MyListView photoDetailLv;
    private HomeListAdapter adapter;

    /**
     * Label from the intent; the strings 0 to 4 select a mode in initView, and the value is
     * forwarded as the theLable extra.
     */
    private String theLable = "0";
    /**
     * Each old list is paired with the new list of the same number and both go to HomeListAdapter
     * together; each pair has equal length, five entries for 0 and three for the others.
     */
    private int[] caseOldList0 = new int[]{R.mipmap.case_img1_old, R.mipmap.case_img2_old, R.mipmap.case_img3_old,
            R.mipmap.case_img4_old, R.mipmap.case_img5_old};
    private int[] caseNewList0 = new int[]{R.mipmap.case_img1_new, R.mipmap.case_img2_new, R.mipmap.case_img3_new,
            R.mipmap.case_img4_new, R.mipmap.case_img5_new};

    private int[] caseOldList1 = new int[]{R.mipmap.clear_img1_old, R.mipmap.clear_img2_old, R.mipmap.clear_img3_old};
    private int[] caseNewList1 = new int[]{R.mipmap.clear_img1_new, R.mipmap.clear_img2_new, R.mipmap.clear_img3_new};

    private int[] caseOldList2 = new int[]{R.mipmap.enlarge_img1_old, R.mipmap.enlarge_img2_old, R.mipmap.enlarge_img3_old};
    private int[] caseNewList2 = new int[]{R.mipmap.enlarge_img1_new, R.mipmap.enlarge_img2_new, R.mipmap.enlarge_img3_new};

    private int[] caseOldList3 = new int[]{R.mipmap.defogging_img1_old, R.mipmap.defogging_img2_old, R.mipmap.defogging_img3_old};
    private int[] caseNewList3 = new int[]{R.mipmap.defogging_img1_new, R.mipmap.defogging_img2_new, R.mipmap.defogging_img3_new};

    private int[] caseOldList4 = new int[]{R.mipmap.enhance_img1_old, R.mipmap.enhance_img2_old, R.mipmap.enhance_img3_old};
    private int[] caseNewList4 = new int[]{R.mipmap.enhance_img1_new, R.mipmap.enhance_img2_new, R.mipmap.enhance_img3_new};

    /**
     * Label 4 selects this pair of lists.
     */
    private int[] caseOldList5 = new int[]{R.mipmap.stretching_img1_old, R.mipmap.stretching_img2_old, R.mipmap.stretching_img3_old};
    private int[] caseNewList5 = new int[]{R.mipmap.stretching_img1_new, R.mipmap.stretching_img2_new, R.mipmap.stretching_img3_new};

    @Override
    protected int getResourceId() {
        return R.layout.activity_photo_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);

        Intent intent = getIntent();
        if (intent != null) {
            theLable = intent.getStringExtra("label");
        }
        // Labels 0 to 4 each set a title, the top before/after pair and a list pair; any other
        // label leaves the title and images unset and adapter null, so setAdapter receives null.
        if (theLable.equals("0")) {
            photoDetailTitle.setText("黑白上色");
            photoDetailIv1.setImageResource(R.mipmap.case_img0_old);
            photoDetailIv2.setImageResource(R.mipmap.case_img0_new);
            adapter = new HomeListAdapter(this, caseOldList0, caseNewList0);
        } else if (theLable.equals("1")) {
            photoDetailTitle.setText("照片修复");
            photoDetailIv1.setImageResource(R.mipmap.clear_img0_old);
            photoDetailIv2.setImageResource(R.mipmap.clear_img0_new);
            adapter = new HomeListAdapter(this, caseOldList1, caseNewList1);
        } else if (theLable.equals("2")) {
            photoDetailTitle.setText("无损放大");
            photoDetailIv1.setImageResource(R.mipmap.enlarge_img0_old);
            photoDetailIv2.setImageResource(R.mipmap.enlarge_img0_new);
            adapter = new HomeListAdapter(this, caseOldList2, caseNewList2);
        } else if (theLable.equals("3")) {
            photoDetailTitle.setText("图像去雾");
            photoDetailIv1.setImageResource(R.mipmap.defogging_img0_old);
            photoDetailIv2.setImageResource(R.mipmap.defogging_img0_new);
            adapter = new HomeListAdapter(this, caseOldList3, caseNewList3);
        } else if (theLable.equals("4")) {
            photoDetailTitle.setText("拉伸恢复");
            photoDetailIv1.setImageResource(R.mipmap.stretching_img0_old);
            photoDetailIv2.setImageResource(R.mipmap.stretching_img0_new);
            adapter = new HomeListAdapter(this, caseOldList5, caseNewList5);
        }
        photoDetailLv.setAdapter(adapter);
    }

    @OnClick({R.id.photo_detail_back, R.id.photo_detail_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_detail_back:
                finish();
                break;
            case R.id.photo_detail_confirm:
                initPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the forResult code given to Matisse; a cancelled picker returns another
        // result code and nothing happens.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            List<String> pathList = Matisse.obtainPathResult(data);
            Intent intent = new Intent(PhotoDetailActivity.this, PhotoRepairActivity.class);
            // The extra keys differ: this screen reads label, while the next one receives
            // theLable.
            intent.putExtra("theLable", theLable);
            // maxSelectable(1) limits the pick to one image, so the first path is the only one.
            intent.putExtra("picPath", pathList.get(0));
            startActivity(intent);
        }
    }

    private void initPermission() {
        // Request code 100 is checked in the listener's onSucceed; the result arrives through
        // onRequestPermissionsResult.
        AndPermission.with(this)
                //设置权限码，在回调方法中进行判断
                .requestCode(100)
                //设置需要授予的权限组
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }

    /**
     * Forwards the system result to AndPermission, which calls onSucceed or onFailed on listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //设置回调的结果
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    //权限回调接口
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            if (requestCode == 100) {
                // Images only, camera capture allowed with files exposed through the given
                // provider authority, at most one item, result delivered to onActivityResult under
                // code 1000.
                Matisse.from(PhotoDetailActivity.this)
                        .choose(MimeType.ofImage(), false)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.dalteren.airepair.PhotoPicker"))
                        .countable(true)
                        .maxSelectable(1)
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Dracula)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new MyGlideEngine())
                        .forResult(1000);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // The settings dialog (code 103) appears only when a permission is permanently denied;
            // an ordinary denial does nothing, and tapping confirm asks again.
            if (AndPermission.hasAlwaysDeniedPermission(PhotoDetailActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(PhotoDetailActivity.this, 103)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };
}
