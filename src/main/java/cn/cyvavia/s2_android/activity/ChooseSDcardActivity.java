/*
 * Shows a screen with two storage choices, and both open LocalFileActivity. The first choice
 * starts it with no extras. The second adds the extra "from" = "sd" so the file browser can tell
 * the choices apart. The title-bar back button closes the screen.
 */
package cn.cyvavia.s2_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.fileexplore.LocalFileActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChooseSDcardActivity extends BaseActivity {
    @ViewInject(R.id.title_center)
    private TextView mTitleTv;
    @ViewInject(R.id.title)
    private RelativeLayout mTitleRel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sdcard);
        ViewUtils.inject(this);
        // A second injection pass over the title layout binds the views that live inside the
        // included title bar.
        ViewUtils.inject(mTitleRel);
        mTitleTv.setText(getString(R.string.choose_sdcard_title));
    }

    @OnClick(R.id.sdcard_one_rely)
    private void onSDcardOneClick(View v){
        Intent i = new Intent(this,LocalFileActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.sdcard_two_rely)
    private void onSDcardTwoClick(View v){
        Intent i = new Intent(this,LocalFileActivity.class);
        i.putExtra("from","sd");
        startActivity(i);
    }

    @OnClick(R.id.title_left)
    private void onBackFinish(View v){
        finish();
    }
}
