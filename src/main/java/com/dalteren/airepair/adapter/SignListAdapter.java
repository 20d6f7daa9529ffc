/*
 * Renders a sign-in reward list in which each row shows its day number, the coin reward and a
 * style chosen from two status fields. Rows are recycled through a ViewHolder kept in the view's
 * tag. The holder field is only the row currently being bound.
 */
package com.dalteren.airepair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteren.airepair.R;
import com.dalteren.airepair.beans.TaskCenterBean;

import java.util.List;

public class SignListAdapter extends BaseAdapter {

    private Context context;
    private List<TaskCenterBean.DataBean.SignListBean> data;
    private ViewHolder holder;

    public SignListAdapter(Context context, List<TaskCenterBean.DataBean.SignListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sign_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.theDay = view.findViewById(R.id.sign_list_day);
            holder.theCion = view.findViewById(R.id.sign_list_cion);
            holder.theIv = view.findViewById(R.id.sign_list_iv);
            holder.bag = view.findViewById(R.id.sign_list_bag);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Day labels are 1-based from the list position: index 0 shows 第1天 and index 6 shows 第7天.
        holder.theDay.setText("第" + (i+1) + "天");
        // num is appended directly, so a num of 10 shows 10金币.
        holder.theCion.setText(data.get(i).getNum()+"金币");

        // Text colour and icon follow status: status 1 gets the green text and check icon, and any
        // other value gets the dark grey text and coin icon.
        if (data.get(i).getStatus() == 1) {   //1为已签到

            holder.theDay.setTextColor(Color.parseColor("#FF09CF60"));
            holder.theIv.setImageResource(R.mipmap.check_icon2);
            holder.theCion.setTextColor(Color.parseColor("#FF09CF60"));
            holder.bag.setBackgroundResource(R.drawable.sign_shape1);
        } else {
            holder.theDay.setTextColor(Color.parseColor("#FF333333"));
            holder.theIv.setImageResource(R.mipmap.gold_coin);
            holder.theCion.setTextColor(Color.parseColor("#FF333333"));
            holder.bag.setBackgroundResource(R.drawable.sign_shape2);
        }

        // Because this runs after the status branch, the background the row shows is set here by
        // check_status alone: 1 gives sign_shape3, and anything else gives sign_shape2.
        if (data.get(i).getCheck_status() == 1) {
            holder.bag.setBackgroundResource(R.drawable.sign_shape3);
        }else {
            holder.bag.setBackgroundResource(R.drawable.sign_shape2);
        }


        return view;
    }

    class ViewHolder {
        TextView theDay;
        TextView theCion;
        ImageView theIv;
        LinearLayout bag;

    }
}
