/*
 * Shows a vehicle check report as seven grids (engine, electric, fire, lubricate, cool,
 * fuel-and-air, discharge), each backed by a GirdReportAdapter over a list of PIDInfor. onCreate
 * runs initView, which binds the views and opens the "eldatro" preferences, and then setAdapter,
 * which reads the seven Intent extras, stores each non-empty list and fills its grid. The problem
 * and total counts and the check time string are also passed between launches through those
 * preferences. The counts are only read here, never written.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldatro.youzicarhelper.adapter.GirdReportAdapter;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.myview.LineGridView;
import com.eldatro.youzicarhelper.parcelable.PIDInfor;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Report screen with seven system grids. Lists passed in the Intent are shown and saved as JSON in
 * the "eldatro" preferences. When no list is passed at all, the last saved report is shown instead.
 */
public class ExperienceReportActivity extends FatherActivity {

	/**
	 * Grids in report order; each pairs with the adapter at the same position in the next
	 * declaration, mGridView being the engine grid.
	 */
	private LineGridView mGridView,electricGridView,fireGridView,lubricateGridView,coolGridView,fuelAndAirGridView,dischargeGridView;
	private GirdReportAdapter mAdapter,elecAdapter,fireAdapter,lubricateAdapter,coolAdapter,fuelAndAirAdapter,dischargeAdapter;
	private TextView titleText,checkTime,problemNum;
	private ImageView img_back;
	private Time time;
	/**
	 * Zero-padded two-digit parts of the check time, filled only in setAdapter when a fresh report
	 * arrives.
	 */
	private String monthString,dayString,hourString,minuteString;
	/**
	 * Assigned in initView; every read and write in this class goes through it, so it must be set
	 * before setAdapter runs.
	 */
	private SharedPreferences preferences;
	private ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// initView must come first: setAdapter and getStorageStateList dereference the views and
		// preferences it assigns, and would throw NullPointerException otherwise.
		initView();
		setAdapter();
		setListener();
		// Posted 50 ms later so the scroll back to the top happens after the grids just set have
		// been laid out, not before.
		new Handler().postDelayed(new Runnable() {  
	          @Override  
	          public void run() {  
	        	  mScrollView.scrollTo(0, 0);
	          }  
	      }, 50);  
	}

	// 本地存储引擎、电子...的列表
	private void getStorageStateList() {
		// Rebuilds each grid from the JSON saved by setAdapter; a missing key leaves that grid
		// without an adapter, and a saved list that decodes to zero items is skipped the same way.
		String engineListString = preferences.getString("engineList", null);
		if (null != engineListString) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// PIDInfor objects rather than generic maps.
			Type type = new TypeToken<ArrayList<PIDInfor>>() {
			}.getType();
			ArrayList<PIDInfor> list = gson.fromJson(engineListString, type);
			if (list.size() > 0) {
				mAdapter = new GirdReportAdapter(list, this);
				mGridView.setAdapter(mAdapter);
			}
		}
		// 电子
				String electricListString = preferences.getString("electricList", null);
				if (null != electricListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(electricListString, type);
					if (list.size() > 0) {
						elecAdapter = new GirdReportAdapter(list, this);
						electricGridView.setAdapter(elecAdapter);
					}
				}
				// 防火
				String fireListString = preferences.getString("fireList", null);
				if (null != fireListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(fireListString, type);
					if (list.size() > 0) {
						fireAdapter = new GirdReportAdapter(list, this);
						fireGridView.setAdapter(fireAdapter);
					}
				}
				// 润滑
				String lubricateListString = preferences.getString("lubricateList", null);
				if (null != lubricateListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(lubricateListString, type);
					if (list.size() > 0) {
						lubricateAdapter = new GirdReportAdapter(list, this);
						lubricateGridView.setAdapter(lubricateAdapter);
					}
				}
				// 冷却
				String coolListString = preferences.getString("coolList", null);
				if (null != coolListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(coolListString, type);
					if (list.size() > 0) {
						coolAdapter = new GirdReportAdapter(list, this);
						coolGridView.setAdapter(coolAdapter);
					}
				}
				// 燃料
				String fuelAndAirListString = preferences.getString("fuelAndAirList", null);
				if (null != fuelAndAirListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(fuelAndAirListString, type);
					if (list.size() > 0) {
						fuelAndAirAdapter = new GirdReportAdapter(list, this);
						fuelAndAirGridView.setAdapter(fuelAndAirAdapter);
					}
				}
				// 排放...
				String dischargeListString = preferences.getString("dischargeList", null);
				if (null != dischargeListString) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PIDInfor>>() {
					}.getType();
					ArrayList<PIDInfor> list = gson.fromJson(dischargeListString, type);
					if (list.size() > 0) {
						dischargeAdapter = new GirdReportAdapter(list, this);
						dischargeGridView.setAdapter(dischargeAdapter);
					}
				}
				// Both counts default to 0, so with nothing stored the label reads 0/0.
				int problemCount = preferences.getInt("problemCount", 0);
				int totalCount = preferences.getInt("totalCount", 0);
				problemNum.setText("有问题项/检测总项数:"+problemCount+"/"+totalCount);
	}
	
	
	
	/**
	 * Extras are read as Serializable and cast, so the sender must put each list as an ArrayList
	 * of PIDInfor under the matching key; another type fails with ClassCastException here.
	 */
	private void setAdapter() {
		Intent intent = getIntent();
		ArrayList<PIDInfor> engineList = (ArrayList<PIDInfor>) intent.getSerializableExtra("engineList");
		ArrayList<PIDInfor> fireList = (ArrayList<PIDInfor>) intent.getSerializableExtra("fireList");
		ArrayList<PIDInfor> electricList = (ArrayList<PIDInfor>) intent.getSerializableExtra("electricList");
		ArrayList<PIDInfor> lubricateList = (ArrayList<PIDInfor>) intent.getSerializableExtra("lubricateList");
		ArrayList<PIDInfor> coolList = (ArrayList<PIDInfor>) intent.getSerializableExtra("coolList");
		ArrayList<PIDInfor> fuelAndAirList = (ArrayList<PIDInfor>) intent.getSerializableExtra("fuelAndAirList");
		ArrayList<PIDInfor> dischargeList = (ArrayList<PIDInfor>) intent.getSerializableExtra("dischargeList");
		// The counts come only from preferences, never from the Intent, and are shown whichever
		// path is taken below.
		int problemCount = preferences.getInt("problemCount", 0);
		int totalCount = preferences.getInt("totalCount", 0);
		problemNum.setText("有问题项/检测总项数:"+problemCount+"/"+totalCount);
		// Each block below follows the same rule: a non-null, non-empty list overwrites its stored
		// JSON and replaces its grid's adapter; otherwise the stored value and the grid are left
		// untouched.
		if(null!=engineList&&engineList.size()>0){
			String json = new Gson().toJson(engineList);
			// commit() writes synchronously, so the JSON is stored before the grid is filled.
			preferences.edit().putString("engineList", json).commit();
			mAdapter = new GirdReportAdapter(engineList, this);
			mGridView.setAdapter(mAdapter);
		}
		// 电子
		if(null!=electricList&&electricList.size()>0){
			String json = new Gson().toJson(electricList);
			preferences.edit().putString("electricList", json).commit();
			elecAdapter = new GirdReportAdapter(electricList, this);
			electricGridView.setAdapter(elecAdapter);
		}
		// 防火
		if(null!=fireList&&fireList.size()>0){
			String json = new Gson().toJson(fireList);
			preferences.edit().putString("fireList", json).commit();
			fireAdapter = new GirdReportAdapter(fireList, this);
			fireGridView.setAdapter(fireAdapter);
		}
		// 润滑
		if(null!=lubricateList&&lubricateList.size()>0){
			String json = new Gson().toJson(lubricateList);
			preferences.edit().putString("lubricateList", json).commit();
			lubricateAdapter = new GirdReportAdapter(lubricateList, this);
			lubricateGridView.setAdapter(lubricateAdapter);
		}
		// 冷却
		if(null!=coolList&&coolList.size()>0){
			String json = new Gson().toJson(coolList);
			preferences.edit().putString("coolList", json).commit();
			coolAdapter = new GirdReportAdapter(coolList, this);
			coolGridView.setAdapter(coolAdapter);
		}
		// 燃料
		if(null!=fuelAndAirList&&fuelAndAirList.size()>0){
			String json = new Gson().toJson(fuelAndAirList);
			preferences.edit().putString("fuelAndAirList", json).commit();
			fuelAndAirAdapter = new GirdReportAdapter(fuelAndAirList, this);
			fuelAndAirGridView.setAdapter(fuelAndAirAdapter);
		}
		// 排放...
		if(null!=dischargeList&&dischargeList.size()>0){
			String json = new Gson().toJson(dischargeList);
			preferences.edit().putString("dischargeList", json).commit();
			dischargeAdapter = new GirdReportAdapter(dischargeList, this);
			dischargeGridView.setAdapter(dischargeAdapter);
		}
		
		// The stored report is loaded only when all seven extras are missing; a list passed empty
		// still counts as passed, so its grid stays blank and a fresh time is stamped instead.
		if (null == engineList && null == fireList && null == electricList && null == lubricateList && null == coolList && null == fuelAndAirList && null == dischargeList)
			getStorageStateList();
		else {
			
			time = new Time();
			time.setToNow();
			// Time.month is zero-based, hence the +1; for example a value of 2 becomes 3 and is
			// padded to "03" below.
			int month = time.month+1;
			int day = time.monthDay;
			int hour = time.hour;
			int minute = time.minute;
			// Each part under 10 gets a leading zero, so minute 7 yields "07" while hour 14 stays
			// "14".
			if(month<10){
				monthString = "0"+month;
			}else
				monthString = month+"";
			if(day<10){
				dayString = "0"+day;
			}else
				dayString = day+"";
			if(hour<10){
				hourString = "0"+hour;
			}else
				hourString = hour+"";
			if(minute<10){
				minuteString = "0"+minute;
			}else
				minuteString = minute+"";
			String checkTimeString = "检测时间："+time.year+"-"+monthString+"-"+dayString+" "+hourString+":"+minuteString;
			checkTime.setText(checkTimeString);
			// Saved so initView can show the same time when the activity next opens without
			// extras.
			preferences.edit().putString("timeCheck", checkTimeString).commit();
		}

	}

	/**
	 * Binds the views, opens the preferences and shows the last saved check time; setAdapter
	 * overwrites that text when a fresh report arrives.
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.title_head);
		titleText.setText("体检报告");
		mGridView = (LineGridView) findViewById(R.id.gridView_engineSystem);
		electricGridView = (LineGridView) findViewById(R.id.gridView_electricSystem);
		fireGridView = (LineGridView) findViewById(R.id.gridView_fireSystem);
		lubricateGridView = (LineGridView) findViewById(R.id.gridView_lubricateSystem);
		coolGridView = (LineGridView) findViewById(R.id.gridView_coolSystem);
		fuelAndAirGridView = (LineGridView) findViewById(R.id.gridView_fuelAndAirSystem);
		dischargeGridView = (LineGridView) findViewById(R.id.gridView_dischargeSystem);
		img_back = (ImageView) findViewById(R.id.btn_back);
		mScrollView = (ScrollView) findViewById(R.id.report_scroll);
		checkTime = (TextView) findViewById(R.id.text_checkTime);
		problemNum = (TextView) findViewById(R.id.text_problemNum);
		preferences = getSharedPreferences("eldatro", MODE_PRIVATE);
		String checkTimeString = preferences.getString("timeCheck", null);
		// An absent or empty stored time leaves the layout's own text in place.
		if(!TextUtils.isEmpty(checkTimeString))
			checkTime.setText(checkTimeString);
	}
	
	/**
	 * The back button only finishes this activity, returning to whatever started it.
	 */
	private void setListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
}
