/*
 * Shows a list of truck types read from two parallel string-array resources and returns the one
 * tapped. A tap sets result code 2 with the id and name at that index, then closes the screen. The
 * back arrow closes it without setting a result.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

/**
 * 选择车型，以结果码2返回 truck_id 和 truck_name
 */
public class ChooseCarTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_car_type);
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		Title.setText("选择车型");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both arrays must match in length and order, because the list shows names while the
		// tapped position indexes ids; a shorter ids array throws on the tail rows.
		final String[] ids = getResources().getStringArray(R.array.truck_type_ids);
		final String[] names = getResources().getStringArray(R.array.truck_type_names);
		ListView lv_car_type = (ListView) findViewById(R.id.lv_car_type);
		lv_car_type.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_car_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("truck_id", ids[position]);
				intent.putExtra("truck_name", names[position]);
				setResult(2, intent);
				finish();
			}
		});
	}
}
