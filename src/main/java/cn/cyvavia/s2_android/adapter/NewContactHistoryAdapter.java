/*
 * Lists contact backups grouped by device, each outer row holding an inner NBListView with a
 * device header and one row per backup. A tap on a backup opens a restore dialog; confirming
 * downloads its vCard file to external storage and then opens it with ACTION_VIEW for another app
 * to import. A long press opens a delete dialog; confirming sends an "o_file_delete" request over
 * the shared socket, drops the backup from the group and refreshes the outer list. A Handler shows
 * the success toast once the socket reply arrives.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.bean.ContactBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.ContactBackupHistoryListviewHeader;
import cn.cyvavia.s2_android.view.ContactRestoreDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.NBListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class NewContactHistoryAdapter extends CommonAdapter<List<ContactBean>> {
    public NewContactHistoryAdapter(Context context, List<List<ContactBean>> mDatas,
        int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }


    @Override
    public void convert(final ViewHolder helper, final List<ContactBean> item) {

        NBListView listView = helper.getView(R.id.contact_listview_item);
        // Rows are recycled, so a reused list view keeps the header made for it (held as its tag),
        // and that header is filled again for this group.
        ContactBackupHistoryListviewHeader header =
            (ContactBackupHistoryListviewHeader) listView.getTag();
        if (header == null) {
            header = new ContactBackupHistoryListviewHeader(mContext);
            listView.setTag(header);
        }
        // An empty group leaves the header's name and flag as they were. The header is flagged when
        // its hostname equals the current device name.
        if (item.size() != 0) {
            header.setDeviceName(item.get(0).getHostname());
            if (item.get(0).getHostname().equals(ContactBackUpActivity.getDeviceName())) {
                header.setIsThisDevice(true);
            } else {
                header.setIsThisDevice(false);
            }
        }
        // The header is added only to a list view that has none. This keeps headers from stacking.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(header);
        }

        // A new inner adapter is made on each bind, so a recycled list view always shows this
        // group's backups.
        NewContactHistoryListviewAdapter adapter =
            new NewContactHistoryListviewAdapter(mContext, item,
                R.layout.contact_backup_history_listview_listview_itme);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added above, so backups sit one position lower: tapping
                // the third backup row gives position 3, which maps to item.get(2).
                if (position != 0) {
                    final ContactBean bean = item.get(position - 1);
                    final ContactRestoreDialog dialog = new ContactRestoreDialog(mContext);
                    dialog.setContactNum(bean.getNumber());
                    dialog.setContactDevice(bean.getHostname());
                    dialog.setDialogMargin(50, 0, 50, 0);
                    dialog.setContactDate(bean.getUp_date() + "");
                    dialog.setButtonText("开始还原", "  取    消  ");
                    dialog.setClickListener(new BaseDialog.ButtonClickListener() {
                        @Override
                        public void okClick() {
                            // Logs an analytics event before the download starts.
                            MobclickAgent.onEvent(mContext, "restore_contact");
                            downloadVCard(bean);
                            dialog.dismiss();
                        }

                        @Override
                        public void cancleClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for the header at position 0 leaves the long press unconsumed; a
                // backup row returns true so no plain click follows.
                if (position != 0) {
                    final ContactBean bean = item.get(position - 1);
                    final GeneralDialog dialog = new GeneralDialog(mContext);
                    dialog.setTitle("删除备份记录");
                    dialog.setContent("确定要删除该条备份记录吗?");
                    dialog.setYes("确定");
                    dialog.setNo("取消");
                    dialog.setShowPosition(Gravity.CENTER);
                    dialog.setDialogMargin(50, 0, 50, 0);
                    dialog.setClickListener(new BaseDialog.ButtonClickListener() {
                        @Override
                        public void okClick() {
                            deleteContact(bean);
                            MobclickAgent.onEvent(mContext, "delete_backup");
                            // The backup leaves the local group right away, without waiting for
                            // the socket reply, and the outer refresh rebuilds the inner adapter
                            // without it.
                            item.remove(bean);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void cancleClick() {
                            dialog.dismiss();
                        }
                    });
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The file name is built from the backup's upload date, so an upload date of 1500 gives
     * "<external storage>/s2_android/contact1500.vcf". onSuccess rebuilds that same path, so the
     * two strings must stay identical.
     */
    private void downloadVCard(final ContactBean contactBean) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(contactBean.getUrl(), Environment.getExternalStorageDirectory()
                + "/s2_android/contact" + contactBean.getUp_date() + ".vcf",
            new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    restoreContact(Environment.getExternalStorageDirectory()
                        + "/s2_android/contact" + contactBean.getUp_date() + ".vcf");
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
    }


    private void deleteContact(final ContactBean bean) {
        // The request names the backup's server path, type 2, and this phone's Wi-Fi MAC as the
        // device.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_file_delete");
        map.put("type", 2);
        map.put("path", bean.getPath());
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object o, String key) {
                // Only a reply keyed "o_file_delete" counts as success. It is handed to mHandler
                // so the toast is shown on the thread that built the adapter.
                if ("o_file_delete".equals(key)) {
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void failure(IoSession ioSession, Object o, String s) {

            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {

            }
        });
    }

    private void restoreContact(String path) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The file goes out as a file Uri typed text/x-vcard, so the system picks an app that
        // handles vCards.
        intent.setDataAndType(Uri.fromFile(new File(path)), "text/x-vcard");
        mContext.startActivity(intent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the adapter.
     * What 0 means is success of the delete request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AbToastUtil.showToast(mContext, "删除成功");
                    break;
            }
        }
    };
}
