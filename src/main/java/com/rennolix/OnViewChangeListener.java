/*
 * Callback that receives an int identifying the view after a change.
 */
package com.rennolix;

public interface OnViewChangeListener {
	public void onViewChange(int view);
}
