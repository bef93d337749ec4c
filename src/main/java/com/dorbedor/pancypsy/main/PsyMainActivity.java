/*
 * Hosts a four-page ViewPager driven by a bottom tab bar and keeps the two in step: a tab click
 * and a swipe both end in selectTab, which restyles the tabs and moves the pager. Pages, tab
 * containers, text views, image views and both icon arrays share indexes 0 to 3, so the fragment
 * at index 3 is the one that gets the activity's results and is told to switch content when the
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy. Two
 * back presses within two seconds close the app.
 */
package com.dorbedor.pancypsy.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbedor.pancypsy.PsyReplaceFragment;
import com.dorbedor.pancypsy.enterprise.PsyConsultanSoftFragment;
import com.dorbedor.pancypsy.enterprise.PsyEnterpriseSortFragment;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;

import java.util.ArrayList;

public class PsyMainActivity extends FragmentActivity{
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Icons for the selected state, indexed like the tabs; unselectSourceIcon holds the normal
	 * state at the same indexes.
	 */
	private int [] hadselectSourceIcon={R.drawable.icon_mainframgent_1,R.drawable.icon_consulterframgent_1,
			R.drawable.icon_zixun_enterprise_1,R.drawable.icon_personcenter_1};
	private int [] unselectSourceIcon={R.drawable.icon_mainframgent_2,R.drawable.icon_consulterframgent_2,
			R.drawable.icon_zixun_enterprise_2,R.drawable.icon_personcenter_2};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_main);
		initView();
		registerRegisterBrocast();
	}
	private void registerRegisterBrocast() {
		IntentFilter filter=new IntentFilter();
		filter.addAction(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE);
		registerReceiver(registerReceiver,filter);		
	}
	private void initView() {
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		// Order of adds fixes page order: home, consultant list, enterprise list, then the page at
		// index 3 that changeFragment and onActivityResult cast and call.
		fragmentList=new ArrayList<Fragment>();
	    fragmentList.add(PsyMainFragment.getInstance());

	    Bundle bundle=new Bundle();
		// Each list fragment gets its endpoint through the "uriPort" argument, the same key and
		// values the home page's launch intents use.
		bundle.putString("uriPort", PsyToolUtil.getZixunPerson());
	    Fragment psyConsultanSoftFragment=PsyConsultanSoftFragment.getInstance(bundle);
		fragmentList.add(psyConsultanSoftFragment);
		
	    Bundle bundle2=new Bundle();
	    bundle2.putString("uriPort", PsyToolUtil.getEnterPriseUrlPort());
	    Fragment psyEnterpriseSortFragment=PsyEnterpriseSortFragment.getInstance(bundle2);
        fragmentList.add(psyEnterpriseSortFragment);
	    fragmentList.add(PsyReplaceFragment.getInstance());
	    viewPager.setAdapter(new SupplyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping also goes through selectTab, so the bottom bar follows the pager.
				selectTab(position);				
		    }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
		
		tab0_ll=(LinearLayout) findViewById(R.id.tab0_ll);
		tab1_ll=(LinearLayout) findViewById(R.id.tab1_ll);
		tab2_ll=(LinearLayout) findViewById(R.id.tab2_ll);
		tab3_ll=(LinearLayout) findViewById(R.id.tab3_ll);
		tab0_ll.setOnClickListener(tabClickListener);
		tab1_ll.setOnClickListener(tabClickListener);
		tab2_ll.setOnClickListener(tabClickListener);
		tab3_ll.setOnClickListener(tabClickListener);
		
		tabTvs=new ArrayList<TextView>();
		tabTvs.add((TextView) findViewById(R.id.tab0_tv));
		tabTvs.add((TextView) findViewById(R.id.tab1_tv));
		tabTvs.add((TextView) findViewById(R.id.tab2_tv));
		tabTvs.add((TextView) findViewById(R.id.tab3_tv));
		
		tabIvs=new ArrayList<ImageView>();
		tabIvs.add((ImageView) findViewById(R.id.tab0_iv));
		tabIvs.add((ImageView) findViewById(R.id.tab1_iv));
		tabIvs.add((ImageView) findViewById(R.id.tab2_iv));
		tabIvs.add((ImageView) findViewById(R.id.tab3_iv));
		// Starts with the first tab styled and shown; needs tabTvs and tabIvs filled above.
		selectTab(0);
	}
	/**
	 * Resets every tab to its unselected icon and black text; the loop is bounded by
	 * tabTvs.size(), so tabIvs and unselectSourceIcon must be at least as long.
	 */
	private void initBottomTab() {
		for(int i=0;i<tabTvs.size();i++){
			tabIvs.get(i).setImageResource(unselectSourceIcon[i]);
			tabTvs.get(i).setTextColor(Color.BLACK);
		}
	}
	
	private LinearLayout tab0_ll;
	private LinearLayout tab1_ll;
	private LinearLayout tab2_ll;
	private LinearLayout tab3_ll;
	private ArrayList<TextView> tabTvs;
	private ArrayList<ImageView> tabIvs;
	
	/**
	 * Maps each tab container id to its index; ids not listed do nothing.
	 */
	View.OnClickListener tabClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.tab0_ll:
				selectTab(0);
				break;
			case R.id.tab1_ll:
				selectTab(1);
				break;
			case R.id.tab2_ll:
				selectTab(2);
				break;
			case R.id.tab3_ll:
				selectTab(3);
				break;
			}
			
		}
	};
	/**
	 * Clears all tabs, then marks tab i green with its selected icon and moves the pager; i must
	 * be 0 to 3 or the list and array lookups throw.
	 */
	protected void selectTab(int i) {
		initBottomTab();
		tabTvs.get(i).setTextColor(Color.parseColor("#40AF51"));
		tabIvs.get(i).setImageResource(hadselectSourceIcon[i]);
		setPager(i);
	}
	public void setPager(int number){
		viewPager.setCurrentItem(number);
	}
	/**
	 * Serves pages straight from the shared list, so getItem returns the very instances held in
	 * fragmentList.
	 */
	class SupplyFragmentPagerAdapter  extends FragmentStatePagerAdapter { 
		ArrayList<Fragment> fragments;
		public SupplyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragments=fragmentList;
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
		 * Empty body, so the base adapter's removal and state saving for pages leaving the pager
		 * are skipped.
		 */
		@Override 
		public void destroyItem(ViewGroup container, int position, Object object) {  
		}
	}
	
	/**
	 * Fires only for ACTION_NEWPESONCENTER_CHANGE, the one action in the filter.
	 */
	private BroadcastReceiver registerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("changeFragment");
			changeFragment();
		}
	};
	/**
	 * Casts index 3, so the fourth page must stay a PsyReplaceFragment or this throws.
	 */
	public void changeFragment() {
		PsyReplaceFragment centerFragment = (PsyReplaceFragment) fragmentList
				.get(3);
		centerFragment.switchContent();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the fragment at index 3, whatever the request code.
		fragmentList.get(3).onActivityResult(requestCode, resultCode, data);
		LogSer.e(requestCode+","+resultCode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(registerReceiver);
	}
	/**
	 * Time of the last back press that showed the tip; it starts at 0, so the first press always
	 * falls outside the window.
	 */
	private long firstTime;
	private long secondTime;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Example: a press at 10,000 ms shows the tip and stores that time; a second press at
		// 11,500 ms is 1,500 ms later, within 2,000, so the activity finishes and the process
		// exits; a second press at 13,000 ms instead shows the tip again and restarts the window.
		// The back key is consumed either way, other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			secondTime=System.currentTimeMillis();
			LogSer.e(secondTime+","+firstTime);
			if(secondTime-firstTime<=2000){
				finish();
				System.exit(0);
			}else{
				TipUtil.showTip(getApplicationContext(),"请再按一次退出");
				firstTime=secondTime;
			}	
			handled = true;
		}
		return handled;
	}
	
}
