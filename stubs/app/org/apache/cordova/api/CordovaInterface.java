/*
 * Stand-in for Cordova 2.x's CordovaInterface (not served): what a plug-in asks of its host.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
	Activity getActivity();

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
