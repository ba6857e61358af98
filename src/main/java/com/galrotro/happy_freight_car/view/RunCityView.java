/*
 * Compound row that shows a city name and ID from the view_run_city layout and reports both
 * through ReturnCity when its delete icon is tapped. Every constructor runs initView, which
 * inflates the row and adds it as a child.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

public class RunCityView extends LinearLayout {
	private TextView tvName, tvID;
	private ImageView imgDelete;
	
	private ReturnCity listener ;
	
	public RunCityView(Context context) {
		super(context);
		initView();
	}

	public RunCityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RunCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	
	private void initView() {
		// Inflating with a null parent drops the layout params of the XML root, so addView gives
		// the row default LinearLayout params.
		LinearLayout childView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_run_city, null);
		tvName = (TextView) childView.findViewById(R.id.tv_view_run_city_name);
		tvID = (TextView) childView.findViewById(R.id.tv_view_run_city_id);
		imgDelete = (ImageView) childView.findViewById(R.id.img_view_run_city_delete);
		imgDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Sends the text currently shown, so setID and setName should have run first;
					// with no listener set, the tap does nothing.
					listener.returnCity(tvID.getText().toString(), tvName.getText().toString());
				}
			}
		});
		this.addView(childView);
	}



	public ReturnCity getListener() {
		return listener;
	}

	public void setListener(ReturnCity listener) {
		this.listener = listener;
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	public void setID(String ID) {
		tvID.setText(ID);
	}

	
	public interface ReturnCity{
		public void returnCity(String ID, String name);
	}

}
