package com.rennolix.sp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.rennolix.R;

/**
 * Shows the remoteview layout and adds the remote_view menu.
 */
public class RemoteView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remoteview);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_view, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	
}
