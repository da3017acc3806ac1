/*
 * Shows an about screen with a back control, a fixed title and the app's installed version name.
 * onCreate sets the layout, then initView finds the views and fills the texts, and then
 * initListener wires the back area. initListener must run after initView because the view it wires
 * is looked up there.
 */
package com.welvivik.yy.coach.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.R;

public class AboutActivity extends Activity implements View.OnClickListener {

	private ImageView ib_back;
	private LinearLayout ll_Button;
	private TextView tv_tittle;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abouts);
		initView();
		initListener();
	}
	// 设置监听
	private void initListener() {
		ll_Button.setOnClickListener(this);
	}
	// 初始化控件
	private void initView() {
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		// Only the image is made visible; taps are handled by the enclosing ll_Button, which
		// closes the screen.
		ib_back.setVisibility(View.VISIBLE);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_version = (TextView) findViewById(R.id.tv_version);

		tv_tittle.setText("关于我们");
		tv_version.setText(getVersion());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Button:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the versionName of this app's own package and puts the label in front of it; any
	 * failure in the lookup returns an empty string instead of the bare label.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			version = "当前版本：" + version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return version;
	}
}
