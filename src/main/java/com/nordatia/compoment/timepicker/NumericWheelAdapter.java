/*
 * Supplies the integers min..max to a wheel as formatted strings. The count is max - min + 1, so
 * 1..12 gives 12. Item i is min + i, and an out-of-range index returns null.
 */
package com.nordatia.compoment.timepicker;

/**
 * min到max的整数，按format格式化（如"%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min, max;
	private String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, min + index);
	}

	@Override
	public int getMaximumLength() {
		// Checks both ends because either one may format longer, as -10 does against 5 with %d.
		return Math.max(String.format(format, max).length(), String.format(format, min).length());
	}
}
