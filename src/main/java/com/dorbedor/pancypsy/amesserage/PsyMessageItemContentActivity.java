/*
 * Chat screen for one consultation thread, fed by the list screen's intent extras "title",
 * "charPort" and "reply_id". initData loads page 1 from the thread's port. When that request
 * finishes it waits 6 seconds and starts freshData, which re-fetches page 1 every 3 seconds and
 * merges it with the items already shown. Sending posts cmd 1002 to the shared chat URL, and a
 * successful reply can supply the port when none was known. The fields charPort and
 * ACTIVITY_IS_STILL_Alive are shared across these callbacks, and onDestroy clears the second to
 * end the polling loop.
 */
package com.dorbedor.pancypsy.amesserage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.amesserage.adapter.PsyMessageItemContentAdapter;
import com.dorbedor.pancypsy.amesserage.view.CharItemDatas;
import com.dorbedor.pancypsy.amesserage.view.SendMSGBackView;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * 心理咨询项对话项界面。
 *
 */
public class PsyMessageItemContentActivity extends PsyTitlebarActivity {
	/**
	 * The inner ListView, reached through getRefreshableView, is what freshData scrolls to the
	 * newest message.
	 */
	private PullToRefreshListView listView;
	private PsyMessageItemContentAdapter adapter;
	private Button sendMessage_bt;
	private EditText message_et;

