/*
 * Binds one contact backup per row, showing its contact count followed by a fixed Chinese suffix,
 * and its upload date formatted by FormatBean.toDate1.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.ContactBean;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;

import java.util.List;

public class NewContactHistoryListviewAdapter extends CommonAdapter<ContactBean> {
    public NewContactHistoryListviewAdapter(Context context, List<ContactBean> mDatas,
        int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ContactBean item) {
        TextView num = helper.getView(R.id.contact_num);
        TextView date = helper.getView(R.id.contact_date);
        num.setText(item.getNumber() + "个联系人");
        // The upload date is turned into a string before formatting.
        date.setText(FormatBean.toDate1(item.getUp_date() + ""));
    }
}
