/*
 * Builds the home page: an auto-advancing banner of ad images, a row of entries that open other
 * screens, and a news list loaded from the home endpoint. onCreateView wires the views before
 * starting the request, because the request's callback fills the banner and the adapter made
 * there. A self-repeating handler message turns the banner every three seconds until onDestroy
 * clears canHandlerSend. The page saves its scroll offset when hidden in the host pager and
 * restores it when shown again.
 */
package com.dorbedor.pancypsy.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbedor.pancypsy.enterprise.PsyConsultantSortActivity;
import com.dorbedor.pancypsy.enterprise.PsyEnterpriseSortActivity;
import com.dorbedor.pancypsy.enterprise_tech.PsyEnterpriseTechActivity;
import com.dorbedor.pancypsy.main.adapter.PsyMainFragmentImagePagerAdapter;
import com.dorbedor.pancypsy.main.adapter.PsyMainLVAdapter;
import com.dorbedor.pancypsy.news.PsyNews3Activity;
import com.dorbedor.pancypsy.news.PsyNewsDetailActivity;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionAndAnswerActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.InformationData;
import com.gallafen.panzijia.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class PsyMainFragment extends Fragment {
	public static PsyMainFragment getInstance() {
		return new PsyMainFragment();
	}
	private Context context;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_psymain, null);
		context = getActivity().getApplicationContext();
		// initView must run first: initData's callback writes into adapter, viewPager and
		// scrollView, which initView sets up.
		initView();
		initData();
		return view;
	}
	
	/**
	 * The host pager calls this as the page gains or loses focus, which can happen before the view
	 * exists, hence the null checks on scrollView.
	 */
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(scrollView!=null){
				// The restore is posted so it runs after pending layout rather than on a view not
				// yet measured.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);					
					}
				});				
			}
		}else{
			if(scrollView!=null){
				scrollY=scrollView.getScrollY();
			}
		}
	}
	
	private PsyMainLVAdapter adapter;
	private void initData() {
		String homeUri=PsyToolUtil.getHomeFragment();
		// Callback for the home request; handerOk reads the body and handerFinish runs once the
		// request ends.
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerStart(Message msg) {
				super.handerStart(msg);
			}

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				// An empty body shows the no-more-data tip; otherwise the JSON becomes an
				// InformationInfo and each non-empty part updates its own view, leaving the other
				// as it was.
				if(!ToolUtil.isEmpty(msg.obj.toString())){
					InformationData.InformationInfo informationInfo = new Gson().fromJson(msg.obj.toString(),
							InformationData.InformationInfo.class);
					if(informationInfo!=null){
						if(!ToolUtil.isListEmpty(informationInfo.ad)){
							updateViewpager(informationInfo.ad);
						}
						if(!ToolUtil.isListEmpty(informationInfo.news)){
							// Replaces the adapter's list rather than appending, so each load
							// shows only the latest news.
							adapter.mDatas=informationInfo.news;
							adapter.notifyDataSetChanged();
						}
					}
				}					
				else
					TipUtil.showTip(context, R.string.no_more_data);
				
			}
			@Override
			public void handerFinish(Message msg) {
				// Waits 200 ms, then jumps to the top and closes the progress dialog.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {						
						scrollView.scrollTo(0, 0);	
						LogSer.e("----ok---");
						CustomProgress.disDia();
					}
				}, 200);
				
			}
		};
		// No parameters are sent; results reach iHanderlOK through CommonHandler.
		AsyncGotUtil.postAsyncStr(homeUri, null,
				new CommonHandler(getActivity(), iHanderlOK));
	}

	ListViewForScrollView recommentKnowloge_lv;
	private View psy_knowlodge_ll;
	private View psy_qAndA_ll;
	private View information_dynamic_ll;
	private View enterprise_tech_ll;
	private ScrollView scrollView;
	
	// scroll position saved while the page is hidden, restored when shown again
	private   int  scrollY=0;
	private TextView text_tv;
	private void initView() {
		text_tv=(TextView) view.findViewById(R.id.text_tv);
		scrollView=(ScrollView) view.findViewById(R.id.scrollview);
		psy_knowlodge_ll=view.findViewById(R.id.psy_knowlodge_ll);
		psy_qAndA_ll=view.findViewById(R.id.psy_qAndA_ll);
		information_dynamic_ll=view.findViewById(R.id.information_dynamic_ll);
		enterprise_tech_ll=view.findViewById(R.id.enterprise_tech_ll);
		
		psy_knowlodge_ll.setOnClickListener(onClickListener);
		psy_qAndA_ll.setOnClickListener(onClickListener);
		information_dynamic_ll.setOnClickListener(onClickListener);
		enterprise_tech_ll.setOnClickListener(onClickListener);
		
		recommentKnowloge_lv = (ListViewForScrollView) view.findViewById(R.id.recommentKnowloge_lv);
		// Starts empty; handerOk swaps in the loaded news.
		adapter = new PsyMainLVAdapter(context, new ArrayList<InformationData.InfomationNesInfo>());
		recommentKnowloge_lv.setAdapter(adapter);
		recommentKnowloge_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks the item up by the row id cast to int, not by position; the detail screen
				// then gets its id, menu id 0, the news endpoint and its image.
				InformationData.InfomationNesInfo infomationNesInfo=(InformationData.InfomationNesInfo) adapter.getItem((int) id);
				Intent intent=new Intent(context, PsyNewsDetailActivity.class);
				int itemid=infomationNesInfo.id;
				intent.putExtra("id", itemid);
				intent.putExtra("menu_id", 0);
				intent.putExtra("uriPort", PsyToolUtil.getHomeNews());
				intent.putExtra("imageUri", infomationNesInfo.image);
				startActivity(intent);				
			}
		});
		
		// Only finds the banner views; the adapter, page listener and dots are set once ad data
		// arrives in updateViewpager.
		initViewPager();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner loop: the next pending message sees false and posts no further one.
		canHandlerSend=false;
	}
	/**
	 * This and startInformationDymac open the same activity and differ only in the IS_NEWS extra.
	 */
	protected void startNews3() {
		Intent psy_knowledge_intnet=new Intent(context,PsyNews3Activity.class);
		psy_knowledge_intnet.putExtra("IS_NEWS", true);
		startActivity(psy_knowledge_intnet);
	}
	/**
	 * Passes the same endpoint the host activity gives its consultant page.
	 */
	protected void startConsultantSort() {
		Intent psy_doctor_intnet=new Intent(context,PsyConsultantSortActivity.class);
		psy_doctor_intnet.putExtra("uriPort", PsyToolUtil.getZixunPerson());
		startActivity(psy_doctor_intnet);
	}
	protected void startEnterpriseSort() {
		Intent psy_consultation_intnet=new Intent(context,PsyEnterpriseSortActivity.class);
		psy_consultation_intnet.putExtra("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		startActivity(psy_consultation_intnet);
	}
	protected void startQuestionAndAnswer() {
		Intent psy_question_intnet=new Intent(context,PsyQuestionAndAnswerActivity.class);
		startActivity(psy_question_intnet);
	}
	protected void startEnterpriseTech() {
		Intent enterprise_tech_intent=new Intent(context,PsyEnterpriseTechActivity.class);
		startActivity(enterprise_tech_intent);
	}
	protected void startInformationDymac() {
		Intent information_dymac_intnet=new Intent(context,PsyNews3Activity.class);
		information_dymac_intnet.putExtra("IS_NEWS", false);
		startActivity(information_dymac_intnet);
	}
	
	/**
	 * Routes each entry to its launcher; ids not listed are ignored.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.psy_knowlodge_ll:
				startNews3();
				break;
			case R.id.psy_qAndA_ll:
				startQuestionAndAnswer();
				break;
			case R.id.information_dynamic_ll:
				startInformationDymac();
				break;
			case R.id.enterprise_tech_ll:
				startEnterpriseTech();
				break;
			}
		}
	};
	
	
	private  boolean canHandlerSend=true;
	private ViewPager viewPager;
	private LinearLayout mydot_layout;
	/**
	 * imgs and imglinks are parallel: index i of each comes from the same ad.
	 */
	private ArrayList<String> imgs;
	private ArrayList<String> imglinks;
	/**
	 * Message 1 moves the banner one page forward and schedules itself again in 3,000 ms, so a
	 * single send keeps it turning until canHandlerSend is false.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(canHandlerSend)
			if (msg.what == 1) {// 切换
				// 模拟滑动
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		};
	};

	private void initViewPager() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mydot_layout = (LinearLayout) view.findViewById(R.id.mydot_layout);
	}

	protected void updateViewpager(final List<InformationData.ADData> ad) {
		// Rebuilt from the ad list on each call; the adapter, the dots and the modulo lookups all
		// index into these lists.
		imgs=new ArrayList<String>();
		imglinks=new ArrayList<String>();
		for (int i = 0; i < ad.size(); i++) {
			imgs.add(ad.get(i).image);
			imglinks.add(ad.get(i).link);
		}

		viewPager.setAdapter(new PsyMainFragmentImagePagerAdapter(context, imgs, imglinks));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 更改小点和图片简介
				updateIntroAndDot();
				// The position is reduced modulo the image count so any page number maps to an ad:
				// with 3 ads, page 7 gives 7 % 3 = 1, the second ad's title.
				text_tv.setText(ad.get(position%imgs.size()).title);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Dots are created before the first message so updateIntroAndDot has children to mark.
		initDots(imgs);
		// handler切换
		handler.sendEmptyMessage(1);
	}

	/**
	 * Adds one 8 by 8 dot per image, with an 8 left margin on all but the first; if the fragment
	 * is no longer attached it stops early, leaving fewer dots than images.
	 */
	private void initDots(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if(getActivity()==null){
				LogSer.e("NewInfogetActivity == null");
				break;
			}
			View view = new View(getActivity());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
			if (i != 0) {
				params.leftMargin = 8;
			}
			view.setLayoutParams(params);

			view.setBackgroundResource(R.drawable.selector_dot);
			mydot_layout.addView(view);
		}// end of for
	}

	/**
	 * Enables only the dot for the current ad: with 3 images and current item 4, currentPage is 4
	 * % 3 = 1, so the second dot is enabled and the rest disabled.
	 */
	private void updateIntroAndDot() {
		// 获取当前位置
		int currentPage = viewPager.getCurrentItem()%imgs.size();

		// 更改点
		for (int i = 0; i < mydot_layout.getChildCount(); i++) {
			mydot_layout.getChildAt(i).setEnabled(i == currentPage);
		}
	}
}
