package com.letv.star.custom.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * MaxByteLengthEditText is the text box of the publish screen (ContentActivity, id
 * edit_text), limited to a number of bytes rather than characters. setMaxByteLength(280) with the
 * server's "不超过140个字符" means a Chinese character counts 2 bytes and an ASCII one 1 (as in GBK).
 */
public class MaxByteLengthEditText extends EditText {

	public MaxByteLengthEditText(Context context) {
		super(context);
	}

	public MaxByteLengthEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxByteLengthEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置最大字节数，超出部分不能输入
	 */
	public void setMaxByteLength(int maxByteLength) {
		setFilters(new InputFilter[] { new MaxByteLengthFilter(maxByteLength) });
	}

	/**
	 * 字节数：ASCII算1个，其他(汉字等)算2个
	 */
	private static int getByteLength(CharSequence s, int start, int end) {
		int len = 0;
		for (int i = start; i < end; i++) {
			len += s.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}

	private static class MaxByteLengthFilter implements InputFilter {
		private int max;

		MaxByteLengthFilter(int max) {
			this.max = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// 剩余可输入的字节数 = 上限 - (原文字 - 被替换部分)
			int keep = max - (getByteLength(dest, 0, dest.length()) - getByteLength(dest, dstart, dend));
			if (keep <= 0) {
				return "";
			}
			if (keep >= getByteLength(source, start, end)) {
				return null; // 全部接受
			}
			// 截取能放下的部分
			int i = start;
			while (i < end) {
				int b = source.charAt(i) < 128 ? 1 : 2;
				if (b > keep) {
					break;
				}
				keep -= b;
				i++;
			}
			if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
				i--;
			}
			return source.subSequence(start, i);
		}
	}
}