	/**
	 * Only initData advances this, from 1 to 2, and only when the first page has items.
	 */
	protected int page = 1;// 下一次操作的页码
	/**
	 * Set in onRefresh and cleared in stopRefresh, so a second pull while a request is in flight
	 * is ignored.
	 */
	private boolean isRefreshing;
	/**
	 * Read again at every request, so a port learned after a send is picked up by the next poll.
	 */
	private String charPort;
	/**
	 * Checked inside each delayed poll before it re-posts, so polling stops at the first tick
	 * after onDestroy.
	 */
	private boolean ACTIVITY_IS_STILL_Alive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setInTitleBar and initView, because they look up its
		// views; initView in turn must run before initData, whose callbacks use adapter and
		// listView.
		setContentView(R.layout.activity_psy_message);
		super.setInTitleBar();
		this.initView();
		this.initData();
	}

	private void initView() {
		getTitlebarTitleTv().setText(getIntent().getStringExtra("title"));

		this.initPullToLV();
		// The adapter starts empty; initData and freshData later replace its mDatas wholesale.
		adapter = new PsyMessageItemContentAdapter(this, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		sendMessage_bt = (Button) findViewById(R.id.sendMessage_bt);
		message_et = (EditText) findViewById(R.id.message_et);
		sendMessage_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = message_et.getText().toString();
				// Empty input sends nothing, so the send button is a no-op on a blank field.
				if (!ToolUtil.isEmpty(message))
					charFromConsultDeatil(message);
			}
		});
	}

	public void charFromConsultDeatil(String message) {
		String uriPort = PsyToolUtil.getChars();

		RequestParams params = new RequestParams();

		params.put("cmd", 1002);
		// reply_id falls back to -1 when the intent has no such extra.
		params.put("reply_id", getIntent().getIntExtra("reply_id", -1));
		params.put("details", message);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));

		LogSer.e("reply_id = " + getIntent().getIntExtra("reply_id", -1));
		LogSer.e("details = " + message);
		LogSer.e("user_id = " + PsyToolUtil.getLoginUserId(getApplicationContext()));

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					SendMSGBackView sendMSGBackView = new Gson().fromJson(msg.obj.toString(), SendMSGBackView.class);
					if (sendMSGBackView != null) {
						TipUtil.showTip(getApplicationContext(), sendMSGBackView.message);
						// Success is recognised only by this exact server message. The sent text
						// is not added locally; it appears when a later poll returns it.
						if ("发送成功".equals(sendMSGBackView.message)) {
							message_et.setText("");
							// The returned port is adopted only when charPort is still empty, so a
							// known thread port is never overwritten.
							if (!ToolUtil.isEmpty(sendMSGBackView.port) && ToolUtil.isEmpty(charPort)) {
								charPort = sendMSGBackView.port;
							}
						}
					}
				}
			}
		};
		// Sends go to the shared chat URL from PsyToolUtil.getChars, not to charPort.
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}

	public void initPullToLV() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// With DISABLED mode no pull gesture is offered, although the refresh listener below is
		// still registered.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					pullFORJOBToUpRefresh(page);
				}
			}
		});
	}

	public void pullFORJOBToUpRefresh(int temp_page) {
		RequestParams params = new RequestParams();
		params.put("page", page);

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);

				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Ending the refresh here resets isRefreshing, so another pull can start.
				stopRefresh();
			}

		};
		AsyncGotUtil.postAsyncStr(charPort, params, new CommonHandler(this, iHanderlOK));
	}

	public void stopRefresh() {
		isRefreshing = false;
		listView.onRefreshComplete();
	}

	/**
	 * 加载第一页对话记录，结束后延时6秒开始轮询刷新。
	 */
	private void initData() {
		// May be null when the launching intent carries no "charPort" extra.
		charPort = getIntent().getStringExtra("charPort");
		LogSer.e("charPort = " + charPort);
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("page", page);

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);

				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					CharItemDatas charItemDatas = new Gson().fromJson(msg.obj.toString(), CharItemDatas.class);
					if (charItemDatas != null && !ToolUtil.isListEmpty(charItemDatas.data)) {
						// The first page is reversed before display; freshData later re-sorts
						// everything by time in any case.
						Collections.reverse(charItemDatas.data);
						adapter.mDatas = charItemDatas.data;
						adapter.notifyDataSetChanged();
						page++;
					}
				}
			}

			@Override
			public void handerStart(Message msg) {
			}

			@Override
			public void handerFailure(Message msg) {
			}

			@Override
			public void handerFinish(Message msg) {
				// The 6-second delay runs once, after the first load finishes, and starts the
				// 3-second polling chain in freshData.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						freshData();
					}
				}, 6000);
			}
		};
		AsyncGotUtil.postAsyncStr(charPort, params, new CommonHandler(this, iHanderlOK));
	}

	/**
	 * 轮询第一页对话记录，每3秒一次，直到界面销毁。
	 */
	public void freshData() {
		LogSer.e("charPort = " + charPort);
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		// Every poll asks for page 1 only, so older pages are never fetched by polling.
		params.put("page", 1);

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);

				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					CharItemDatas charItemDatas = new Gson().fromJson(msg.obj.toString(), CharItemDatas.class);
					if (charItemDatas != null && !ToolUtil.isListEmpty(charItemDatas.data)) {

						// 将适配器中保存的原数据，与服务器返回的新数据，使用Comparator中的比较策略，置于同一个TreeSet之后，使
						// 一系列非序数据，按照比较策略从小到大进行排序，即时间从远到近。
						TreeSet<CharItemDatas.CharItem> ts = new TreeSet<>(new Comparator<CharItemDatas.CharItem>() {

							@Override
							public int compare(CharItemDatas.CharItem lhs, CharItemDatas.CharItem rhs) {
								// Items with equal time and id compare as equal, so the TreeSet
								// keeps only the first one added. This is what removes duplicates
								// between the stored list and the freshly polled page, while two
								// messages sent at the same time both stay.
								int byTime = lhs.time.compareTo(rhs.time);
								// Example: two items with the same time and ids 7 and 9 give 7 − 9
								// = −2, so id 7 sorts first and both are kept; with the same id as
								// well, the result is 0 and one is dropped.
								return byTime != 0 ? byTime : lhs.id - rhs.id;
							}
						});

						// The adapter's current items go in first, so when a polled item has the
						// same time and id as a stored one, the stored object is kept.
						ts.addAll(adapter.mDatas);
						ts.addAll(charItemDatas.data);

						// The array is in ascending comparator order, oldest first, with
						// duplicates already removed.
						CharItemDatas.CharItem[] cis = ts.toArray(new CharItemDatas.CharItem[] {});

						for (CharItemDatas.CharItem charItem : cis)
							LogSer.e(charItem.time);

						// 数量是否发生变化
						int siz = adapter.mDatas.size();
						// Arrays.asList returns a fixed-size list, so from here on mDatas can only
						// be replaced, not appended to.
						adapter.mDatas = Arrays.asList(cis);
						adapter.notifyDataSetChanged();
						// 无论如何,都永远显示最新消息
						listView.getRefreshableView()
								.setSelection(listView.getRefreshableView().getCount() - 1);
						// This branch only logs the last visible position against count − 2 and
						// changes nothing.
						if (siz >= 1 && siz >= listView.getRefreshableView().getLastVisiblePosition()) {
							LogSer.e(listView.getRefreshableView().getLastVisiblePosition() + ","
									+ (listView.getRefreshableView().getCount() - 2));
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void handerStart(Message msg) {
			}

			@Override
			public void handerFailure(Message msg) {
			}

			@Override
			public void handerFinish(Message msg) {
				// The next poll is scheduled only after this one finishes, so requests never
				// overlap. The alive check runs when the delay expires, not when it is scheduled.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (ACTIVITY_IS_STILL_Alive) {
							freshData();
						}
					}
				}, 3000);
			}
		};
		AsyncGotUtil.postAsyncStr(charPort, params, new CommonHandler(this, iHanderlOK));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once this flag is cleared, any runnable already queued exits without calling freshData.
		ACTIVITY_IS_STILL_Alive = false;
	}
}
