/*
 * Shows recruitment posts from the uriPort endpoint in a pull-up list, optionally filtered by a
 * category picked in a dialog. loadPage sends app id, page and, when one is chosen, category_id;
 * the handler clears the list when page is 1, appends any rows and advances page. The category
 * list is taken from an early reply and reused for every later dialog. Choosing a category resets
 * page to 1 and reloads, so the list restarts.
 */
package com.gallafen.panzijia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.RecruitmentData;
import com.gallafen.panzijia.view.RecruitmentData.RecruitmentCategory;
import com.gallafen.panzijia.view.RecruitmentData.RecruitmentInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 人才招聘（menu_style 5）：招聘信息列表，上拉加载下一页，可按招聘类别筛选（从第一页重新加载）
 */
public class RecruitSortActivity extends YMFoundationActivity {
	private String uriPort;
	private int page = 1;
	/** 所选类别，-1 为不限 */
	private int category_id = -1;
	private List<RecruitmentCategory> categorys;
	/**
	 * Blocks a second pull-up load while one is in flight; cleared in handerFinish.
	 */
	private boolean isRefreshing;
	private Button workTypebt;
	private PullToRefreshListView recruit_lv;
	private CommonAdapter<RecruitmentInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitsort);
		uriPort = getIntent().getStringExtra("uriPort");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		workTypebt = (Button) findViewById(R.id.workTypebt);
		workTypebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});
		recruit_lv = (PullToRefreshListView) findViewById(R.id.recruit_lv);
		// Only pulling up loads more; the first page is requested at the end of onCreate.
		recruit_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		recruit_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					loadPage();
				}
			}
		});
		adapter = new CommonAdapter<RecruitmentInfo>(this, new ArrayList<RecruitmentInfo>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CommonViewHolder holder = CommonViewHolder.get(RecruitSortActivity.this, convertView, parent, R.layout.news_item_info, position);
				bindRow(holder, mDatas.get(position));
				return holder.getConvertView();
			}
		};
		recruit_lv.setAdapter(adapter);
		loadPage();
	}

	/** 把一条招聘信息填入条目视图（我的发布也用） */
	public static void bindRow(CommonViewHolder holder, RecruitmentInfo data) {
		// Image, title, address, job and time map onto the shared news_item_info row views.
		ToolUtil.displayImgWithMyOption(data.image, (ImageView) holder.getView(R.id.news_info_image));
		((TextView) holder.getView(R.id.news_info_list_title)).setText(data.title);
		((TextView) holder.getView(R.id.news_info_list_description)).setText(data.address);
		((TextView) holder.getView(R.id.news_info_list_comment_num)).setText(data.job);
		((TextView) holder.getView(R.id.news_info_list_click_num)).setText(data.time);
	}

	private void showCategoryDialog() {
		// Categories exist only after a reply has arrived; before that, or if the reply had none,
		// only a tip is shown.
		if (ToolUtil.isListEmpty(categorys)) {
			TipUtil.showTip(getApplicationContext(), "没有类别");
			return;
		}
		// Slot 0 is "不限" (no filter), so category i sits at slot i+1. Example: categories A (id 7)
		// and B (id 9) give [不限, A, B]; tapping slot 2 sets category_id 9, tapping slot 0 sets -1.
		String[] names = new String[categorys.size() + 1];
		names[0] = "不限";
		for (int i = 0; i < categorys.size(); i++) {
			names[i + 1] = categorys.get(i).name;
		}
		new AlertDialog.Builder(this).setTitle("选择类别").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				category_id = which == 0 ? -1 : categorys.get(which - 1).id;
				workTypebt.setText(which == 0 ? "类别：不限" : "类别：" + categorys.get(which - 1).name);
				// Restarting at page 1 makes the next reply clear the old rows before adding the
				// filtered ones.
				page = 1;
				loadPage();
			}
		}).show();
	}

	private void loadPage() {
		RequestParams params = new RequestParams();
		params.put("app_id", PanguDataUtil.getInstance().getAppId(this));
		params.put("page", page);
		// -1 means no filter, so the parameter is left out entirely.
		if (category_id != -1) {
			params.put("category_id", category_id);
		}
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				RecruitmentData data = new Gson().fromJson(msg.obj.toString(), RecruitmentData.class);
				// Takes the category list from the first parsed reply; once it is non-null, later
				// replies do not replace it.
				if (categorys == null && data != null) {
					categorys = data.category;
				}
				// Clearing here, in the reply, keeps old rows visible until the new first page
				// arrives.
				if (page == 1) {
					adapter.mDatas.clear();
				}
				if (data != null && !ToolUtil.isListEmpty(data.data)) {
					adapter.mDatas.addAll(data.data);
					// page advances only on rows, so an empty reply leaves it in place for the
					// next pull.
					page++;
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				isRefreshing = false;
				recruit_lv.onRefreshComplete();
			}
		}));
	}
}
