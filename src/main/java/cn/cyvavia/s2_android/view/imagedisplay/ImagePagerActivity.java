/*
 * Shows the images of a MediaBean list from the intent in a swipeable pager, with a title, a
 * position indicator and a bottom bar of actions for the shown image: upload (local entries) or
 * download, delete, move and toggle share. When the intent's "from" extra is "share" or
 * "add_share", the bottom bar is replaced by a per-image pick toggle and a batch button that adds
 * or removes sharing for every picked image. The page change listener keeps pagerPosition and
 * currentPosition equal to the shown page, and each single-image action reads mList at that index.
 * Socket request callbacks post message codes to mHandler, which updates mList-driven views,
 * rebuilds the pager after removals and refreshes share labels.
 */
package cn.cyvavia.s2_android.view.imagedisplay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileMoveActivity;
import cn.cyvavia.s2_android.activity.image.ImageBackgroundColorListener;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.SelectImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 *图片查看器activity
 */

public class ImagePagerActivity extends BaseFragmentActivity implements ImageBackgroundColorListener {

    /**
     * Intent extra keys read in onCreate. The list itself arrives under "beans" and the mode under
     * "from".
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String IS_LOCAL = "is_local";
    //持久话frangment数据
    private static final String STATE_POSITION = "STATE_POSITION";
    @ViewInject(R.id.title)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.title_right_select)
    private SelectImageView mSelectBtn;
    @ViewInject(R.id.share_btn)
    private Button mShareBtn;
    @ViewInject(R.id.share_btn_layout)
    private RelativeLayout mShareBtnLayout;
    @ViewInject(R.id.layout)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.down_or_up_text)
    private TextView downOrUpText;
    @ViewInject(R.id.delete_layout)
    private LinearLayout deleteLayout;
    @ViewInject(R.id.delete_text)
    private ImageView DeleteText;
    @ViewInject(R.id.down_or_up_load)
    private ImageView downOrUpLoadIcon;
    @ViewInject(R.id.move_layout)
    private LinearLayout moveLayout;
    @ViewInject(R.id.share_layout)
    private LinearLayout shareLayout;
    @ViewInject(R.id.share_icon)
    private ImageView shareIcon;
    @ViewInject(R.id.share_text)
    private TextView shareText;
    @ViewInject(R.id.title_center)
    private TextView title;

    private ImageView[] mImageViews;

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Only its size is read. Deletion removes the same index here and in mList, so both must start
     * with the same length for the handler's size checks to match the pager.
     */
    private ArrayList<String> urls;
    private boolean isLocal; //判断本地or远程
    private MediaClient mMediaClient;
    /**
     * The adapter holds this same list object, so entries removed or changed here are what the
     * pager shows after it is reset.
     */
    private ArrayList<MediaBean> mList;

    //当前图片的位置
    private int pagerPosition;
    private TextView indicator;


    BitmapUtils utils;
    private Context mContext;
    private Resources mResources;

    /**
     * Message code for a finished batch share request, distinct from 0 (delete done), 1 (delete
     * failed) and 290 (refresh share label).
     */
    private final int GET_DATA = 3;
    /**
     * True while the black full-screen mode is on. It is flipped at the end of setBackgroundColor.
     */
    private boolean isBlack = false;

