// Stand-in for com.jude.easyrecyclerview (not served by any registry): a RecyclerView holder that
// inflates its layout, with only the members the chat holders use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    protected <T extends View> T $(int id) {
        return itemView.findViewById(id);
    }

    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected int getDataPosition() {
        return getAdapterPosition();
    }
}
