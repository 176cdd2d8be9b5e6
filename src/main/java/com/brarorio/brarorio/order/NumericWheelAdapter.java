/*
 * Supplies wheel item text built from three parallel string arrays, a prefix, a value and a
 * suffix. The item count comes from the inclusive range given to the constructor.
 */
package com.brarorio.brarorio.order;

import android.content.Context;

import com.brarorio.brarorio.wheelview.AbstractWheelTextAdapter;

/**
 * 时间选择滚轮的适配器：每项显示 前缀 + 值 + 后缀，如“次日08:00结束”
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String[] beforeLabel;
	private String[] value;
	private String[] label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setBeforeLabel(String[] beforeLabel) {
		this.beforeLabel = beforeLabel;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	public void setLabel(String[] label) {
		this.label = label;
	}

	public String currentValue(int index) {
		// Reads the array directly, so setValue must be called first and index must fall inside
		// the array.
		return value[index];
	}

	public String currentBeforeValue(int index) {
		return beforeLabel[index];
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return text(beforeLabel, index) + text(value, index) + text(label, index);
		}
		return null;
	}

	private static String text(String[] array, int index) {
		// A null array, a short array or a null entry yields an empty piece, so an item's text may
		// use only some of the three arrays.
		return array != null && index < array.length && array[index] != null ? array[index] : "";
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 0 and max 23 give 24 items.
		return maxValue - minValue + 1;
	}
}
