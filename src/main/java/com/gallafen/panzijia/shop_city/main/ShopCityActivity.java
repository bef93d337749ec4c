/*
 * Builds a shop home screen from one JSON response fetched from the port stored in the left-menu
 * data; if that port is empty, only the title bar is wired and nothing else is built or loaded.
 * initView looks up the views of two modules, posts the request and attaches item listeners, and
 * the response handler parses the reply into shopCityInitDataView and fills two ad pagers, three
 * grids and five images from its lists. Pulling the scroll view up posts the same request again
 * and redraws everything from the new result. Two handlers advance the ad pagers every 3000 ms
 * until onDestroy clears canHandlerSend, and the scroll offset sets the header's background alpha.
 */
package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.gallafen.panzijia.shop_city.main.MyListenerScrollview.ScrollViewListener;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCategoryModel;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCityProduct;
import com.gallafen.panzijia.shop_city.shop_detail.ShopCity_ShopDetaiActivity_;
import com.gallafen.panzijia.shop_city.shopcategory.ShopCategoryActivity;
import com.gallafen.panzijia.shop_city.shoplist.ShopListActivity;
import com.gallafen.panzijia.shop_city.shopsearch.ShopCitySearchActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.AdvertiseModel;
import com.gallafen.panzijia.view.BasePageChangeListener;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonHandler.IHanderlOK;
import com.gallafen.panzijia.view.CommonHandler.SimpleIHandlerOk;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈首页
 * 
 * 
 */
public class ShopCityActivity extends YMFoundationActivity
{

	/**
	 * Top and middle ad pagers; each has its own auto-advance handler and its own dot row.
	 */
	private ViewPager fitst_myViewPager;
	private ViewPager second_myViewPager;
	/***
	 * 第一个模块
	 * 
	 * 
	 */
	private LinearLayout fitst_mydot_layout;
	private GridView first_Eight_GridView;
	/**
	 * The five fixed image views, filled by position from grading00 in the order initFirstModule
	 * adds them.
	 */
	private List<ImageView> fiveImages;

	private LinearLayout second_mydot_layout;
	/**
	 * Request URL for the whole page; when it is empty, initView is skipped and every content
	 * field stays null.
	 */
	public String shop_port;

	/*
	 * 第二个模块
	 */
	private MyListenerScrollview pull_refresh_scrollview; // 滚动视图
	private TextView changeBG_tv; // 头部栏目背景色
	/**
	 * Keeps a second refresh from starting while one is pending; only handerFinish clears it.
	 */
	private boolean isRefreshing;
	private GridView second_Six_GridView; // 第二个模块的 第一个梯子
	private GridView thrid_Eight_GridView; // 第二个模块的 第二个梯子

	/**
	 * Parsed page data, null until the first successful response; the grid click listeners index
	 * into its lists, so they rely on it being loaded.
	 */
	protected ShopCityInitDataView shopCityInitDataView;

