package com.nordatia.compoment.timepicker;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

	/**
	 * Gets the number of items the wheel can show.
	 */
	int getItemsCount();

	/**
	 * Gets the wheel item at the given index
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 */
	int getMaximumLength();


}
