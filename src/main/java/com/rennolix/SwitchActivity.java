/*
 * Makes itself the paging layout's change listener, so each completed swipe recolours the dot row;
 * its enter handler then swaps the guide for MainActivity.
 */
package com.rennolix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The guide shown on the first start: pages a to d, one dot a page, and an enter control on the
 * last page that opens MainActivity.
 */
public class SwitchActivity extends Activity implements OnViewChangeListener {
	private LinearLayout dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_layout);
		dots = (LinearLayout) findViewById(R.id.linerLayoutID);
		((SwitchLayout) findViewById(R.id.switchLayoutID)).setOnViewChangeListener(this);
	}

	/** The current page's dot turns orange, the others white. */
	@Override
	public void onViewChange(int view) {
		// Dot i stands for page i, so the row must hold one ImageView per page, in page order; a
		// child of any other type would fail the cast.
		for (int i = 0; i < dots.getChildCount(); i++)
			((ImageView) dots.getChildAt(i)).setImageResource(
					i == view ? R.drawable.guide_dot_orange : R.drawable.guide_dot_white);
	}

	/** The enter control on the last page (android:onClick in switch_layout). */
	public void enter(View view) {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing takes the guide off the back stack, so Back from MainActivity does not return
		// to it.
		finish();
	}
}
