/*
 * Lists the available languages, each row showing its name with a selected or normal marker.
 * getView marks the row whose key equals the saved "key.lang" value, using a blue text color, and
 * shows every other row in dark grey.
 */
package com.cyrovel.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.R;
import com.cyrovel.video.model.LangModel;
import com.cyrovel.video.utils.SPUtil;

import java.util.List;

public class LangAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LangModel> data;

    /**
     * The Context comes from GTCInit.getContext(), not from the caller, and is used only to build
     * the inflater.
     */
    public LangAdapter(List<LangModel> data) {
        this.data = data;
        context = GTCInit.getContext();
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public LangModel getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LangHolder holder = null;
        // Inflates once per new row and keeps its views in a LangHolder tag for reuse.
        if (convertView == null) {
            holder = new LangHolder();
            convertView = inflater.inflate(R.layout.lv_item_language, null);
            holder.iv_left = convertView.findViewById(R.id.iv_left);
            holder.tv_langname = convertView.findViewById(R.id.tv_lang);
            convertView.setTag(holder);
        } else {
            holder = (LangHolder) convertView.getTag();
        }
        LangModel langModel = getItem(position);
        holder.tv_langname.setText(langModel.getLangName());
        //标记当前保存的语言
        String keylang = SPUtil.getString("key.lang");
        // equals is called on the model's key, so a missing saved value just leaves every row
        // unmarked.
        if (langModel.getLangKey().equals(keylang)) {
            holder.iv_left.setImageResource(R.drawable.lang_choice_select);
            holder.tv_langname.setTextColor(Color.parseColor("#01a4ff"));
        } else {
            holder.iv_left.setImageResource(R.drawable.lang_choice_normal);
            holder.tv_langname.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    /**
     * Caches the row's icon and name views.
     */
    private class LangHolder {
        private TextView tv_langname;
        private ImageView iv_left;
    }
}
