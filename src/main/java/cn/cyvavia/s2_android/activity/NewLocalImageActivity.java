/*
 * Lets the user pick local images from the ImageItem list in the "imgs" extra and queue the chosen
 * ones for upload. onCreate turns that list into MediaBean entries in mData and marks those the
 * xUtils database records as successfully uploaded with upload state 2. It then builds two
 * NewLocalImageFragment pages, not-uploaded and uploaded, which both receive mData and sit in the
 * static mFragments list. Selection lives on each MediaBean, where 2 means selected, and selectNum
 * keeps the upload button's count and enabled state in step. Uploads go through MediaClient, to
 * the folder picked in UploadToActivity when one was chosen.
 */
package cn.cyvavia.s2_android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.fileexplore.UploadToActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxVideoFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewLocalImageFragment;
import cn.cyvavia.s2_android.bean.ImageItem;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewLocalImageActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, SelectNumInterface {
    @ViewInject(R.id.uploaded_line)
    private View uploadedLine;

    @ViewInject(R.id.unupload_line)
    private View unUploadLine;

    @ViewInject(R.id.image_select_all)
    private TextView selectAllText;

    @ViewInject(R.id.unupload_text)
    private TextView unUploadText;

    @ViewInject(R.id.uploaded_text)
    private TextView uploadedText;

    private Context mContext;

    @ViewInject(R.id.image_viewpager_new)
    private ViewPager mViewPager;

    @ViewInject(R.id.title_center)
    private TextView title;

    @ViewInject(R.id.upload_path)
    private TextView uploadPath;

    @ViewInject(R.id.select_num)
    private TextView titleNum;

    @ViewInject(R.id.image_down_rela)
    private RelativeLayout titleLayout;

    @ViewInject(R.id.upload_layout)
    private RelativeLayout uploadLayout;

    @ViewInject(R.id.upload_img_button)
    private Button uploadButton;

    @ViewInject(R.id.image_down_rela)
    private RelativeLayout mImageDownRela;

    @ViewInject(R.id.title_rela)
    private RelativeLayout mTitleRela;

    private NewLocalImageFragment unUploadImageFragment;

    private NewLocalImageFragment uploadedImageFragment;

    private FragmentPagerAdapter mAdapter;

    /**
     * Static, so every instance of this activity shares it. initDatas clears it before adding this
     * instance's two pages. Index 0 is the not-uploaded page and index 1 the uploaded page, and
     * the click handlers rely on that order.
     */
    public static List<NewLocalImageFragment> mFragments = new ArrayList<>();

    /**
     * While true, the back key is routed to fin() instead of the default handling.
     */
    private boolean isShow = true;

    private MediaClient mMediaClient;

    private ArrayList<MediaBean> mData = new ArrayList<>();

    private List<ImageItem> mList;

    String titleStr;

    private int uploadNum;
    private int unUploadNum;

    private DbUtils mDbUtils;

    /**
     * Empty means MediaClient's default destination. onActivityResult fills it with the
     * "long_path" chosen in UploadToActivity.
     */
    private String uploadPathStr = "";

    @OnClick(R.id.unupload_relative)
    private void unUploadClick(View view) {
        mViewPager.setCurrentItem(0);
    }

    @OnClick(R.id.uploaded_relative)
    private void uploadClick(View view) {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Toggled by selectAll, so successive taps alternate between selecting and clearing
     * everything.
     */
    private boolean isSelectAll;

    @OnClick(R.id.select_btn)
    private void selectAll(View view) {
        // Every entry in mData is set to 2, so the count equals mData.size(). For example, 5
        // images give "上传(5)". The else branch sets all entries to 1, so the count is 0 and the
        // button is disabled.
        if (!isSelectAll) {
            for (MediaBean mediaBean : mData) {
                mediaBean.setSelected(2);
            }
            int num = 0;
            for (MediaBean mediaBean : mData) {
                if (mediaBean.getSelected() == 2) {
                    num++;
                }
            }
            selectNum(num);
            selectAllText.setText("全不选");
            isSelectAll = true;
        } else {

            for (MediaBean mediaBean : mData) {
                mediaBean.setSelected(1);
            }
            int num = 0;
            for (MediaBean mediaBean : mData) {
                if (mediaBean.getSelected() == 2) {
                    num++;
                }
            }
            selectNum(num);
            selectAllText.setText("全选");
            isSelectAll = false;
        }
        // Both pages display the same MediaBean objects, so both adapters are refreshed to redraw
        // the new selection state.
        mFragments.get(0).mAdapter.notifyDataSetChanged();
        mFragments.get(1).mAdapter.notifyDataSetChanged();

    }

    @Override
    public void selectNum(int num) {
        // Called by the fragments through SelectNumInterface as well as locally. For example, num
        // 3 enables the button labelled "上传(3)", and num 0 disables it.
        if (num == 0) {
            uploadButton.setEnabled(false);
        } else {
            uploadButton.setEnabled(true);
        }
        uploadButton.setText("上传(" + num + ")");
    }

    @OnClick(R.id.upload_btn)
    private void upload(View view) {
        // Only the not-uploaded page's entries are checked, and an entry counts as selected when
        // its state is 2.
        List<MediaBean> imgs = mFragments.get(0).getData();
        boolean hasSelect = false;
        for (MediaBean img : imgs) {
            if (img.getSelected() == 2) {
                hasSelect = true;
            }
        }
        if (!hasSelect) {
            AbToastUtil.showToast(mContext, "未选中照片或视频");
        } else {
            // The selected items are queued first. Their selection is then reset to 0, so a later
            // visit does not show them as still chosen.
            mediaUpload(imgs, true);
            isShow = true;
            showTitle(0);
            for (MediaBean img : imgs) {
                if (img.getSelected() == 2) {
                    img.setSelected(0);
                }
            }
            AbToastUtil.showToast(this, getString(R.string.has_add_transfer));
            // The "from" extra picks the next screen: "image" opens the box image page, "video"
            // opens the box video page, and anything else, including a missing extra, starts
            // FileFragment.
            String from = getIntent().getStringExtra("from");
            Intent intent;
            if ("image".equals(from)) {
                intent = new Intent(mContext, NewBoxImageFragmentActivity.class);
                mContext.startActivity(intent);
            } else if ("video".equals(from)) {
                intent = new Intent(mContext, NewBoxVideoFragmentActivity.class);
                mContext.startActivity(intent);

            } else {
                intent = new Intent(mContext, FileFragment.class);
                mContext.startActivity(intent);
                finish();

            }
            finish();
            mFragments.get(0).mAdapter.notifyDataSetChanged();
            mFragments.get(1).mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 将选中的媒体标记为上传中并加入上传队列，已选择上传目录时上传至该目录
     */
    private void mediaUpload(List<MediaBean> list, boolean isImage) {
        if (list != null) {
            List<MediaBean> beans = new ArrayList<>();
            // Only entries with selection 2 are taken. Each one gets upload state 1 before being
            // queued, so the list can show it as in progress.
            for (int i = 0; i < list.size(); i++) {
                MediaBean mediaBean = list.get(i);
                if (mediaBean.getSelected() == 2) {
                    mediaBean.setUploadState(1);
                    beans.add(mediaBean);

                }
            }
            if (uploadPathStr.isEmpty()) {
                mMediaClient.sendMedia(beans);
            } else {
                mMediaClient.sendMediaWithPath(beans, uploadPathStr);
            }

        }
    }

    public void showTitle(int mode) {
        // Acts only for mode 1 while page 0 is current. It shows the title and upload bars and
        // sets isShow. Any other mode leaves the views unchanged.
        if (mode == 1) {
            if (mViewPager.getCurrentItem() == 0) {
                titleLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);
                this.isShow = true;
            }

        }
    }

    @OnClick(R.id.upload_path_relative)
    private void changePath(View view) {
        // Request code 1 is what onActivityResult checks to recognise the folder picker's reply.
        startActivityForResult(new Intent(this, UploadToActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must carry "long_path" for the upload target and "path" for the label. A
        // long_path of "/" shows the SD card root label instead of the folder name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            uploadPathStr = data.getExtras().getString("long_path");
            String path = data.getExtras().getString("path");
            if ("/".equals(uploadPathStr)) {
                path = "SD卡根目录" + ">";
            }
            uploadPath.setText("上传至:" + path + ">");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also run.
        if (isShow && keyCode == KeyEvent.KEYCODE_BACK) {

            fin(new View(mContext));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick(R.id.title_left)
    private void fin(View view) {
        showTitle(0);
        finish();

    }

    @OnClick(R.id.back_cancel)
    private void cancel(View view) {
        fin(new View(mContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_new);
        ViewUtils.inject(this);
        mContext = this;
        mDbUtils = DbUtils.create(mContext);
        mMediaClient = new MediaClient(mContext);

        // The "imgs" extra is required, because ImageItemToMediaBean iterates mList directly. The
        // steps run in order: upload state must be read from the database before initDatas counts
        // it, and selectNum(0) starts with the upload button disabled.
        mList = (List<ImageItem>) getIntent().getSerializableExtra("imgs");
        titleStr = getIntent().getStringExtra("title");
        ImageItemToMediaBean();
        getImageUploadState();
        initDatas();
        selectNum(0);
    }

    private void ImageItemToMediaBean() {
        mData.clear();
        mData.removeAll(mData);
        // Each ImageItem becomes a local MediaBean of type 1. Name, size and modified time come
        // from the file at its source path. getImageId must be numeric for Integer.valueOf.
        for (ImageItem imageItem : mList) {
            MediaBean mediaBean = new MediaBean();
            File file = new File(imageItem.getSourcePath());
            mediaBean.setThumb_url(imageItem.getThumbnailPath());
            mediaBean.setIsLocal(true);
            mediaBean.setMedia_id(Integer.valueOf(imageItem.getImageId()));
            mediaBean.setName(file.getName());
            mediaBean.setSize(file.length());
            mediaBean.setType(1);
            mediaBean.setUp_date(file.lastModified());
            mediaBean.setUrl(imageItem.getSourcePath());
            mData.add(mediaBean);
        }
    }

    private void getImageUploadState() {
        try {
            // Only records with isDownload false, meaning uploads, are loaded. A null result
            // becomes an empty list, so no entry is marked.
            List<UploadBean> beans = mDbUtils.findAll(Selector.from(UploadBean.class)
                    .where("isDownload", "=", false));
            if (beans == null) {
                beans = new ArrayList<UploadBean>();
            }
            for (MediaBean mediaBean : mData) {
                // An upload record is matched by the MD5 of the file name joined with its
                // last-modified time. For example, "a.jpg" modified at 1500 hashes "a.jpg1500".
                // Only records with success set mark the entry as uploaded, state 2.
                String md5 = Md5.generate(mediaBean.getName() + mediaBean.getUp_date());
                for (UploadBean bean : beans) {
                    if (bean.getMd5().equals(md5)) {
                        if (bean.isSuccess()) {
                            mediaBean.setUploadState(2);
                        }
                    }
                }
            }

        } catch (DbException e) {
            // On a database error the exception is printed and every entry keeps its default
            // upload state.
            e.printStackTrace();
        }
    }

    private void initDatas() {
        mFragments.clear();
        mFragments.removeAll(mFragments);
        title.setText(titleStr);
        titleNum.setText(titleStr);
        uploadNum = 0;
        unUploadNum = 0;
        for (MediaBean mediaBean : mData) {
            if (mediaBean.getUploadState() == 2) {
                uploadNum++;
            }
        }
        // With 10 images of which 3 have state 2, the tabs read "未上传(7)" and "已上传(3)".
        unUploadNum = mData.size() - uploadNum;
        unUploadText.setText("未上传(" + unUploadNum + ")");
        uploadedText.setText("已上传(" + uploadNum + ")");

        unUploadImageFragment = new NewLocalImageFragment();
        mFragments.add(unUploadImageFragment);

        // Both pages receive the same mData list and differ only in the isUpload flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpload", false);
        bundle.putSerializable("bean", mData);
        unUploadImageFragment.setArguments(bundle);

        uploadedImageFragment = new NewLocalImageFragment();
        mFragments.add(uploadedImageFragment);

        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isUpload", true);
        bundle1.putSerializable("bean", mData);
        uploadedImageFragment.setArguments(bundle1);

        showTitle(1);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

        };
        setView(0);
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages alive while the other is shown, so their adapters stay
        // available to selectAll and upload.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(this);

    }

    private void setView(int index) {
        // Index 0 colours the not-uploaded tab blue and selects its underline. Any other index
        // does the same for the uploaded tab.
        if (index == 0) {
            unUploadText.setTextColor(getResources().getColor(R.color.blue));
            uploadedText.setTextColor(getResources().getColor(R.color.grey_text));
            unUploadLine.setSelected(true);
            uploadedLine.setSelected(false);
        } else {
            unUploadText.setTextColor(getResources().getColor(R.color.grey_text));
            uploadedText.setTextColor(getResources().getColor(R.color.blue));
            unUploadLine.setSelected(false);
            uploadedLine.setSelected(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public List<MediaBean> getData() {
        return mData;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll state change clears the selection on each non-empty page and disables the
        // upload button. The button text drops its count until selectNum sets it again.
        uploadButton.setText("上传");
        if (mFragments.get(0).getData() != null && mFragments.get(0).getData().size() != 0) {
            mFragments.get(0).clearSelect();
        }
        if (mFragments.get(1).getData() != null && mFragments.get(1).getData().size() != 0) {
            mFragments.get(1).clearSelect();
        }
        uploadButton.setEnabled(false);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        setView(index);
    }

}
