/*
 * A province and city picker dialog. On creation it reads a one-line JSON array from the city_list
 * asset into Province objects, each with child City entries. It shows them on two WheelViews. When
 * the province wheel stops scrolling, the city wheel's adapter is replaced with the cities of the
 * chosen province, and cityList is refilled. Tapping done sends the selected city's name and
 * numeric code through CityResult, then dismisses the dialog. Cancel and the transparent area only
 * dismiss it.
 */
package com.galrotro.happy_freight_car.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.City;
import com.galrotro.happy_freight_car.entity.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 
 * 包含：
 *  城市选择框
 */
public class CityDialog extends Dialog implements
android.view.View.OnClickListener {
	
	Context context;

	private LinearLayout transparent;// 透明点
	private TextView cancel;// 取消按钮
	private TextView done;// 确定按钮
	private WheelView province;
	private WheelView city;//省市的滚轮
	private String json = null;// json格式字符串

	/**
	 * provinceList is replaced by the parsed list. cityList is rebuilt on every province change
	 * and holds what the done button reads.
	 */
	private ArrayList<Province> provinceList = new ArrayList<Province>();
	private ArrayList<City> cityList = new ArrayList<City>();

	public CityDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CityDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected CityDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_city);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		cancel = (TextView) findViewById(R.id.tv_city_cancel);
		done = (TextView) findViewById(R.id.tv_city_done);
		transparent = (LinearLayout) findViewById(R.id.ly_city_transparent);
		province = (WheelView) findViewById(R.id.wheel_province);
		city = (WheelView) findViewById(R.id.wheel_city);
		
		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
		transparent.setOnClickListener(this);
		
		// Must run before the adapters are set. The first city adapter reads provinceList.get(0),
		// so the asset must give at least one province.
		parseProvinceList();
		
		Drawable b = getContext().getResources().getDrawable(R.drawable.city_select_bg);
        b.setAlpha(128);
        ColorDrawable c=new ColorDrawable(Color.parseColor("#FFFFFF"));
        
        province.setResource(b,c);
        city.setResource(b,c);
		//填充省滚轮
        province.setAdapter(new WheelView.WheelAdapter() {
			@Override
			public int getItemsCount() {
				return provinceList.size();
			}

			@Override
			public String getItem(int index) {
				return provinceList.get(index).getName();
			}

			@Override
			public int getMaximumLength() {
				return 2015;
			}
		});
        //填充市滚轮
        city.setAdapter(new WheelView.WheelAdapter() {
			@Override
			public int getItemsCount() {
				// Before any scroll, the wheel shows the first province's cities while cityList
				// still holds only the "全国" entry.
				return provinceList.get(0).getChild().size();
			}

			@Override
			public String getItem(int index) {
				return provinceList.get(0).getChild().get(index).getName();
			}

			@Override
			public int getMaximumLength() {
				return 2015;
			}
		});
        
        province.setCurrentItem(0);
        city.setCurrentItem(0);
        
        province.addScrollingListener(new WheelView.OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// A new adapter is built on each province change. getItemsCount calls getCity,
				// which refills cityList.
				city.setAdapter(null);
				city.setAdapter(new WheelView.WheelAdapter() {
					
					@Override
					public int getMaximumLength() {
						return 1;
					}
					
					@Override
					public int getItemsCount() {
						// getCity refills cityList with this province's cities, which getItem and
						// the done button then read.
						return getCity(provinceList.get(province.getCurrentItem()).getCode()).size();
					}
					
					@Override
					public String getItem(int index) {
						// Reads cityList, not the province directly, so it relies on getItemsCount
						// having refilled the list first.
						String cityName = cityList.get(index).getName();
						int length = cityName.length();
						Log.e("============", length+"");
						// Names longer than 6 characters keep their first 5 and gain "...". A
						// 7-character name is shown as 5 characters plus "...".
						if(length > 6){
							cityName = cityName.substring(0, 5) + "...";
						}
						return cityName;
					}
				});
				city.setCurrentItem(0);
			}
		});
      
	}
	@Override
	public void onClick(View v) {
		if(v == done){
			// The code is parsed as an int, so it must be numeric text. setCityResult must be
			// called before the user taps done.
			mCityResult.cityResult(cityList.get(city.getCurrentItem()).getName(),Integer.parseInt(cityList.get(city.getCurrentItem()).getCode()));
			dismiss();
		}else if(v == cancel){
			dismiss();
		}else if(v == transparent){
			dismiss();
		}
	}
	/**
	 * Callback set by the caller; it receives the picked city's name and code.
	 */
	private CityResult mCityResult;
	public CityResult getCityResult(){
		return mCityResult;
	}
	public void setCityResult(CityResult cityResult){
		mCityResult = cityResult;
	}
	public interface CityResult{
		void cityResult(String cityName,int id);
	}
	/*****************************************************************
	 *  获取省和市的json
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Province> parseProvinceList(){
		ArrayList<Province> list = null;
		InputStream mInputStream;
		try {
			mInputStream = context.getAssets().open("city_list");
			BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
			// Only the first line is read, so the whole JSON array must sit on one line of the
			// asset.
			String line = mBufferedReader.readLine();
			mBufferedReader.close();
			
			// Resets cityList to one entry, "全国" with code "1000". This is what done reads until
			// the province wheel is scrolled.
			cityList=null;
			cityList=new ArrayList<City>();
			
			City city=new City();
			city.setName("全国");
			city.setCode("1000");
			cityList.add(city);
			
			// If the asset cannot be opened, the IOException is printed and provinceList stays
			// empty, and null is returned.
			list=(ArrayList<Province>) JSON.parseArray(line, Province.class);
			provinceList = list;
			} catch (IOException e) {
				e.printStackTrace();
			}
		return list;
	}
	//根据省的code获取市的List
	private ArrayList<City> getCity(String cCode){
		for(int i=0;i<provinceList.size();i++){
			// Each matching province replaces cityList with a copy of its children. With no match,
			// the previous cityList is returned unchanged.
			if(cCode.equals(provinceList.get(i).getCode())){
				cityList=null;
				cityList=new ArrayList<City>();
				for(int y=0;y<provinceList.get(i).getChild().size();y++){
					cityList.add(provinceList.get(i).getChild().get(y));
				}
			}
			}
			return cityList;
	}
}
