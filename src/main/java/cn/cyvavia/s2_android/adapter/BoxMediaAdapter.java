/*
 * Binds each group of media beans to one list row: the header shows the first bean's address and
 * day, the images go to a custom row layout, and a select toggle covers the whole group. Toggling
 * sets every bean in the group to state 2 (on) or 1 (off). It then counts state-2 beans across all
 * groups, reports that count to the host activity and refreshes the list. The context passed to
 * the constructor must be a BoxImageFragmentActivity.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.BoxImageFragmentActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.view.ImageListViewItemLinearLayout;
import cn.cyvavia.s2_android.view.SelectImageView;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BoxMediaAdapter extends CommonAdapter<List<MediaBean>> {
    private SelectNumInterface mSelectNumInterface;
    public BoxMediaAdapter(Context mContext,List<List<MediaBean>> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
        // The cast throws ClassCastException for any other context, because the count callback
        // goes through the activity.
        mSelectNumInterface= (BoxImageFragmentActivity) mContext;
    }

    @Override
    public void convert(ViewHolder helper, final List<MediaBean> item) {
        RelativeLayout view = helper.getView(R.id.title_rel);
        ImageListViewItemLinearLayout linearLayout = helper.getView(R.id.image_area);
        // The header reads only the first bean, so each group must hold at least one bean.
        helper.setText(R.id.address,item.get(0).getAddress());
        helper.setText(R.id.image_date, TimeUtil.timeToDay(item.get(0).getUp_date()));
        linearLayout.setImages(item);
        final SelectImageView selectImageView = helper.getView(R.id.image_select);
        selectImageView.setSelectListener(new SelectImageView.ImageSelectListener() {
            @Override
            public void select(boolean isSelect) {
                if(isSelect){
                    setBeanSelect(item,2);
                }else{
                    setBeanSelect(item,1);
                }
                // Recounts from scratch over every group. For example, groups of 3 and 2 beans,
                // both toggled on, report 5.
                int count=0;
                for(List<MediaBean> data:mDatas){
                    for(MediaBean mediaBean:data){
                        if(mediaBean.getSelected()==2){
                            count++;
                        }
                    }
                }
                mSelectNumInterface.selectNum(count);
                notifyDataSetChanged();
            }
        });
        // Any bean with a non-zero state counts here, so a group in state 1 keeps whatever the
        // select view already shows.
        boolean hasSelect=false;
        for(MediaBean bean:item){
            if(bean.getSelected()!=0){
                hasSelect=true;
            }
        }
        if(!hasSelect){
            selectImageView.setNoOneSelect();
        }

    }

    /**
     * Writes the same state into every bean of one group.
     */
    private void setBeanSelect(List<MediaBean> group,int select) {
        for(MediaBean mediaBean:group){
            mediaBean.setSelected(select);
        }
    }

    /**
     * Formats epoch milliseconds with the default locale and time zone; "hh" is the 12-hour clock
     * field.
     */
    private String timeToTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String date = sdf.format(new Date(time));
        return date;
    }
}
