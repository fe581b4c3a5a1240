/*
 * Shows each link bean's title and link text. The checkbox is checked only when is_default equals
 * 1; any other value leaves it unchecked.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.LinkBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;

import java.util.List;

public class LinkModeListviewAdapter extends CommonAdapter<LinkBean> {

    public LinkModeListviewAdapter(Context mContext, List<LinkBean> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, LinkBean item) {
        TextView title=helper.getView(R.id.name_text);
        RelativeLayout layout=helper.getView(R.id.layout);
        TextView link=helper.getView(R.id.link_text);
        CheckBox checkBox=helper.getView(R.id.link_checkbox);
        title.setText(item.getTitle());
        link.setText(item.getLink());
        // Both branches set the checkbox, so a row view reused from a default link is unchecked
        // again.
        if(item.getIs_default()==1){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }
}
