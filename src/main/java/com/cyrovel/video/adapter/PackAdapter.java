/*
 * Shows purchasable packs as selectable rows with a translated name, description and dollar
 * amount. getView binds each row and styles it through notifyState, which works on the shared
 * holder field. Until a row is clicked, position 0 is drawn as selected. A click stores the
 * position, redraws every row and passes the pack to ChoicePackInterface.choicePack.
 */
package com.cyrovel.video.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.impl.ChoicePackInterface;
import com.cyrovel.video.model.Pack;

import java.util.List;

public class PackAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private List<Pack> data;
    private LayoutInflater inflater;
    /**
     * -1 means nothing has been clicked yet, which makes getView draw row 0 as selected.
     */
    private int selected = -1; //当前选中的位置信息
    /**
     * A field rather than a local, because notifyState reads it; getView sets it before each
     * notifyState call so the styling applies to the row being bound.
     */
    private ViewHolder holder = null;
    private ChoicePackInterface packInterface;


    public PackAdapter(Context context, List<Pack> data, ChoicePackInterface packInterface) {
        this.context = context;
        resources = context.getResources();
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.packInterface = packInterface;
    }

    /**
     * Replaces the list and redraws; selected is kept, so it may point at a different pack in the
     * new list.
     */
    public void setData(List<Pack> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike the other adapters there is no null check, so data must be non-null.
        return data.size();
    }

    @Override
    public Pack getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates once per new row and keeps its views in a ViewHolder tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_item_pack, null);
            holder = new ViewHolder();
            holder.tv_packprice = convertView.findViewById(R.id.tv_packprice);//时间
            holder.tv_packtime = convertView.findViewById(R.id.tv_packtime);//说明内容
            holder.tv_paymoney = convertView.findViewById(R.id.tv_paymoney);//金额
            holder.iv_choice = convertView.findViewById(R.id.iv_choice);//选中状态
            holder.ll_root = convertView.findViewById(R.id.ll_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Pack model = getItem(position);
        holder.tv_packtime.setText(GTCLang.getValWithLanguage(model.getContent()));
        holder.tv_paymoney.setText(GTCLang.getValWithLanguage(model.getPackName()) + " $" + model.getPackMoney());
        holder.tv_packprice.setText(GTCLang.getValWithLanguage(model.getPackName()));
        // Clears the row first because a recycled row may carry another row's selected styling.
        notifyState(false);
        //每次都初始化
        if (selected < 0) {
            // The first row only looks selected here; choicePack is not called until a click.
            notifyState(position == 0);
        } else {
            if (position == selected) {
                holder.ll_root.setBackgroundResource(R.drawable.pack_item_bg);
            } else {
                holder.ll_root.setBackgroundResource(R.drawable.pack_item_normal);
            }
            notifyState(position == selected);
        }
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the position before notifyDataSetChanged lets every visible row restyle
                // against the new selection.
                selected = position;
                notifyDataSetChanged();
                packInterface.choicePack(model);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView tv_packtime, tv_packprice, tv_paymoney;
        ImageView iv_choice;
        FrameLayout ll_root;
    }

    /**
     * Styles the current holder's row: white text and pack_select when chosen, an orange
     * description, dark grey name and amount, and pack_normal otherwise.
     */
    private void notifyState(boolean isChoice) {
        if (isChoice) {
            holder.ll_root.setBackgroundResource(R.drawable.pack_item_bg);
            holder.tv_packtime.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_packprice.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_paymoney.setTextColor(Color.parseColor("#ffffff"));
            holder.iv_choice.setBackgroundResource(R.drawable.pack_select);
        } else {
            holder.ll_root.setBackgroundResource(R.drawable.pack_item_normal);//item背景色
            holder.tv_packtime.setTextColor(Color.parseColor("#fc7a42"));
            holder.tv_packprice.setTextColor(Color.parseColor("#333333"));
            holder.tv_paymoney.setTextColor(Color.parseColor("#333333"));
            holder.iv_choice.setBackgroundResource(R.drawable.pack_normal);
        }
    }
}
