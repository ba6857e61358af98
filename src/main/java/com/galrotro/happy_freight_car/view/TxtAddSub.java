/*
 * Quantity stepper that keeps a whole number in a text view between plus and minus buttons and
 * reports changes through OnNumberChangeListener. The minus button stops at 1. A text watcher
 * turns empty text into 1 and any text of four or more characters into 999. Touching the number
 * field switches off keyboard input. The count is always read back by parsing the shown text, so
 * that text has to stay numeric.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

public class TxtAddSub extends LinearLayout {
	private TextView count;
	private LinearLayout add,sub;
	
	private OnNumberChangeListener onNumberChangeListener;
	
	
	public OnNumberChangeListener getOnNumberChangeListener() {
		return onNumberChangeListener;
	}

	public void setOnNumberChangeListener(OnNumberChangeListener onNumberChangeListener) {
		this.onNumberChangeListener = onNumberChangeListener;
	}

	public TxtAddSub(Context context) {
		super(context);
		init();
	}

	public TxtAddSub(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public TxtAddSub(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TxtAddSub(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		LinearLayout childView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_add_sub, null);
		
		add = (LinearLayout) childView.findViewById(R.id.btn_number_add);
		sub = (LinearLayout) childView.findViewById(R.id.btn_number_sub);
		count = (TextView) childView.findViewById(R.id.edit_number);
		
		count.addTextChangedListener(new CountWatcher(count));
		
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// parseInt throws NumberFormatException if the text is not a whole number. Adding
				// to 999 sets 1000, which the watcher then replaces with 999.
				int countNumber = Integer.parseInt(count.getText()+"");
				count.setText(countNumber + 1 + "");
				if(onNumberChangeListener != null){
					onNumberChangeListener.onNumberChange(getCount());
				}
			}
		});
		sub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int countNumber = Integer.parseInt(count.getText()+"");
				// Values of 1 or below are left unchanged, so pressing minus at 1 does nothing and
				// no change is reported.
				if(countNumber > 1){
					count.setText(countNumber - 1 + "");
					if(onNumberChangeListener != null){
						onNumberChangeListener.onNumberChange(getCount());
					}
				}
			}
		});
		
		count.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// TYPE_NULL stops the soft keyboard from editing the field; returning false lets
				// the touch continue to the view's normal handling.
				count.setInputType(InputType.TYPE_NULL); 
				return false;
			}
		});
		this.addView(childView);
	}
	
	
	public int getCount() {
		return Integer.parseInt(count.getText()+"");
	}

	public void setCount(int number) {
		count.setText(number+"");
	}

	private class CountWatcher implements TextWatcher{
		private TextView editText;
		public CountWatcher(TextView editText){
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text is replaced by 1, so getCount has digits to parse after the field is
			// cleared.
			if(editText.getText().toString() == null || editText.getText().toString().equals("")){
				editText.setText(1+"");
			}
			// Text of four or more characters becomes 999, so 1000 becomes 999. The setText here
			// runs this method again with the new text, which then passes both checks.
			if(editText.getText().toString().length() >= 4 && !editText.getText().toString().equals("999")){
				editText.setText("999");
			}
			if(onNumberChangeListener != null){
				onNumberChangeListener.onNumberChange(getCount());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	public interface OnNumberChangeListener{
		public void onNumberChange(int count);
	}
}
