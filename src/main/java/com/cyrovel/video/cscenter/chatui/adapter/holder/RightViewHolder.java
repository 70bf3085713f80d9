/*
 * Binds an outgoing chat message to the right-side bubble layout. setData sets the timestamp, then
 * reflects the send status with a progress spinner and a failure icon, then fills the content as
 * text or as an image. An image with no message text is rebuilt from its stored base64 data; one
 * with text is loaded from that text as a source and made clickable. Clicks on the failure icon or
 * the image go to the adapter's listener.
 */
package com.cyrovel.video.cscenter.chatui.adapter.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrovel.video.R;
import com.cyrovel.video.cscenter.chatui.adapter.ChatAdapter;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.chatui.utils.GlideRoundTransform;
import com.cyrovel.video.cscenter.utils.Utils;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.io.ByteArrayOutputStream;

/**
 * ViewHolder的赋值，布局的初始化等操作是在此类中进行
 */

public class RightViewHolder extends BaseViewHolder<IMessage> {

    private final TextView timeLabel;
    private final ImageView headImage;
    private ChatAdapter.ItemClickListener itemClickListener;
    private final TextView contentLabel;


    private final ImageView contentImage;
    private final ProgressBar pb;
    private final ImageView iv_failed;
    private final LinearLayout textLayout;

    String TAG ="RightViewHolder";

    public RightViewHolder(ViewGroup parent, ChatAdapter.ItemClickListener itemClickListener) {
        super(parent, R.layout.layout_right);
        this.itemClickListener = itemClickListener;

        timeLabel =  $(R.id.chat_item_date);
        headImage =  $(R.id.chat_item_header);
        contentLabel =  $(R.id.chat_item_content_text);
        contentImage =  $(R.id.chat_item_content_image);
        textLayout =  $(R.id.chat_item_layout_content);
        pb =  $(R.id.chat_item_progress);
        iv_failed =  $(R.id.chat_item_fail);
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
        //根据消息的状态来进行设置
        switch (data.getMsgStatus()) {
            case SENDING:
                iv_failed.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                break;
            case SENDSUCCEED:
                iv_failed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                break;
            case SENDFAILED:
                iv_failed.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                iv_failed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands back the bound message object itself, together with its position
                        // at click time, so the caller can act on the same model.
                        itemClickListener.onSendFailClick(data,getDataPosition());
                    }
                });
                break;
        }
        if (data.getMsgType() == IMessage.MessageType.SEND_TEXT) {
            textLayout.setVisibility(View.VISIBLE);
            contentLabel.setText(data.getMessageText());
            contentImage.setVisibility(View.GONE);
        } else if (data.getMsgType() == IMessage.MessageType.SEND_IMAGE) {
            textLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.VISIBLE);     //加载圆角图片
            // An image just created by InputView.sendImage has no message text, only base64 data,
            // so it is drawn from that data.
            if (TextUtils.isEmpty(data.getMessageText())) {
                Bitmap bitmap = Utils.base64ToBitmap(data.getBitmapBase64());
                // The decoded bitmap is re-encoded as PNG bytes so Glide can load it and apply the
                // same rounding and 250 by 250 size as the other branch; PNG is lossless, so the
                // quality of 100 has no effect.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                Glide.with(getContext())
                        .load(bytes)
                        .dontAnimate()
                        .fitCenter()
                        .transform(new GlideRoundTransform(getContext(), 10))
                        .override(250, 250)
                        .into(contentImage);
            } else {
                Glide.with(getContext())
                        .load(data.getMessageText())
                        .dontAnimate()
                        .fitCenter()
                        .placeholder(contentImage.getDrawable())
                        .transform(new GlideRoundTransform(getContext(), 10))
                        .override(250, 250)
                        .into(contentImage);

                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onImageClick(contentImage,getDataPosition());

                    }
                });
            }
        } else {
            // Types other than SEND_TEXT and SEND_IMAGE are only logged, leaving the content views
            // as a previous bind set them.
            Log.e("RightLayout", "位置类型消息");
        }



    }

}
