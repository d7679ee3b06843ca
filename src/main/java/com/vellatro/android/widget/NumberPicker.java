package com.vellatro.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.android.timeralarm.R;

/**
 * A number field between - and + buttons. The buttons step by one; with repeat on, stepping past
 * one end wraps to the other, otherwise it stops at the end.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final EditText numberpickerET;
	private final TextView numberpickerPostTV;
	private OnChangedListener listener;
	private int start;
	private int end;
	private int current;
	private boolean repeat;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		numberpickerET = (EditText) findViewById(R.id.numberpickerET);
		numberpickerPostTV = (TextView) findViewById(R.id.numberpickerPostTV);
		findViewById(R.id.incrementBT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		findViewById(R.id.decrementBT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		// Pulls the shown value into the new range without telling the listener. Before the first
		// call, start and end are both 0, so the value shows as 0.
		setCurrent(current);
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setPostfixText(String text) {
		numberpickerPostTV.setText(text);
	}

	/**
	 * Shows the value, kept within the range, without telling the listener.
	 */
	public void setCurrent(int current) {
		// If start is greater than end, max wins and the value becomes start.
		this.current = Math.max(start, Math.min(end, current));
		numberpickerET.setText(String.valueOf(this.current));
	}

	/**
	 * Takes a number typed into the field when it lies within the range; anything else puts the
	 * field back to the current value.
	 */
	public void checkValueChanged() {
		int value;
		try {
			value = Integer.parseInt(numberpickerET.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Unparsable or empty text is mapped just below the range so it takes the reset
			// branch.
			value = start - 1;
		}
		if (value < start || value > end) {
			setCurrent(current);
		} else {
			change(value);
		}
	}

	private void step(int delta) {
		int value = current + delta;
		// With range 1..60 and repeat on, 60 + 1 wraps to 1. With repeat off it stays 60, and
		// change() then does not call the listener.
		if (value > end) {
			value = repeat ? start : end;
		} else if (value < start) {
			value = repeat ? end : start;
		}
		change(value);
	}

	private void change(int value) {
		int old = current;
		setCurrent(value);
		// The listener hears only real changes. Values reach here already in range, so the clamp
		// in setCurrent leaves them as they are.
		if (old != value && listener != null) {
			listener.onChanged(this, old, value);
		}
	}
}
