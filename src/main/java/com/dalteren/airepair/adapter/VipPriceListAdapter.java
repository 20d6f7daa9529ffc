/*
 * Lists membership price options, filling each row's title, description and price. Taps on the
 * row's confirm area are forwarded to a registered listener together with the row position. Rows
 * are recycled through a ViewHolder stored in the view's tag.
 */
package com.dalteren.airepair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteren.airepair.R;
import com.dalteren.airepair.beans.MemberPriceBean;

import java.util.List;

public class VipPriceListAdapter extends BaseAdapter {

    private Context context;
    private List<MemberPriceBean.DataBean> data;
    /**
     * Only the holder of the row currently in getView, and not tied to any position afterward.
     */
    private ViewHolder holder;

    private OnClickListener onClickListener;

    public VipPriceListAdapter(Context context, List<MemberPriceBean.DataBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.vip_price_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.vip_price_list_name);
            holder.des = view.findViewById(R.id.vip_price_list_des);
            holder.price1 = view.findViewById(R.id.vip_price_list_price1);
            holder.price2 = view.findViewById(R.id.vip_price_list_price2);
            holder.confirm = view.findViewById(R.id.vip_price_list_confirm);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.name.setText(data.get(i).getTitle());
        // Both price views receive the same getPrice value.
        holder.price1.setText(data.get(i).getPrice());
        holder.price2.setText(data.get(i).getPrice());
        holder.des.setText(data.get(i).getDescribe());
        // Replaced on every bind, so a recycled view's confirm area reports the position it was
        // last bound to.
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so it can be set with setOnItemClickListener
                // after rows are shown. Taps before then do nothing.
                if (onClickListener != null) {
                    // the clicked confirm button, not the last bound row's
                    onClickListener.onClick(view,i);
                }
            }
        });

        return view;
    }

    /**
     * Passing null turns off confirm callbacks.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * position is the list index and can be passed to getItem.
     */
    public interface OnClickListener {
        void onClick(View v, int position);
    }

    class ViewHolder {
        TextView name;
        TextView des;
        TextView price1;
        TextView price2;
        RelativeLayout confirm;
    }
}
