/*
 * Black full-screen pager over the image list kept in PsyEnterpriseDetailActivity's static field,
 * opened at the given page.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorbedor.pancypsy.enterprise.PsyEnterpriseDetailActivity;
import com.dorbedor.pancypsy.enterprise_tech.adapter.PsyImagePagerAdapter;

/**
 * 资质图片全屏浏览：图片取自 PsyEnterpriseDetailActivity.imageUrls，"position" 是先显示的那张
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		// Reads the static list directly, so it must be filled before this activity starts.
		viewPager.setAdapter(new PsyImagePagerAdapter(this, PsyEnterpriseDetailActivity.imageUrls));
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