    private boolean isFromTransfer = false;
    /**
     * Number of images picked in share mode, shown on the batch button and reset to 0 after a
     * successful batch request.
     */
    private int shareNum = 0;
    /**
     * This is updated only by onPageSelected, which also moves pagerPosition, the image that
     * share, download, delete and move act on.
     */
    private int currentPosition = 0;
    /**
     * True when the shown image is not shared, so the share action sends an add request. False
     * sends a remove request. It is derived from date_share > 0.
     */
    private boolean share;
    /**
     * Kept as a field so mHandler can call onPageSelected directly after rebuilding the pager.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry non-null "beans" and urls, and the start index must be valid in
        // mList, because the title is read from mList before any page exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        ViewUtils.inject(this);

        mContext = this;
        MobclickAgent.onEvent(mContext, "image_detail");
        mResources = getResources();
        utils = new BitmapUtils(MyApplication.getInstance());
        mMediaClient = new MediaClient(this);

        mList = (ArrayList<MediaBean>) getIntent().getSerializableExtra("beans");
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        isFromTransfer = getIntent().getBooleanExtra("isFromTransfer",false);
        mImageViews = new ImageView[urls.size()];
        title.setText(mList.get(pagerPosition).getName());
        isLocal = getIntent().getBooleanExtra(IS_LOCAL, false);

        // Opened from the transfer list, the viewer shows no action bar at all.
        if (isFromTransfer){
            bottomLayout.setVisibility(View.GONE);
        }
        // Local images can only be uploaded, so delete, move and share are hidden. Box images get
        // download and the full action set.
        if (isLocal) {
            downOrUpLoadIcon.setImageResource(R.drawable.img_upload_icon);
            downOrUpText.setText("上传");
            deleteLayout.setVisibility(View.GONE);
            moveLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            downOrUpLoadIcon.setImageResource(R.drawable.download);
            downOrUpText.setText("下载");
            moveLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            // A positive date_share marks the image as shared, so the button offers removal.
            if (mList.get(pagerPosition).getDate_share() > 0) {
                shareIcon.setImageResource(R.drawable.selector_unshare);
                shareText.setText("取消共享");
                share = false;
            } else {
                shareIcon.setImageResource(R.drawable.selector_share);
                shareText.setText("共享");
                share = true;
            }

        }

        mPager = (HackyViewPager) findViewById(R.id.pager);

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mList, isLocal);
        mPager.setAdapter(mAdapter);
        // Keeps three pages on each side of the current one alive while swiping.
        mPager.setOffscreenPageLimit(3);

        indicator = (TextView) findViewById(R.id.indicator);

        // The indicator is 1-based and starts at "1". For a start index 4 of 10 it reads "1/10"
        // until setCurrentItem(4) fires onPageSelected(4), which rewrites it to "5/10".
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                title.setText(mList.get(position).getName());
                currentPosition = position;
                pagerPosition = position;
                indicator.setText(text);
                // Selection state 3 means picked in share mode. Any other value shows the toggle
                // as unpicked.
                if (mList.get(position).getSelected() == 3) {
                    mSelectBtn.setSelect(true);
                } else {
                    mSelectBtn.setSelect(false);
                }
                if (mList.get(position).getDate_share() > 0) {
                    shareIcon.setImageResource(R.drawable.selector_unshare);
                    shareText.setText("取消共享");
                    share = false;
                } else {
                    shareIcon.setImageResource(R.drawable.selector_share);
                    shareText.setText("共享");
                    share = true;
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        };
        // The listener must be attached before setCurrentItem below, or the jump to the start
        // index would not update the title, indicator or share label.
        mPager.setOnPageChangeListener(mPageChangeListener);
        if (savedInstanceState != null) {
            // A restored position from a recreated activity overrides the intent's start index.
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
        // Both share modes switch the screen to picking images for a batch request.
        if ("share".equals(getIntent().getStringExtra("from")) || "add_share".equals(getIntent().getStringExtra("from"))) {
            init();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page on screen so onCreate can return to it after recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Shows the batch button and the pick toggle and hides the bottom bar. The toggle marks the
     * entry at currentPosition, which onPageSelected keeps in step with the shown page.
     */
    private void init() {
        setShareNum(0);
        mShareBtnLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        mSelectBtn.setVisibility(View.VISIBLE);
        mSelectBtn.setSelectListener(new SelectImageView.ImageSelectListener() {
            @Override
            public void select(boolean select) {
                // Picking sets state 3 and counts up. Unpicking sets state 5 and counts down. Both
                // relabel the batch button with the new count.
                if (select) {
                    shareNum++;
                    mList.get(currentPosition).setSelected(3);
                    setShareNum(shareNum);

                } else {
                    shareNum--;
                    mList.get(currentPosition).setSelected(5);
                    setShareNum(shareNum);
                }
            }
        });


    }

