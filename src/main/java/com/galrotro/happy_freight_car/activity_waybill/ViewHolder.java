/*
 * Holds a state row's name label and check mark for view reuse.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	ImageView iv_choose;
	TextView tv_name;
}
