/*
 * Shows a paged list of consultants that can be filtered by city and by category. setData loads
 * page 1 when the view is created, and each reply's JSON is parsed into EnterpriseCategoryData.
 * Its data fills the adapter, and its category list is kept in the static categorys for the
 * category picker. The city picker (result 101) and the category picker (result 300) both call
 * updateData, which reloads from page 1. Pulling up calls pullREToUpRefresh with the current page;
 * page is advanced only after a non-empty reply, and isRefreshing keeps pulls from overlapping.
 */
package com.dorbedor.pancypsy.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.citylist.CityListActivity;
import com.dorbedor.pancypsy.enterprise.adapter.PsyEnterpriseFirstSortAdapter;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;
import com.gallafen.panzijia.view.EnterpriseCategoryData.EnterpriseModel;
import com.gallafen.panzijia.view.EnterpriseCategoryData.IndustryCategory;

import java.util.ArrayList;
import java.util.List;

public class PsyConsultanSoftFragment  extends Fragment{
	private View view;
	private Button cityButton,workTypebt;
	private String cityName=null;
	/**
	 * Null means no category filter; updateData then leaves the parameter out of the request.
	 */
	private Integer category_id=null;
	private PullToRefreshListView epsort_lv;
	private PsyEnterpriseFirstSortAdapter epFSAdapter;
	private ImageView reset_img;
	private Context context;
	private String uriPort;
	private String toUri;
	/**
	 * Static so PsyConsultSoftFirstActivity can read it. It is filled from a parsed reply and
	 * cleared in onDestroyView.
	 */
	public static List<IndustryCategory> categorys;
	/**
	 * The next page to request. At 1 a reply replaces the list; above 1 it is appended.
	 */
	protected int page = 1;
	/**
	 * Set when a pull starts and cleared by the handler on any message other than start, so at
	 * most one pull request is in flight.
	 */
	private boolean isRefreshing;
	public PsyConsultanSoftFragment(){}
	public static PsyConsultanSoftFragment getInstance(Bundle bundle) {
		PsyConsultanSoftFragment fragment=new PsyConsultanSoftFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activiy_entersort, null);
		initView();
		return view;
	}
	private void setListener() {
		cityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, CityListActivity.class);
				startActivityForResult(intent, 100);
			}
		}
		);
		workTypebt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only after a reply has supplied the category list.
				if(categorys!=null){
					PsyConsultSoftFirstActivity.categorys=categorys;
					Intent intent=new Intent(context, PsyConsultSoftFirstActivity.class);
					intent.putExtra("uriPort", uriPort);
					intent.putExtra("level",1);
					// onActivityResult checks only the result code, so this request code of 10 is
					// not used to tell the pickers apart.
					startActivityForResult(intent, 10);
				}else{
					Toast.makeText(context, "没有子分类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		reset_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cityButton.setText("城市：不限");
				workTypebt.setText("年龄：不限");
				cityName=null;
				category_id=null;
				updateData(null, null);
			}
		});
		epsort_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context, PsyConsultantDetailActivity.class);
				intent.putExtra("uriPort",uriPort);
				intent.putExtra("id", ((EnterpriseModel)epFSAdapter.getItem((int) id)).id);
				// -1 tells the detail screen that no category filter is active.
				if(category_id==null) intent.putExtra("category_id", -1);
				else intent.putExtra("category_id", category_id);
				startActivity(intent);
			}
		});
	}
	private void initView() {
		view.findViewById(R.id.backRl).setVisibility(View.GONE);
		view.findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		context=getActivity();
		view.findViewById(R.id.sortll).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.title)).setText("心理咨询师");
		workTypebt=(Button) view.findViewById(R.id.workTypebt);
		workTypebt.setText("年龄：不限");
		cityButton=(Button) view.findViewById(R.id.citybt);
		reset_img=(ImageView) view.findViewById(R.id.reset_img);
		epFSAdapter=new PsyEnterpriseFirstSortAdapter(context);
		epsort_lv=(PullToRefreshListView) view.findViewById(R.id.epsort_lv);
		// Only pulling up at the bottom is enabled, which is used to load the next page.
		epsort_lv.setMode(Mode.PULL_UP_TO_REFRESH);
		epsort_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		epsort_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		epsort_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing=false;
		epsort_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isRefreshing){
					isRefreshing=true;
					// Passes the current page; the handler advances it only after a non-empty
					// reply.
					pullREToUpRefresh(page);
				}
			}
		});
		
		String title=getArguments().getString("title");
		if(!TextUtils.isEmpty(title)){
			TextView tv=(TextView) view.findViewById(R.id.title);
			tv.setText(title);
		}
		setListener();
		setData();
	}
	

	/**
	 * Sends the city and category filters currently set, so the next page matches the list already
	 * shown.
	 */
	public void pullREToUpRefresh(int page) {
		RequestParams params=new RequestParams();
		params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		 params.put("page", page);
		 params.put("category_id", category_id);
		 params.put("city", cityName);
		 AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}
	
	private Handler handler=new Handler(){
		public void handleMessage( Message msg) {
			// A reply that arrives after the fragment has left its activity has nothing to show on.
			if(getActivity()==null) return;
			// Runs before the switch so the pull footer is reset whether the request succeeded or
			// failed; the start (3) leaves it running.
			if(msg.what!=Constants.HANDRESUTL_START){
				epsort_lv.onRefreshComplete();
				isRefreshing=false;
			}
			switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					   TipUtil.showTip(getActivity(), R.string.data_load_failed);	
					break;
				case Constants.HANDRESUTL_OK:
					// An empty body on page 1 clears the list; on later pages the rows already
					// loaded stay.
					if(msg.obj==null||TextUtils.isEmpty(msg.obj.toString())){
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						if(page==1){
							 epFSAdapter.setData(new ArrayList<EnterpriseModel>());
							 epFSAdapter.notifyDataSetChanged();
						}
						break;
					}
					EnterpriseCategoryData ecData;
					try{
						// Malformed JSON is treated like an empty reply instead of propagating the
						// exception.
						ecData=new Gson().fromJson(msg.obj.toString(), EnterpriseCategoryData.class);
					}catch(JsonSyntaxException e){
						ecData=null;
					}
					if(ecData==null||ecData.data==null||ecData.data.size()==0){
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						if(page==1){
							 epFSAdapter.setData(new ArrayList<EnterpriseModel>());
							 epFSAdapter.notifyDataSetChanged();
						}
					}else{
						// Example: page 1 replaces the rows and page becomes 2; a pull then
						// requests page 2, appends it, and page becomes 3.
						if(page==1) epFSAdapter.setData(ecData.data);
						else epFSAdapter.addData(ecData.data);
						epFSAdapter.notifyDataSetChanged();
						// The adapter is attached on the first page, so the list has none until a
						// non-empty first reply arrives.
						if(page==1) epsort_lv.setAdapter(epFSAdapter);
						page++;
					}
					// The category list comes from the first parsed reply while categorys is still
					// null, even one with no rows. After that it is not replaced until
					// onDestroyView clears it.
					if(categorys==null&&ecData!=null)
					categorys=ecData.category;
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onDestroyView() {
		//移出全局变量引用
		super.onDestroy();
		// Clearing the static list makes the next fragment take its categories from its own first
		// reply.
		categorys=null;
	}
		
	 public void setData() {
		 // uriPort is copied to toUri, the address every later request posts to; initView calls
		 // this before any refresh can run.
		 uriPort=getArguments().getString("uriPort");
		 toUri=uriPort;
		 RequestParams params=new RequestParams();
		 params.put("page", page);
		 params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		 AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	@Override
	public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==101){//城市
			String city=data.getStringExtra("city");
			// An empty city leaves the current filter and list unchanged.
			if(TextUtils.isEmpty(city)) return;
			cityName=city;
			cityButton.setText("城市:"+cityName);
			// The current category filter is kept, so both filters apply together.
			updateData(cityName,category_id);
		}
		if(resultCode==300){//分类
			int cid=data.getIntExtra("category_id",-1);
			// Returning -1 means no category was chosen, so the filter and the list stay as they
			// were.
			if(cid!=-1) {
				category_id=cid;
				workTypebt.setText("年龄："+data.getStringExtra("name"));
				updateData(cityName,category_id);
			}
		}
	}
	/**
	 * Resets page to 1 so the reply replaces the list. A null argument leaves that filter out; for
	 * example, the reset button passes null, null, and only page 1 and app_id are sent.
	 */
	private void updateData(String cname,Integer cid){
		RequestParams params=new RequestParams();
		if(cname!=null) params.put("city", cname);
		if(cid!=null) params.put("category_id", cid.intValue());
		page=1;
		params.put("page", page);
		params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

}
