/*
 * Shows the city_names string array as a plain list and returns the tapped name to whoever started
 * this screen.
 */
package com.dorbedor.citylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallafen.panzijia.R;

/**
 * 城市列表：点选一个城市，以结果码 101 和 "city" 交回打开它的列表
 */
public class CityListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] cities = getResources().getStringArray(R.array.city_names);
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Result code 101 with extra "city" holding the tapped name; leaving by Back sets
				// no result, so the caller gets RESULT_CANCELED.
				setResult(101, new Intent().putExtra("city", cities[position]));
				finish();
			}
		});
		setContentView(lv);
	}
}
