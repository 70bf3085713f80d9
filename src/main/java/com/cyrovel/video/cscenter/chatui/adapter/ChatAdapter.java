/*
 * Adapts a list of chat messages for a RecyclerView, choosing a left or right bubble holder from
 * each message's direction. The view type is the ordinal of that direction, and OnCreateViewHolder
 * maps it to a holder class that receives the shared click listener when it is built.
 */
package com.cyrovel.video.cscenter.chatui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrovel.video.cscenter.chatui.adapter.holder.LeftViewHolder;
import com.cyrovel.video.cscenter.chatui.adapter.holder.RightViewHolder;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ChatAdapter extends RecyclerArrayAdapter<IMessage> {

    private ItemClickListener itemClickListener;
    private Handler handler = new Handler();


    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Ordinal 0 builds a LeftViewHolder and 1 a RightViewHolder; any other value falls through
        // to return null.
        switch (viewType) {
            case 0:
                return new LeftViewHolder(parent, itemClickListener);
            case 1:
                return new RightViewHolder(parent, itemClickListener);
        }
        return null;
    }


    @Override
    public int getViewType(int position) {
        return getAllData().get(position).getMsgDirection().ordinal();
    }

    /**
     * Each holder copies the listener in its constructor, so holders created before this call keep
     * the value they were given.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onHeaderClick(int position);

        void onImageClick(View view, int position);

        void onVoiceClick(ImageView imageView, int position);

        void onSendFailClick(IMessage messageModel, int position);

    }


}
