package com.evritec.kuai.SideSlip;

/**
 * Provide a method to create menu. In this interface, you can construct your
 * menu by adding or removing items on the given swipeMenu.
 */
public interface SwipeMenuCreator {

	/**
	 * Receives the menu to change in place; nothing is returned.
	 */
	void create(SwipeMenu menu);

}
