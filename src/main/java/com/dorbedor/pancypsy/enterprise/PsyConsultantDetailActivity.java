/*
 * Shows one consultant's detail screen: name, phone, address, portrait and introduction text. The
 * consultant comes from the "id" extra and the endpoint from the "uriPort" extra. onCreate wires
 * the views, builds the two-page ViewPager (getData), then posts the detail request (setData).
 * That order matters because the handler's success branch calls initData, which writes into the
 * first pager page. The parsed model is kept in infoModel so the consultation and product buttons
 * can read its id, name and chat port. Those buttons do nothing useful until a response has
 * arrived.
 */
package com.dorbedor.pancypsy.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbedor.pancypsy.amesserage.PsyMessageItemContentActivity;
import com.dorbedor.pancypsy.enterprise.view.ConsultantDetailView;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.ShoperProductActivity;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PsyConsultantDetailActivity extends Activity implements
		View.OnClickListener {
	private ConsultantDetailView infoModel;
	private TextView nametv, phonetv, addresstv;
	private ImageView enterprise_img;

	/**
	 * Static list read by ImageGalleryAdapter for both its row count and its image URLs, so it
	 * must be filled before that adapter is attached.
	 */
	public static List<String> imageUrls;
	private DisplayImageOptions options;
	/**
	 * id is the consultant id from the "id" extra (-1 when absent); screenW is the display width
	 * in pixels, used to slide the tab indicator.
	 */
	private int id, screenW;
	private Button introbt, qualibt, productbt, consultationBt;
	private String uriPort;
	private ViewPager viewpager;
	private View lineView;
	private ArrayList<View> list;
	private int offset = 0;// 动画图片偏移量
	private int newPos = 0;
	/**
	 * Number of tab slots across the screen, fixed to 2 in onCreate to match the two pager pages;
	 * it divides the screen width for both the indicator width and its offset.
	 */
	private int pageCount = 0;
	private int category_id = -1;// =0，为不限分类id（全部请求），-1 代表不加入请求；要请求单个category 则参数为其id
	private List<Button> bts;

	/**
	 * Receives the result codes of the request posted in setData: failure shows a tip, start and
	 * finish show and dismiss the progress dialog, and OK parses the body into
	 * ConsultantDetailView.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(),
						R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				// An empty or unparsable body only shows a toast, and the fields shown stay as they were.
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "没有更多数据",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Gson gson = new Gson();
				try {
					infoModel = gson.fromJson(msg.obj.toString(),
							ConsultantDetailView.class);
				} catch (JsonSyntaxException e) {
					infoModel = null;
				}
				// A parse failure is folded into null above, so malformed JSON and a null model
				// both end here with a toast and no change to the screen.
				if (infoModel == null) {
					Toast.makeText(PsyConsultantDetailActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// initData reads list.get(0), which exists only because getData ran before setData
				// in onCreate.
				initData(infoModel);
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyConsultantDetailActivity.this,
						getResources().getString(R.string.data_loding), true,
						null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			default:
				break;
			}
		}
	};
	private TextView back_tv;
	/**
	 * Chooses which id the product button forwards: the intent's id when true, otherwise the
	 * loaded infoModel.id.
	 */
	private boolean fromeCatShoper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_consultantdeatail);
		uriPort = getIntent().getStringExtra("uriPort");
		fromeCatShoper = getIntent().getBooleanExtra("fromeCatShoper", false);
		// Falls back to the default enterprise detail endpoint when the caller gave no "uriPort".
		if (uriPort == null) {
			uriPort = ToolUtil.getEnterPriseDetail();
		}
		id = getIntent().getIntExtra("id", -1);
		category_id = getIntent().getIntExtra("category_id", -1);
		pageCount = 2;
		lineView = findViewById(R.id.lineView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// The indicator is 2 px tall and one slot wide minus Const.dip2px(20). For example, on a
		// 1080 px wide screen it is 1080 / 2 = 540 px, less whatever dip2px returns for 20.
		lineView.setLayoutParams(new LinearLayout.LayoutParams(
				(dm.widthPixels / pageCount)
						- Const.dip2px(getApplicationContext(), 20.0F), 2));
		// Without a usable endpoint and id, the views are left unwired and no request is sent, so
		// only the toast appears.
		if (uriPort == null || id == -1) {
			Toast.makeText(this, "端口数据获取失败", Toast.LENGTH_SHORT).show();
		} else {
			findViewById(R.id.backRl).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.myslide_in_left,
									R.anim.myslide_out_right);
						}
					});
			viewpager = (ViewPager) findViewById(R.id.viewpager);
			nametv = (TextView) findViewById(R.id.nametv);
			phonetv = (TextView) findViewById(R.id.phonetv);
			addresstv = (TextView) findViewById(R.id.addresstv);
			enterprise_img = (ImageView) findViewById(R.id.enterprise_img);
			back_tv = (TextView) findViewById(R.id.back_tv);
			back_tv.setText("咨询师");
			consultationBt = (Button) findViewById(R.id.consultationBt);
			consultationBt.setOnClickListener(this);
			bts = new ArrayList<Button>();
			introbt = (Button) findViewById(R.id.introbt);
			qualibt = (Button) findViewById(R.id.qualibt);
			productbt = (Button) findViewById(R.id.productbt);
			introbt.setOnClickListener(this);
			qualibt.setOnClickListener(this);
			productbt.setOnClickListener(this);
			bts.add(introbt);
			bts.add(qualibt);
			bts.add(productbt);
			options = Const.defaultOptions();
			// 控件初始化结束后请求数据
			getData();// 找到iewViewpaer数据并设置
			setData();// 向服务器请求数据
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBackPressed() {
		super.onBackPressed();
	};

	/**
	 * Posts cmd 1002 with the consultant id to uriPort; user_id is added only when someone is
	 * logged in. The reply reaches the handler above.
	 */
	public void setData() {
		String toUri = uriPort;
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("cmd", 1002);
		if (PsyToolUtil.getLoginStatu(getApplicationContext())) {
			params.put("user_id",
					PsyToolUtil.getLoginUserId(getApplicationContext()));
		}
		// The user id is logged whether or not anyone is logged in, even though it is sent only
		// for a logged-in user.
		LogSer.e("id = " + id + ",user_id = "
				+ PsyToolUtil.getLoginUserId(getApplicationContext()));
		AsyncGotUtil.postAsyncStr(toUri, params, handler);

	}

	/**
	 * Fills the introduction page and the header views from the parsed model; the portrait is
	 * loaded through ToolUtil with the app's own image options.
	 */
	protected void initData(ConsultantDetailView infoModel) {
		TextView tv0 = (TextView) list.get(0).findViewById(R.id.detailDtv1);
		LogSer.e("-->" + infoModel.person_explain);
		tv0.setText(infoModel.person_explain);
		nametv.setText(infoModel.name);
		phonetv.setText(infoModel.phone);
		addresstv.setText(infoModel.address);
		ToolUtil.displayImgWithMyOption(infoModel.icon, enterprise_img);
	}

	/**
	 * Inflates the introduction and qualification pages into list, which backs the pager adapter,
	 * and moves the indicator when a page is selected.
	 */
	public void getData() {
		list = new ArrayList<View>();
		View view1 = View.inflate(this, R.layout.fragment_intro, null);
		View view2 = View.inflate(this,
				R.layout.view_enterprisedetail_quali, null);
		list.add(view1);
		list.add(view2);
		// The pages are the same two view instances every time; instantiateItem returns the view
		// itself, which is why isViewFromObject can compare by identity.
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}

		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// pageCount为一屏中显示label数
				int newPos = (screenW * position) / pageCount;
				LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) lineView
						.getLayoutParams();
				linear.leftMargin = newPos;
				lineView.setLayoutParams(linear);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A button's index in bts is the page it selects: introbt 0, qualibt 1, productbt 2.
		for (int i = 0; i < bts.size(); i++) {
			if (bts.get(i).getId() == v.getId()) {
				viewpager.setCurrentItem(i);// 点击切换
				System.out.println(i);
			}
		}
		Intent intent;
		// Opening a conversation requires a logged-in user and a loaded model, and a user cannot
		// consult themselves; any failed check returns before the intent is built.
		if (v.getId() == R.id.consultationBt) {

			if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
				TipUtil.showTip(getApplicationContext(), "请登录后再操作");
				return;
			}
			if (infoModel == null) {
				return;
			}
			if (infoModel.id == PsyToolUtil
					.getLoginUserId(getApplicationContext())) {
				TipUtil.showTip(getApplicationContext(), "不可与自己相互咨询");
				return;
			}
			intent = new Intent(getApplicationContext(),
					PsyMessageItemContentActivity.class);
			intent.putExtra("reply_id", infoModel.id);
			// An empty chat port is passed as "" rather than left out, so the message screen
			// always finds the extra.
			if (ToolUtil.isEmpty(infoModel.charPort)) {
				intent.putExtra("charPort", "");
			} else {
				intent.putExtra("charPort", infoModel.charPort);
			}
			intent.putExtra("title", infoModel.name);
			startActivity(intent);
		}

		// Both branches finish this screen after opening the product list; without a loaded model
		// the second branch does nothing.
		if (v.getId() == R.id.productbt) {
			if (fromeCatShoper) {
				intent = new Intent(PsyConsultantDetailActivity.this,
						ShoperProductActivity.class);
				intent.putExtra("adshow", false);
				intent.putExtra("enterprise_id", id);
				intent.putExtra("category_id", category_id);
				System.out.println("enterprise_id = " + id);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.myslide_in_right,
						R.anim.myslide_out_left);
			} else {
				Intent intent1 = new Intent(PsyConsultantDetailActivity.this,
						ShoperProductActivity.class);
				intent1.putExtra("adshow", false);
				if (null != infoModel) {
					intent1.putExtra("enterprise_id", infoModel.id);
					intent1.putExtra("category_id", category_id);
					System.out.println("enterprise_id = " + infoModel.id);
					startActivity(intent1);
					finish();
					overridePendingTransition(R.anim.myslide_in_right,
							R.anim.myslide_out_left);
				}
			}
		}
	}

	/**
	 * Adapter that shows each URL in imageUrls with the shared display options, reusing a recycled
	 * ImageView when one is supplied.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
			}
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					imageView, options);
			return imageView;
		}

	}

}
