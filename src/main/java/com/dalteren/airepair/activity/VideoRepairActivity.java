/*
 * Plays the chosen video, uploads it for repair and downloads the result to local storage. The
 * upload answer gives a URL. Before downloading, the target path is recorded in My works as
 * unfinished. The download then runs on its own thread and reports its percent to a progress
 * dialog. Back on the UI thread, the entry is marked finished, or on any error it is removed
 * together with the partial file. A finished download offers two ways back to MainActivity: to the
 * Home tab or to the Mine tab.
 */
package com.dalteren.airepair.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.beans.VideoBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.ProUtils;
import com.dalteren.airepair.util.ProgressUtils;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.CustomerToast;
import com.dalteren.airepair.view.ProgressDialog;
import com.dalteren.airepair.view.RepairTipsDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @describe describe：视频修复页面，"cutVideoPath" 为选中或裁剪后的视频
 */
public class VideoRepairActivity extends BaseActivity {

    @BindView(R.id.video_view)
    VideoView videoView;

    /**
     * The local video, set once in initView and used for playback, for the crop button and as the
     * upload file.
     */
    private String videoPath;
    /**
     * The download progress dialog; showDialog replaces it, and the download thread touches it
     * only through runOnUiThread.
     */
    private ProgressDialog myDialog;

    @Override
    protected int getResourceId() {
        return R.layout.activity_video_repair;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        // 裁剪完成后从裁剪页面进入，关闭裁剪页面
        if (VideoCropActivity.videoCropActivity != null) {
            VideoCropActivity.videoCropActivity.finish();
        }
        videoPath = getIntent().getStringExtra("cutVideoPath");
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @OnClick({R.id.video_repair_back, R.id.video_repair_crop, R.id.video_repair_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_repair_back:
                finish();
                break;
            case R.id.video_repair_crop:
                Intent intent = new Intent(this, VideoCropActivity.class);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);
                break;
            case R.id.video_repair_confirm:
                repairVideo();
                break;
        }
    }

    /**
     * 上传视频
     */
    private void repairVideo() {
        // Both callbacks close the loading dialog before anything else, so it goes away whether
        // the answer is good, bad or missing.
        ProgressUtils.createLoadingDialog(this);
        File file = new File(videoPath);
        // The whole file is sent as one multipart part named "video" that carries its own file
        // name.
        RequestBody video = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("video", file.getName(), video);
        ApiManager.getInstence().getDailyService().repairVideo(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    VideoBean videoBean = new Gson().fromJson(response.body().string(), VideoBean.class);
                    if (videoBean.getCode() == 1) {
                        // The name is the clock in milliseconds plus a suffix, for example
                        // 123456789 gives 123456789_repair.mp4 under the directory from
                        // ProUtils.getSDCartPath(), so two repairs share a path only if they start
                        // in the same millisecond.
                        String savePath = ProUtils.getSDCartPath() + File.separator + System.currentTimeMillis() + "_repair.mp4";
                        // 先记入我的作品（处理中），下载完成后再标记完成
                        keepWork(savePath, false);
                        // keepWork finds entries by path, so the later call with true updates the
                        // entry just made instead of adding a second one.
                        download(videoBean.getData().getUrl(), savePath);
                    } else {
                        CustomerToast.showToast(VideoRepairActivity.this, videoBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(VideoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds the work, or, when one with this path is kept already, sets its state.
     */
    private void keepWork(String path, boolean finish) {
        ListDataSave dataSave = new ListDataSave(this, "myData");
        List<MyDataBean> list = dataSave.getDataList("myDataBean");
        MyDataBean bean = null;
        // The loop does not stop at the first match; if several entries share the path, the last
        // one is the one updated.
        for (MyDataBean item : list) {
            if (path.equals(item.getPath())) {
                bean = item;
            }
        }
        // A new entry is always a video (type 1); an existing entry keeps its type and only its
        // finish flag changes.
        if (bean == null) {
            bean = new MyDataBean();
            bean.setType(1);
            bean.setPath(path);
            list.add(bean);
        }
        bean.setFinish(finish);
        // The list is written back even when nothing was added, which is how the changed flag of
        // an existing entry gets saved.
        dataSave.setDataList("myDataBean", list);
    }

    /**
     * Takes the work with this path out of "My works" again, with what was downloaded of it.
     */
    private void dropWork(String path) {
        ListDataSave dataSave = new ListDataSave(this, "myData");
        List<MyDataBean> list = dataSave.getDataList("myDataBean");
        // Walking backwards means that removing at i does not shift the entries still to be
        // checked, so every entry with this path goes.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (path.equals(list.get(i).getPath())) {
                list.remove(i);
            }
        }
        dataSave.setDataList("myDataBean", list);
        // The file is deleted whether or not the download created it; File.delete just returns
        // false when there is nothing to delete.
        new File(path).delete();
    }

    /**
     * 下载修复后的视频，进度条显示百分比
     */
    private void download(final String url, final String savePath) {
        // The dialog is made on the UI thread before the thread starts, so myDialog is set by the
        // time the first progress update runs.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() runs the call synchronously, which is why this work has its own
                    // thread; a null body throws on the next line and reaches the catch like any
                    // other failure.
                    ResponseBody body = ApiManager.getInstence().getDailyService().download(url).execute().body();
                    long total = body.contentLength();
                    long sum = 0;
                    InputStream is = body.byteStream();
                    FileOutputStream fos = new FileOutputStream(savePath);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percent comes from bytes so far: 4096 of 16384 bytes gives 409600 /
                        // 16384 = 25. sum is multiplied before dividing so integer division does
                        // not drop small steps. One UI update is posted for each chunk read.
                        final int progress = (int) (sum * 100 / total);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.setProgres(progress);
                            }
                        });
                    }
                    // Both streams are closed before the entry is marked finished, so the file is
                    // complete by the time My works shows it as done.
                    fos.close();
                    is.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myDialog.dismiss();
                            keepWork(savePath, true);
                            tipsDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myDialog.dismiss();
                            // An exception while downloading, writing or closing ends here. The
                            // entry made before the download is removed together with its partial
                            // file, so My works keeps no half-done video.
                            dropWork(savePath);
                            Toast.makeText(VideoRepairActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    protected void showDialog() {
        myDialog = new ProgressDialog(this);
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        myDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = window.getAttributes();
        // 80% of the display width, for example 720 pixels give 576; the transparent background
        // leaves only the dialog's own layout visible.
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(p);
    }

    /**
     * 修复完成：返回首页或查看我的作品
     */
    private void tipsDialog() {
        final RepairTipsDialog tipsDialog = new RepairTipsDialog(this);
        tipsDialog.show();
        Window window = tipsDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        tipsDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(p);
        // Listener 1 returns to the Home tab and listener 2 to the Mine tab; toMain does not
        // finish this screen, so it stays behind MainActivity.
        tipsDialog.setOnListener1(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMain(0);
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setOnListener2(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMain(1);
                tipsDialog.dismiss();
            }
        });
    }

    private void toMain(int tab) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity reads "tab" both in initView and in onNewIntent, so the tab is chosen
        // whether MainActivity is created or handed this intent.
        intent.putExtra("tab", tab);
        startActivity(intent);
    }
}