	/**
	 * Bounds on the 0–255 drawable alpha scale: the header starts at 51 and never goes past 204
	 * however far the page scrolls.
	 */
	private final float start_Alpha = 51;
	private final float end_Alpha = 204;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcity_main);
		initTitleBar();
		// Whether shop_port is empty decides if the page content is built at all.
		shop_port = getShop_Port(); // 做判断 是否 有这个接口
		if (!ToolUtil.isEmpty(shop_port))
		{
			// 在要获取控件宽高的地方定义一个演示代码
			LogSer.e(Const.px2dip(getApplicationContext(), 1080) + "");
			LogSer.e(Const.px2dip(getApplicationContext(), 1920) + "");
			initView();
			TipUtil.showTip(getApplicationContext(), "此模块某些相关功能开发中");
		}

	}

	private void initTitleBar()
	{
		// Closes the screen first and then plays the exit transition.
		findViewById(R.id.back_Img).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				AEffectUtil.OUT_ANIM(ShopCityActivity.this);
			}
		});

		// 查看我的购物车
		findViewById(R.id.shopCar_img).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		// 搜索
		findViewById(R.id.search_et).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), ShopCitySearchActivity.class);
				startActivity(intent);
				AEffectUtil.IN_ANIM(ShopCityActivity.this);
			}
		});

		// 设置 头部背景色 透明
		changeBG_tv = (TextView) findViewById(R.id.changeBG_tv);
		// The fixed color is set first, so the header still has a colored background if
		// getTitleBackColor throws; any exception here is swallowed.
		try
		{
			changeBG_tv.setBackgroundColor(Color.parseColor("#E02929"));
			changeBG_tv.setBackgroundColor(ToolUtil.getTitleBackColor(getApplicationContext()));
		} catch (Exception e)
		{
			// nothing to do 
		}

		// Starts at the same minimum alpha that the scroll listener clamps to, so the header does
		// not jump on the first scroll.
		changeBGColor(changeBG_tv, start_Alpha);
	}

	// 直接改变控件背景色 透明度
	public void changeBGColor(TextView textView, float newalpha)
	{
		// Changing the alpha of the existing drawable keeps its color; this needs a non-null
		// background, which the color set in initTitleBar provides.
		textView.getBackground().setAlpha((int) newalpha);// 通过原有 背景色 改变透明度
	}

	public String getShop_Port()
	{
		// Reads shop_port from the left-menu data held by the PanguDataUtil singleton.
		return PanguDataUtil.getInstance().getLeftMenuData(getApplicationContext()).shop_port;
	}

	private void initView()
	{
		// Views must be looked up first, because both the data fillers and the listeners use the
		// fields that initModule assigns.
		initModule();
		initData();
		setListener();
	}

	private void initModule()
	{
		// 初始化第一个模块
		initFirstModule();
		// 初始化第二个模块
		initSecondModule();

	}

	private void initData()
	{
		// 网络请求 数据填充 该类型接口 没有上拉加载更多 ，下拉刷新 由 ptr 实现
		IHanderlOK iHanderlOK_Init = new SimpleIHandlerOk()
		{
			@Override
			public void handerOk(Message msg)
			{
				// An empty body and an unparseable body both end with the same no-more-data tip,
				// leaving the views unfilled.
				if (ToolUtil.isEmpty(msg.obj.toString())) // 查无数据
				{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else
				{
					try
					{
						shopCityInitDataView = new Gson().fromJson(msg.obj.toString(), ShopCityInitDataView.class);
					} catch (JsonSyntaxException e)
					{
						shopCityInitDataView = null; // not JSON, e.g. an error page: no data
					}
					if (shopCityInitDataView == null)// JSON解析错误
					{
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else
					{
						// 数据填充
						initFirstData();
						// Both modules are filled from the same object, so one response always
						// redraws the whole page.
						initSecondData();
					}
				}
			}
		};

		// No parameters are sent; the whole page comes from this single response, and
		// pull-to-refresh reloads it the same way.
		AsyncGotUtil.postAsyncStr(shop_port, null, new CommonHandler(this, iHanderlOK_Init));
	}

	private void setListener()
	{
		setFirstListener(); // 第一个模块的监听
		setSecondListener(); // 第二个模块的 监听
	}

	private void setFirstListener()
	{
		// 半行半列 点击 跳入 下级 8 宫格
		first_Eight_GridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getApplicationContext(), ShopCategoryActivity.class);
				// position indexes grading10 directly, matching the list the grid adapter was
				// built from.
				intent.putExtra("id", shopCityInitDataView.grading10.get(position).id);
				intent.putExtra("port", shopCityInitDataView.grading10.get(position).port);
				startActivity(intent);
				AEffectUtil.IN_ANIM(ShopCityActivity.this);
			}
		});

	}

	private void setSecondListener()
	{
		/***
		 * 第二个模块 监听
		 */
		// 6 宫格 点击跳入列表
		second_Six_GridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Cells of the six grid open the list with bigImg true; the five large images open
				// the same screen with false.
				final ShopCategoryModel shopCategoryModel = shopCityInitDataView.grading01.get(position);
				Intent intent = new Intent(getApplicationContext(), ShopListActivity.class);
				intent.putExtra("category_id", shopCategoryModel.id);
				intent.putExtra("port", shopCategoryModel.port);
				intent.putExtra("bigImg", true);
				startActivity(intent);
				AEffectUtil.IN_ANIM(ShopCityActivity.this);
			}
		});

		// 更多 店铺 列表
		findViewById(R.id.more_rl).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button does nothing until data has loaded, and also when more_port is empty.
				if (shopCityInitDataView != null)
					if (!ToolUtil.isEmpty(shopCityInitDataView.more_port))
					{
						Intent intent = new Intent(getApplicationContext(), ShopCity_Recommend_More_Activity.class);
						intent.putExtra("uriPort", shopCityInitDataView.more_port);
						startActivity(intent);
						AEffectUtil.IN_ANIM(ShopCityActivity.this);
					}
			}
		});

		thrid_Eight_GridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getApplicationContext(), ShopCity_ShopDetaiActivity_.class);
				// The row id, cast to int, is the index into product here, not the position.
				ShopCityProduct shopCityProduct = shopCityInitDataView.product.get((int) id);
				intent.putExtra("toUriPort", shopCityProduct.port);
				intent.putExtra("product_id", shopCityProduct.id);
				startActivity(intent);
				AEffectUtil.IN_ANIM(ShopCityActivity.this);
			}
		});

	}

	private void initFirstData()
	{
		// 首页广告 GridView 数据 加载
		initFirstData_Viewpager(shopCityInitDataView.ad1);
		// 首页 GridView 数据加载
		initFirstData_Eight_GridView(shopCityInitDataView.grading10);
		// 首页五个大图片 数据加载
		initFirstData_FiveImage(shopCityInitDataView.grading00);
	}

	private void initFirstData_Viewpager(final List<AdvertiseModel> ad1)
	{
		// A null or empty ad list skips this pager entirely, so it keeps any adapter and dots from
		// an earlier load.
		if (!ToolUtil.isListEmpty(ad1))
		{
			fitst_myViewPager.setAdapter(new ImagePagerAdapter(this, ad1));
			/** 初始化大小点 */
			initFirstDots(ad1);
			fitst_myViewPager.setOnPageChangeListener(new BasePageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{
					updateIntroAndDot(fitst_myViewPager, fitst_mydot_layout, ad1);
				}
			});
			// Starts the auto-advance loop; a refresh drops the pending step first so only one loop
			// runs.
			firstViewpagerHandler.removeMessages(1);
			firstViewpagerHandler.sendEmptyMessage(1);
		}
	}

	private void initFirstData_Eight_GridView(List<ShopCategoryModel> eight_Data)
	{
		if (!ToolUtil.isListEmpty(eight_Data))
		{
			first_Eight_GridView.setAdapter(new FristGridViewAdapter(this, eight_Data));
		}

	}

	private void initFirstData_FiveImage(
			List<ShopCategoryModel> fiveImagesData)
	{
		if (ToolUtil.isListEmpty(fiveImagesData))
		{
			return;
		}
		// i is advanced as the view is taken, so get(i - 1) reads the same entry as
		// shopCategoryModel; the third pass, for example, pairs fiveImages[2] with
		// fiveImagesData[2].
		int i = 0;
		for (final ShopCategoryModel shopCategoryModel : fiveImagesData)
		{
			// Takes one view per list entry by position; entries past the five image views are
			// left out.
			if (i == fiveImages.size())
			{
				break;
			}
			ImageView imageView = fiveImages.get(i++);
			ToolUtil.displayImgWithMyOption(fiveImagesData.get(i - 1).icon, imageView);
			// Each listener captures its own loop entry, so a refresh replaces the old click
			// target for each image it refills.
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getApplicationContext(), ShopListActivity.class);
					intent.putExtra("category_id", shopCategoryModel.id);
					intent.putExtra("port", shopCategoryModel.port);
					intent.putExtra("bigImg", false);
					startActivity(intent);
					AEffectUtil.IN_ANIM(ShopCityActivity.this);
				}
			});
		}
	}

	private void initSecondData()
	{
		// 首页中部轮播图 数据加载 ad2
		initSecondData_Viewpager(shopCityInitDataView.ad2);
		// 首页中部 6 个 方格加载 
		initSecondData_Second_Six_GridView(shopCityInitDataView.grading01);
		// 底部 “ 每天味蕾没有停下那些诱人的食欲” 数据加载
		initSecondData_Third_eight_GridView(shopCityInitDataView.product);
	}

	private void initSecondData_Viewpager(final List<AdvertiseModel> ad2)
	{
		if (!ToolUtil.isListEmpty(ad2))
		{
			second_myViewPager.setAdapter(new ImagePagerAdapter(this, ad2));
			/** 初始化大小点 */
			initSecondDots(ad2);
			second_myViewPager.setOnPageChangeListener(new BasePageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{
					updateIntroAndDot(second_myViewPager, second_mydot_layout, ad2);
				}
			});
			// Starts the second pager's loop; a refresh drops the pending step first.
			secondViewpagerHandler.removeMessages(1);
			secondViewpagerHandler.sendEmptyMessage(1);
		}

	}

	private void initSecondData_Second_Six_GridView(List<ShopCategoryModel> shopCategoryModelList)
	{
		if (!ToolUtil.isListEmpty(shopCategoryModelList))
		{
			second_Six_GridView.setAdapter(new SecondSixGridViewAdapter(this, shopCategoryModelList));
		}
	}

	private void initSecondData_Third_eight_GridView(List<ShopCityProduct> product)
	{
		// Unlike the other fillers, this sets an adapter even when product is null or empty.
		thrid_Eight_GridView.setAdapter(new ThridEightGridViewAdapter(this, product));
	}

	/**
	 * 第一个模块 广告Viewpager
	 * 
	 */
	private void initFirstModule()
	{
		/*
		 viewpager 设置监听  
				广告尺寸 要保持一致
		 */
		fitst_myViewPager = (ViewPager) findViewById(R.id.fitst_myViewPager);
		fitst_mydot_layout = (LinearLayout) findViewById(R.id.fitst_mydot_layout);

		first_Eight_GridView = (GridView) findViewById(R.id.first_Eight_GridView);

		// The order of these adds fixes which grading00 entry lands in which image.
		fiveImages = new ArrayList<ImageView>();
		fiveImages.add((ImageView) findViewById(R.id.fiveImage1_img));
		fiveImages.add((ImageView) findViewById(R.id.fiveImage2_img));
		fiveImages.add((ImageView) findViewById(R.id.fiveImage3_img));
		fiveImages.add((ImageView) findViewById(R.id.fiveImage4_img));
		fiveImages.add((ImageView) findViewById(R.id.fiveImage5_img));
	}

	// 第一个模块 广告轮播
	private void updateIntroAndDot(ViewPager myViewPager,
			LinearLayout mydot_layout, List<AdvertiseModel> linkImages)
	{
		// The modulo maps the pager position onto the ad list, so any position lights a valid dot;
		// for example, item 7 with 3 ads enables dot 1 and disables the rest. linkImages is never
		// empty here, because both callers check it first.
		int currentPage = myViewPager.getCurrentItem() % linkImages.size();
		for (int i = 0; i < mydot_layout.getChildCount(); i++)
		{
			mydot_layout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	/**
	 * 根据分辨率将px(像素)转成dp(独立像素)
	 * 
	 * @param context
	 * @param pxValue
	 * @return int
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest dp; 301 px at density 2.0 is 150.5
		// dp, and 150.5 + 0.5 = 151.
		return (int) (pxValue / scale + 0.5f);
	}

	// 第二个模块
	private void initSecondModule()
	{
		second_myViewPager = (ViewPager) findViewById(R.id.second_myViewPager);
		second_mydot_layout = (LinearLayout) findViewById(R.id.second_mydot_layout);

		second_Six_GridView = (GridView) findViewById(R.id.second_Six_GridView);

		// 下部分 ScrollView 布局块
		pull_refresh_scrollview = (MyListenerScrollview) findViewById(R.id.pull_refresh_scrollview);
		// The flags select the end (pull-up) loading layout only, so these labels do not touch the
		// start layout.
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");// 上拉刷新 文字 label 设置
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在载入...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("");

		// ScrollView 滚动 监听，响应头部色块 逐渐加深
		pull_refresh_scrollview.setScrollViewListener(new ScrollViewListener()
		{
			@Override
			public void onScrollChanged(MyListenerScrollview scrollview, int x, int y, int oldx,
					int oldy)
			{
				// 滚动 高度 y 转换到 dip
				int now_y = px2dip(getApplicationContext(), y);
				// Each dp of scroll adds 0.5 to the alpha; 300 dp gives 150. The header holds at
				// 51 until about 102 dp and reaches 204 at about 408 dp.
				float newalpha = (float) (now_y * 1.0 / 200) * 100;
				if (newalpha < start_Alpha)
				{
					newalpha = start_Alpha;
				}
				if (newalpha > end_Alpha)
				{
					newalpha = end_Alpha;
				}
				changeBGColor(changeBG_tv, newalpha);
			}
		});

		isRefreshing = false;
		// 上拉刷新 监听
		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// A pull made while a refresh is pending is ignored, and the flag is reset only in
				// handerFinish.
				if (!isRefreshing)
				{
					isRefreshing = true;
					// Always asks for page 1, so a refresh reloads the first page rather than
					// appending.
					pullREToUpRefresh(1);
				}
			}
		});

		thrid_Eight_GridView = (GridView) findViewById(R.id.thrid_Eight_GridView);
	}

	/***
	 * 上拉刷新  
	 * @param pageNumber
	 */
	protected void pullREToUpRefresh(int pageNumber)
	{
		RequestParams param = new RequestParams();

		IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk()
		{
			@Override
			public void handerStart(Message msg)
			{
			}

			@Override
			public void handerOk(Message msg)
			{
				if (ToolUtil.isEmpty(msg.obj.toString())) // 查无数据
				{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else
				{
					// Parsing into a local means a bad response keeps the previously shown data
					// instead of nulling shopCityInitDataView.
					ShopCityInitDataView refreshed;
					try
					{
						refreshed = new Gson().fromJson(msg.obj.toString(), ShopCityInitDataView.class);
					} catch (JsonSyntaxException e)
					{
						refreshed = null; // not JSON, e.g. an error page: no data
					}
					if (refreshed == null)
					{
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else
					{
						shopCityInitDataView = refreshed;
						initFirstData();
						initSecondData();
					}
				}
			}

			@Override
			public void handerFinish(Message msg)
			{
				// Re-enables refreshing and stops the pull indicator once the request handler
				// reports it has finished.
				super.handerFinish(msg);
				isRefreshing = false;
				pull_refresh_scrollview.onRefreshComplete();
			}
		};
		// Reloads the whole shop page from the same port as initData and redraws it.
		param.put("page", pageNumber);
		AsyncGotUtil.postAsyncStr(shop_port, param,
				new CommonHandler(this, iHanderlOK));
}


	/**
	 * Each message 1 moves the pager one page forward and schedules the next one in 3000 ms, so a
	 * single send starts a loop that runs until canHandlerSend is false.
	 */
	private Handler firstViewpagerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (canHandlerSend)
				if (msg.what == 1)
				{
					fitst_myViewPager.setCurrentItem(fitst_myViewPager.getCurrentItem() + 1);
					firstViewpagerHandler.sendEmptyMessageDelayed(1, 3000);
				}
		}
	};

	/**
	 * The same loop as firstViewpagerHandler, driving the middle pager.
	 */
	private Handler secondViewpagerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (canHandlerSend)
				if (msg.what == 1)
				{
					second_myViewPager.setCurrentItem(second_myViewPager.getCurrentItem() + 1);
					secondViewpagerHandler.sendEmptyMessageDelayed(1, 3000);
				}
		}
	};

	/**
	 * Read by both pager handlers; once onDestroy clears it, the next queued step does not
	 * reschedule and the loop ends.
	 */
	private boolean canHandlerSend = true;

	/** 初始化大小点 */
	private void initFirstDots(List<AdvertiseModel> list)
	{
		// Old dots are cleared so that a refresh rebuilds the row rather than appending a second
		// set.
		fitst_mydot_layout.removeAllViews();
		for (int i = 0; i < list.size(); i++)
		{
			View view = new View(this);
			// Dots are 10×10 px, separated by an 8 px left margin.
			LayoutParams params = new LayoutParams(10, 10);
			if (i != 0) /** 第0个不设置左边距 */
				params.leftMargin = 8;
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			fitst_mydot_layout.addView(view);
		}
	}

	/** 初始化大小点 */
	private void initSecondDots(List<AdvertiseModel> list)
	{
		// Cleared before rebuilding, for the same reason as the first dot row.
		second_mydot_layout.removeAllViews();
		for (int i = 0; i < list.size(); i++)
		{
			View view = new View(this);
			LayoutParams params = new LayoutParams(10, 10);
			if (i != 0) /** 第0个不设置左边距 */
				params.leftMargin = 8;
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			second_mydot_layout.addView(view);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both auto-advance loops stop at their next pending message, because they no longer
		// reschedule.
		canHandlerSend = false;
	}
}
