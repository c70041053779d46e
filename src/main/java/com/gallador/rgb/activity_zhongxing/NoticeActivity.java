/*
 * Shows a title-less screen with a swipeable pager of two fixed notice images and a version label,
 * and either header button closes it. onCreate builds one ImageView per drawable id up front and
 * then hands them to the inner adapter. The adapter adds those same views to the pager as pages
 * are needed and removes them again when they are dropped. The version text comes from the package
 * manager through the two static helpers at the bottom.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;

public class NoticeActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;

	// 底部小点图片
	private ImageView[] tips;

	// 存放图片
	private ImageView[] mImageViews;

	// 图片资源id
	private int[] imgIdArray;
	ImageButton btn_back, btn_menu;

	TextView txt_version;

	Context context;
	int this_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		context = getApplicationContext();
		setContentView(R.layout.activity_notice);

		viewPager = (ViewPager) findViewById(R.id.notice_viewpager);
		// Page order follows this array: the first id is page 0 and the second is page 1.
		imgIdArray = new int[] { R.mipmap.notice1, R.mipmap.notice };

		// One view is created per resource id, so the adapter's page count equals the array
		// length, 2 here.
		mImageViews = new ImageView[imgIdArray.length];
		btn_back = (ImageButton) findViewById(R.id.btn_back_new);
		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText("Version " + getVersionName(NoticeActivity.this));
		btn_back.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		// 将图片装载到数组中
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}

		// 设置Adapter
		viewPager.setAdapter(new MyAdapter());

	}

	// 实现PagerAdapter 设置适配器
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is reused instead of inflated; this works because destroyItem
			// removes it from the container first, and a view can only have one parent.
			container.addView(mImageViews[position]);
			this_position = position;
			System.out.println("位置=====" + this_position + "--------" + position);
			return mImageViews[position];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so an identity comparison is enough to
			// match a page to its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	// 返回和菜单按钮都关闭页面
	@Override
	public void onClick(View v) {
		// There is no check on the view id, so both registered buttons end the activity.
		finish();
	}

	/**
	 * 获取包信息
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			// Looks up the running app's own package by its name.
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			// On failure the stack trace is printed and the null from the start is returned below.
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// Reads the versionName string from the package info found above.
		return getPackageInfo(context).versionName;
	}
}
