/*
 * Opens the news section: it fetches this app's category list from the news endpoint, then builds
 * one tab page per used category in a ViewPager under a PagerSlidingTabStrip. The IS_NEWS extra
 * picks the mode: news mode needs at least seven categories and shows categories 0 to 6, three in
 * their own fragment types and four as quotation lists, while the other mode needs nine and shows
 * categories 7 and 8 as quotation lists. initView must run before initData, because the reply is
 * delivered to newTotalHandler, which initView creates. Each page gets the same endpoint, its
 * category id and the menu id.
 */
package com.dorbedor.pancypsy.news;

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
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.BaseFragmentActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.NewsTotal;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯模块
 */
public class PsyNews3Activity extends BaseFragmentActivity {

	private ViewPager viewpager;
	private PagerSlidingTabStrip tabs;

	/**
	 * Category list from the last parsed reply; null when the reply was not JSON.
	 */
	protected NewsTotal ns;

	/**
	 * Pages in tab order, built in updateData and handed to the pager adapter.
	 */
	private ArrayList<Fragment> fragmentList;

	private String uriPort;

	private Handler newTotalHandler;

	private String toUri;
	
	/**
	 * Read from the intent extra, false when absent, which selects the two-page mode.
	 */
	private boolean IS_NEWS;
	/**
	 * Titles of every category in reply order, not only the shown ones; getPageTitle offsets into
	 * it in the two-page mode.
	 */
	private List<String> pagerTitle;

	/**
	 * From the intent, -1 when absent; passed unchanged to every page.
	 */
	private int menu_id;

	private LeftMenuData leftMenuData;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic per-activity page tracking, leaving page timing to
		// onPageStart and onPageEnd calls such as those in the quotation fragment.
		MobclickAgent.openActivityDurationTrack(false);
		// 没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which Android rejects once content has been set.
		setContentView(R.layout.activity_new3_news);
		// initView first, since it creates newTotalHandler, which initData passes to the request.
		initView();
		initData();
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

