/*
 * Product detail screen: fetches one product with command 16 from the URI passed in the
 * "toUriPort" extra, then fills in the name, prices, sales, parameter chip and collected state,
 * and runs a looping image pager that advances by itself. The ShopCity_ShopDetaiActivity_ subclass
 * binds the views and click methods and calls initData once the layout is set. The address picked
 * in GetShopAddressActivity is kept in shopAddress and passed along when buying. Collecting posts
 * command 17 to the product's own collection_port and updates the counter locally on success.
 * Login-gated actions open LoginActivity_ when the token has expired.
 */
package com.gallafen.panzijia.shop_city.shop_detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.LoginActivity_;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.adapter.ViewPagerAdapter;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.shop_city.shop_car.OrderConfirmationActivity_;
import com.gallafen.panzijia.shop_city.shop_car.ShopCarActivity;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 商城详情页
 * 
 */
@EActivity(R.layout.activity_shopcity_shopdetail)
public class ShopCity_ShopDetaiActivity extends YMFoundationActivity {
	@ViewById
	LinearLayout fitst_mydot_layout, // 第一页导航点
			showOrHideParams_ll;
	@ViewById
	Button buyImmediately_bt, // 立即购买
			putItInShopCar_bt // 加入购物车
	;
	@ViewById
	ViewPager fitst_myViewPager;
	@ViewById
	RelativeLayout hadChooseRl, titlebar;
	@ViewById
	TextView shopName_tv, // 商品名
			shopDescr_tv, // 描述
			newprice_tv, // 现价
			priceOri_tv, // 原价
			collection_number_tv // 多少人收藏
			,
			collection_tv // 是否收藏
			,
			sales_volume_tv// 销量
	;
	@ViewById
	View paramslineView;
	@ViewById
	ImageView collect_img;

	@ViewById
	DrawerLayout drawer_layout;
	
	/**
	 * Controls whether the slideshow runnable reschedules itself. While it is false, a pending run
	 * advances one page and stops. It is set false on any touch and in onDestroy, and true on
	 * touch release and when the handler is first created.
	 */
	protected boolean canHandlerSend;
	
