package com.galrotro.happy_freight_car.activity_main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @title 运单列表项 holder
 * Fields are filled in by the adapter after the row layout is inflated.
 */
 class WaybillViewHolder {
	ImageView iv_state_waybill;
	TextView tv_waybillNum, tv_state_evaluation, tv_date, tv_startAddress, tv_endAddress, 
		tv_truckType, tv_goodsTypeAndWeight, tv_truckNum, tv_truckLength;
}
