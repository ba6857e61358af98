/*
 * Callback pair for requests: the parsed JSON reply, or a failure code.
 */
package com.galrotro.happy_freight_car.utils;

import org.json.JSONObject;

public interface RequestListener {
	
	abstract void onComplete(JSONObject result);
	abstract void onFail(String code);
	
}