	/**
	 * Read in onCreate. The subclass calls super.onCreate before setContentView, and
	 * setContentView is what leads to initData, so this value is set before the request uses it.
	 */
	private String toUriPort;
	/**
	 * Created only on the first call to initFirstData_Viewpager. The null check there keeps a
	 * later call from starting a second five-second chain.
	 */
	private Handler firstViewpagerHandler;
	/**
	 * The address picked from GetShopAddressActivity; handed on to the order screen.
	 */
	private ShopAddressViewS.ShopAddress shopAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toUriPort = getIntent().getStringExtra("toUriPort");
	}

	@Click(R.id.hadChooseRl)
	public void hadChoose() {
		// Opens the drawer that slides in from the end edge.
		drawer_layout.openDrawer(GravityCompat.END);
	}

	@Click(R.id.addressChooseRl)
	public void addressChoose() {
		// Address picking needs an unexpired token. The request code 300 must match the result
		// code the picker sets.
		if (!ToolUtil.isTokenExpires(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(),
					GetShopAddressActivity.class);
			startActivityForResult(intent, GetShopAddressActivity.BUY_IMMEDIATELY);
		} else
			loginSure();
	}

	// 加入购物车
	@Click(R.id.putItInShopCar_bt)
	public void putItInShopCar() {
		startActivity(new Intent(getApplicationContext(),
				ShopCarActivity.class));
	}

	// 立即购买
	@Click(R.id.buyImmediately_bt)
	public void buyImmediately() {
		// Passes whatever shopAddress holds, which is null when no address has been picked yet.
		if (!ToolUtil.isTokenExpires(getApplicationContext()))
			startActivity(new Intent(ShopCity_ShopDetaiActivity.this,
					OrderConfirmationActivity_.class).putExtra("shoper_address", shopAddress));
		else
			loginSure();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick made in GetShopAddressActivity, with both codes equal to 300, replaces the
		// stored address.
		if (requestCode == GetShopAddressActivity.BUY_IMMEDIATELY && resultCode == GetShopAddressActivity.BUY_IMMEDIATELY) {
			shopAddress = (ShopAddressViewS.ShopAddress) data.getSerializableExtra("shoper_address");
		}
	}

	/**
	 * 提示去登入
	 */
	protected void loginSure() {
		Intent intent = new Intent(ShopCity_ShopDetaiActivity.this,
				LoginActivity_.class);
		startActivity(intent);
	}

	/**
	 * 添加TextView到FlowLaout里面
	 * 
	 * @param flowLayout
	 * @param textViews
	 */
	private void addViewToFlowLayout(FlowLayout flowLayout,
			List<TextView> textViews) {
		int size = textViews.size();
		for (int i = 0; i < size; i++) {
			TextView tv = textViews.get(i);
			flowLayout.addView(tv);
		}
	}

	/**
	 * Builds a white text chip with 10 px padding on each side, used by setViewData to show the
	 * parameters in the flow layout.
	 */
	public TextView getShopAttributeTV() {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 10, 10, 10);
		return tv;
	}

	/**
	 * Changes the alpha of the whole window's layout attributes, not the alpha of a single view.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@AfterViews
	public void initData() {
		// 初始化标题栏
		initTitleBar();
		// The progress view is closed at the start of the reply callback, whether or not the
		// parsing then succeeds.
		showViewProgress();
		RequestParams params = new RequestParams();
		params.put("cmd", 16);
		// If the starting intent has no product_id, 0 is sent.
		params.put("product_id", getIntent().getIntExtra("product_id", 0));

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				closeViewProgress();
				ShopDetailView shopDetailView;
				try {
					shopDetailView = new Gson().fromJson(
							msg.obj.toString(), ShopDetailView.class);
				} catch (JsonSyntaxException e) {
					shopDetailView = null; // not JSON, e.g. an error page: no data
				}
				// An empty reply (no such product) or one that is not JSON fills nothing
				if (shopDetailView == null) {
					TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
					return;
				}

				setViewData(shopDetailView);
			}
		};
		AsyncGotUtil.postAsyncStr(toUriPort, params, new CommonHandler(this,
				iHanderlOK));
	}

	/**
	 * An alpha of 0 out of 255 makes the title bar background fully transparent over the top of
	 * the page.
	 */
	private void initTitleBar() {
		titlebar.getBackground().mutate().setAlpha(0); // mutate: the same colour elsewhere shares this drawable state
		TextView titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("商品详情");
	}

	protected void setViewData(final ShopDetailView shopDetailView) {
		collection_number_tv.setText(shopDetailView.collection_number + "人收藏");
		shopName_tv.setText(shopDetailView.name + "");
		shopDescr_tv.setText(shopDetailView.descr + "");
		// Both prices are floats, shown as their plain string form, such as 12.5, with no currency
		// formatting.
		newprice_tv.setText(shopDetailView.member_price + "");
		priceOri_tv.setText(shopDetailView.normal_price + "");
		sales_volume_tv.setText("销量:" + shopDetailView.total_sales);

		// A null or empty image list returns early, leaving the pager and the dots untouched.
		initFirstData_Viewpager(shopDetailView.image);

		// 商品参数
		if (!ToolUtil.isEmpty(shopDetailView.parameter)) {
			// The parameter section and its divider are shown only when the parameter string is
			// not empty. The whole string goes into one chip.
			showOrHideParams_ll.setVisibility(View.VISIBLE);
			paramslineView.setVisibility(View.VISIBLE);
			FlowLayout fl = (FlowLayout) findViewById(R.id.fl);

			TextView paramTV = getShopAttributeTV();
			paramTV.setText(shopDetailView.parameter);

			
			List<TextView> textViews = new ArrayList<TextView>();
			textViews.add(paramTV);
			addViewToFlowLayout(fl, textViews);
		}

		// 如果已收藏则点亮icon
		if (shopDetailView.collection) {
			// The icon and label reflect the server's collection flag at load time. collectionShop
			// changes them later without reloading.
			collect_img.setImageResource(R.drawable.icon_detail_collect_click);
			collection_tv.setText("已收藏");
		} else {
			collect_img.setImageResource(R.drawable.icon_detail_collect_normal);
			collection_tv.setText("收藏");
		}

		//点击收藏按钮事件
		collect_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ToolUtil.isTokenExpires(getApplicationContext())) {
					loginSure();
					return;
				} else {
					// collectionShop sets this flag to true on success, so a later tap only shows
					// a tip and does not post again.
					if (shopDetailView.collection) {
						TipUtil.show(getApplicationContext(), "已收藏");
					} else
						collectionShop(shopDetailView);

				}
			}
		});

	}

	/**
	 * 收藏方法
	 * 
	 * @param shopDetailView
	 */
	protected void collectionShop(final ShopDetailView shopDetailView) {
		// Posts to collection_port from the detail reply, not to toUriPort, and sends users_id and
		// token along with the product id.
		RequestParams params = new RequestParams();
		params.put("cmd", 17);
		params.put("users_id",
				ToolUtil.getLoginUserId(getApplicationContext()));
		params.put("token",
				ToolUtil.getLoginUserToken(getApplicationContext()));
		params.put("product_id", shopDetailView.id);
		AsyncGotUtil.postAsyncStr(shopDetailView.collection_port, params,
				new CommonHandler(this, new CommonHandler.SimpleIHandlerOk() {
					@Override
					public void handerOk(Message msg) {
						super.handerOk(msg);
						CollecitonS collectResult;
						try {
							collectResult = new Gson().fromJson(
									msg.obj.toString(), CollecitonS.class);
						} catch (JsonSyntaxException e) {
							collectResult = null; // not JSON, e.g. an error page: no data
						}
						// Success needs a parsed reply whose action is true. The count then goes
						// up locally, for example from 12 to 13 people, without fetching the
						// product again.
						if (collectResult != null && collectResult.action) {
							TipUtil.show(getApplicationContext(), "已收藏");
							collect_img
									.setImageResource(R.drawable.icon_detail_collect_click);
							shopDetailView.collection_number = shopDetailView.collection_number + 1;
							shopDetailView.collection = true;
							collection_number_tv
									.setText(shopDetailView.collection_number
											+ "人收藏");
							collection_tv.setText("已收藏");

						} else {
							TipUtil.show(getApplicationContext(), "收藏失败");
						}
					}
				}));
	}
	
	
	/**
	 * 商品图片数据
	 * 
	 * @param img_urls
	 */
	private void initFirstData_Viewpager(final List<String> img_urls) {
		// With no images the method stops before creating any dots, the handler or the timer.
		if (img_urls == null || img_urls.isEmpty()) {
			return;
		}

		// 导航用的点
		initFirstDots(img_urls);
		
		// 填充内容
		ImageView view;
		
		// 图片
		final View[] IMGS = new View[img_urls.size()];
		// Creates one ImageView per URL. Because the array length equals the list size, i % size
		// is just i.
		for (int i = 0; i < IMGS.length; i++) {

			view = new ImageView(ShopCity_ShopDetaiActivity.this);

			Picasso.with(ShopCity_ShopDetaiActivity.this)
					.load(img_urls.get(i % img_urls.size()))
					.error(R.drawable.banner_default).into(view);
			IMGS[i] = view;
		}

		// 设置ViewPagerAdapter的数据
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				ShopCity_ShopDetaiActivity.this, IMGS);

		adapter.setH(400);
		fitst_myViewPager.setAdapter(adapter);
		fitst_myViewPager.setCurrentItem(1 * IMGS.length);
		// Selections outside 1..2n-1 are moved back to the middle group at n + index % n. With n =
		// 3, index 6 moves to 3 and index 0 moves to 3, while 1 to 5 are kept as they are.
		fitst_myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 超出范围时跳回中间一组，实现循环
				if (index <= 0)
					fitst_myViewPager.setCurrentItem(IMGS.length + (index % IMGS.length));
				else if (index > 2 * IMGS.length - 1)
					fitst_myViewPager.setCurrentItem(IMGS.length + (index % IMGS.length));
				else
					fitst_myViewPager.setCurrentItem(index);

				// Lights dot current % n, so with 3 images, page 4 lights dot 1.
				updateIntroAndDot(fitst_myViewPager, fitst_mydot_layout, img_urls);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		fitst_myViewPager.setCurrentItem(IMGS.length);

		// 每隔5秒切换到下一张图片
		final Runnable firstRunnable = new Runnable() {

			@Override
			public void run() {
				// Advances one page; the page listener wraps the index once it goes past 2n-1.
				fitst_myViewPager.setCurrentItem(fitst_myViewPager.getCurrentItem() + 1);
				if (canHandlerSend) {
					firstViewpagerHandler.postDelayed(this, 5 * 1000);// 再次执行自己，循环
				}

			}
		};

		fitst_myViewPager.setOnTouchListener(new View.OnTouchListener() { // 按下时暂停自动播放，松开后恢复
					public boolean onTouch(View v, MotionEvent event) {
						// Every touch event clears the flag first, so a move or a cancel leaves
						// autoplay paused until an ACTION_UP arrives. Returning false lets the
						// pager still handle the swipe.
						canHandlerSend = false;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							firstViewpagerHandler.removeCallbacks(firstRunnable);
							break;
						case MotionEvent.ACTION_UP:
							canHandlerSend = true;
							firstViewpagerHandler.postDelayed(firstRunnable, 5 * 1000);
							return false;
						default:
							break;
						}
						return false;
					}
				});
		
		
		// 创建主线程执行的handler
		if (firstViewpagerHandler == null) {
			// The flag is set before the first post so that the runnable keeps rescheduling itself
			// every 5 seconds.
			canHandlerSend = true;
			firstViewpagerHandler = new Handler();
			firstViewpagerHandler.postDelayed(firstRunnable, 5 * 1000);

		}
	}

	/**
	 * 初始化图片导航的小点
	 * 
	 * */
	private void initFirstDots(List<String> img_urls) {
		// 导航用的点
		if (fitst_mydot_layout.getChildCount() > 0) {
			// Removes any existing dots so that a repeated call does not add a second set.
			fitst_mydot_layout.removeAllViews();
		}
		for (int i = 0; i < img_urls.size(); i++) {
			View dot = new View(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			// Each dot is 20 by 20 px with a 20 px gap after every dot except the last. The first
			// dot starts lit to match the starting page, n.
			if (i < img_urls.size() - 1) {
				params.rightMargin = 20;
			}
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dots_white_bg);
			} else
				dot.setBackgroundResource(R.drawable.dots_dark_bg);
			fitst_mydot_layout.addView(dot, params);
		}
	}

	/**
	 * 根据当前页点亮对应的小点
	 * 
	 */
	private void updateIntroAndDot(ViewPager viewPager, LinearLayout dots,
			List<String> img_urls) {
		// Maps the pager index onto an image index. The pager's range is a multiple of n around
		// the middle group, so the remainder picks the dot.
		int current = viewPager.getCurrentItem() % img_urls.size();
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (i == current)
				dots.getChildAt(i).setBackgroundResource(R.drawable.dots_white_bg);
			else
				dots.getChildAt(i).setBackgroundResource(R.drawable.dots_dark_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops rescheduling and drops any pending runnable, so the pager is not advanced after
		// the activity is destroyed.
		canHandlerSend = false;
		if (firstViewpagerHandler != null) {
			firstViewpagerHandler.removeCallbacksAndMessages(null);
		}
	}
}
