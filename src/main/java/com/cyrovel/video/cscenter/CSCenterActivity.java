/*
 * Runs a customer-service chat screen. It opens with a local greeting plus the signed-in user's
 * messages read back from the database, then polls for new incoming messages every five seconds
 * through IReceive, passing logId as the last known message id. Incoming messages are appended to
 * both messageList and chatAdapter and saved as rows. Outgoing messages arrive as EventBus events,
 * are shown while sending and are saved once a result comes back; a failed one can be resent
 * through ISend, whose callback updates its row. Adapter positions index messageList, so every add
 * must go to both in the same order.
 */
package com.cyrovel.video.cscenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.constant.SPKey;
import com.cyrovel.video.cscenter.chatui.adapter.ChatAdapter;
import com.cyrovel.video.cscenter.chatui.input.InputView;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.chatui.model.TextMessage;
import com.cyrovel.video.cscenter.chatui.utils.ChatUtils;
import com.cyrovel.video.cscenter.dao.DBMessageModelDao;
import com.cyrovel.video.cscenter.db.DBMessageHelper;
import com.cyrovel.video.cscenter.db.DbCore;
import com.cyrovel.video.cscenter.db.DbUtil;
import com.cyrovel.video.cscenter.https.close.CloseCallBack;
import com.cyrovel.video.cscenter.https.close.IClose;
import com.cyrovel.video.cscenter.https.receive.IReceive;
import com.cyrovel.video.cscenter.https.receive.ReceiveCallBack;
import com.cyrovel.video.cscenter.https.send.ISend;
import com.cyrovel.video.cscenter.https.send.SendCallBack;
import com.cyrovel.video.cscenter.model.DBMessageModel;
import com.cyrovel.video.cscenter.model.FullImageModel;
import com.cyrovel.video.cscenter.utils.FileUtil;
import com.cyrovel.video.cscenter.utils.Utils;
import com.cyrovel.video.utils.AndroidBug5497Workaround;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSCenterActivity extends BaseActivity {
    String TAG = "CSCenterActivity";
    private EasyRecyclerView chatList;
    private InputView inputBar;
    private List<IMessage> messageList;
    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private DBMessageHelper dbHelper;
    private Timer timer;
    private TextView tv_back;
    private TextView tv_title;
    /**
     * Chat id from the "chartid" intent extra; it is also sent with every outgoing message and
     * passed to IClose on destroy.
     */
    private String chartId;
    private String kfName;
    /**
     * Fixed cache file sending.jpg: the crop intent writes its result here, and the crop result
     * branch sends this same path.
     */
    private File file;
    /**
     * Id of the newest message this screen knows of. Each poll sends it, and each processed
     * incoming message and each sent message's id overwrites it; before any exchange it is "1".
     */
    private String logId = "1";
    /**
     * Request code for the crop intent; gallery picks are handled under request code 3 instead.
     */
    int REQUEST_CODE_CROP_PHOTO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cscent);
        AndroidBug5497Workaround.assistActivity(this);// 输入法弹起

        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_back.setText(GTCLang.getString("lan_a3"));
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CSCenterActivity.this.finish();
            }
        });

        dbHelper = DbUtil.getMessageHelper();

        tv_title.setText(GTCLang.getString("lan_w1"));
        init();
    }

    private void init() {
        file = new File(FileUtil.getCachePath(this),
                "sending.jpg");
        chatList = findViewById(R.id.chat_list);
        inputBar = findViewById(R.id.input_bar);
        chartId = getIntent().getStringExtra("chartid");
        kfName = getIntent().getStringExtra("kfname");
        tv_title.setText(kfName);
        if (!chartId.equals("0")) {
            inputBar.setChartId(chartId);
        }
        chatAdapter = new ChatAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        // When the list stops scrolling the soft keyboard is hidden, so scrolling through history
        // dismisses it.
        chatList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    inputBar.hideKeyBoard(recyclerView);
                }
            }
        });
        chatAdapter.setItemClickListener(itemClickListener);
        // loadData must run before polling starts, because it creates messageList, which
        // receiveSuccess and timeNeedShow read; iReceive must also be set before the timer task
        // dereferences it.
        loadData();
        iReceive = new IReceive(receiveCallBack);
        timer = new Timer();
        // The first poll runs at once, then every 5000 ms on the Timer's own thread until
        // onDestroy cancels it.
        timer.schedule(new ReceiveWork(),0,5000);
    }

    /**
     * Timer task that asks for messages after the current logId; logId is read at each run, so a
     * newer id set by any callback takes effect on the next tick.
     */
    private class ReceiveWork extends TimerTask {
        @Override
        public void run() {
            iReceive.receive(logId);
        }
    }

    private IReceive iReceive;
    /**
     * Expects a JSON object whose "charts" array holds entries with mark, id, msg, create_time and
     * msgtype, and walks it from the last index to the first. Entries with mark 1 are skipped;
     * each other entry becomes a left-side message that is shown, saved and written into logId, so
     * after the loop logId holds the id of the lowest-index unmarked entry. Example: charts [A
     * mark 0, B mark 1, C mark 0] adds C then A, and logId ends as A's id.
     */
    private ReceiveCallBack receiveCallBack = new ReceiveCallBack() {
        @Override
        public void receiveSuccess(String result) {
            try {
                JSONArray jsonArray = new JSONObject(result).getJSONArray("charts");
                if (jsonArray.length() > 0) {
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (Integer.parseInt(object.getString("mark")) == 1) {
                            continue;
                        } else {
                            logId = object.getString("id");
                            TextMessage textMessage = new TextMessage();
                            textMessage.setMsgId(logId);
                            textMessage.setMessageText(object.getString("msg"));
                            textMessage.setMsgTime(object.getString("create_time"));
                            // Called before the add, so the new message is compared with the one
                            // currently last in the list.
                            timeNeedShow(textMessage);
                            // msgtype 1 means text; any other value is shown as an image, whose
                            // msg then holds the image address.
                            textMessage.setMsgType(object.getInt("msgtype") == 1 ?
                                    IMessage.MessageType.RECEIVE_TEXT :
                                    IMessage.MessageType.RECEIVE_IMAGE);
                            textMessage.setMsgDirection(IMessage.MessageDirection.MSG_LEFT);
                            // The local row id is the stored row count plus one, e.g. 7 rows give
                            // id 8, taken before save adds this row.
                            textMessage.setId(dbHelper.count()+1L);
                            // Added to both messageList and the adapter, so adapter positions
                            // handed to the click callbacks index the same message in messageList.
                            messageList.add(textMessage);
                            chatAdapter.add(textMessage);
                            //存入数据库操作
                            DBMessageModel dbMessageModel = new DBMessageModel();
                            dbMessageModel.setKfname(kfName);
                            dbMessageModel.setMsgcontent(textMessage.getMessageText());//文本类型的内容或者图片类型的url
                            dbMessageModel.setMsgdirection(textMessage.getMsgDirection().ordinal());//消息方向：MessageDirection.MSG_LEFT
                            dbMessageModel.setMsgid(textMessage.getMsgId());//消息id
                            dbMessageModel.setMsgstatus(IMessage.MessageStatus.RECEIVESUCCEED.ordinal());//消息状态RECEIVESUCCEED
                            dbMessageModel.setMsgtime(textMessage.getMsgTime());//消息时间
                            dbMessageModel.setMsgtype(textMessage.getMsgType().getNum());//消息类型
                            dbMessageModel.setUserid(SPUtil.getString(SPKey.KEY_USERID, ""));
                            dbHelper.save(dbMessageModel);
                        }
                    }
                    // One scroll to the bottom after the whole batch, and only when the array was
                    // non-empty.
                    chatList.scrollToPosition(chatAdapter.getCount() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void receiveFailed(String error) {

        }

    };

    private ChatAdapter.ItemClickListener itemClickListener = new ChatAdapter.ItemClickListener() {
        @Override
        public void onHeaderClick(int position) {
        }

        // Passes the tapped view's screen position and size so SeeImageActivity can start its zoom
        // from that rectangle; for image messages the message text is the image address.
        @Override
        public void onImageClick(View view, int position) {
            int[] point = new int[2];
            view.getLocationOnScreen(point);
            FullImageModel fullImageBean = new FullImageModel();
            fullImageBean.setLocationX(point[0]);
            fullImageBean.setLocationY(point[1]);
            fullImageBean.setWidth(view.getWidth());
            fullImageBean.setHeight(view.getHeight());
            fullImageBean.setImageUrl(messageList.get(position).getMessageText());

            Intent mIntent = new Intent(CSCenterActivity.this, SeeImageActivity.class);
            mIntent.putExtra("imageModel", fullImageBean);
            startActivity(mIntent);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onVoiceClick(ImageView imageView, int position) {

        }

        public int position;

        // Resends a failed message: its status goes back to SENDING and its row is redrawn now,
        // while the outcome arrives later in sendCallBack. Text goes out with type "1"; anything
        // else is sent as the image's MIME type string followed directly by its Base64 data.
        @Override
        public void onSendFailClick(final IMessage message, final int position) {
            ISend iSend = new ISend(sendCallBack);
            message.setMsgStatus(IMessage.MessageStatus.SENDING);
            iSend.setMessageModel(message);
            if (message.getMsgType() == IMessage.MessageType.SEND_TEXT) {
                iSend.send(message.getMessageText(), chartId, "1");
            } else {
                iSend.sendImage(chartId, Utils.getMimeType(message.getImagePath())+message.getBitmapBase64());
            }
            chatAdapter.notifyItemChanged(position);
        }

    };

    /**
     * On success logId moves to the sent message's id, so the next poll asks for messages after
     * it. The stored row with the same local id, assigned when the message was first saved in
     * messageEventBus, is then overwritten with the current status and fields.
     */
    private SendCallBack sendCallBack = new SendCallBack() {
        @Override
        public void sendSuccess(IMessage message) {
            logId = message.getMsgId();
            chatAdapter.notifyDataSetChanged();
            //存入数据库操作
            DBMessageModel dbMessageModel = new DBMessageModel();
            dbMessageModel.setKfname(message.getKfName());
            dbMessageModel.setMsgcontent(message.getMessageText());//内容
            dbMessageModel.setMsgdirection(message.getMsgDirection().ordinal());//消息方向
            dbMessageModel.setMsgid(message.getMsgId());//消息id
            dbMessageModel.setMsgstatus(message.getMsgStatus().ordinal());//消息状态
            dbMessageModel.setMsgtime(message.getMsgTime());//消息时间
            dbMessageModel.setMsgtype(message.getMsgType().getNum());//消息类型
            dbMessageModel.setBitmapBase64(message.getBitmapBase64());
            dbMessageModel.setGetImagePath(message.getImagePath());
            dbMessageModel.setUserid(SPUtil.getString(SPKey.KEY_USERID, ""));
            ILog.e(TAG, "message.getId(): "+message.getId());
            dbMessageModel.setId(message.getId());
            dbHelper.update(dbMessageModel);
        }

        @Override
        public void sendFailed(IMessage message) {
            // Only redraws; the stored row is left as it was, so its saved status stays unchanged.
            chatAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Decides whether a time label shows above the message by comparing it with the last message
     * already in messageList, so it must run before the new message is added. The list must not be
     * empty, which loadData ensures with its greeting. When only the greeting is present the time
     * always shows; otherwise it shows when compareDate returns more than 120, e.g. 180 shows it
     * and 60 hides it.
     */
    private void timeNeedShow(IMessage message) {
        IMessage compareMessage;
        compareMessage = messageList.get(messageList.size() - 1);

        if (messageList.size() == 1) {
            message.setShowTime(true);
        } else if (compareMessage == null) {
            message.setShowTime(true);
        } else {
            long duration = ChatUtils.compareDate(compareMessage.getMsgTime(), message.getMsgTime());
            if (duration > 2 * 60) {
                message.setShowTime(true);
            } else {
                message.setShowTime(false);
            }
        }
    }

    /**
     * Rebuilds messageList from scratch: first a greeting that is shown but never saved, then
     * every stored row whose user id matches the current KEY_USERID, in the order the query
     * returns them. Restored messages take this screen's kfName and chartId rather than stored
     * ones. Each one passes through timeNeedShow before being added, so it is compared with its
     * predecessor.
     */
    private void loadData() {
        messageList = new ArrayList<>();
        TextMessage textMessage = new TextMessage();
        textMessage.setMessageText("您好,我是客服 [" + kfName + "] 很高兴为您解答问题.");
        textMessage.setMsgType(IMessage.MessageType.RECEIVE_TEXT);
        textMessage.setMsgDirection(IMessage.MessageDirection.MSG_LEFT);
        textMessage.setShowTime(true);
        textMessage.setMsgTime(ChatUtils.dateToString(new Date()));
        messageList.add(textMessage);
        String userId = SPUtil.getString(SPKey.KEY_USERID, "");
        List<DBMessageModel> lists = DbCore.getDaoSession().getDBMessageModelDao().queryBuilder()
                .where(DBMessageModelDao.Properties.Userid.eq(userId)).list();
        ILog.e(TAG, "lists.size(): "+lists.size());
        if (lists != null && lists.size() > 0) {
            for (DBMessageModel dbMessageModel : lists) {
                IMessage message = new IMessage();
                message.setMessageText(dbMessageModel.getMsgcontent());//内容
                message.setKfName(kfName);//客服名称
                message.setChartId(chartId);//客服id
                // Direction and status were stored as ordinals and type as getNum(), and all three
                // are read back as positions in values(), so these lookups depend on that
                // numbering and enum order staying fixed; a stored value outside the enum throws
                // here.
                message.setMsgDirection(IMessage.MessageDirection.values()[dbMessageModel.getMsgdirection()]);//消息方向
                message.setMsgId(dbMessageModel.getMsgid());//消息id
                message.setMsgTime(dbMessageModel.getMsgtime());//消息时间

                timeNeedShow(message);

                message.setBitmapBase64(dbMessageModel.getBitmapBase64());
                message.setMsgStatus(IMessage.MessageStatus.values()[dbMessageModel.getMsgstatus()]);//消息状态
                message.setMsgType(IMessage.MessageType.values()[dbMessageModel.getMsgtype()]);//消息类型
                message.setImagePath(dbMessageModel.getGetImagePath());
                message.setId(dbMessageModel.getId());
                messageList.add(message);
            }
        }
        // The adapter gets the whole list at once. Scrolling to the end happens only when more
        // than three messages are present, e.g. the greeting plus two stored messages stays at the
        // top.
        chatAdapter.addAll(messageList);
        if (messageList.size()>3){
            chatList.scrollToPosition(messageList.size() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer first stops further polls; the close request then goes out with the
        // chat id, and its result is ignored.
        timer.cancel();
        new IClose(new CloseCallBack() {
            @Override
            public void closeResult() {

            }
        }).close(chartId);
        super.onDestroy();
    }

    @Override
    protected void changeLanguageEvent() {

    }

    /**
     * Delivered on the main thread. A SENDING event is a new outgoing message, which gets its time
     * flag and is appended to both lists. SENDSUCCEED and SENDFAILED events are not added again,
     * so they must carry the same object added under SENDING and need only a redraw. Both outcomes
     * are saved as a new row with the status they carry, so a failed message reloads as failed and
     * can be resent. Any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(IMessage message) {
        if (message != null) {
            switch (message.getMsgStatus()) {
                case SENDING:
                    timeNeedShow(message);
                    messageList.add(message);
                    chatAdapter.add(message);
                    chatList.scrollToPosition(chatAdapter.getCount() - 1);
                    break;
                case SENDSUCCEED:
                case SENDFAILED:
                    // logId takes the message id even when the send failed.
                    logId = message.getMsgId();
                    // The id is set before the save so that a later resend's sendCallBack can
                    // update this same row by it.
                    message.setId(dbHelper.count()+1L);
                    chatAdapter.notifyDataSetChanged();
                    //存入数据库操作
                    DBMessageModel dbMessageModel = new DBMessageModel();
                    dbMessageModel.setKfname(message.getKfName());
                    dbMessageModel.setMsgcontent(message.getMessageText());//内容
                    dbMessageModel.setMsgdirection(message.getMsgDirection().ordinal());//消息方向
                    dbMessageModel.setMsgid(message.getMsgId());//消息id
                    dbMessageModel.setMsgstatus(message.getMsgStatus().ordinal());//消息状态
                    dbMessageModel.setMsgtime(message.getMsgTime());//消息时间
                    dbMessageModel.setMsgtype(message.getMsgType().getNum());//消息类型
                    dbMessageModel.setBitmapBase64(message.getBitmapBase64());
                    dbMessageModel.setGetImagePath(message.getImagePath());
                    dbMessageModel.setUserid(SPUtil.getString(SPKey.KEY_USERID, ""));
                    ILog.e(TAG, "SENDFAILED : "+dbHelper.count()+"1");
                    dbHelper.save(dbMessageModel);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Main", "有Result:" + requestCode + "-resultCode:" + resultCode);
        if (requestCode == 3) {  //相册图片设置回调
            if (resultCode == RESULT_OK) {
                try {
                    // 获得图片的uri
                    Uri uri = data.getData();
                    // 获得图片的路径
                    String image_path = getRealPathFromURI(uri);
                    inputBar.sendImage(image_path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == this.REQUEST_CODE_CROP_PHOTO && resultCode == RESULT_OK) {
            inputBar.sendImage(file.getPath());
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String res = null;
        String scheme = contentUri.getScheme();
        if (scheme == null)
            res = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            res = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        res = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置剪切
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The cropped JPEG is written to the fixed cache file, which the crop branch of
        // onActivityResult then sends.
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, this.REQUEST_CODE_CROP_PHOTO);
    }
}
