/*
 * Lets the user turn photo and video album backup on or off. The selected state of each switch
 * mirrors a boolean preference under IMG_BACKUP or VIDEO_BACKUP, which onCreate reads with a
 * default of off and every tap writes. Turning a switch off also walks the shared media list in
 * NewMainFragment for that type and puts items in upload state 1 back to 0.
 */
package cn.cyvavia.s2_android.activity.image;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 相册备份设置界面
 */
public class BackupSettingActivity extends BaseActivity{
	public static final String IMG_BACKUP = "img_backup";
	public static final String VIDEO_BACKUP = "video_backup";
	@ViewInject(R.id.iv_backup_phone_on_off)
	private Button mImageSwither;
	@ViewInject(R.id.iv_backup_video_on_off)
	private Button mVideoSwither;
	@ViewInject(R.id.title_center)
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_setting);
		ViewUtils.inject(this);
		title.setText("相册设置");
		// Missing preferences read as false, so both switches start off on first launch.
		mImageSwither.setSelected(AbSharedUtil.getBoolean(this, IMG_BACKUP, false));
		mVideoSwither.setSelected(AbSharedUtil.getBoolean(this, VIDEO_BACKUP, false));
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * One handler serves the back button and both switches, dispatched on the view id.
	 */
	@OnClick({R.id.title_left,R.id.iv_backup_phone_on_off,R.id.iv_backup_video_on_off})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.iv_backup_phone_on_off:
			if(mImageSwither.isSelected()){
				mImageSwither.setSelected(false);
				AbSharedUtil.putBoolean(this, IMG_BACKUP, false);
				// 关闭备份时，将上传状态为1的图片重置为0
				for (MediaBean img : NewMainFragment.imgs) {
					// Items in any other upload state keep their state.
					if(img.getUploadState()==1){
						img.setUploadState(0);
					}
				}
			}else{
				mImageSwither.setSelected(true);
				AbSharedUtil.putBoolean(this, IMG_BACKUP, true);
			}
			break;
		case R.id.iv_backup_video_on_off:
			if(mVideoSwither.isSelected()){
				mVideoSwither.setSelected(false);
				AbSharedUtil.putBoolean(this, VIDEO_BACKUP, false);
				// 关闭备份时，将上传状态为1的视频重置为0
				for (MediaBean video : NewMainFragment.videos) {
					// Same reset as for images, applied to the shared video list.
					if(video.getUploadState()==1){
						video.setUploadState(0);
					}
				}
			}else{
				mVideoSwither.setSelected(true);
				AbSharedUtil.putBoolean(this, VIDEO_BACKUP, true);
			}
			break;
		default:
			break;
		}
	}
}
