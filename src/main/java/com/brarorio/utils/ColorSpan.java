/*
 * Text span that gives the paint one fixed foreground color both when text is measured and when it
 * is drawn.
 */
package com.brarorio.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ColorSpan extends MetricAffectingSpan {
	
	private int foreColor;
	
	public ColorSpan(int color){
		this.foreColor = color;
	}
	/**
	 * MetricAffectingSpan requires this method, and setting the same color here keeps the
	 * measuring and drawing paints alike.
	 */
	@Override
	public void updateMeasureState(TextPaint tp) {
		tp.setColor(foreColor);
	}
	
	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(foreColor);
	}
}
