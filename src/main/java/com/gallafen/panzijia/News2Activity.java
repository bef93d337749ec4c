/*
 * Shows a screen of four news tabs built from one server response. onCreate sets the layout and
 * calls initView. initView reads the left-menu data, builds a Handler, reads title, menu_id and
 * uriPort from the intent, and posts app_id to uriPort. The handler shows and dismisses a progress
 * dialog, parses the reply into NewsTotal with Gson, and passes it to updateData. updateData uses
 * the first four entries to build four fragments in a fixed order, each given uriPort, its entry
 * id and menu_id, and hands them to the pager adapter and a TabPageIndicator. Umeng analytics is
 * told of each resume and pause.
 */
package com.gallafen.panzijia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.fragment.BrandFragment;
import com.gallafen.panzijia.fragment.NewDynamicFragment;
import com.gallafen.panzijia.fragment.NewInformationFragment;
import com.gallafen.panzijia.fragment.NewQuotationFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.NewsTotal;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class News2Activity extends FragmentActivity {
	/**
	 * Last reply parsed by the handler, set just before it is passed to updateData.
	 */
	protected NewsTotal ns;
	/**
	 * Both hold the "uriPort" intent extra; toUri is the request target and uriPort is also copied
	 * into every fragment's Bundle.
	 */
	private String toUri, uriPort;
	private Handler newTotalHandler;

	private ViewPager viewpager;
	private ArrayList<Fragment> fragmentList;// ViewPager的数据源
	private LeftMenuData leftMenuData;
	/**
	 * Tab titles filled by updateData and read by the adapter's getPageTitle; index i is the title
	 * of fragment i.
	 */
	private List<String> pagerTitle;
	/**
	 * Intent extra "menu_id", or -1 when the extra is absent; passed unchanged to each fragment.
	 */
	private int menu_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 放在initview之前
		MobclickAgent.openActivityDurationTrack(false);
		// Must come before setContentView, because Android refuses window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new2_news);
		initView();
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
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		// Any exception here is swallowed, so a failing colour lookup leaves the layout's own
		// title-bar background.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}

		leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(this);

		// Without menu data only a toast is shown: no handler, pager or request is set up, so the
		// screen stays empty.
		if (leftMenuData == null) {
			Toast.makeText(this, "数据初始化错误", Toast.LENGTH_SHORT).show();
		} else {

			// Created on the main thread, so handleMessage runs there and may touch views and show
			// toasts.
			newTotalHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String msgStr = "";
					switch (msg.what) {
					case Constants.HANDRESUTL_OK:
						CustomProgress.disDia();
						Gson gson = new Gson();
						// A null or empty reply ends with a "no more data" toast and no tabs.
						if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
							msgStr = "没有更多数据";
							showDataGetMessage(true, msgStr);
							return;
						} else {
							try {
								// Malformed JSON shows the failure toast instead of crashing; a
								// body that Gson maps to null is caught just below.
								ns = gson.fromJson(msg.obj.toString(), NewsTotal.class);
							} catch (JsonSyntaxException e) {
								showDataGetMessage(true, "数据获取失败");
								return;
							}
							if (ns == null) {
								msgStr = "没有更多数据";
								showDataGetMessage(true, msgStr);
								return;
							}
						}
						updateData(ns);
						break;
					case Constants.HANDRESUTL_FAILURE:
						CustomProgress.disDia(); 
						msgStr = "数据获取失败";
						showDataGetMessage(true, msgStr); 
						break;
					// Loading state shows the progress dialog that the OK and FAILURE branches
					// dismiss with disDia.
					case Constants.HANDRESUTL_START:// loading
						CustomProgress.show(News2Activity.this, News2Activity.this.getResources().getString(R.string.data_loding), false, null);
						break;
					}
				}
			};
			viewpager = (ViewPager) this.findViewById(R.id.pager);
			pagerTitle = new ArrayList<String>();

			findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {// 回退
						@Override
						public void onClick(View v) {
							finish(); 
							// Called right after finish so the fade replaces the default exit
							// animation.
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					});

			String title = this.getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				TextView tv = (TextView) findViewById(R.id.title);
				tv.setText(title);
			}

			menu_id = this.getIntent().getIntExtra("menu_id", -1);
			uriPort = this.getIntent().getStringExtra("uriPort");
			toUri = uriPort;
			System.out.println("newsactivity touri " + toUri);
			RequestParams params = new RequestParams();
			// 重新获取服务器数据
			params.put("app_id", leftMenuData.app_id);
			showDataGetMessage(false, "");
			// Results come back as messages with the what codes handled by newTotalHandler.
			AsyncGotUtil.postAsyncStr(toUri, params, newTotalHandler);
		}
	}

	/**
	 * Shows msgStr as a short toast only when showIt is true; with false it does nothing.
	 */
	private void showDataGetMessage(boolean showIt, String msgStr) {
		if (showIt) {
			Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
		}
	}

	protected void updateData(NewsTotal nsTotal) {
		showDataGetMessage(false, "");
		
		if (nsTotal == null || nsTotal.data == null || nsTotal.data.size() <= 0) {
			showDataGetMessage(true, "没有更多数据");
			return;
		}

		// Exactly four tabs are needed. With 6 entries the count is clamped to 4, so entries 0 to
		// 3 are used. With 3 entries a "server data mismatch" toast is shown and no tabs are
		// built.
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
		// Fragment types follow a fixed order (information, brand, dynamic, quotation), and each
		// takes the id of the entry at the same index as its tab title.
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

		viewpager.setAdapter(new SupplyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));

		// The indicator reads titles through getPageTitle and is made visible only once the data
		// is in place.
		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		indicator.setViewPager(viewpager);
		indicator.setVisibility(View.VISIBLE);
		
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
			// position modulo the title count; with four titles and four fragments this is simply
			// the position.
			Log.e("MyLog", pagerTitle.get(position % pagerTitle.size()) + "");
			return pagerTitle.get(position % pagerTitle.size());
		}
	}

	/**
	 * 返回键返回时候，动画显示
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same fade as the back button in the title bar.
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
