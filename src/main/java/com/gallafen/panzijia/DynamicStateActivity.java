/*
 * Inflates the activity_dynamic_state layout when created and adds no other behaviour.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.os.Bundle;

public class DynamicStateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_state);
	}

}
