/*
 * Binds a list of MyDataBean entries into RecyclerView cells, each a fixed-ratio image with
 * optional overlays. Entries of type 0 carry Base64 image data that is decoded inline. Other types
 * are loaded through Glide from a path and show either a play icon or an in-progress layout,
 * depending on isFinish. Click and long-click callbacks report the position and are attached only
 * when set before the cell is bound.
 */
package com.dalteren.airepair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalteren.airepair.R;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.util.ScreenUtils;
import com.dalteren.airepair.view.CornerImageView;

import java.util.List;

public class MyDataAdapter extends RecyclerView.Adapter<MyDataAdapter.ViewHolder> {
    private List<MyDataBean> mDatas;
    private Context mContext;

    public MyDataAdapter(Context context, List<MyDataBean> data) {
        this.mDatas = data;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_data_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ViewGroup.LayoutParams params1 = holder.myDataIv.getLayoutParams();
        // Two cells per screen width: a width of 1080 gives (1080 - 45) / 2 = 517, and a height of
        // 517 * 110 / 165 = 344, keeping a 165:110 ratio.
        int theWidth = (ScreenUtils.getScreenWidth(mContext) - 45) / 2;
        int theHeight = theWidth * 110 / 165;
        params1.width = theWidth;
        params1.height = theHeight;
        holder.myDataIv.setLayoutParams(params1);

        if (mDatas.get(position).getType() == 0) {
            holder.myDataIng.setVisibility(View.GONE);
            holder.myDataPlay.setVisibility(View.GONE);
            // For type 0 the path holds Base64 text rather than a location, and both overlays stay
            // hidden for these entries.
            byte[] decodedString = Base64.decode(mDatas.get(position).getPath(), Base64.DEFAULT);
            Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.myDataIv.setImageBitmap(mBitmap);

        } else {
            // frame takes a time in microseconds, so a video path yields the frame 4 seconds in,
            // center-cropped into the cell.
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .frame(4000000)
                            .centerCrop())
                    .load(mDatas.get(position).getPath())
                    .into(holder.myDataIv);

            // Exactly one overlay is visible: the play icon when finished, the in-progress layout
            // otherwise.
            if (mDatas.get(position).isFinish()) {
                holder.myDataPlay.setVisibility(View.VISIBLE);
                holder.myDataIng.setVisibility(View.GONE);
            } else {
                holder.myDataPlay.setVisibility(View.GONE);
                holder.myDataIng.setVisibility(View.VISIBLE);
            }


        }

        // The listener must be set before binding. While it is null, a recycled cell keeps
        // whatever listener its earlier binding attached.
        if (onitemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so it is stale if items move without a
                    // rebind.
                    onitemClick.itemclick(position);
                }
            });
        }


        if (onitemLongClick != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onitemLongClick.lonitemclick(position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }


    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.my_data_iv)
        CornerImageView myDataIv;
        @BindView(R.id.my_data_paly)
        ImageView myDataPlay;
        @BindView(R.id.my_data_ing)
        LinearLayout myDataIng;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    private OnitemClick onitemClick;
    private OnitemLongClick onitemLongClick;

    public void setOnitemClick(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }

    public void setOnitemLongClick(OnitemLongClick onitemLongClick) {
        this.onitemLongClick = onitemLongClick;
    }

    public interface OnitemClick {
        void itemclick(int p);
    }

    public interface OnitemLongClick {
        void lonitemclick(int p);
    }
}
