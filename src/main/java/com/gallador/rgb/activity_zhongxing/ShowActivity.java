/*
 * Runs a five-page tips walkthrough in a ViewPager, with images chosen by language: French first,
 * then German, otherwise the default set. The next and back buttons move one page at a time. Next
 * on the last page opens MainActivity3, and back on the first page returns to SetupActivity; both
 * of these exits finish this activity. The inner adapter adds and removes prebuilt ImageViews in
 * the same way as NoticeActivity's adapter.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gallador.rgb.R;

public class ShowActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;

	// 底部小点图片
	private ImageView[] tips;

	// 存放图片
	private ImageView[] mImageViews;

	// 图片资源id
	private int[] imgIdArray;

	Button btn_back, btn_next;
	MyApplication application;
	Context context;
	int this_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		context = getApplicationContext();
		setContentView(R.layout.activity_show);
		application = (MyApplication) getApplication();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The default set is assigned first and may be replaced below; every set has five ids, so
		// index 4 is always the last page, which onClick relies on.
		imgIdArray = new int[] { R.mipmap.tip_11, R.mipmap.tip_22, R.mipmap.tip_33, R.mipmap.tip_44, R.mipmap.tip_55 };
		if (application.language.contains("fr")) {
			imgIdArray = new int[] { R.mipmap.tip_rf11, R.mipmap.tip_rf22, R.mipmap.tip_rf33, R.mipmap.tip_rf44,
					R.mipmap.tip_rf55 };

		} else if (application.language.contains("de")) {
			imgIdArray = new int[] { R.mipmap.tip_de11, R.mipmap.tip_de22, R.mipmap.tip_de33, R.mipmap.tip_de44,R.mipmap.tip_de55};
		}
		mImageViews = new ImageView[imgIdArray.length];
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// 将图片装载到数组中
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}

		// 设置Adapter
		viewPager.setAdapter(new MyAdapter());

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// Reads the pager's current page instead of the this_position field, because the
			// adapter overwrites that field with whatever page it builds last, and that can be a
			// neighbouring page the pager prepares ahead of time.
			this_position = viewPager.getCurrentItem();
			// Example: on page 2, next moves to page 3; on page 4, the last one, it leaves for the
			// control screen.
			if (this_position != 4) {
				System.out.println("位置+++=" + this_position);
				viewPager.setCurrentItem(this_position + 1);

			} else {
				System.out.println("位置----=" + this_position);
				startActivity(new Intent(context, MainActivity3.class));
				finish();
			}

		} else if (v.getId() == R.id.btn_back) {
			this_position = viewPager.getCurrentItem();
			// On page 0 there is no earlier page, so back goes to the setup screen, which finished
			// itself and is created again here.
			if (this_position != 0) {
				System.out.println("位置+++=" + this_position);
				viewPager.setCurrentItem(this_position - 1);

			} else {
				System.out.println("位置----=" + this_position);
				startActivity(new Intent(context, SetupActivity.class));
				finish();

			}

		}
	}

	// 实现PagerAdapter 设置适配器
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is reused; destroyItem removes it from the container before it can
			// be added again.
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

}
