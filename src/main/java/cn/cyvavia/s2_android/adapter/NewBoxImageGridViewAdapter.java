/*
 * Binds media beans to CommonImageView cells. A long press on any cell sets every bean to state 1,
 * asks the host to show its bottom bar and refreshes the grid. A tap finds the bean's position by
 * media_id and passes the full list and that position to the view's click handling. The context
 * must implement ShowImageBottomInterface.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.view.View;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.view.CommonImageView;
import cn.cyvavia.s2_android.view.ShowImageBottomInterface;

import java.util.List;

public class NewBoxImageGridViewAdapter extends CommonAdapter<MediaBean> {
    private ShowImageBottomInterface mShowImageBottomInterface ;
    public NewBoxImageGridViewAdapter(Context mContext, List<MediaBean> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
        // The cast throws ClassCastException when the context lacks the interface.
        mShowImageBottomInterface= (ShowImageBottomInterface) mContext;
    }

    @Override
    public void convert(ViewHolder helper, final MediaBean item) {
        CommonImageView imageView = helper.getView(R.id.common_image);
        imageView.show(item);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // This is unconditional, so beans already at 2 go back to 1.
                for(final MediaBean bean : mDatas){
                    bean.setSelected(1);
                }
                mShowImageBottomInterface.showImageBottom(true);
                notifyDataSetChanged();
                return true;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays 0 when no media_id matches; when several beans share an id, the last index
                // wins.
                int position=0;
                for (int i=0;i<mDatas.size();i++){
                    if (mDatas.get(i).getMedia_id()==item.getMedia_id()){
                        position=i;
                    }
                }
                ((CommonImageView)view).click(mDatas,position);
            }
        });
    }
}