    private void setShareNum(int count) {
        String toShareText;
        // Add mode uses the add label, and any other mode uses the remove label. Each is a format
        // string that takes the count.
        if ("add_share".equals(getIntent().getStringExtra("from"))) {
            toShareText = getResources().getString(R.string.share_num);
        } else {
            toShareText = getResources().getString(R.string.remove_share_num);
        }
        String string = String.format(toShareText, count);
        mShareBtn.setText(string);
    }

    /**
     * Builds one NewImageDetailFragment per mList entry, with the URL and flags for that position.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<MediaBean> fileList;
        private boolean isLocal;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<MediaBean> fileList, boolean isLocal) {
            super(fm);
            this.fileList = fileList;
            this.isLocal = isLocal;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Phone entries load from their path (the transfer list) or, as the album passes them,
            // their url; box ones from their url. In the share modes, suffix type 1 loads the
            // thumbnail url instead.
            boolean isLocals = fileList.get(position).isLocal();
            boolean isShare = false;
            long date = fileList.get(position).getDate_share();
            int type = FileIconUtil.getSuffix(fileList.get(position).getName());
            if (date > 0) {
                isShare = true;
            } else {
                isShare = false;
            }
            String url;
            if (isLocals && fileList.get(position).getPath() != null) {
                url = fileList.get(position).getPath();
            } else {
                url = fileList.get(position).getUrl();
            }
            if (type == 1 && ("add_share".equals(getIntent().getStringExtra("from"))
                    || "share".equals(getIntent().getStringExtra("from")))) {
                url = fileList.get(position).getThumb_url();
            }
            // The shared flag passed to the fragment comes from date_share > 0, the same test used
            // for the share button.
            return NewImageDetailFragment.newInstance(url, isLocals, isShare, type);
        }
    }

    /**
     * This toggles the share state of the image at pagerPosition. Its key depends on the share
     * flag, set from the shown image's date_share.
     */
    @OnClick(R.id.share_layout)
    private void share(View v) {
        String fileId = mList.get(pagerPosition).getMedia_id() + "";
        HashMap params = new HashMap();
        if (share) {
            MobclickAgent.onEvent(mContext, "box_image_share");
            params.put("key", "o_share_file_add");
        } else {
            MobclickAgent.onEvent(mContext, "box_image_unshare");
            params.put("key", "o_share_file_remove");
        }
        params.put("file_ids", fileId);
        // Type 2 matches the photo type that shareBtnClick sends for photos.
        params.put("type", 2);
        params.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(params, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object message, String key) {
                // On success a positive timestamp marks the image shared and -1 marks it unshared.
                // Message 290 then flips the button label and the share flag from that value.
                // Failure and exceptions leave both unchanged.
                if ("o_share_file_add".equals(key)) {
                    mList.get(pagerPosition).setDate_share(System.currentTimeMillis());
                    mHandler.sendEmptyMessage(290);
                }
                if ("o_share_file_remove".equals(key)) {
                    mList.get(pagerPosition).setDate_share(-1);
                    mHandler.sendEmptyMessage(290);
                }
            }

            @Override
            public void failure(IoSession ioSession, Object message, String key) {
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {
            }
        });
    }

    @OnClick(R.id.down_or_up_load)
    private void downOrUpLoad(View v) {
        // The toast is shown before the request is queued, whichever branch runs.
        AbToastUtil.showToast(mContext, "已加入传输列表");
        if (isLocal) {
            MobclickAgent.onEvent(mContext, "box_img_upload");
            List<MediaBean> list = new ArrayList<>();
            list.add(mList.get(pagerPosition));
            // sendMedia takes a list, so the single image is wrapped in a one-element list.
            mMediaClient.sendMedia(list);
        } else {
            MobclickAgent.onEvent(mContext, "box_img_download");
            downloadMedia(mList.get(pagerPosition));
        }
    }

    /**
     * Copies the image's name, size, URL and upload date into a FileBean of type 2, with the
     * target path "/picture/" plus the name, for example "/picture/a.jpg", and hands it to
     * DownLoadUtil.
     */
    private void downloadMedia(MediaBean bean) {
        DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
        FileBean fileBean = new FileBean();
        fileBean.setLast_modified(bean.getUp_date() + "");
        fileBean.setName(bean.getName());
        fileBean.setType(2);
        fileBean.setSize(bean.getSize());
        fileBean.setUrl(bean.getUrl());
        fileBean.setPath("/picture/" + fileBean.getName());
        downLoadUtil.downloadFile(fileBean);
    }

    @OnClick(R.id.share_btn)
    private void shareBtnClick(View v) {
        String photoIds = "", videoIds = "";
        int photoType = 0, videoType = 0;
        // Picked entries have state 3. Photos (type 2) and videos (type 1) are collected into
        // separate id lists, so each type gets its own request. For example, photo 4, video 7 and
        // photo 9 give photoIds "4,9," and videoIds "7,".
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getSelected() == 3) {
                if (mList.get(i).getType() == 2) {
                    photoType = 2;
                    photoIds += mList.get(i).getMedia_id() + ",";
                } else if (mList.get(i).getType() == 1) {
                    videoType = 1;
                    videoIds += mList.get(i).getMedia_id() + ",";
                }
            }
        }
        // With nothing picked no request is sent and a toast explains why.
        if (photoType == 0 && videoType == 0) {
            AbToastUtil.showToast(this, getString(R.string.share_nothing));
        } else {
            // At most two requests are sent, one for photos and one for videos, each carrying only
            // its own ids.
            if (photoType != 0) {
                startShareFile(photoType, photoIds);
            }
            if (videoType != 0) {
                startShareFile(videoType, videoIds);
            }
        }
    }

    /**
     * Drops the trailing comma left by the id loop, so "4,9," becomes "4,9", then sends the
     * request for the mode given by the intent's "from".
     */
    private void startShareFile(int type, String str) {
        String from = getIntent().getStringExtra("from");
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        addShareFile(str, type, from);
    }

    @OnClick(R.id.title_back)
    private void finsh(View v) {
        // Returns the list with its updated share and pick states to the caller, under the same
        // "beans" key used for input, though the result code is RESULT_CANCELED.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("beans", mList);
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @OnClick(R.id.delete_text)
    private void deleteImg(View view) {
        // Asks for confirmation first. Only the OK button starts a delete, and either button
        // closes the dialog.
        final GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setDialogMargin(50, 0, 50, 0);
        dialog.setShowPosition(Gravity.CENTER);
        dialog.setContent("被删除文件将无法恢复,请确认是否删除?");
        dialog.setTitle("提示");
        dialog.setYes("确认");
        dialog.setNo("取消");
        dialog.setClickListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void okClick() {
                // A local image is deleted as a file at its URL, and the list and pager are left
                // as they are.
                if (isLocal) {
                    File file = new File(mList.get(pagerPosition).getUrl());
                    file.delete();
                    AbToastUtil.showToast(mContext, "删除成功");
                } else {
                    MobclickAgent.onEvent(mContext, "box_img_delete");
                    String from = getIntent().getStringExtra("from");
                    // Opened from the file browser, the image is deleted by its path. Otherwise it
                    // is deleted by its media id.
                    if (from != null && "file".equals(from)) {
                        deleteOneFile(mList.get(pagerPosition).getPath());
                    } else {
                        deleteMedia();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void cancleClick() {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Sends an add or remove share request for a comma-joined id list of one media type, chosen by
     * "from". On success every entry's pick state is reset to 5, and entries of that type whose id
     * is in the list are marked shared (date_share 1) or, on removal, set to 0 and taken out of
     * mList. Message GET_DATA then rebuilds the pager.
     */
    private void addShareFile(final String ids, final int type, final String from) {
        HashMap params = new HashMap();
        if ("add_share".equals(from)) {
            MobclickAgent.onEvent(mContext, "box_img_share");
            params.put("key", "o_share_file_add");
        } else {
            MobclickAgent.onEvent(mContext, "box_img_unshare");
            params.put("key", "o_share_file_remove");
        }
        params.put("file_ids", ids);
        params.put("device", WiFiUtil.getWifiMAC(this));
        params.put("type", type);

        SocketUtil.getInstance().sendMessage(params, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object message, String key) {
                if ("add_share".equals(from)) {
                    //加入共享
                    if ("o_share_file_add".equals(key)) {
                        shareNum = 0;
                        // Matching is by exact string, so "4,9" splits into "4" and "9" and each
                        // is compared with the entry's media id as text.
                        String str[] = ids.split(",");
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setSelected(5);
                            if (mList.get(i).getType() == type) {
                                for (int j = 0; j < str.length; j++) {
                                    String id = mList.get(i).getMedia_id() + "";
                                    if (id.equals(str[j])) {
                                        mList.get(i).setDate_share(1);
                                    }
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(GET_DATA);
                    }
                } else {
                    //移除共享
                    if ("o_share_file_remove".equals(key)) {
                        shareNum = 0;
                        String str[] = ids.split(",");
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setSelected(5);
                            if (mList.get(i).getType() == type) {
                                for (int j = 0; j < str.length; j++) {
                                    String id = mList.get(i).getMedia_id() + "";
                                    if (id.equals(str[j])) {
                                        mList.get(i).setDate_share(0);
                                        // Removing shifts later entries down one slot. The
                                        // decrement makes the loop check the entry that moved into
                                        // index i, and the break stops matching ids against the
                                        // removed one.
                                        mList.remove(mList.get(i));
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(GET_DATA);
                    }
                }
            }

            @Override
            public void failure(IoSession ioSession, Object message, String key) {
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {
            }
        });
    }

    /**
     * Request callbacks post message codes here, and all view updates for them happen in
     * handleMessage.
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int media_id = msg.getData().getInt("media_id");
                    AbToastUtil.showToast(mContext, "删除成功");
                    // Removes the shown image from both lists so their sizes stay equal.
                    mList.remove(pagerPosition);
                    urls.remove(pagerPosition);
                    mPager.removeAllViews();
                    mAdapter.notifyDataSetChanged();

                    // The default getItemPosition of a FragmentStatePagerAdapter keeps existing
                    // pages on notifyDataSetChanged, so the adapter is set again to rebuild every
                    // page from the shortened list.
                    mPager.setAdapter(mAdapter);
                    // An empty list closes the viewer and a single image shows index 0. Otherwise
                    // the same index now shows the image that followed the deleted one. ViewPager
                    // clamps an index past the end to the last page. The page now current is then
                    // shown as a page change would, since staying on an index fires no event.
                    if (urls.size() == 0) {
                        finish();
                    } else if (urls.size() == 1) {
                        mPager.setCurrentItem(0);
                    } else {
                        // Deleting index 2 of 5 leaves 4 images, and index 2 now shows the old
                        // index 3. Deleting index 4 of 5 asks for index 4 of 4, and the pager
                        // clamps it to 3.
                        mPager.setCurrentItem(pagerPosition);
                    }
                    if (urls.size() > 0) {
                        mPageChangeListener.onPageSelected(mPager.getCurrentItem());
                    }
                    break;

                case 1:
                    // A failed delete changes nothing but the toast.
                    AbToastUtil.showToast(mContext, "删除失败");
                    break;

                case GET_DATA:
                    if (mAdapter != null) {
                        // The adapter is reset for the same reason as in case 0, because entries
                        // may have been removed from mList. currentPosition is clamped in the same
                        // way when the list got shorter, and the page now current is shown as in
                        // case 0.
                        mAdapter.notifyDataSetChanged();
                        mPager.setAdapter(mAdapter);
                        // After removals the index may be past the end. For example,
                        // currentPosition 5 with 5 entries left is clamped to page 4.
                        mPager.setCurrentItem(currentPosition);
                        if (mList.size() > 0) {
                            mPageChangeListener.onPageSelected(mPager.getCurrentItem());
                        }
                        // The batch is finished, so the count goes back to 0 and the toggle to
                        // unpicked. The toast follows the mode in "from".
                        setShareNum(0);
                        mSelectBtn.setSelect(false);
                        if ("add_share".equals(getIntent().getStringExtra("from"))) {
                            AbToastUtil.showToast(mContext, getString(R.string.add_share_toast));
                        } else {
                            AbToastUtil.showToast(mContext, getString(R.string.cancel_share_toast));
                        }
                    }
                    break;

                case 290:
                    // 刷新共享按钮状态
                    long date = mList.get(pagerPosition).getDate_share();
                    if (date > 0) {
                        shareIcon.setImageResource(R.drawable.selector_unshare);
                        shareText.setText("取消共享");
                        share = false;
                    } else {
                        shareIcon.setImageResource(R.drawable.selector_share);
                        shareText.setText("共享");
                        share = true;

                    }
                    break;

            }
        }
    };

    /**
     * Sends an "o_file_delete" request for the path. Success posts message 0 with the shown
     * image's media id, failure posts 1, and an exception posts nothing.
     */
    private void deleteOneFile(final String path) {
        HashMap params = new HashMap();
        params.put("key", "o_file_delete");
        params.put("type", 2);
        params.put("path", path);
        params.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(params, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object message, String key) {
                if ("o_file_delete".equals(key)) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bun = new Bundle();
                    bun.putInt("media_id", mList.get(pagerPosition).getMedia_id());
                    msg.setData(bun);
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void failure(IoSession ioSession, Object message, String key) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {

            }
        });


    }

    /**
     * Same flow as deleteOneFile, but it identifies the image by its media id under
     * "o_media_delete", with type 1.
     */
    private void deleteMedia() {
        HashMap params = new HashMap();
        params.put("key", "o_media_delete");
        params.put("media_id", mList.get(pagerPosition).getMedia_id());
        params.put("type", 1);
        params.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(params, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object message, String key) {
                if ("o_media_delete".equals(key)) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bun = new Bundle();
                    bun.putInt("media_id", mList.get(pagerPosition).getMedia_id());
                    msg.setData(bun);
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void failure(IoSession ioSession, Object message, String key) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {

            }
        });

    }

    @OnClick(R.id.move_layout)
    private void move(View view) {
        Intent intent = new Intent(this, FileMoveActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<FileBean> listbe = new ArrayList<FileBean>();
        FileBean fileBean = new FileBean();
        fileBean.setType(2);
        fileBean.setName(mList.get(pagerPosition).getName());
        fileBean.setPath(mList.get(pagerPosition).getPath());
        listbe.add(fileBean);

        bundle.putSerializable("beans", listbe);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each call toggles the mode. Entering it hides the title, bottom bar and batch button and
     * turns the pager black. Leaving it restores the title, then the batch button in share modes
     * or the bottom bar otherwise unless opened from the transfer list, and the normal background.
     */
    @Override
    public void setBackgroundColor() {

        if (!isBlack) {

            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mShareBtnLayout.setVisibility(View.GONE);
            mPager.setBackgroundColor(mResources.getColor(R.color.black));

        } else {

            titleLayout.setVisibility(View.VISIBLE);
            if ("share".equals(getIntent().getStringExtra("from")) || "add_share".equals(getIntent().getStringExtra("from"))) {
                mShareBtnLayout.setVisibility(View.VISIBLE);
            } else {
                if (!isFromTransfer){
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            mPager.setBackgroundColor(mResources.getColor(R.color.bg_activity));

        }
        // Flipped last, so the branch above tests the state from before this call.
        isBlack = isBlack ? false : true;
    }
}
