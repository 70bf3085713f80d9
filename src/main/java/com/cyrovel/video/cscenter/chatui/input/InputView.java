/*
 * Provides the chat input bar: a text field, an image button and a send button inflated from
 * include_reply_layout. Sending text or an image builds a message model in the SENDING state,
 * posts it on the default EventBus so the chat list can show it, then hands it to ISend. The
 * shared callback posts the model again when ISend reports success or failure. setChartId must be
 * called before sending, and the hosting activity must pass the picked image's path to sendImage
 * after the gallery result returns.
 */
package com.cyrovel.video.cscenter.chatui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovel.video.R;
import com.cyrovel.video.cscenter.ChatInit;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.chatui.model.ImageMessage;
import com.cyrovel.video.cscenter.chatui.model.TextMessage;
import com.cyrovel.video.cscenter.chatui.utils.ChatUtils;
import com.cyrovel.video.cscenter.chatui.utils.ImageUtils;
import com.cyrovel.video.cscenter.https.send.ISend;
import com.cyrovel.video.cscenter.https.send.SendCallBack;
import com.cyrovel.video.cscenter.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 按键输入布局
 */
public class InputView extends LinearLayout {

    private final String TAG = "InputView";

    private Activity context; // 上下文对象
    private EditText et_content; // 输入文字内容
    private ImageView bt_image; // 发送图片按钮
    private TextView bt_send; // 发送按钮
    private InputMethodManager imm; // 键盘的操作
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String chartId;
    private String msgType;

    public InputView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        imm = (InputMethodManager) ChatInit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The constructor casts its context to Activity, so the view can only be inflated with an
        // Activity context.
        this.context = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.include_reply_layout, this);
        et_content = findViewById(R.id.edit_text);
        bt_image = findViewById(R.id.bt_iamge);
        bt_send = findViewById(R.id.bt_send);
        bt_send.setOnClickListener(clickListener);
        bt_image.setOnClickListener(clickListener);
    }


    /**
     * 事件的申请，按钮事件的处理，都在这里
     */
    private OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bt_iamge:     // 发送图片按钮
                    // 直接打开到系统的相册的按钮
                    Log.e(TAG, "选择图片");
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    // The gallery result is delivered to the activity's onActivityResult under
                    // request code 3, not to this view.
                    context.startActivityForResult(intent, 3);
                    break;
                case R.id.bt_send:
                    final ISend send = new ISend(sendCallBack);
                    //发送文本消息
                    String input_text = et_content.getText().toString();
                    try {
                        // Encoding runs before the emptiness check, so only truly empty input is
                        // skipped: three spaces become "+++" and are still sent.
                        input_text = java.net.URLEncoder.encode(input_text, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    //如果编码之后的字符串是空的，就不发送
                    if (TextUtils.isEmpty(input_text)) {
                        return;
                    }
                    final TextMessage textModel = new TextMessage();
                    textModel.setMsgTime(ChatUtils.dateToString(new Date()));
                    textModel.setMsgDirection(IMessage.MessageDirection.MSG_RIGHT);
                    textModel.setMsgType(IMessage.MessageType.SEND_TEXT);
                    textModel.setShowTime(true);
                    textModel.setChartId(chartId);
                    textModel.setMsgStatus(IMessage.MessageStatus.SENDING);
                    try {
                        // The model keeps the decoded text for display, while the encoded form is
                        // what ISend sends.
                        textModel.setMessageText(java.net.URLDecoder.decode(input_text, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //通过事件总线去发送事件
                    EventBus.getDefault().post(textModel);
                    send.setMessageModel(textModel);
                    send.send(input_text,chartId,"1");
                    et_content.setText("");


                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void hideKeyBoard(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void setChartId(String chartId) {
        this.chartId = chartId;
    }


    /**
     * The image model carries the bitmap, path and base64 string but no message text or chart id;
     * the chart id goes straight to sendImage, with the mime type string prefixed to the base64
     * data.
     */
    public void sendImage(String imagePath) {
        Bitmap bitmap = ImageUtils.compressImage(imagePath);
        String bitmapBase64 = Utils.bitmapToString(bitmap);

        final ImageMessage imageModel = new ImageMessage();
        imageModel.setMsgTime(ChatUtils.dateToString(new Date()));
        imageModel.setMsgDirection(IMessage.MessageDirection.MSG_RIGHT);
        imageModel.setMsgType(IMessage.MessageType.SEND_IMAGE);
        imageModel.setShowTime(true);
        imageModel.setMsgStatus(IMessage.MessageStatus.SENDING);
        imageModel.setBitmap(bitmap);
        imageModel.setImagePath(imagePath);
        imageModel.setBitmapBase64(bitmapBase64);

        EventBus.getDefault().post(imageModel);
        final ISend send = new ISend(sendCallBack);
        send.setMessageModel(imageModel);
        send.sendImage(chartId, Utils.getMimeType(imagePath) + bitmapBase64);

    }


    /**
     * Both outcomes post whatever model ISend passes back, so subscribers learn the result from
     * that model's fields, not from which method ran.
     */
    private SendCallBack sendCallBack=new SendCallBack() {
        @Override
        public void sendSuccess(IMessage imodel) {
            EventBus.getDefault().post(imodel);
        }

        @Override
        public void sendFailed(IMessage imodel) {
            EventBus.getDefault().post(imodel);
        }
    };

}
