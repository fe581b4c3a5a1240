/*
 * Confirms an upload of the items the caller checked. It keeps the beans from the data extra whose
 * selected value is 2, shows their count and stacks up to ten of their images as a fanned preview.
 * An upward swipe of more than 50 px sends all chosen beans, not only the previewed ones, through
 * MediaClient. It also sets the static isUpload flag that LocalVideoFragment reads on resume, then
 * animates the previews away one by one and finishes.
 */
package cn.cyvavia.s2_android.activity.image;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.tool.mina.MediaClient;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PullUploadActivity extends BaseActivity implements View.OnTouchListener {

	@ViewInject(R.id.images)
	private RelativeLayout mImageLayout;
	@ViewInject(R.id.total_count)
	private TextView totalTextView;

	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * Position in mImageViews of the preview that is animating now; the animation listener
	 * advances it.
	 */
	int index = 0;
	// Set by the first swipe up, so the chosen items are sent and animated away only once.
	boolean isSent = false;
	private Context mContext;
	/**
	 * Static and left true after a send; LocalVideoFragment.onResume resets it after refreshing.
	 */
	public static boolean isUpload;
	private List<ImageView> mImageViews = new ArrayList<>();
	private List<MediaBean> uploadBeans = new ArrayList<>();

	private List<MediaBean> mDatas;

	@OnClick(R.id.main_header_back)
	private void close(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_upload);
		ViewUtils.inject(this);
		mContext = this;
		// The extra must be a serializable List<MediaBean>, and items with selected 2 are the
		// checked ones.
		mDatas = (List<MediaBean>) getIntent().getSerializableExtra("data");

		for (MediaBean bean : mDatas) {
			if (bean.getSelected() == 2) {
				uploadBeans.add(bean);
			}
		}
		totalTextView.setText("共选择" + uploadBeans.size() + "张照片或视频");
		for (int i = 0; i < uploadBeans.size(); i++) {
			if (i < 10) {
				MediaBean mediaBean = uploadBeans.get(i);
				ImageView imageView = new ImageView(this);
				mImageViews.add(imageView);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Each later image sits 30 px lower and 7 px narrower on each side. For example, i
				// = 0 gets 140 px side margins at top 0, and i = 9 gets 77 px at top 270, so the
				// stack fans downward.
				lp1.setMargins((20 - i) * 7, i * 30, (20 - i) * 7, 0);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				Glide.with(this).load(mediaBean.getUrl()).placeholder(R.drawable.pictures_no)
				.crossFade().into(imageView);
				mImageLayout.addView(imageView, lp1);
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The decision uses only the press and release positions.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// The y axis grows downward, so y1 - y2 is positive for an upward drag; more than 50
			// px sends, the first time only.
			if (y1 - y2 > 50 && !isSent) {
				isSent = true;
				index = 0;
				MediaClient mediaClient = new MediaClient(mContext);
				mediaClient.sendMedia(uploadBeans);
				// Set right after sending, so a LocalVideoFragment that resumes later refreshes
				// its upload states.
				isUpload = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.image_enter);
				// The chain starts at the first preview, and the activity finishes only after the
				// last preview's animation ends.
				mImageViews.get(0).startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// One Animation object is reused. Each end removes the current preview and
						// starts the next one, finishing after the last.
						mImageViews.get(index).clearAnimation();
						mImageLayout.removeView(mImageViews.get(index));
						index++;
						if (index >= mImageViews.size()) {
							finish();
						} else {
							mImageViews.get(index).startAnimation(animation);
						}
					}
				});

			} 
		}
		// Passes the event on so the default handling still runs.
		return super.onTouchEvent(event);
	}

}
