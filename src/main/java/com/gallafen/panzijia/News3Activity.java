/*
 * Shows a screen of four news tabs from one server response, using a PagerSlidingTabStrip.
 * onCreate sets the layout and calls initView, which colours the title bar, wires the back button,
 * reads the left-menu data and builds the Handler and tab strip. It then calls initData, which
 * reads title, menu_id and uriPort from the intent and posts app_id to uriPort. The handler parses
 * the reply into NewsTotal with Gson and calls updateData. updateData builds four fragments from
 * the first four entries, each given uriPort, its entry id and menu_id, and binds them to the
 * pager and tabs.
 */
package com.gallafen.panzijia;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.fragment.BrandFragment;
import com.gallafen.panzijia.fragment.NewDynamicFragment;
import com.gallafen.panzijia.fragment.NewInformationFragment;
import com.gallafen.panzijia.fragment.NewQuotationFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.NewsTotal;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Depends on initView running before initData, since initData reads the leftMenuData and
 * newTotalHandler that initView sets.
 */
public class News3Activity extends BaseFragmentActivity {
	/**
	 * Last reply parsed by the handler, set just before it is passed to updateData.
	 */
	protected NewsTotal ns;
	/**
	 * Both hold the "uriPort" intent extra; toUri is the request target and uriPort is also copied
	 * into each fragment's Bundle.
	 */
	private String toUri, uriPort;
	private Handler newTotalHandler;
	private ViewPager viewpager;
	private ArrayList<Fragment> fragmentList;// viewpager的数据源
	private PagerSlidingTabStrip tabs;
	private LeftMenuData leftMenuData;
	/**
	 * Tab titles filled by updateData; getPageTitle reads index i as the title of fragment i.
	 */
	private List<String> pagerTitle;
	private int menu_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 放在initview之前
		MobclickAgent.openActivityDurationTrack(false);
		// Must come before setContentView, because Android refuses window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new3_news);
		initView(); // 初始化控件
		initData(); // 初始化数据和标题
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化全部控件
	private void initView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.incluTitleBar);
		// Any exception here is swallowed, leaving the layout's own title-bar background.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(this);
		// Without menu data only a toast is shown. The handler, pager, tabs and title list stay
		// null, and initData returns before requesting.
		if (leftMenuData == null) {
			Toast.makeText(this, "数据初始化错误", Toast.LENGTH_SHORT).show();
		} else {
			// Created on the main thread, so handleMessage runs there and may update views and
			// show tips.
			newTotalHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case Constants.HANDRESUTL_OK:
						CustomProgress.disDia();
						Gson gson = new Gson();
						// An empty reply shows the "no more data" tip and builds no tabs.
						if (ToolUtil.isEmpty(msg.obj.toString())) {
							TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
							return;
						} else {
							ns = gson.fromJson(msg.obj.toString(), NewsTotal.class);
							// Logs the raw reply body for inspection.
							LogSer.e("资讯分类： = " + msg.obj.toString());
							if (ns == null) {
								TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
								return;
							}
						}
						updateData(ns);
						break;
					case Constants.HANDRESUTL_FAILURE:
						CustomProgress.disDia();
						TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
						break;
					case Constants.HANDRESUTL_START:// loading
						// Loading state shows the progress dialog that the OK and FAILURE branches
						// dismiss with disDia.
						CustomProgress.show(News3Activity.this, News3Activity.this.getResources().getString(R.string.data_loding), false, null);
						break;
					}
				}
			};

			viewpager = (ViewPager) this.findViewById(R.id.viewPager);
			tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
			// Black until data arrives; updateData then switches the indicator to #33B5E5.
			tabs.setIndicatorColor(Color.BLACK);
			tabs.setOnPageChangeListener(new MyOnPageChangeListener());
			pagerTitle = new ArrayList<String>();
		}
	}

	public void initData() {
		String title = this.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		// -1 when the intent has no "menu_id" extra.
		menu_id = this.getIntent().getIntExtra("menu_id", -1);
		uriPort = this.getIntent().getStringExtra("uriPort");
		toUri = uriPort;
		// 菜单数据初始化失败时已提示，不再请求
		if (leftMenuData == null) {
			return;
		}
		RequestParams params = new RequestParams();
		// 重新获取服务器数据
		params.put("app_id", leftMenuData.app_id);
		LogSer.e(uriPort + ",menu_id = " + menu_id + ",app_id = " + leftMenuData.app_id);
		// The reply arrives on newTotalHandler as the what codes handled there.
		AsyncGotUtil.postAsyncStr(toUri, params, newTotalHandler);
	}

	protected void updateData(NewsTotal nsTotal) {
		if (nsTotal == null || nsTotal.data == null || nsTotal.data.size() <= 0) {
			TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
			return;
		}
		// Exactly four tabs are needed. With 5 entries the count is clamped to 4 and entry 4 is
		// ignored. With 2 entries a "server data mismatch" toast is shown and nothing is built.
		int nsTotalCount = nsTotal.data.size();
		if (nsTotalCount >= 4) {
			if (nsTotalCount > 4) {
				nsTotalCount = 4;
			}
		} else {
			Toast.makeText(getApplicationContext(), "服务器数据不匹配", Toast.LENGTH_SHORT).show();
			return;
		}

		for (int i = 0; i < nsTotalCount; i++) {
			pagerTitle.add(nsTotal.data.get(i).title);
		}
		// Fragment types follow a fixed order (information, brand, dynamic, quotation), each with
		// the id of the entry at the same index as its title.
		fragmentList = new ArrayList<Fragment>();
		Bundle bundle1 = new Bundle();
		bundle1.putString("uriPort", uriPort);
		bundle1.putInt("id", nsTotal.data.get(0).id);
		bundle1.putInt("menu_id", menu_id);
		fragmentList.add(NewInformationFragment.getInstance(bundle1));

		Bundle bundle2 = new Bundle();
		bundle2.putString("uriPort", uriPort);
		bundle2.putInt("id", nsTotal.data.get(1).id);
		bundle2.putInt("menu_id", menu_id);
		fragmentList.add(BrandFragment.getInstance(bundle2));

		Bundle bundle3 = new Bundle();
		bundle3.putString("uriPort", uriPort);
		bundle3.putInt("id", nsTotal.data.get(2).id);
		bundle3.putInt("menu_id", menu_id);
		fragmentList.add(NewDynamicFragment.getInstance(bundle3));

		Bundle bundle4 = new Bundle();
		bundle4.putString("uriPort", uriPort);
		bundle4.putInt("id", nsTotal.data.get(3).id);
		bundle4.putInt("menu_id", menu_id);
		fragmentList.add(NewQuotationFragment.getInstance(bundle4));

		// 设置显示的fragment
		viewpager.setAdapter(new SupplyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));
		tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		// Binding the strip to the pager makes it read titles through getPageTitle; it is shown
		// only after data is in place.
		tabs.setViewPager(viewpager);
		tabs.setVisibility(View.VISIBLE);

		tabs.setOnPageChangeListener(new MyOnPageChangeListener());
		// Text size is 13 passed through Const.dip2px.
		tabs.setTextSize(Const.dip2px(this, 13.0F));
		tabs.setIndicatorColor(Color.parseColor("#33B5E5"));
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Serves the fragments of the given list by position; its count is the list size, which is 4
	 * after updateData.
	 */
	class SupplyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fls;

		public SupplyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
			super(fm);
			fls = fragmentList;
		}

		@Override
		public int getCount() {
			return fls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fls.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the titles directly, so each position from 0 to 3 gets the title of the same
			// entry as its fragment.
			return pagerTitle.get(position);
		}
	}

	/**
	 * 返回键返回时候，动画显示
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same fade as the title-bar back button.
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
