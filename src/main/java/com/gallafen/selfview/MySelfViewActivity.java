/*
 * Inflates activity_myselfview, finds the MySelfView with id titleBar and wires its two side
 * views. The right one shows a short toast with R.string.data_loding; the left one finishes the
 * activity and then calls AEffectUtil.OUT_ANIM. The bar color is then set to #ffff00, replacing
 * the view's default blue.
 */
package com.gallafen.selfview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AEffectUtil;

public class MySelfViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myselfview);
		// The cast throws ClassCastException if titleBar in the layout is not a MySelfView.
		MySelfView mySelfView=(MySelfView) findViewById(R.id.titleBar);
		mySelfView.setOnTitleBarClickListener(new MySelfView.titleBarClickLisener() {
			
			@Override
			public void rightClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.data_loding, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void leftClick(View v) {
				MySelfViewActivity.this.finish();
				AEffectUtil.OUT_ANIM(MySelfViewActivity.this);
			}
		});
		mySelfView.setTitleBarBackgroud(Color.parseColor("#ffff00"));
	}
}
