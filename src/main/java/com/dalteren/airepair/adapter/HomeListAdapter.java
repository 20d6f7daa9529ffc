/*
 * Shows one BifacialView row per image pair, with caseOld[i] as the left drawable and caseNew[i]
 * as the right. Rows are recycled through a ViewHolder stored as the view's tag. The row count
 * comes from caseNew, so caseOld must be at least as long.
 */
package com.dalteren.airepair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ebr163.bifacialview.view.BifacialView;
import com.dalteren.airepair.R;

public class HomeListAdapter extends BaseAdapter {

    private Context context;
    private int[] caseOld;
    private int[] caseNew;
    /**
     * Only holds the holder of the row being bound inside getView and carries nothing useful
     * between calls.
     */
    private ViewHolder holder;

    public HomeListAdapter(Context context, int[] caseOld, int[] caseNew) {
        this.context = context;
        this.caseOld = caseOld;
        this.caseNew = caseNew;
    }

    @Override
    public int getCount() {
        return caseNew.length;
    }

    @Override
    public Object getItem(int i) {
        return caseNew[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item,viewGroup,false);
            holder = new ViewHolder();
            holder.show = view.findViewById(R.id.home_list_show);


            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Both drawables and the click state are reapplied on every bind, so a recycled view never
        // keeps another row's images or clickability.
        holder.show.setDrawableLeft(context.getResources().getDrawable(caseOld[i]));
        holder.show.setDrawableRight(context.getResources().getDrawable(caseNew[i]));
        holder.show.setClickable(false);
        return view;
    }

    class ViewHolder{
        BifacialView show;
    }

}
