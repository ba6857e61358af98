/*
 * Gathers a search for a start city, a destination city and an optional goods type, then opens
 * SearchResultActivity with their codes as extras. Both cities start as 全国 with tag "1000". One
 * CityDialog serves both fields, and tagClickStartOrEnd decides which label receives the result.
 * Each tap on the goods-type row fetches the type list from the server before a grid dialog is
 * shown. That dialog keeps checkList parallel to goodsTypeList for a single selection, and
 * confirming copies the chosen type into goods_type_name and goodsCode.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.GoodsType;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.CityDialog;
import com.galrotro.happy_freight_car.view.CityDialog.CityResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener {

	private LinearLayout btn_start_address, btn_end_address, btn_good_type;

	/**
	 * Survives between dialog openings, so confirming a reopened dialog without a new tap
	 * reapplies the earlier choice.
	 */
	private GoodsType goodsType = null;

	private TextView start_address_text, end_address_text, goods_type_name;

	// 标识记录点击的是出发城市还是目的城市
	private int tagClickStartOrEnd = 0;
	private ImageView img_back_up;
	private Button btn_ok;
	/**
	 * Stays "" when no type is confirmed, and that empty code is still sent to the results screen.
	 */
	private String goodsCode = "";

	/**
	 * Both lists are refilled on each fetch or dialog opening; checkList is rebuilt to the same
	 * size so index lookups in the adapter stay in range.
	 */
	ArrayList<GoodsType> goodsTypeList = new ArrayList<GoodsType>();
	ArrayList<Boolean> checkList = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	/**
	 * init the view
	 */
	private void initView() {
		setTitle();
		btn_start_address = (LinearLayout) findViewById(R.id.btn_start_address);
		btn_end_address = (LinearLayout) findViewById(R.id.btn_end_address);
		btn_good_type = (LinearLayout) findViewById(R.id.btn_good_type);
		goods_type_name = (TextView) findViewById(R.id.goods_type_name);
		start_address_text = (TextView) findViewById(R.id.start_address_text);
		end_address_text = (TextView) findViewById(R.id.end_address_text);
		img_back_up = (ImageView) findViewById(R.id.img_back_up);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		btn_ok.setOnClickListener(this);

		btn_start_address.setOnClickListener(this);
		btn_end_address.setOnClickListener(this);
		btn_good_type.setOnClickListener(this);
		// Replaces the anonymous listener that setTitle set on the same view, so back clicks go
		// through onClick, which also calls finish().
		img_back_up.setOnClickListener(this);

		// init item value
		start_address_text.setText("全国");
		// Defaults are String tags; a city pick later stores an Integer, and both give the same
		// decimal text through toString() when the extras are built.
		start_address_text.setTag("1000");
		end_address_text.setText("全国");
		end_address_text.setTag("1000");
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		((TextView) findViewById(R.id.tv_title)).setText("搜索");
		imgBackUP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取所有货物类型
	 */
	private void getGoodsTypeData() {
		try {
			JSONObject json = new JSONObject();
			JSONObject object = new JSONObject();
			json.put("searchCargoTypes", object);
			object.put("token",
					SPFUtil.getValue(this, "HappyFreightCar",
							"token", ""));
			Helper.postJsonRequest(this, Constant.POST_URL, json.toString(),
					true, "searchCargoTypes", new RequestListener() {

						@Override
						public void onComplete(JSONObject response) {
							try {
								// The list is cleared before parsing, so a response without
								// "searchCargoTypes" or "rows" leaves it empty and no dialog
								// opens.
								goodsTypeList.clear();
								goodsTypeList.addAll(JSON
										.parseArray(
												response.getJSONObject(
														"searchCargoTypes")
														.getJSONArray(
																"rows")
														.toString(),
												GoodsType.class));
								// The dialog opens only from this callback, after the server has
								// answered.
								showGoodsTypeDialog(goodsTypeList);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String msgCode) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择 出发地 目的地
	 */
	private void showAddressDialog() {
		CityDialog dialog = new CityDialog(this, R.style.Dialog_Fullscreen);
		dialog.setCityResult(new CityResult() {

			@Override
			public void cityResult(String address, int code) {
				if (tagClickStartOrEnd == 0) {
					start_address_text.setText(address);
					start_address_text.setTag(code);
				} else {
					end_address_text.setText(address);
					end_address_text.setTag(code);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示货物类型选择框
	 * 
	 * @param goodsTypeList
	 */
	private void showGoodsTypeDialog(final ArrayList<GoodsType> goodsTypeList) {
		final WindowManager wm = getWindowManager();
		// Height is in pixels: for example, 800 takes the 0.4 branch and 480 takes the 0.6 branch,
		// giving smaller screens a larger share of the window height for the grid.
		int height = wm.getDefaultDisplay().getHeight();
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), so it replaces the content the dialog installs
		// when first shown.
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_goods_type_choose);
		GridView goodsTypeGridView = (GridView) window
				.findViewById(R.id.goodsTypeGridView);
		if (height > 480) {
			goodsTypeGridView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, Utils
							.getWindowsHeight(SearchActivity.this, 0.4)));
		} else {
			goodsTypeGridView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, Utils
							.getWindowsHeight(SearchActivity.this, 0.6)));
		}

		// Every opening starts with nothing highlighted, even if goodsType still holds an earlier
		// pick.
		checkList.clear();
		for (int i = 0; i < goodsTypeList.size(); i++) {
			checkList.add(false);
		}
		final LazyAdapter adapter = new LazyAdapter(this,
				goodsTypeList) {
			@Override
			public View layoutView(final ArrayList<?> list, int index,
					View convertView) {
				View vi = convertView;
				if (vi == null) {
					vi = getLayoutInflater().inflate(R.layout.item_goods_type,
							null);
				}
				TextView tv_type = (TextView) vi.findViewById(R.id.tv_type);
				tv_type.setText(goodsTypeList.get(index).getName());
				tv_type.setSelected(checkList.get(index));
				// The row's tag holds its GoodsType so the item click can read the selection back
				// from the view.
				vi.setTag(goodsTypeList.get(index));

				return vi;
			}
		};

		goodsTypeGridView.setAdapter(adapter);
		goodsTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						// Keeps exactly one entry true: tapping position 2 of four items gives
						// [false, false, true, false], and the redraw moves the highlight.
						checkList.set(position, true);
						for (int i = 0; i < checkList.size(); i++) {
							if (i != position) {
								checkList.set(i, false);
							}
						}
						goodsType = (GoodsType) view.getTag();
						adapter.notifyDataSetChanged();
					}
				});
		LinearLayout llyt_confirm = (LinearLayout) window
				.findViewById(R.id.llyt_confirm);
		llyt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				// With nothing chosen in this or any earlier opening, the dialog just closes and
				// the label and goodsCode stay as they were.
				if (goodsType != null) {
					goods_type_name.setText(goodsType.getName());
					goods_type_name.setTag(goodsType.getCode());
					goodsCode = goodsType.getCode();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == btn_start_address) {
			tagClickStartOrEnd = 0;
			showAddressDialog();
		} else if (view == btn_end_address) {
			tagClickStartOrEnd = 1;
			showAddressDialog();
		} else if (view == btn_good_type) {
			getGoodsTypeData();
		} else if (view == img_back_up) {
			finish();
		} else if (view == btn_ok) {
			if (start_address_text.getTag() == null) {
				Helper.showToast(this, "请选择出发地！");
			} else if (end_address_text.getTag() == null) {
				Helper.showToast(this, "请选择目的地！");
			} else {
				Intent i = new Intent(this, SearchResultActivity.class);
				// The extras carry city codes, not names; a field never picked sends "1000".
				i.putExtra("start_address_text", start_address_text.getTag()
						.toString());
				i.putExtra("end_address_text", end_address_text.getTag()
						.toString());
				// The key says name, but the value is the goods type code, "" when no type was
				// confirmed.
				i.putExtra("goods_type_name", goodsCode);
				startActivity(i);
			}
		}
	}

}
