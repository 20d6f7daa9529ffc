/*
 * Decodes a Base64 image passed in the finishImg extra, shows it, and lets the user save it.
 * initView turns the text into bytes and then into a Bitmap kept in mBitmap. The keep button hands
 * that bitmap to DonwloadSaveImg.donwloadImg, and the back button closes the screen.
 */
package com.dalteren.airepair.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.DonwloadSaveImg;
import com.dalteren.airepair.util.UtilsStyle;

/**
 * @describe describe：照片预览
 */
public class PicturePreviewActivity extends BaseActivity {

    @BindView(R.id.picture_preview_iv)
    ImageView picturePreviewIv;

    /**
     * Null when the decoded bytes are not a recognisable image, because BitmapFactory returns null
     * in that case; the keep button checks for this before saving.
     */
    private Bitmap mBitmap;

    @Override
    protected int getResourceId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);

        Intent intent = getIntent();
        if (intent != null){
            String finishImg = intent.getStringExtra("finishImg");
            byte[] bytes = Base64.decode(finishImg, Base64.DEFAULT);
            mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            picturePreviewIv.setImageBitmap(mBitmap);
        }

    }

    @OnClick({R.id.picture_preview_back, R.id.picture_preview_keep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picture_preview_back:
                finish();
                break;
            case R.id.picture_preview_keep:
                if (mBitmap!=null){
                    DonwloadSaveImg.donwloadImg(this, mBitmap,0);
                }
                break;
        }
    }

}
