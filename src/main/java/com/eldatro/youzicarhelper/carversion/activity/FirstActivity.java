/*
 * Launch screen that picks one of two paths from the isFirstStart flag in the "eldatro"
 * preferences. That flag defaults to true and is not written here. Later starts show a welcome
 * layout with the version name and an animation whose end opens Main. A first start shows four
 * image pages with a radio indicator. Reaching the last page reveals a skip label and starts a
 * countdown that mHandler drives through message 22, and either a tap on the label or the end of
 * the countdown opens Main. A MyAsyncTask request is started on every launch.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.networkutil.MyAsyncTask;

public class FirstActivity extends Activity {

	private ViewPager mViewPager;
	private TextView text_exp;
	private RadioGroup mGroup;
	/**
	 * Page images in display order; their count drives getCount, so index 3 is the last page that
	 * onPageSelected treats as the end.
	 */
	private int firstImgId[] = { R.drawable.first_1, R.drawable.first_2,
			R.drawable.first_3, R.drawable.first_5, };
	/**
	 * Value shown on the skip label; mHandler counts it down and onPageSelected resets it to 4
	 * whenever the user leaves the last page.
	 */
	private int jumpFlag = 4;
	private SharedPreferences preferences;
	public static String blueToothNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eldatro", MODE_PRIVATE);
		boolean isFirstStart = preferences.getBoolean("isFirstStart", true);
		String manufacturer = Build.MANUFACTURER;
		System.out.println("======手机厂商"+manufacturer);
		MyAsyncTask myAsyncTask = new MyAsyncTask(FirstActivity.this);
		String url = "http://203.0.113.10/phone_bluebound.php?bluetooth_name=ELDATRO";
		myAsyncTask.execute(url);
		if (!isFirstStart) {
			setContentView(R.layout.activity_welcome);
			TextView text_eldatro = (TextView) findViewById(R.id.text_eldatro);
			PackageManager packageManager = getPackageManager(); 
			PackageInfo packInfo;
			try {
				// If the lookup fails or the version name is empty, the label keeps its layout
				// text.
				packInfo = packageManager.getPackageInfo(getPackageName(), 0); 
				String version = packInfo.versionName;
				if (!TextUtils.isEmpty(version)) {
					text_eldatro.setText("Example Labs"+"\t"+version);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			TextView authour = (TextView)findViewById(R.id.text_authour);
			authour.setText("© 2017 Example Labs all rights reserved.");
			ImageView img_welcome = (ImageView) findViewById(R.id.img_welcome);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_line);
			animation.setFillAfter(true);
			img_welcome.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent(FirstActivity.this, Main.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			setContentView(R.layout.activity_first);
			initView();
			setAdapter();
			setListener();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still queued must not open Main after the user has left.
		mHandler.removeMessages(22);
	}

	private void setListener() {
		text_exp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel any queued tick first so the countdown cannot open Main a second time.
				mHandler.removeMessages(22);
				Intent intent = new Intent(FirstActivity.this, Main.class);
				startActivity(intent);
				finish();

			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Arriving on the last page starts the countdown at once; leaving it cancels
				// pending ticks and restores the count, so a return starts again from 4.
				if (position == 3) {
					text_exp.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(22);
				} else {
					text_exp.setVisibility(View.GONE);
					mHandler.removeMessages(22);
					jumpFlag = 4;

				}
				RadioButton button = (RadioButton) mGroup.getChildAt(position);
				button.setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void setAdapter() {
		mViewPager.setAdapter(new FirstAdapter());
	}

	class FirstAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return firstImgId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built fresh in instantiateItem and dropped here, so the ImageView itself
			// serves as the page key that isViewFromObject compares.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img_first = new ImageView(FirstActivity.this);
			img_first.setBackgroundResource(firstImgId[position]);
			container.addView(img_first);
			return img_first;
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage_first);
		text_exp = (TextView) findViewById(R.id.text_exp);
		mGroup = (RadioGroup) findViewById(R.id.rg_first);
		// The page listener is only set later in setListener, so the first indicator is checked by
		// hand here.
		RadioButton button = (RadioButton) mGroup.getChildAt(0);
		button.setChecked(true);
	}

	// 每秒刷新“跳过”倒计时，归零后进入主界面
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the count, queues the next tick one second later, then decrements.
			// Starting from 4, the labels 4, 3, 2, 1, 0 appear a second apart; at the tick showing
			// 0 the tick just queued is removed and Main opens, about four seconds after the last
			// page was reached.
			switch (msg.what) {
			case 22:
				if (text_exp != null) {
					text_exp.setText("跳过" + jumpFlag);
				}
				mHandler.sendEmptyMessageDelayed(22, 1000);
				if (jumpFlag == 0) {
					mHandler.removeMessages(22);
					Intent intent = new Intent(FirstActivity.this, Main.class);
					startActivity(intent);
					finish();

				}
				jumpFlag--;
				break;

			}
		}
	};

}
