/*
 * Builds a black full-screen pager from the intent's image list and opens it at the requested
 * page.
 */
package com.dorbedor.pancypsy.q_and_a.smadapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorbedor.pancypsy.enterprise_tech.adapter.PsyImagePagerAdapter;

import java.util.List;

/**
 * 问题图片全屏浏览：extras "imageUrls" 是全部图片地址，"position" 是先显示的那张
 */
public class PsyImagePagerActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(0xFF000000);
		setContentView(viewPager);
		// Unchecked cast: the caller must put a serializable List of String under imageUrls.
		List<String> imageUrls = (List<String>) getIntent().getSerializableExtra("imageUrls");
		viewPager.setAdapter(new PsyImagePagerAdapter(this, imageUrls));
		// A missing position starts at the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
