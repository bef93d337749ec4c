/*
 * Shows the details of one training item sent by the list screen. It shows a swipeable pager of
 * the item's images with a row of dots marking the current page, plus its title, address, time
 * span and intro, and a sign-up count fetched from the server. The image URLs and the item arrive
 * as the intent extras IMAGES and PsyEnterTechLVView, so the sender must put both. onCreate builds
 * the pager and dots first, then fills the text fields and starts the count request.
 */
package com.dorbedor.pancypsy.enterprise_tech;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.enterprise_tech.adapter.PsyImagePagerAdapter;
import com.dorbedor.pancypsy.enterprise_tech.view.PsyEnterTechLVData;
import com.dorbedor.pancypsy.enterprise_tech.view.PsyTechDeatailView;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;

import java.util.Arrays;
import java.util.List;

public class PsyEnterTechDetailActivity extends PsyTitlebarActivity {
	
	private ViewPager viewPager;
	private LinearLayout mydot_layout;
	private List<String> imgList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshow);
		super.setInTitleBar();
		initView();
		initData();
	}
	
	private void initView() {
		getTitlebarTitleTv().setText("机构详情");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mydot_layout = (LinearLayout) findViewById(R.id.mydot_layout);
		// Arrays.asList wraps the array as a fixed-size list; a missing IMAGES extra gives null
		// here, and asList then throws NullPointerException.
		String[] images = getIntent().getStringArrayExtra("IMAGES");
		imgList = Arrays.asList(images);
		viewPager.setAdapter(new PsyImagePagerAdapter(getApplicationContext(),imgList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Re-enables the dot for the newly selected page so the indicator follows swipes.
				updateIntroAndDot();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		this.initDots(imgList);
		// With at least one image the pager starts at item 0, so this enables the first dot; with
		// none there are no dots to update.
		if (!ToolUtil.isListEmpty(this.imgList)) {
			updateIntroAndDot();
		}
	}
	
	// Enables only the dot matching the current page
	private void updateIntroAndDot() {
		int currentPage = viewPager.getCurrentItem();
		for (int i = 0; i < mydot_layout.getChildCount(); i++) {
			mydot_layout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	/**
	 * Adds one 8×8 pixel dot per image, each after the first with an 8-pixel left margin; three
	 * images give dots starting at 0, 16 and 32 pixels. The selector drawable is what makes
	 * enabled and disabled dots look different.
	 */
	private void initDots(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
			if (i != 0) {
				params.leftMargin = 8;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			mydot_layout.addView(view);
		}
	}
	
	private TextView joinNumber_tv;
	private void initData() {
		PsyEnterTechLVData.PsyEnterTechLVView tech = (PsyEnterTechLVData.PsyEnterTechLVView) getIntent().getSerializableExtra("PsyEnterTechLVView");
		
		TextView tech_enter_title_tv = (TextView) findViewById(R.id.tech_enter_title_tv);
		tech_enter_title_tv.setText(tech.title);
		TextView intro_tv = (TextView) findViewById(R.id.intro_tv);
		TextView timeAndAddress_tv = (TextView) findViewById(R.id.timeAndAddress_tv);
		TextView ep_contenet_tv = (TextView) findViewById(R.id.ep_contenet_tv);
		
		tech_enter_title_tv.setText(tech.title);
		// The intro view is given the address, and the time view shows the start and end times
		// joined by a tilde, e.g. 9:00~11:00.
		intro_tv.setText(tech.address);
		timeAndAddress_tv.setText(tech.startTime+"~"+tech.endTime);
		ep_contenet_tv.setText(tech.intro);
		
		// Kept as a field so the response callback can write to it after initData returns.
		joinNumber_tv = (TextView) findViewById(R.id.joinNumber_tv);
		String uriPort = tech.details_port;
		RequestParams params = new RequestParams();
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				// An empty body shows the no-more-data tip and leaves the count unset.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyTechDeatailView ecdata = new Gson().fromJson(msg.obj.toString(), PsyTechDeatailView.class);
					if (null != ecdata) {
						joinNumber_tv.setText("已报名人数："+ecdata.number);
					}
				}
			};
			
			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
			};
		};
		// Posts no parameters to the item's own details endpoint; the result arrives through
		// CommonHandler's callbacks.
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}
}