	private void initView() {
		// GoBack：
		findViewById(R.id.backRl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 导航栏背景色
		findViewById(R.id.incluTitleBar).setBackgroundResource(R.color.psy_title_color);
		
		/**
		 * 资讯分类返回处理Handler
		 */
		newTotalHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:// 请求数据失败
					// Both the failure and success branches close the progress dialog opened on
					// HANDRESUTL_START.
					CustomProgress.disDia();
					TipUtil.showTip(getApplicationContext(),
							R.string.data_load_failed);
					break;

				case Constants.HANDRESUTL_OK:// 请求数据成功,开始解析
					CustomProgress.disDia();
					Gson gson = new Gson();
					if (ToolUtil.isEmpty(msg.obj.toString())) {
						TipUtil.showTip(getApplicationContext(),
								R.string.no_more_data);
					} else {
						// A body that is not JSON, such as an error page, counts as no data.
						try {
							ns = gson.fromJson(msg.obj.toString(), NewsTotal.class);
						} catch (JsonSyntaxException e) {
							ns = null;
						}
						LogSer.e("资讯分类：" + " = "
								+ msg.obj.toString());
						if (ns == null) {
							TipUtil.showTip(getApplicationContext(),
									R.string.no_more_data);
						} else {
							// updateData checks the category list and its size itself and shows
							// the same tip when they fall short.
							updateData(ns);
						}
					}
					break;

				// Shows the loading dialog until an OK or FAILURE message closes it.
				case Constants.HANDRESUTL_START:// 加载中
					CustomProgress.show(PsyNews3Activity.this,
							getResources().getString(R.string.data_loding),
							false, null);
					break;

				default:
					break;
				}
			}
		};
		
		viewpager = (ViewPager) findViewById(R.id.viewPager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(Color.BLACK);
		tabs.setOnPageChangeListener(new MyOnPageChangeListener());
		pagerTitle = new ArrayList<String>();
	}

	public void initData() {
		String title = getIntent().getStringExtra("title");
		 // The title extra replaces the layout's default title, and in the non-news mode the fixed
		 // title below replaces it again.
		 if (!TextUtils.isEmpty(title)) {
			 TextView tv = (TextView) findViewById(R.id.title);
			 tv.setText(title);
		 }
		menu_id = getIntent().getIntExtra("menu_id", -1);
		// The category list and every page's item lists are all posted to this one endpoint.
		uriPort = PsyToolUtil.getPublicPrefixPort() + "/client/news.do";
		toUri = uriPort;
		
		IS_NEWS = getIntent().getBooleanExtra("IS_NEWS", false);
		if (!IS_NEWS) {
			((TextView)findViewById(R.id.title)).setText("信息动态");
		}
		
		RequestParams params = new RequestParams();
		// The category request carries only the app id.
		params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, newTotalHandler);
	}

	/**
	 * 资料分类返回后的显示
	 * 
	 * @param nsTotal
	 */
	protected void updateData(NewsTotal nsTotal) {
		if (nsTotal == null || nsTotal.data == null || nsTotal.data.size() <= 0) {
			TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
		} else {
			int nsTotalCount = nsTotal.data.size();

			// 栏目分类数量不足时提示数据不匹配: news mode uses categories 0 to 6, the other mode 7 and 8
			if (nsTotalCount >= (IS_NEWS ? 7 : 9)) {
				// Every title is added, so in news mode categories past index 6 get titles but no
				// pages; getCount follows fragmentList, so those titles never show.
				for (int i = 0; i < nsTotalCount; i++) {
					pagerTitle.add(nsTotal.data.get(i).title);
				}
				fragmentList = new ArrayList<Fragment>();
				if (IS_NEWS) {
					// Index 0 opens the information fragment, 1 the brand fragment and 2 the
					// dynamic fragment; indices 3 to 6 below are plain quotation lists.
					Bundle bundle1 = new Bundle();
					bundle1.putString("uriPort", uriPort);
					bundle1.putInt("id", nsTotal.data.get(0).id);
					bundle1.putInt("menu_id", menu_id);
					Fragment sf1 = PsyNewInformationFragment.getInstance(bundle1);
					fragmentList.add(sf1);

					Bundle bundle2 = new Bundle();
					bundle2.putString("uriPort", uriPort);
					bundle2.putInt("id", nsTotal.data.get(1).id);
					bundle2.putInt("menu_id", menu_id);
					Fragment sf2 = PsyBrandFragment.getInstance(bundle2);
					fragmentList.add(sf2);

					Bundle bundle3 = new Bundle();
					bundle3.putString("uriPort", uriPort);
					bundle3.putInt("id", nsTotal.data.get(2).id);
					bundle3.putInt("menu_id", menu_id);
					Fragment sf3 = PsyNewDynamicFragment.getInstance(bundle3);
					fragmentList.add(sf3);

					Bundle bundle4 = new Bundle();
					bundle4.putString("uriPort", uriPort);
					bundle4.putInt("id", nsTotal.data.get(3).id);
					bundle4.putInt("menu_id", menu_id);
					Fragment sf4 = PsyNewQuotationFragment.getInstance(bundle4);
					fragmentList.add(sf4);

					Bundle bundle5 = new Bundle();
					bundle5.putString("uriPort", uriPort);
					bundle5.putInt("id", nsTotal.data.get(4).id);
					bundle5.putInt("menu_id", menu_id);
					Fragment sf5 = PsyNewQuotationFragment.getInstance(bundle5);
					fragmentList.add(sf5);

					Bundle bundle6 = new Bundle();
					bundle6.putString("uriPort", uriPort);
					bundle6.putInt("id", nsTotal.data.get(5).id);
					bundle6.putInt("menu_id", menu_id);
					Fragment sf6 = PsyNewQuotationFragment.getInstance(bundle6);
					fragmentList.add(sf6);

					Bundle bundle7 = new Bundle();
					bundle7.putString("uriPort", uriPort);
					bundle7.putInt("id", nsTotal.data.get(6).id);
					bundle7.putInt("menu_id", menu_id);
					Fragment sf7 = PsyNewQuotationFragment.getInstance(bundle7);
					fragmentList.add(sf7);
					
				} else {
					// In this mode only categories 7 and 8 get pages; 0 to 6 are skipped.
					Bundle bundle8 = new Bundle();
					bundle8.putString("uriPort", uriPort);
					bundle8.putInt("id", nsTotal.data.get(7).id);
					bundle8.putInt("menu_id", menu_id);
					Fragment sf8 = PsyNewQuotationFragment.getInstance(bundle8);
					fragmentList.add(sf8);
					
					Bundle bundle9 = new Bundle();
					bundle9.putString("uriPort", uriPort);
					bundle9.putInt("id", nsTotal.data.get(8).id);
					bundle9.putInt("menu_id", menu_id);
					Fragment sf9 = PsyNewQuotationFragment.getInstance(bundle9);
					fragmentList.add(sf9);
				}

				// Attached only once the page list is complete, so getCount and getPageTitle see
				// every page.
				viewpager.setAdapter(new SupplyFragmentPagerAdapter(
						getSupportFragmentManager(), fragmentList));

				// setViewPager reads titles from the pager's adapter, so it has to follow
				// setAdapter.
				tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
				tabs.setViewPager(viewpager);
				tabs.setVisibility(View.VISIBLE);
				tabs.setOnPageChangeListener(new MyOnPageChangeListener());

				// tab标签文字大小
				tabs.setTextSize(Const.dip2px(this, 13));
				// Replaces the black indicator set in initView once the tabs are shown.
				tabs.setIndicatorColor(Color.parseColor("#33B5E5"));

			} else {
				Toast.makeText(getApplicationContext(), "服务器数据不匹配",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class SupplyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fls;

		public SupplyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			// Keeps the activity's list by reference; pages are only returned here, never created.
			fls = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fls.get(arg0);
		}

		@Override
		public int getCount() {
			return fls.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions start at zero in both modes, but in the other mode they stand for
			// categories 7 and 8; e.g. position 1 shows pagerTitle index 8.
			return IS_NEWS ? pagerTitle.get(position) : pagerTitle.get(position+7);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不销毁页面
		}

	}

	/**
	 * Registered with the tab strip but reacts to nothing, as all three callbacks are empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		}

	}
}
