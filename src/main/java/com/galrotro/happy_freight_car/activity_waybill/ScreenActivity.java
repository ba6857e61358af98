/*
 * Filter screen that collects a waybill state and a date and returns them to its caller with
 * result code 12. The state is picked in StateWayBillActivity, which is launched for a result and
 * answers with code 11; the date comes from DateDialog. Both are held in fields until the title
 * bar's confirm text sends them back. A separate "unlimited" row returns empty values for both,
 * which clears the filter.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.view.DateDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenActivity extends Activity implements View.OnClickListener {

	private LinearLayout llyt_unlimited, llyt_date_choose, llyt_state_choose;
	private TextView tv_date, tv_state;
	/**
	 * stateName is used only for display; stateCode and date are what the caller receives.
	 * stateCode starts empty, so confirming is refused until a state comes back from
	 * StateWayBillActivity.
	 */
	private String stateName = "", stateCode = "", date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen);
		setTitle();
		initView();
	}

	private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.tv_content);
        content.setVisibility(View.VISIBLE);
        Title.setText("筛选");
        content.setText("确定");
        imgBackUP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ScreenActivity.this.finish();
            }
        });
        
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Confirming needs a state; the date always has a value, because initView fills it
            	// in with today.
            	if(stateCode != null && !"".equals(stateCode)) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("stateCode", stateCode);
                    b.putString("date", date);
                    intent.putExtras(b);
                    setResult(12, intent);
                    ScreenActivity.this.finish();
            	} else {
                    Helper.showToast(ScreenActivity.this, "请选择运单状态");
            	}
            }
        });
        
        // Clearing returns both extras as empty strings, still under result code 12, so the caller
        // gets the same code with empty values.
        llyt_unlimited = (LinearLayout) findViewById(R.id.llyt_unlimited);
        llyt_unlimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("stateCode", "");
                b.putString("date", "");
                intent.putExtras(b);
                setResult(12, intent);
                ScreenActivity.this.finish();
            }
        });
    }

	private void initView() {
		llyt_date_choose = (LinearLayout) findViewById(R.id.llyt_date_choose);
		llyt_date_choose.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
        // The date defaults to today in yyyy-MM-dd. The DateDialog callback joins year, month and
        // day with hyphens as given, and this code adds no padding.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = dateFormat.format(Calendar.getInstance().getTimeInMillis());
        tv_date.setText(dateFormat.format(Calendar.getInstance().getTimeInMillis()));
		
		llyt_state_choose = (LinearLayout) findViewById(R.id.llyt_state_choose);
		llyt_state_choose.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_state);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.llyt_date_choose:
            DateDialog dialog = new DateDialog(ScreenActivity.this);
            dialog.setDateResult(new DateDialog.DateResult() {
                @Override
                public void dateResult(String year, String month, String day) {
                	// The date field and its label are updated together, so the value returned
                	// matches what is shown.
                	date = year + "-" + month + "-" + day;
                	tv_date.setText(year + "-" + month + "-" + day);
                }
            });
            dialog.show();
            break;
        case R.id.llyt_state_choose:
            Intent intent = new Intent(ScreenActivity.this, StateWayBillActivity.class);
            Bundle b = new Bundle();
            // The current code is passed along so the state list can pre-check it.
            b.putString("stateCode", stateCode);
            intent.putExtras(b);
            startActivityForResult(intent, 1);
            break;
        default:
            break;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 11 is handled, whatever the requestCode. Backing out of the state list
		// returns RESULT_CANCELED and leaves the previous choice in place.
		if(resultCode == 11) {
			Bundle b = data.getExtras();
			if(b != null) {
				stateName = b.getString("stateName");
				tv_state.setText(stateName);
				stateCode = b.getString("stateCode");
			}
		}
	}

}
