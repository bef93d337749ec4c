/*
 * Shows one enterprise's details as a two-page pager, with an introduction page and a
 * qualifications page that holds an image gallery, under a header with name, phone, address and
 * logo. onCreate reads the endpoint and enterprise id from the launching intent. It then builds
 * the pages in getData before setData posts the request. The handler parses the JSON reply into
 * infoModel and fills the pages and header through initData. Button clicks switch pages, place a
 * call or open the product list, and the call and product actions depend on infoModel having
 * loaded.
 */
package com.dorbedor.pancypsy.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallafen.panzijia.ImagePagerActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.ShoperProductActivity;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.EnterpriseInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PsyEnterpriseDetailActivity extends Activity implements View.OnClickListener {
	private ViewPager viewpager;
	private ArrayList<View> list;
	/**
	 * Number of pager pages, set to 2 in onCreate; it is used both to size the underline indicator
	 * and to place it when the page changes.
	 */
	private int pageCount;
	private Button introbt, qualibt, productbt;
	private int id;
	private ImageView enterprise_img;
	private TextView nametv, phonetv, addresstv;
	private List<Button> bts;
	private int offset = 0;
	private int newPos = 0;
	private View lineView;
	private int screenW;
	private String uriPort;
	private Button consultationBt;
	private DisplayImageOptions options;
	private int category_id = -1;
	private boolean fromeCatShoper;
	private EnterpriseInfoModel infoModel;
	
	/**
	 * Static and public, so it outlives this activity; each successful load replaces it with the
	 * latest enterprise's qualification image list.
	 */
	public static List<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_enterprisedeatail);
		uriPort = getIntent().getStringExtra("uriPort");
		fromeCatShoper = getIntent().getBooleanExtra("fromeCatShoper", false);

		// With no endpoint passed in the intent, the default detail endpoint from ToolUtil is used
		// instead.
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
		// The indicator is one page-width wide minus 20 dp and 2 px tall; on a 1080 px screen it
		// starts from 1080 / 2 = 540 px before the 20 dp are taken off.
		lineView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / pageCount - Const.dip2px(
				getApplicationContext(), 20.0F), 2));

		// Without an id, nothing below is wired up or requested, so the screen stays empty apart
		// from the toast.
		if (uriPort == null || id == -1) {
			Toast.makeText(this, "端口数据获取失败", Toast.LENGTH_SHORT).show();
		} else {
			findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.myslide_in_left, R.anim.myslide_out_right);
				}
			});
			viewpager = (ViewPager) findViewById(R.id.viewpager);
			nametv = (TextView) findViewById(R.id.nametv);
			phonetv = (TextView) findViewById(R.id.phonetv);
			addresstv = (TextView) findViewById(R.id.addresstv);
			enterprise_img = (ImageView) findViewById(R.id.enterprise_img);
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
			// getData must run first, because the handler's initData reads the page views that
			// getData places in list.
			getData();
			setData();
		}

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

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Posts the enterprise id with command 1002 to the detail endpoint; the reply arrives later on
	 * the handler, so nothing is shown until then.
	 */
	public void setData() {
		String toUri = uriPort;
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("cmd", 1002);

		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	/**
	 * Only the success message is acted on; any other message code falls through to default and is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					// Gson returns null for an empty JSON document, which the null check below
					// catches. Malformed JSON, such as an error page, is treated the same way.
					try {
						infoModel = gson.fromJson(msg.obj.toString(), EnterpriseInfoModel.class);
					} catch (JsonSyntaxException e) {
						infoModel = null;
					}
					System.out.println("infoModel");
					if (infoModel == null) {
						Toast.makeText(PsyEnterpriseDetailActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					} else {
						initData(infoModel);
					}
				}

				break;

			default:

				break;
			}
		};
	};

	/**
	 * Both pages are looked up by the same child id, detailDtv1, because each page is a separate
	 * inflated layout; page 0 gets the intro text and page 1 the qualification text.
	 */
	protected void initData(EnterpriseInfoModel infoModel) {
		TextView tv0 = (TextView) list.get(0).findViewById(R.id.detailDtv1); // 简介
		TextView tv1 = (TextView) list.get(1).findViewById(R.id.detailDtv1);
		tv0.setText(infoModel.intro);
		tv1.setText(infoModel.qualification_text);
		imageUrls = infoModel.qualification_image;
		Gallery gallery = (Gallery) list.get(1).findViewById(R.id.gallery1);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent carries only the tapped position, not the URL list.
				Intent intent = new Intent(PsyEnterpriseDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// With no qualification images, the gallery gets no adapter and shows nothing, although
		// the click listener is still set.
		if (imageUrls != null && imageUrls.size() > 0) {
			gallery.setAdapter(new ImageGalleryAdapter());
		}

		nametv.setText(infoModel.name);
		phonetv.setText(infoModel.phone);
		addresstv.setText(infoModel.address);
		ImageLoader.getInstance().displayImage(infoModel.image, enterprise_img, Const.options());

	}

	public void getData() {
		list = new ArrayList<View>();

		// The order of list matters: index 0 is the intro page and index 1 the qualifications
		// page, matching the order of the buttons in bts.
		View view1 = View.inflate(this, R.layout.fragment_intro, null);
		View view2 = View.inflate(this, R.layout.view_enterprisedetail_quali, null);
		list.add(view1);
		list.add(view2);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(list.get(position));
			}

			@Override
			public int getCount() {
				return list.size();
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moves the indicator by whole page widths; on a 1080 px screen, page 1 gives a
				// left margin of 1080 * 1 / 2 = 540 px.
				int newPos = (screenW * position) / pageCount;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
				layoutParams.leftMargin = newPos;
				lineView.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// A button's index in bts is used as the pager index, so the order in which buttons are
		// added in onCreate decides which page each one opens.
		for (int i = 0; i < bts.size(); i++) {
			if (bts.get(i).getId() == v.getId()) {

				viewpager.setCurrentItem(i);
				System.out.println(i);
			}

		}

		if (v.getId() == R.id.consultationBt) {
			// The call button does nothing until the detail reply has been parsed.
			if(infoModel == null){
				return;
			}
			System.out.println(infoModel.phone);
			
			if (ToolUtil.isEmpty(infoModel.phone)) {
				TipUtil.showTip(getApplicationContext(), "没有预留电话,无法拨打");
			} else {
				// Dials the text shown in phonetv, which initData filled from infoModel.phone.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonetv.getText()));
				startActivity(intent);
			}

		}
		if (v.getId() == R.id.productbt) {
			// When opened from the category shop list, the intent's id is passed on. Otherwise,
			// the loaded model's id is used instead. Both paths close this screen after starting
			// the product list.
			if (fromeCatShoper) {
				Intent intent = new Intent(PsyEnterpriseDetailActivity.this, ShoperProductActivity.class);
				intent.putExtra("adshow", false);
				intent.putExtra("enterprise_id", id);
				intent.putExtra("category_id", category_id);
				System.out.println("enterprise_id = " + id);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
			} else {
				Intent intent = new Intent(PsyEnterpriseDetailActivity.this, ShoperProductActivity.class);
				intent.putExtra("adshow", false);
				// This check comes after the intent is built, so without loaded data the tap is
				// ignored.
				if (infoModel == null) {
					return;
				}
				intent.putExtra("enterprise_id", infoModel.id);
				intent.putExtra("category_id", category_id);
				System.out.println("enterprise_id = " + infoModel.id);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
			}
		}

	}
	
	
	/**
	 * Feeds the qualification gallery from the static imageUrls; it is created only when that list
	 * is non-empty.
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
				// The item layout's root must be an ImageView, because both the recycled view and
				// the inflated one are cast to it.
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
			}
			ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
			return imageView;
		}
	}
}
