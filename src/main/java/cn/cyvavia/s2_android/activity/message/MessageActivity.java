/*
 * Shows the user's messages in a list, fetched over the shared SocketUtil connection, and lets the
 * user select messages and delete them together. onResume calls getData. Its callback URL-decodes
 * each title and hands the result to mHandler, which refills mMessageBeans and then either
 * refreshes MessageAdapter or shows the empty-state layout. Selection mode is flagged by
 * isShowCheckBox. select turns it on, row taps toggle single rows, and cancel, the Back key or a
 * successful delete turn it off. When the mode is off, a row tap opens MessageDetailActivity
 * instead. The selected flag is stored on each MessageBean, so the adapter, the count shown in the
 * title and delete all read it from the same list.
 */
package cn.cyvavia.s2_android.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.more.SaoMaActivity;
import cn.cyvavia.s2_android.bean.MessageAll;
import cn.cyvavia.s2_android.bean.MessageBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.messagelist)
    private ListView mListView;
    @ViewInject(R.id.title_center)
    private TextView mTitle; // 标题
    @ViewInject(R.id.title_right_text)
    private TextView mSelectTextView; // 选择
    @ViewInject(R.id.delete_layout)
    private LinearLayout deleteLayout; // 删除布局
    @ViewInject(R.id.message_delete_btn)
    private Button deleteBtn;

    @ViewInject(R.id.no_message_layout)
    private RelativeLayout noMessageLayout;
    @ViewInject(R.id.title_left)
    private ImageView backImg;
    @ViewInject(R.id.title_cancle)
    private TextView cancelText; // 选择框中的取消

    /**
     * mHandler fills this list in place, and it is passed to MessageAdapter at creation; the code
     * never assigns a new list to this field.
     */
    private List<MessageBean> mMessageBeans = new ArrayList<MessageBean>();
    private MessageAdapter mAdapter;

    private Context mContext;

    /**
     * This is the title-bar back arrow, which is hidden during selection mode while cancelText
     * takes its place.
     */
    @OnClick(R.id.title_left)
    private void fin(View view) {
        isShowCheckBox = false;
        finish();
    }

    /**
     * Counts taps on the select-all label while selection mode is on: an even value means the next
     * tap selects every message, and an odd value means it clears them all. Row taps leave it
     * unchanged, and every exit from selection mode resets it to 0.
     */
    private int clickCount; // 点击计数器--
    /**
     * The item-click listener reads this flag to choose between toggling a row and opening its
     * detail, and MessageAdapter.convert reads it to show or hide each row's check box.
     */
    private boolean isShowCheckBox; // CheckBox是否可见

    /**
     * Leaves selection mode. It unselects every bean, puts back the normal title bar and hides the
     * delete bar; notifyDataSetChanged then redraws the rows so that convert hides their check
     * boxes.
     */
    @OnClick(R.id.title_cancle)
    private void cancel(View view) {
        isShowCheckBox = false;
        cancelText.setVisibility(View.GONE);
        backImg.setVisibility(View.VISIBLE);
        clickCount = 0;
        for (MessageBean messageBean : mMessageBeans) {
            messageBean.setSelected(false);
        }
        mSelectTextView.setText("选择");
        mTitle.setText("消息");
        deleteLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        ViewUtils.inject(this);

        mTitle.setText("消息");
        mSelectTextView.setVisibility(View.VISIBLE);
        mSelectTextView.setText("选择");

        // The selection code enables this button only in branches where the selected count is
        // above zero.
        deleteBtn.setEnabled(false);
        deleteLayout.setVisibility(View.GONE);

        mAdapter = new MessageAdapter(mContext, mMessageBeans, R.layout.message_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into mMessageBeans.
                MessageBean bean = mMessageBeans.get(position); // 获取当前点击返回的数据
                if (isShowCheckBox) {
                    bean.setSelected(!bean.isSelected());

                    // The count is rebuilt from the whole list rather than kept as a running
                    // total. For example, if three rows are selected and one is toggled off, the
                    // title shows 2.
                    int count = 0;
                    for (MessageBean messageBean : mMessageBeans) {
                        if (messageBean.isSelected()) {
                            count++;
                        }
                    }
                    mTitle.setText("已选择" + count + "条消息");
                    if (count == 0) {
                        deleteBtn.setEnabled(false);
                    } else {
                        deleteBtn.setEnabled(true);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Outside selection mode, a tap logs an analytics event and opens the detail
                    // screen, passing the bean as a Serializable under the key "bean", which
                    // MessageDetailActivity reads back in onCreate.
                    MobclickAgent.onEvent(mContext, "message_detail");
                    Intent intent = new Intent(mContext, MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The list is fetched again on every resume, so coming back from the detail screen after a
        // delete shows the updated list.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Asks only for page 1, with a size of 50. The success callback ignores any response whose key
     * differs, sends the parsed MessageAll to mHandler as what=1 and does nothing when parsing
     * returns null. failure sends what=2, and exceptionCaught does nothing.
     */
    private void getData() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_message_list");
        map.put("page", 1);
        map.put("size", 50);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if ("g_message_list".equals(key)) {
                    String s = message.toString();
                    MessageAll messageAll = JsonUtil.getBeanData(s, MessageAll.class);
                    if (messageAll != null) {
                        for (MessageBean messageBean : messageAll.getData()) {
                            try {
                                // UTF-8 is always supported, so the catch is there only because
                                // the checked exception has to be handled.
                                messageBean.setTitle(URLDecoder.decode(messageBean.getTitle(), "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // The callback hands off to mHandler so the adapter's list and the views
                        // change on the main thread, where the handler was created.
                        mHandler.obtainMessage(1, messageAll).sendToTarget();
                    }
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * Handles three message codes: what=1 replaces the list with freshly fetched data, what=2
     * reports a failed fetch, and what=3 completes a bulk delete. Only the what=1 branch changes
     * which beans are in the list.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 成功
                    mMessageBeans.clear();
                    for (MessageBean messageBean : ((MessageAll) msg.obj).getData()) {
                        mMessageBeans.add(messageBean); // 更换数据源
                    }
                    // An empty result hides the list and shows the no-message layout instead.
                    if (mMessageBeans.size() == 0) {
                        noMessageLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);

                    } else {
                        noMessageLayout.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);

                    }
                    break;
                case 2: // 失败
                    // A failed fetch leaves any messages that were already loaded on screen; the
                    // empty-state layout appears only if the list is empty.
                    if (mMessageBeans.size() == 0) {
                        noMessageLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        noMessageLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));

                    break;
                // Only the success callback in delete sends this, and that callback has already
                // cleared isShowCheckBox. This branch resets the rest of the selection UI and
                // fetches again, and the refresh that follows redraws the rows without check
                // boxes.
                case 3:
                    clickCount = 0;
                    deleteLayout.setVisibility(View.GONE);
                    backImg.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    mSelectTextView.setText("选择");
                    mTitle.setText("消息");
                    AbToastUtil.showToast(mContext, "删除成功!");
                    getData();
            }
        }
    };

    /**
     * In selection mode, Back leaves the mode instead of closing the screen: it performs the same
     * resets as cancel and returns true to consume the key. Otherwise the key goes through normal
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShowCheckBox && keyCode == event.KEYCODE_BACK) {

            isShowCheckBox = false;
            for (MessageBean messageBean : mMessageBeans) {
                messageBean.setSelected(false);
            }
            deleteLayout.setVisibility(View.GONE);
            clickCount = 0;
            cancelText.setVisibility(View.GONE);
            backImg.setVisibility(View.VISIBLE);
            mSelectTextView.setText("选择");
            mTitle.setText("消息");
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins the ids of all selected beans with commas and removes the trailing comma; for example,
     * ids 4 and 9 give "4,9". The string is sent under o_message_delete together with this
     * device's Wi-Fi MAC address. The delete bar is hidden as soon as the request is sent, and the
     * list is reset only when mHandler receives what=3.
     */
    @OnClick(R.id.message_delete_btn)
    private void delete(View view) {
        String ids = "";
        for (MessageBean messageBean : mMessageBeans) {
            if (messageBean.isSelected()) {
                ids += messageBean.getMessage_id() + ",";
            }
        }
        // This needs at least one selected bean, so that there is a trailing comma to cut off.
        ids = ids.substring(0, ids.length() - 1);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "o_message_delete");
        map.put("message_id", ids);
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                if ("o_message_delete".equals(key)) {
                    isShowCheckBox = false;
                    mHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.out.println();
            }
        });
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * 给 选择 设置点击事件
     *
     * @param view
     */
    @OnClick(R.id.title_right_text)
    private void select(View view) {
        // Returns early when there are no messages, so selection mode can't be entered on an empty
        // list.
        if (mMessageBeans == null || mMessageBeans.size() == 0) {
            return;
        }
        deleteLayout.setVisibility(View.VISIBLE);
        // The first tap turns selection mode on with nothing selected and relabels the button 全选.
        // Later taps alternate between selecting all and clearing all, based on clickCount.
        if (!isShowCheckBox) {
            isShowCheckBox = true;
            cancelText.setVisibility(View.VISIBLE);
            backImg.setVisibility(View.GONE);
            mSelectTextView.setText("全选");
            mTitle.setText("已选择" + 0 + "条消息");
            deleteBtn.setEnabled(false);
        } else {
            // Worked example: with clickCount 0, the tap selects all, sets the label to 全不选 and
            // the title to the full count, and clickCount becomes 1. The next tap clears
            // everything, sets the label back to 全选 and the title to 0, and clickCount becomes 2.
            if (clickCount % 2 == 0) {
                mSelectTextView.setText("全不选");
                for (MessageBean messageBean : mMessageBeans) {
                    messageBean.setSelected(true);
                }
                clickCount++;

                int count = 0;
                for (MessageBean messageBean : mMessageBeans) {
                    if (messageBean.isSelected()) {
                        count++;
                    }
                }
                mTitle.setText("已选择" + count + "条消息");
                if (count == 0) {
                    deleteBtn.setEnabled(false);
                } else {
                    deleteBtn.setEnabled(true);
                }
            } else if (clickCount % 2 == 1) {
                mSelectTextView.setText("全选");
                for (MessageBean messageBean : mMessageBeans) {
                    messageBean.setSelected(false);
                }
                clickCount++;

                int count = 0;
                for (MessageBean messageBean : mMessageBeans) {
                    if (messageBean.isSelected()) {
                        count++;
                    }
                }
                mTitle.setText("已选择" + count + "条消息");
                if (count == 0) {
                    deleteBtn.setEnabled(false);
                } else {
                    deleteBtn.setEnabled(true);
                }
            }
        }
        // The rows are redrawn on every branch, so check-box visibility and selection follow the
        // updated flags.
        mAdapter.notifyDataSetChanged();
    }

    /*****
     * mListView 的适配器
     *
     */
    private class MessageAdapter extends CommonAdapter<MessageBean> {
        /**
         * The resources are looked up once, when the adapter is created, and used to colour each
         * row's content text.
         */
        Resources mResources = getResources();

        public MessageAdapter(Context context, List<MessageBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);

        }

        @Override
        public void convert(ViewHolder helper, final MessageBean item) {

            final Button recharge = helper.getView(R.id.recharge_btn);
            CheckBox checkBox = helper.getView(R.id.checkbox);

            TextView title = helper.getView(R.id.message_title); // 标题
            TextView time = helper.getView(R.id.message_time); // 时间
            TextView content = helper.getView(R.id.message_content); // 内容
            ImageView redImg = helper.getView(R.id.red_point);

            // Status 0 is drawn with black text and a red dot. Any other status gets grey text and
            // an INVISIBLE dot, so the dot keeps its space in the layout.
            if (item.getStatus() == 0) {
                content.setTextColor(mResources.getColor(R.color.black));
                redImg.setVisibility(View.VISIBLE);
            } else {
                content.setTextColor(mResources.getColor(R.color.grey_text));
                redImg.setVisibility(View.INVISIBLE);
            }

            // This sets the view's selected state, not CheckBox's checked state, to mirror the
            // bean's flag.
            checkBox.setSelected(item.isSelected());
            // 2 : 充值消息 需要显示充值按钮
            if (item.getType() == 2) {
                recharge.setVisibility(View.VISIBLE);
            } else {
                recharge.setVisibility(View.GONE);
            }
            // The listener is set on every bind, whether or not the button is visible, and it does
            // not use item.
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, SaoMaActivity.class));
                }
            });

            // Follows the activity's isShowCheckBox, so changing the mode takes effect only after
            // notifyDataSetChanged.
            if (isShowCheckBox) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            title.setText(item.getTitle());
            // Carriage returns and line feeds are removed so the detail text appears as one run in
            // the list row.
            content.setText(item.getDetail().replaceAll("\r", "").replaceAll("\n", ""));
            time.setText(TimeUtil.timeToTime(item.getTime()));

        }

    }

}
