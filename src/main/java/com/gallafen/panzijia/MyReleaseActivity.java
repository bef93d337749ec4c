/*
 * Lists the menus under which the user has published or collected items, chosen by the "title"
 * extra, and opens the matching detail list on tap. loadData posts cmd 1007 when the title is
 * "我的收藏" and 1005 otherwise, with app id and user id, and initDataHandler puts the reply into the
 * adapter. The same title decides at tap time which detail activity opens.
 */
package com.gallafen.panzijia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.activity.MyCollectionItenInfoActivity;
import com.gallafen.panzijia.activity.MyRecruitReleaseItemActivity;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.MyReleaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布 / 我的收藏（extra title）：列出栏目，点击进入该栏目下的发布或收藏
 */
public class MyReleaseActivity extends TitlebarActivity {
	private String title;
	private ListView release_lv;
	private CommonAdapter<MyReleaseView> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrelease);
		super.setInTitleBar();
		title = getIntent().getStringExtra("title");
		// The title extra is both the header text and the mode switch for the rest of the screen.
		getTitlebarTitleTv().setText(title);
		initView();
		loadData();
	}

	private void initView() {
		release_lv = (ListView) findViewById(R.id.release_lv);
		// Rows reuse convertView and show only each menu's title.
		adapter = new CommonAdapter<MyReleaseView>(this, new ArrayList<MyReleaseView>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(), R.layout.item_lv_recruitment, null);
				}
				((TextView) convertView.findViewById(R.id.tv_recurite)).setText(mDatas.get(position).title);
				return convertView;
			}
		};
		release_lv.setAdapter(adapter);
		release_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyReleaseView myReleaseView = (MyReleaseView) adapter.getItem((int) id);
				Intent intent;
				// Collection mode opens every menu in MyCollectionItenInfoActivity; in release
				// mode menu_style 5 goes to recruitment releases, 4 to supply releases, and any
				// other style ignores the tap.
				if ("我的收藏".equals(title)) {
					intent = new Intent(getApplicationContext(), MyCollectionItenInfoActivity.class);
				} else if (myReleaseView.menu_style == 5) {
					intent = new Intent(getApplicationContext(), MyRecruitReleaseItemActivity.class);
				} else if (myReleaseView.menu_style == 4) {
					intent = new Intent(getApplicationContext(), MyReleaseItenInfoActivity.class);
				} else {
					return;
				}
				// The detail page gets the whole MyReleaseView plus the same title string.
				intent.putExtra("MyReleaseView", myReleaseView);
				intent.putExtra("title", title);
				startActivity(intent);
				AEffectUtil.IN_ANIM(MyReleaseActivity.this);
			}
		});
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// 我的发布 1005，我的收藏 1007
		params.put("cmd", "我的收藏".equals(title) ? 1007 : 1005);
		params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		// The user id comes from the saved login data.
		params.put("user_id", ToolUtil.getLoginUserId(getApplicationContext()));
		AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, initDataHandler);
	}

	/**
	 * START and FINISH show and hide a progress dialog; FAILURE shows a load tip.
	 */
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_START:
				CustomProgress.show(MyReleaseActivity.this, "正在获取数据...", true, null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				String str = msg.obj.toString();
				// An empty reply becomes null before Gson runs, so it reaches the same no-data tip
				// as an empty array.
				List<MyReleaseView> myRVs = TextUtils.isEmpty(str) ? null : new Gson().<List<MyReleaseView>>fromJson(str,
						new TypeToken<List<MyReleaseView>>() {
						}.getType());
				if (ToolUtil.isListEmpty(myRVs)) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					// Replaces the whole list rather than appending, since this screen loads only
					// once.
					adapter.mDatas = myRVs;
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
