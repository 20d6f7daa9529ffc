/*
 * Shows the repaired picture and records it in My works. initView decodes the Base64 text left in
 * BaseApplication's temp string into mBitmap and shows it, appends a finished type-0 entry holding
 * that same text to the list kept by ListDataSave, then finishes the repair screen that is still
 * open behind. The keep button hands mBitmap to DonwloadSaveImg.donwloadImg with 0, so it relies
 * on initView having set mBitmap first.
 */
package com.dalteren.airepair.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.BaseApplication;
import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.util.DonwloadSaveImg;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.UtilsStyle;

import java.util.List;

/**
 * @describe describe：修复完成页面
 */
public class FinishPaintActivity extends BaseActivity {

    @BindView(R.id.finish_paint_iv)
    ImageView finishPaintIv;

    /**
     * Kept so that the keep button saves exactly the decoded picture shown here.
     */
    private Bitmap mBitmap;

    @Override
    protected int getResourceId() {
        return R.layout.activity_finish_paint;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);

        // PhotoRepairActivity hands the repaired picture over as Base64 text.
        String image = BaseApplication.getInstance().getTempString();
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        finishPaintIv.setImageBitmap(mBitmap);

        // 保存到我的作品：图片类型为0，path 存 Base64
        ListDataSave dataSave = new ListDataSave(this, "myData");
        // The whole list is read, one entry is appended and the list is written back under the
        // same key, so each creation of this activity adds another entry, even for a picture
        // already kept.
        List<MyDataBean> list = dataSave.getDataList("myDataBean");
        MyDataBean bean = new MyDataBean();
        bean.setType(0);
        bean.setPath(image);
        bean.setFinish(true);
        list.add(bean);
        dataSave.setDataList("myDataBean", list);

        // 关闭修复页面，返回时回到照片详情
        if (PhotoRepairActivity.photoRepairActivity != null) {
            PhotoRepairActivity.photoRepairActivity.finish();
        }
    }

    @OnClick({R.id.finish_paint_back, R.id.finish_paint_keep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_paint_back:
                finish();
                break;
            case R.id.finish_paint_keep:
                DonwloadSaveImg.donwloadImg(this, mBitmap, 0);
                break;
        }
    }
}
