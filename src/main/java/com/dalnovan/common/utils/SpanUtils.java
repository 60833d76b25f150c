/*
 * Builds text in which only the first character is resized by the given factor and optionally
 * recolored; buildSizedText is the case without color. Input needs at least one character, and
 * color must be a string that Color.parseColor accepts.
 */
package com.dalnovan.common.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class SpanUtils {

	public static SpannableStringBuilder buildSizedText(String input, 
			float percentage) {
		return buildColoredText(input, percentage, null);
	}
	
	public static SpannableStringBuilder buildColoredText(String input, 
			float percentage, String color) {
		SpannableStringBuilder sb = new SpannableStringBuilder(input);
		sb.setSpan(new RelativeSizeSpan(percentage), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (color != null) {
			sb.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
