/*
 * Binds an incoming chat message to the left-side bubble layout. setData first shows or hides the
 * timestamp, then shows either the text label or an image loaded through Glide. For images it
 * registers a click that reports the image view and the current position to the adapter's
 * listener.
 */
package com.cyrovel.video.cscenter.chatui.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovel.video.R;
import com.cyrovel.video.cscenter.ChatInit;
import com.cyrovel.video.cscenter.chatui.adapter.ChatAdapter;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.chatui.utils.GlideRoundTransform;
import com.cyrovel.video.cscenter.chatui.widget.ImageViewPlus;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * ViewHolder的赋值，布局的初始化等操作是在此类中进行
 */

public class LeftViewHolder extends BaseViewHolder<IMessage> {

    private final TextView timeLabel;
    private final ImageView headImage;
    private ChatAdapter.ItemClickListener itemClickListener;
    private final TextView contentLabel;
    private final LinearLayout textLayout;
    private final ImageViewPlus contentImage;

    public LeftViewHolder(ViewGroup parent, ChatAdapter.ItemClickListener itemClickListener) {
        super(parent, R.layout.layout_left_center);
        this.itemClickListener = itemClickListener;
        timeLabel =  $(R.id.chat_item_date);
        headImage =  $(R.id.chat_item_header);
        textLayout =  $(R.id.chat_item_layout_content);
        contentLabel =  $(R.id.chat_item_content_text);
        contentImage = $(R.id.chat_item_content_image);
    }

    @Override
    public void setData(final IMessage data) {
        // 根据数据的类型来给Item赋值
        if (data.isShowTime()) {
            timeLabel.setVisibility(View.VISIBLE);
            timeLabel.setText(data.getMsgTime());
        } else {
            timeLabel.setVisibility(View.GONE);
        }
        if (data.getMsgType() == IMessage.MessageType.RECEIVE_TEXT) {
            contentLabel.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
            contentLabel.setText(data.getMessageText());
        } else if (data.getMsgType() == IMessage.MessageType.RECEIVE_IMAGE) {
            contentLabel.setVisibility(View.GONE);
            contentImage.setVisibility(View.VISIBLE);
            //加载圆角图片
            Glide.with(getContext())
                    .load(data.getMessageText())
                    .fitCenter()
                    .placeholder(R.drawable.gotocn_img)
                    .transform(new GlideRoundTransform(ChatInit.getContext(), 10))
                    .override(250, 250)
                    .into(contentImage);

            // The listener is reattached on every bind, and getDataPosition is read when the click
            // happens, so it reports the row's position at that moment.
            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onImageClick(contentImage,getDataPosition());
                }
            });
        }



    }


}
