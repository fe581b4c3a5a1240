/*
 * Keeps its own reference to the list given to the base adapter, so getDatas and setCheckAll work
 * on the same list that is displayed. Each bean's selected flag is checked per row. Both setters
 * refresh the list, so every row is bound again.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.FileSizeUtil;
import cn.cyvavia.s2_android.view.numberprogressbar.NumberProgressBar;

import java.util.List;

/**
 * Rows for files: an icon picked by the file name, a formatted time, a size, and a checkbox driven
 * by each bean's selected flag and shown only after setShowCheckBox(true).
 */
public class DownloadAdapter  extends CommonAdapter<UploadBean> {

    /**
     * Starts false, so checkboxes stay hidden until setShowCheckBox(true) is called.
     */
    private boolean showBox;
    private boolean isDownload;
    private List<UploadBean> mDatas;
    public DownloadAdapter(Context context, List< UploadBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        // Stores the same list object, not a copy.
        this.mDatas = mDatas;
    }

    @Override
    public List<UploadBean> getDatas(){
        return mDatas;
    }
    @Override
    public void convert(ViewHolder helper, UploadBean item) {
        CheckBox checkBox=helper.getView(R.id.left_checkbox);
        ImageView icon=helper.getView(R.id.left_icon);
        TextView name=helper.getView(R.id.file_name);
        TextView time=helper.getView(R.id.file_time);
        NumberProgressBar progressBar=helper.getView(R.id.progressbar);
        TextView size=helper.getView(R.id.file_siez);
        RelativeLayout relative_progress=helper.getView(R.id.relative_progress);
        icon.setImageResource(FileIconUtil.getIcon(item.getName()));
        name.setText(item.getName());
        // The time is turned into a string before FormatBean.toDate converts it.
        time.setText(FormatBean.toDate(""+item.getTime()));
        size.setText(FileSizeUtil.byteToSize(item.getSize()));
        // Both checked state and visibility are set on every bind, so a reused row view never
        // keeps another bean's values.
        checkBox.setChecked(item.isSelected());
        checkBox.setVisibility(showBox ? View.VISIBLE : View.GONE);
    }


    public void setShowCheckBox(boolean show) {
        showBox=show;
        notifyDataSetChanged();
    }

    public void setCheckAll(boolean isCheck) {
        // Gives every bean the value of isCheck and then rebinds, which updates all visible
        // checkboxes at once.
        for (UploadBean bean : mDatas) {
            if(isCheck){
                bean.setSelected(true);
            }else{
                bean.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
