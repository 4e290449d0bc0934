/*
 * Copies a string to, or reads text from, the Android clipboard for a Cordova page. execute first
 * picks the clipboard class that fits the device's API level. It then runs the "copy" or "paste"
 * branch and reports back through the callback context. An action other than these two does
 * nothing, yet it still returns true.
 */
package com.zalvivio.phonegap.clipboardmanager;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class ClipboardManagerPlugin extends CordovaPlugin
{
	private static final String actionCopy = "copy";
	private static final String actionPaste = "paste";

    @Override
    public boolean execute (String action, JSONArray args, CallbackContext callbackContext)
     throws JSONException
	 {   
        Log.d("Execute ClipboradPlguin", action);
		Context context = cordova.getActivity().getApplicationContext();

        // From HONEYCOMB on, the service is read as android.content.ClipboardManager. Older
        // devices only offer android.text.ClipboardManager under the same service name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
		     ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			 if(action.equals(actionCopy))
		     {
			    // If the first argument is not a string, the cast throws ClassCastException. If
			    // args is empty, get throws JSONException.
			    String value = (String) args.get(0);
                Log.d("Execute ClipboradPlguin copy", value);
                clipboard.setText(value);
                callbackContext.success("");
			}
		    else if(action.equals(actionPaste))
		    {
			    CharSequence text = clipboard.getText();
			    // An empty clipboard gives null text, and that null is passed to success
			    // unchanged.
			    String result = text == null ? null : text.toString();
			    callbackContext.success(result);
            }
        }else{
             android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			 if(action.equals(actionCopy))
		     {
			    String value = (String) args.get(0);
                Log.d("Execute ClipboradPlguin copy", value);
                clipboard.setText(value);
                callbackContext.success("");
			}
		    else if(action.equals(actionPaste))
		    {
			    CharSequence text = clipboard.getText();
			    String result = text == null ? null : text.toString();
			    callbackContext.success(result);
            }
        }
		return true;
	}
}
