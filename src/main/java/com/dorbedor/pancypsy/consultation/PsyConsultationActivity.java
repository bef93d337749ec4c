/*
 * Builds a screen with four tabbed pages whose titles and ids come from the server. onCreate runs
 * initView and then initData. initView sets up the title bar, reads the left menu data and creates
 * the handler. initData reads the intent extras and posts the request with app_id. The handler
 * shows a progress dialog on START and parses the reply into a NewsTotal on OK. updateData then
 * gives each of four fixed fragments the page id at the same index, along with uriPort and
 * menu_id. It also attaches them to the pager and the tab strip.
 */
package com.dorbedor.pancypsy.consultation;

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
import com.gallafen.panzijia.BaseFragmentActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.fragment.BrandFragment;
import com.gallafen.panzijia.fragment.NewDynamicFragment;
import com.gallafen.panzijia.fragment.NewInformationFragment;
import com.gallafen.panzijia.fragment.NewQuotationFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.NewsTotal;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PsyConsultationActivity extends BaseFragmentActivity {


	private int menu_id;
	private String uriPort;
	private String toUri;
	private Handler newTotalHandler;
	private List<String> pagerTitle;
	protected NewsTotal ns;
	private PagerSlidingTabStrip tabs;
	private ArrayList<Fragment> fragmentList;
	private ViewPager viewpager;
	private LeftMenuData leftMenuData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic page tracking for this activity, while onResume and onPause
		// still report the session.
		MobclickAgent.openActivityDurationTrack(false);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_psyconsultation);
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

	private void initView(){
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.incluTitleBar);
		try{
			// Any exception from getTitleBackColor is ignored, so the bar keeps its layout color.
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));}catch(Exception e){}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(this);
		// Returning here leaves the handler, pager, tabs and pagerTitle unset, which is why
		// initData checks leftMenuData before posting.
		if(leftMenuData == null){ Toast.makeText(this, "数据初始化错误", Toast.LENGTH_SHORT).show(); return;}

		// This handler is created on the main thread, so its messages run on the UI thread.
		// AsyncGotUtil sends it START, OK or FAILURE.
		newTotalHandler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					CustomProgress.disDia();
					TipUtil.showTip(getApplicationContext(),R.string.data_load_failed);
					break;
				case Constants.HANDRESUTL_OK:
					CustomProgress.disDia();
					Gson gson = new Gson();
					// On OK, msg.obj holds the response body. An empty body is reported as "no
					// more data" and is not parsed.
					if(ToolUtil.isEmpty(msg.obj.toString())){
						TipUtil.showTip(getApplicationContext(),R.string.no_more_data);
						break;
					}
					ns = gson.fromJson(msg.obj.toString(), NewsTotal.class);
					if(ns == null){
						TipUtil.showTip(getApplicationContext(),R.string.no_more_data);
						break;
					}
					updateData(ns);
					break;
				case Constants.HANDRESUTL_START:
					CustomProgress.show(PsyConsultationActivity.this, getResources().getString(R.string.data_loding), false, null);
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
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		// menu_id is -1 when the intent has no menu_id extra, and it is passed to every fragment
		// unchanged.
		menu_id = getIntent().getIntExtra("menu_id", -1);
		uriPort = getIntent().getStringExtra("uriPort");
		toUri = uriPort;
		// initView already reported the missing menu data
		if (leftMenuData == null) return;
		RequestParams params = new RequestParams();
		params.put("app_id", leftMenuData.app_id);
		AsyncGotUtil.postAsyncStr(toUri, params,newTotalHandler);

	}



	protected void updateData(NewsTotal nsTotal) {
		if(nsTotal==null||nsTotal.data==null||nsTotal.data.size()<=0){
			TipUtil.showTip(getApplicationContext(),R.string.no_more_data);
			return;
		}
		int nsTotalCount = nsTotal.data.size();
		// The four fragments below read entries 0 to 3, so fewer than four entries cannot fill
		// them.
		if(nsTotalCount<4){
			Toast.makeText(getApplicationContext(), "服务器数据不匹配", Toast.LENGTH_SHORT).show();
			return ;
		}

		// Only the first four entries are used. For example, a reply with 6 entries adds 4 titles
		// and ignores the last 2.
		if(nsTotalCount > 4) nsTotalCount = 4;
		for(int i=0;i<nsTotalCount;i++){
			// Title i is shown by getPageTitle at position i, so it lines up with fragment i
			// below.
			pagerTitle.add(nsTotal.data.get(i).title);
		}
		// The page order is fixed: information, brand, dynamic and quotation. Each page takes the
		// id of the entry at its index.
		fragmentList = new ArrayList<Fragment>();
		Bundle bundle1 = new Bundle();
		bundle1.putString("uriPort",uriPort);
		bundle1.putInt("id", nsTotal.data.get(0).id);
		bundle1.putInt("menu_id", menu_id);
		Fragment sf1 = NewInformationFragment.getInstance(bundle1);
		fragmentList.add(sf1);
		Bundle bundle2 = new Bundle();
		bundle2.putString("uriPort",uriPort);
		bundle2.putInt("id", nsTotal.data.get(1).id);
		bundle2.putInt("menu_id", menu_id);
		Fragment sf2 = BrandFragment.getInstance(bundle2);
		fragmentList.add(sf2);
		Bundle bundle3 = new Bundle();
		bundle3.putString("uriPort",uriPort);
		bundle3.putInt("id", nsTotal.data.get(2).id);
		bundle3.putInt("menu_id", menu_id);
		Fragment sf3 = NewDynamicFragment.getInstance(bundle3);
		fragmentList.add(sf3);
		Bundle bundle4 = new Bundle();
		bundle4.putString("uriPort",uriPort);
		bundle4.putInt("id", nsTotal.data.get(3).id);
		bundle4.putInt("menu_id", menu_id);
		Fragment sf4 = NewQuotationFragment.getInstance(bundle4);
		fragmentList.add(sf4);

		// The pager needs its adapter before tabs.setViewPager, because the tab strip reads the
		// page count and titles from it.
		viewpager.setAdapter(new SupplyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewpager);
		tabs.setVisibility(View.VISIBLE);
		tabs.setOnPageChangeListener(new MyOnPageChangeListener());
		// A text size of 13dp is converted to pixels for the tab strip.
		tabs.setTextSize(Const.dip2px(this, 13));
		tabs.setIndicatorColor(Color.parseColor("#33B5E5"));

	}

	/**
	 * Every callback is empty, so page changes trigger nothing here.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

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

	class SupplyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragments;

		public SupplyFragmentPagerAdapter( FragmentManager fm,ArrayList<Fragment> fragmentList) {
			super(fm);
			fragments = fragmentList;
		}



		/**
		 * The empty body skips the base class's removal of pages that leave the pager's range, so
		 * once a fragment is created it stays attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The tab strip calls this for each tab label, and it reads pagerTitle, which updateData
		 * fills in the same order as the fragments.
		 */
		public CharSequence getPageTitle(int position) {
			return pagerTitle.get(position);
		}

	}
	/**
	 * The system back key uses the same fade transition as the title bar's back button.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
