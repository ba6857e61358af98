/*
 * Shows a date picker dialog with three wheels: year, month and day. The year wheel offers only
 * the current year, the month wheel offers 1 to 12, and the day wheel's length follows the
 * selected month, using the leap-year rule for February. On creation the wheels are bound and then
 * positioned on today's month and day. Changing the month rebuilds the day wheel. Tapping the
 * confirm view passes zero-padded strings to the DateResult callback and closes the dialog, so
 * setDateResult must be called before that tap.
 */
package com.galrotro.happy_freight_car.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;

import com.galrotro.happy_freight_car.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择日期对话框
 */
public class DateDialog extends AlertDialog implements View.OnClickListener{
	private LinearLayout ly_sure;
	private WheelView2 year;
	private WheelView2 month;
	private WheelView2 day;
	/**
	 * Indexed by case: 0 is a common February, 1 a leap February, 2 a 30-day month and 3 a 31-day
	 * month.
	 */
	int[] dayArr = new int[] {28, 29, 30, 31};
	
	private ArrayList<String> yearList = new ArrayList<String>();
	private int monthOfYear;
	private int dayOfMonth;

	private DateResult mDateResult;
	
	public DateDialog(Context context) {
		super(context);
	}

	protected DateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected DateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_calendar);
		initView();
	}
	
	private void initView(){
		ly_sure = (LinearLayout) findViewById(R.id.ly_calendar_sure);
		year = (WheelView2)findViewById(R.id.wheel_year);
		month = (WheelView2)findViewById(R.id.wheel_month);
		day = (WheelView2)findViewById(R.id.wheel_day);
		
		ly_sure.setOnClickListener(this);
		
		// Must run before the year adapter is used, because that adapter's getItem reads yearList.
		getData();
		
		// Fills monthOfYear and dayOfMonth, which position the wheels at the end of this method.
		setToTime();
		
		year.setAdapter(new WheelView2.WheelAdapter() {
			
			@Override
			public int getItemsCount() {
				// Matches the single entry that getData puts in yearList.
				return 1;
			}
			
			@Override
			public String getItem(int index) {
				return DateDialog.this.yearList.get(index);
			}
			
			@Override
			public int getMaximumLength() {
				return 2015;
			}
		});
		
		month.setAdapter(new WheelView2.WheelAdapter() {
			
			@Override
			public int getItemsCount() {
				return 12;
			}
			
			@Override
			public String getItem(int index) {
				return String.valueOf(index+1);
			}
			
			@Override
			public int getMaximumLength() {
				return 2015;
			}
		});
		
		// Bound after the month adapter, because getDaysOfMonth reads the month wheel's adapter.
		day.setAdapter(new WheelView2.WheelAdapter() {
			
			@Override
			public int getItemsCount() {
				return getDaysOfMonth();
			}
			
			@Override
			public String getItem(int index) {
				return String.valueOf(index+1);
			}
			
			@Override
			public int getMaximumLength() {
				return 2015;
			}
		});
		
		month.addChangingListener(new WheelView2.OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView2 wheel, int oldValue, int newValue) {
				// The day adapter is replaced so the wheel picks up the new month's day count.
				day.setAdapter(null);
				day.setAdapter(new WheelView2.WheelAdapter() {
					
					@Override
					public int getItemsCount() {
						return getDaysOfMonth();
					}
					
					@Override
					public String getItem(int index) {
						return String.valueOf(index+1);
					}
					
					@Override
					public int getMaximumLength() {
						return 2015;
					}
				});
				// Resets to day 1 so an old index, such as day 31, cannot point past a 30-day
				// month.
				day.setCurrentItem(0);
				
			}
		});
		
		// Time.month is zero-based, so it matches the wheel index directly: index 2 shows "3".
		month.setCurrentItem(monthOfYear);
		// monthDay is one-based, so day 15 becomes index 14.
		day.setCurrentItem(dayOfMonth-1);
		
	}

	@Override
	public void onClick(View v) {
		if(v == ly_sure){
			int yearIndex = year.getCurrentItem();
			// For example, month item "3" and day item "9" are passed on as "03" and "09".
			this.mDateResult.dateResult(yearList.get(yearIndex), formatMonthOrDay(month.getAdapter().getItem(month.getCurrentItem())), formatMonthOrDay(day.getAdapter().getItem(day.getCurrentItem())));
			this.dismiss();
		}
	}
	
	/**
	 * Century years must divide by 400: 1900 gives false and 2000 gives true.
	 */
	private boolean isLeapYear(int year){
		if(year % 100 == 0){
			return year % 400 == 0 ? true : false;
		}else{
			return year % 4 == 0 ? true : false;
		}
	}
	
	private int getDaysOfMonth(){
		int da;
		String strMonth = month.getAdapter().getItem(month.getCurrentItem());
		if(strMonth.equals("4") || strMonth.equals("6") || strMonth.equals("9") || strMonth.equals("11")){
			da = dayArr[2];
		}else if (strMonth.equals("1") || strMonth.equals("3") || strMonth.equals("5") || strMonth.equals("7") || strMonth.equals("8") || strMonth.equals("10") || strMonth.equals("12")) {
			da = dayArr[3];
		}else{
			// Any other value is "2", so the selected year decides between 29 and 28 days.
			int year = Integer.parseInt(this.year.getAdapter().getItem(this.year.getCurrentItem()));
			da = isLeapYear(year) ? dayArr[1] : dayArr[0];
		}
		return da;
	}
	
	private void getData(){
		/**
		 *下面的是关于年的初始化 
		 */
		Calendar cal = Calendar.getInstance();
		yearList.add("" + cal.get(Calendar.YEAR));
	}
	
	/**
	 * 初始化到现在的时间
	 */
	private void setToTime(){
		Time time = new Time();
		time.setToNow();
		monthOfYear = time.month;
		dayOfMonth = time.monthDay;
	}

	public DateResult getDateResult() {
		return mDateResult;
	}

	public void setDateResult(DateResult dateResult) {
		this.mDateResult = dateResult;
	}

	public interface DateResult {
		public void dateResult(String year,String month,String day);
	}
	
	/**
	 * 月份和天，小于10的 补零
	 */
	private String formatMonthOrDay(String str){
		// Null or empty input is returned unchanged; "7" becomes "07" and "12" stays as it is.
		if(str != null && !"".equals(str)){
			if(Integer.parseInt(str) < 10){
				str = "0" + str;
			}
		}
		return str;
	}
}
