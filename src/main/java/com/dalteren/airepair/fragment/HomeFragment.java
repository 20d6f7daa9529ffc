/*
 * Serves as the home screen, turning each feature button into a screen launch. The photo tools all
 * open PhotoDetailActivity and differ only in the "label" extra. Video repair takes a longer path.
 * AndPermission asks for camera and storage access under request code 100, and the system's answer
 * comes back through onRequestPermissionsResult to the listener. On success the listener opens a
 * Matisse video picker under request code 1000. onActivityResult then passes the chosen video to
 * VideoRepairActivity.
 */
package com.dalteren.airepair.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.PhotoDetailActivity;
import com.dalteren.airepair.activity.TaskActivity;
import com.dalteren.airepair.activity.VideoRepairActivity;
import com.dalteren.airepair.basics.BaseFragment;
import com.dalteren.airepair.util.MyGlideEngine;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class HomeFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.home_fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

    }

    /**
     * The four photo tools share one target activity and pass only a different "label" value ("1",
     * "0", "3", "4"), so that activity must choose its mode from this string. Sign-in and VIP open
     * their own screens directly.
     */
    @OnClick({R.id.home_photo_clear, R.id.home_photo_coloring, R.id.home_enlarge, R.id.home_sign, R.id.home_defogging, R.id.home_stretching, R.id.home_vip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_photo_clear://模糊图片
                Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
                intent.putExtra("label", "1");
                startActivity(intent);
                break;
            case R.id.home_photo_coloring://图片上色
                Intent intent1 = new Intent(getActivity(), PhotoDetailActivity.class);
                intent1.putExtra("label", "0");
                startActivity(intent1);
                break;
            case R.id.home_enlarge://视频修复
                // The picker is not opened here; it opens only from listener.onSucceed once the
                // permissions are granted.
                initPermission();
                break;
            case R.id.home_sign://去签到
                startActivity(new Intent(getActivity(), TaskActivity.class));
                break;
            case R.id.home_defogging://除雾
                Intent intent2 = new Intent(getActivity(), PhotoDetailActivity.class);
                intent2.putExtra("label", "3");
                startActivity(intent2);
                break;
            case R.id.home_stretching://人脸拉伸
                Intent intent3 = new Intent(getActivity(), PhotoDetailActivity.class);
                intent3.putExtra("label", "4");
                startActivity(intent3);
                break;
            case R.id.home_vip://vip入口
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            List<String> path = null;
            // 选择本地视频
            path = Matisse.obtainPathResult(data);
            //视频修复
            if (requestCode == 1000) {
                // The picker is limited to one selectable item, so only the first path is read and
                // passed on as "cutVideoPath".
                Intent intent = new Intent(getActivity(), VideoRepairActivity.class);
                intent.putExtra("cutVideoPath", path.get(0));
                startActivity(intent);
            }
        }
    }

    //获取权限
    private void initPermission() {
        //调用方法进行权限请求
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();

    }

    //权限回调
    private PermissionListener listener = new PermissionListener() {
        // The check on 100 matches the code sent in initPermission. The picker shows videos only,
        // with camera capture turned off and a single item allowed. Its result comes back to
        // onActivityResult under code 1000.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 100) {
                Matisse.from(HomeFragment.this)
                        .choose(MimeType.ofVideo(), false) // 选择 mime 的类型
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.dalteren.airepair.PhotoPicker"))
                        .countable(true)
                        .maxSelectable(1) // 选择的最多数量
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Dracula)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f) // 缩放比例
                        .imageEngine(new MyGlideEngine())
                        .forResult(1000);
            }
        }

        // A denial where the user ticked "don't ask again" brings up a dialog that leads to the
        // system settings, using request code 103. A plain denial does nothing, and tapping the
        // button again asks once more.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), 103).setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    };

    /**
     * The system's permission results must be forwarded here; without this the listener is never
     * called and the video picker never opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 第四个参数是上面的监听器。
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }
}
