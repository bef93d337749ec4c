/*
 * Runs the app's home screen inside a DrawerLayout. onCreate reads the stored left-menu data. With
 * none, it flags a first run and hands off to NewSplash3Activity. Otherwise it starts two
 * services, builds the drawer, fills the menu list, shows the home template fragment picked by the
 * first menu entry, and sets up the login views and a broadcast receiver. Login state is read from
 * ToolUtil and kept current by broadcasts that update the greeting, the login button and the
 * avatar. Menu rows and home buttons map a numeric menu_style to an activity, passing port and
 * title as extras.
 */
package com.gallafen.panzijia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.gallafen.panzijia.adapter.NewMenuListAdapter;
import com.gallafen.panzijia.shop_city.main.ShopCityActivity;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.util.update.MenuData;
import com.gallafen.panzijia.view.BrocastAction;
import com.gallafen.panzijia.view.HomePageBean;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.UserLoginView;
import com.gallafen.service.ImgCacheDownService;
import com.gallafen.service.ReleaseImgUploadService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * Extends the support FragmentActivity so that template fragments can be swapped through
 * getSupportFragmentManager in switchContent.
 */
public class NewMainActivity extends FragmentActivity{
	public static final String TAG = NewMainActivity.class.getName();
	
	/**
	 * Entry 0 of data supplies is_home_page for the template and backdrop for the background. List
	 * rows are read from data with a +1 offset in startItem, so row p opens entry p + 1.
	 */
	private LeftMenuData m_leftMenuData; //左侧菜单信息
	
	private ListView listView; //列表
	private NewMenuListAdapter mNewAdapter; //左侧列表适配器
	
	/**
	 * Child 0 is the main content view that onDrawerSlide moves and scales. It is also passed to
	 * the open and close menu methods, which ignore their View argument.
	 */
	private DrawerLayout m_qqMenuLayout;
	
	//brocast part
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			updateData(intent);
		}
		
		private void updateData(Intent intent) {
			final String action = intent.getAction();
			// On login success the greeting becomes fixed text and the button shows the account
			// name on a transparent background. The stored login flag is also set to true, so
			// later taps on the avatar or the button go to PersonCenterActivity.
			if(BrocastAction.ACTION_LOGINSUCCESS.equals(action)){
				UserLoginView userLoginView = ToolUtil.getUserLoginView(NewMainActivity.this);
				if (userLoginView != null) {
					String account = userLoginView.getAccount();
					userLoginView.getPassword();
					userLoginView.getId();
					
					account_tv.setText("你好");
					login_button.setText(account);
					login_button.setBackgroundColor(Color.TRANSPARENT);
					
					ToolUtil.setLoginStatu(NewMainActivity.this, true);				}
			}
			else if(BrocastAction.ACTION_CANCEL_LOGIN.equals(action)){
				account_tv.setText("游客，你好");
				login_button.setText("立即登录");
				login_button.setBackgroundResource(R.drawable.nowlogin);
				
				ImageView iv = (ImageView) findViewById(R.id.t_user_head_img);
				iv.setImageResource(R.drawable.icon_default_img);
			}
			
			else if(BrocastAction.ACTION_NICKNAME_CHANGE.equals(action)){
					login_button.setText(ToolUtil.getUserLoginView(NewMainActivity.this).getAccount());
			}
			else if(BrocastAction.ACTION_USER_FACE_CHANGE.equals(action)){
				ImageView iv = (ImageView) findViewById(R.id.t_user_head_img);
				
				LogSer.e("-->"+ToolUtil.getUserLoginView(NewMainActivity.this).getImgPath());
				ToolUtil.displayImgWithMyloginOption(ToolUtil.getUserLoginView(NewMainActivity.this).getImgPath(), iv);
			}
			
		}
	};

	/**
	 * Template fragments indexed by position; onCreate creates ten slots. It stays null when
	 * onCreate hands off to the splash screen, and onDestroy uses that to tell whether the
	 * receiver was registered.
	 */
	private Fragment[] fragments;
	/**
	 * The fragment now shown in R.id.mainframe. switchContent reads it to choose between replace
	 * and hide/show, so it is updated only after switchContent runs.
	 */
	private Fragment currentTmplFragment; //当前模板表示，用于切换
	
	
	protected TextView account_tv;
	protected Button login_button;  //登录按钮
	
	/**
	 * Kept so that onDestroy can stop the service with the same Intent. It is null when onCreate
	 * went to the splash screen.
	 */
	private Intent imgCacheDownService; //缓存service
	private Intent releaseImgUploadService; //发布圈子图片上传
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//友盟统计
		MobclickAgent.openActivityDurationTrack(false);
		
		// 自动更新功能
		UmengUpdateAgent.update(NewMainActivity.this);
		
		// A null result means no menu data is stored yet. The run is flagged as a first run and
		// control passes to the splash activity. finish() ends this activity, and none of the
		// views, services or the receiver below are set up.
		m_leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(this);
		if(m_leftMenuData == null){
			System.out.println("MainActivity leftMenuData ="+m_leftMenuData);
			ToolUtil.setFirstRun(this, true); //设置首次运行
			Intent intent = new Intent(this,NewSplash3Activity.class);
			startActivity(intent);
			finish();

		}else{
			ToolUtil.setFirstRun(this, false);
			// Only slot 0 is filled, by initMainFragment(0). After the services start,
			// initQQMenuLayout must come first because it calls setContentView, and every later
			// step finds its views by id in that layout. setListener also needs the login_button
			// that initLoginView assigns.
			fragments = new Fragment[10];

			// Loads the menu again with the application context. This result replaces the copy
			// read above.
			m_leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(getApplicationContext());
			if(m_leftMenuData == null) LogSer.e("侧栏菜单数据加载失败");
			
			//缓存图片到本地
			imgCacheDownService = new Intent(this,ImgCacheDownService.class);
			// Starts the image caching service. onDestroy stops it through this same Intent.
			startService(imgCacheDownService);
			//上传提交的动态图片等数据
			releaseImgUploadService = new Intent(this,ReleaseImgUploadService.class);
			// Starts the service that uploads images for released posts.
			startService(releaseImgUploadService);
			
			//初始化左侧菜单View
			initQQMenuLayout();
			
			//初始化左侧新菜单列表
			initNewMenuList();
			
			//主模板
			initMainFragment(0);
			//登录信息
			initLoginView();
			//设置全局监听器
			setListener();
			//注册登录相关广播
			registerLoginBrocast();
		}
	
	}
	@Override
	public void onResume() {
		super.onResume();
    	// Automatic activity duration tracking is turned off in onCreate, so this call and the one
    	// in onPause record the session time for this activity.
    	MobclickAgent.onResume(this);
    }
	  
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    /**
     * Left empty without calling super, so the bundle gets no saved state for the views or the
     * fragment manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    /**
     * Posts the stored user's id to the cancel-login URL from ToolUtil; the reply arrives later in
     * cancelHandler. It needs a stored UserLoginView, because getId is called on it directly.
     */
    protected void cancelLogin() {
    	RequestParams params = new RequestParams();
    	params.put("id", ToolUtil.getUserLoginView(NewMainActivity.this).getId());
    	AsyncGotUtil.postAsyncStr(ToolUtil.getCancelLogin(), params, cancelHandler);
	}
    /**
     * Runs on the main thread. HANDRESUTL_OK carries the response body in msg.obj, which is parsed
     * as LoginMessage. Status 1 clears the stored login flag and resets the greeting and button
     * text. Any other status shows the server's message. Any other what code is reported as a
     * network failure.
     */
    private Handler cancelHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK://请求成功
				Gson gson = new Gson();
				LoginMessage lm = gson.fromJson(msg.obj.toString(), LoginMessage.class);
				if(lm.status==1) {
					ToolUtil.setLoginStatu(NewMainActivity.this, false);
					account_tv.setText("游客，你好");
					login_button.setText("立即登录");
				}
				else {
					Toast.makeText(getApplicationContext(), lm.message, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(getApplicationContext(), "注销失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Finds account_tv and login_button and fills them from the stored login flag. If the flag is
	 * true but no UserLoginView is stored, both views keep their layout defaults.
	 */
	private void initLoginView() {
		account_tv = (TextView) findViewById(R.id.textView1_tv);
		login_button = (Button) findViewById(R.id.login_bt);
		boolean loginState = ToolUtil.getLoginStatu(NewMainActivity.this);
		
		if(loginState){ //登录状态下
			
			UserLoginView userLoginView = ToolUtil.getUserLoginView(NewMainActivity.this);
			if(userLoginView != null){
				String accountStr = userLoginView.getAccount();
				
				account_tv.setText("你好");
				login_button.setText(accountStr);
				login_button.setBackgroundColor(Color.TRANSPARENT);
				
				//设置头像
				ImageView iv = (ImageView) findViewById(R.id.t_user_head_img);
				// Exceptions from image display are caught and printed, so onCreate goes on to the
				// remaining setup steps.
				try {
					if (userLoginView.getImgPath()!=null) {
						ToolUtil.displayImgWithMyloginOption(userLoginView.getImgPath()+"", iv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
		}else{
			account_tv.setText("游客，你好");
			login_button.setText("立即登录");
			login_button.setBackgroundResource(R.drawable.nowlogin);
		}

	}
	/**
	 * 设置全局监听
	 */
	private void setListener() {
		// The avatar and the login button route the same way. Each reads the login flag at click
		// time, not at setup, so the result reflects broadcasts and cancelLogin.
		findViewById(R.id.t_user_head_img).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				boolean loginState = ToolUtil.getLoginStatu(NewMainActivity.this); 
				LogSer.e("loginState = "+loginState);
				
				if(loginState){ //登录
					Intent perintent = new Intent(NewMainActivity.this,
							PersonCenterActivity.class);
					startActivity(perintent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				else{
					Intent lrIntent = new Intent(NewMainActivity.this,
							LoginActivity.class);
					startActivity(lrIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				// Posted with zero delay, so the drawer closes and the highlight resets to 0 on a
				// later main-looper pass, after this click callback has returned.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						closeLeftMenu(m_qqMenuLayout.getChildAt(0));
						mNewAdapter.changeSelected(0);
					}
				}, 0);
			}
		});
		
		login_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				boolean loginState = ToolUtil.getLoginStatu(NewMainActivity.this); 
				LogSer.e("loginState = "+loginState);
				
				if(loginState){ //登录
					Intent intent = new Intent(NewMainActivity.this,
							PersonCenterActivity.class);
					// Unlike the avatar path, this path sets no fade transition when it opens the
					// personal centre.
					startActivity(intent);
				}
				else{
					Intent lrIntent = new Intent(NewMainActivity.this,
							LoginActivity.class);
					startActivity(lrIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						closeLeftMenu(m_qqMenuLayout.getChildAt(0));
						mNewAdapter.changeSelected(0);
					}
				}, 0);
			}
		});
	}

	/**
	 * 注册登录相关广播
	 */
	private void registerLoginBrocast() {
		// All four actions share one receiver, and updateData picks the branch by the action
		// string.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BrocastAction.ACTION_LOGINSUCCESS);
		filter.addAction(BrocastAction.ACTION_CANCEL_LOGIN);
		filter.addAction(BrocastAction.ACTION_NICKNAME_CHANGE);
		filter.addAction(BrocastAction.ACTION_USER_FACE_CHANGE);
		
		registerReceiver(loginReceiver, filter);
	}
	
	/**
	 * Set to 0 by initMainFragment and backToMain. onKeyDown treats any non-zero value as being
	 * away from the home page and uses any key to return there.
	 */
	private int currentStyle; //当前模板类型
	/**
	 * Reuses fragments[pos] if it is already set. Otherwise it picks the template from
	 * is_home_page of menu entry 0, whatever pos is. Values 1, 7, 8 and 9 choose the four template
	 * classes. Any other value shows a toast and returns without caching or switching. Example:
	 * is_home_page 8 creates UITemplateNew2_SixPointMainFragment, stores it in fragments[0] and
	 * shows it.
	 */
	private void initMainFragment(int pos){
		Fragment tmplFragment = fragments[pos];
		currentStyle = 0;
		if (tmplFragment == null) {
			try {
				int is_home_page = m_leftMenuData.data.get(0).is_home_page;
				LogSer.e("is_home_page-->"+is_home_page);
				if (is_home_page==1) {
					 tmplFragment = new UITemplateNew3MainFragment();
				} else if (is_home_page==7) {
					 tmplFragment = new UITemplateNew2_Lv_MainFragment();
				} else if (is_home_page==8) {
					 tmplFragment = new UITemplateNew2_SixPointMainFragment();
				} else if (is_home_page==9) {
					 tmplFragment = new UITemplateNew2_EightPointMainFragment();
				} else {
					Toast.makeText(getApplicationContext(), "没有排版样式", Toast.LENGTH_SHORT).show();
					return;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragments[pos] = tmplFragment;
		 }
		// currentTmplFragment is assigned after the switch so that switchContent still sees the
		// fragment it must hide.
		switchContent(tmplFragment);
		currentTmplFragment = tmplFragment;
	}
	
	/**
	 * 初始化左侧新菜单列表
	 */
	private void initNewMenuList() {
		listView = (ListView) findViewById(R.id.t_list_menu);
		// The adapter gets the whole menu data and the row layout, and it tracks a selected index
		// through changeSelected.
		mNewAdapter = new NewMenuListAdapter(m_leftMenuData, R.layout.t_menu_list_item, this);
		listView.setAdapter(mNewAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map to data entries with a +1 offset: tapping row 0 opens entry 1, because
				// entry 0 describes the home page. The adapter highlight uses the same offset and
				// is reset to 0 after navigation.
				final int pos = position + 1;
				mNewAdapter.changeSelected(pos);
				// Posted with zero delay, so startItem runs on a later main-looper pass, after
				// this click callback returns.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startItem(pos);
					}
				}, 0);
			}
			
			public void startItem(int pos) {
				// Maps menu_style to an activity: 2 news, 3 enterprise, 4 supply, 5 recruitment, 6
				// products, 10 about us, 11 shop settlement and 12 shop city. Each gets port as
				// uriPort and title as extras, and only style 4 also passes menu_style. Other
				// styles open nothing but still close the drawer and clear the highlight.
				MenuData mData = m_leftMenuData.data.get(pos);
				switch (mData.menu_style) {
				case 2:
					Intent newsintent = new Intent(NewMainActivity.this,News3Activity.class);
					newsintent.putExtra("uriPort", mData.port);
					newsintent.putExtra("title", mData.title);
					startActivity(newsintent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 3:
					Intent enterpriseintent = new Intent(NewMainActivity.this,EnterpriseSortActivity.class);
					enterpriseintent.putExtra("uriPort", mData.port);
					enterpriseintent.putExtra("title", mData.title);
					startActivity(enterpriseintent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 4:
					//供应
					Intent suIntent = new Intent(NewMainActivity.this,Supply2Activity.class);
					suIntent.putExtra("uriPort", mData.port);
					suIntent.putExtra("title", mData.title);
					suIntent.putExtra("menu_style", mData.menu_style);
					startActivity(suIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 5:
					//招聘
					Intent reIntent = new Intent(NewMainActivity.this,RecruitSortActivity.class);
					reIntent.putExtra("uriPort", mData.port);
					reIntent.putExtra("title", mData.title);
					startActivity(reIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 6:
					Intent proIntent = new Intent(NewMainActivity.this,ShoperProductActivity.class);
					proIntent.putExtra("uriPort", mData.port);
					proIntent.putExtra("title", mData.title);
					startActivity(proIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 10:
					Intent aboutUsIntent = new Intent(NewMainActivity.this, AboutUsActivity.class);
					aboutUsIntent.putExtra("uriPort", mData.port);
					aboutUsIntent.putExtra("title", mData.title);
					startActivity(aboutUsIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 11:
					Intent shopsettleIntent = new Intent(NewMainActivity.this, ShoperSettledActivity.class);
					shopsettleIntent.putExtra("uriPort", mData.port);
					shopsettleIntent.putExtra("title", mData.title);
					startActivity(shopsettleIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 12:
					Intent shopCityIntent = new Intent(NewMainActivity.this, ShopCityActivity.class);
					shopCityIntent.putExtra("uriPort", mData.port);
					shopCityIntent.putExtra("title", mData.title);
					startActivity(shopCityIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				default:
					break;
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						closeLeftMenu(m_qqMenuLayout.getChildAt(0));
						mNewAdapter.changeSelected(0);
					}
				}, 0);
			}

		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keyboard or trackball selection uses the same +1 offset as a click, so the
				// highlight matches the entry that a click would open.
				mNewAdapter.changeSelected(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}
	
	private boolean isMenuLeft = true;// 是否向左移动菜单
	
	private void initTileLayout() { //单列布局
		setContentView(R.layout.activity_newmain);
	}
	
    @SuppressLint("RtlHardcoded")
	private void initView() {
    	m_qqMenuLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
    	Bitmap bm = PanguDataUtil.getInstance().getLocalBitmap("app_backgroup.png", this);
    	if (bm!=null) {
    		m_qqMenuLayout.setBackgroundDrawable(new BitmapDrawable(bm));
    		setNewBg(m_leftMenuData.data.get(0).backdrop);
		} else {
			setNewBg(m_leftMenuData.data.get(0).backdrop);
		}
    	
    	m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);  

	}
    /**
     * 设置最新背景
     * @param url
     */
    public void setNewBg(String url) {
    	if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					
					try {
						LogSer.e("loadedImage = null"+(loadedImage==null));
						if (loadedImage==null) {
							return;//停止加载
						}
						File saveFile = ToolUtil.saveCompressHomeBackBitmapFileToFileDir(NewMainActivity.this, "app_backgroup.png", loadedImage);
						if (saveFile!=null) {
							Drawable bd = new BitmapDrawable(NewMainActivity.this.openFileInput(saveFile.getName()));
							m_qqMenuLayout.setBackgroundDrawable(bd); //设置背景
						} else {
							LogSer.e("bg file = null!");
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogSer.e("--NewMainActivity--22");
					}
					
				}
				
			});
		}
    }
	
	private void initEvents() 
	{
		// Drives the custom slide animation and relocks the right drawer whenever a drawer closes.
		m_qqMenuLayout.setDrawerListener(new DrawerLayout.DrawerListener() 
		{
			@Override
			public void onDrawerStateChanged(int newState) 
			{
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) 
			{
				//实现动画
                View mContent=m_qqMenuLayout.getChildAt(0);
                View mMenu = drawerView;
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                
                // Drawers are told apart by their view tag. The one tagged LEFT grows and fades in
                // while the content slides right and shrinks about its left edge. Any other drawer
                // pushes the content left, pivoting on its right edge.
                if(drawerView.getTag().equals("LEFT")){

                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent,
                    		mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }else{
                	ViewHelper.setTranslationX(mContent,-mMenu.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
			}
			
			@Override
			public void onDrawerOpened(View drawerView) 
			{
			}
			
			@Override
			@SuppressLint("RtlHardcoded")
			public void onDrawerClosed(View drawerView) 
			{
				// Relocks the right drawer after each close, so after openRightMenu has unlocked
				// it, the drawer cannot be swiped open again.
				m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);  
			}
		});
	}
    
	@SuppressLint("RtlHardcoded")
	public void openLeftMenu(View v) {
		// Opens the left drawer and unlocks it, so the user can also swipe it shut.
		m_qqMenuLayout.openDrawer(Gravity.LEFT);
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);  
	}
	
	@SuppressLint("RtlHardcoded")
	public void closeLeftMenu(View v) {

		// Locking closed first shuts the drawer even while a drag is under way. The final unlock
		// restores swipe-to-open for the left side.
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
		m_qqMenuLayout.closeDrawer(Gravity.LEFT);
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);    
	}
	
	@SuppressLint("RtlHardcoded")
	public void openRightMenu(View v) {
		m_qqMenuLayout.openDrawer(Gravity.RIGHT);
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}
	
	@SuppressLint("RtlHardcoded")
	public void closeRightMenu(View v) {

		// The same lock, close and unlock order as closeLeftMenu. onDrawerClosed then locks the
		// right side again.
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		m_qqMenuLayout.closeDrawer(Gravity.RIGHT);
		m_qqMenuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}
	
	private void initQQMenuLayout() {
		// setContentView must run before initView, which finds the DrawerLayout by id. initEvents
		// needs the m_qqMenuLayout that initView assigns.
		setContentView(R.layout.activity_main0);
		initView();
		
		initEvents();
	}
	
	private void initTabbarLayout() {
		setContentView(R.layout.activity_main1);
	}
	/**
	 * 点击切换显示主模板的页面
	 */
	private void switchContent(Fragment to){
		// The first call replaces the container contents under the tag MAIN. Later calls hide the
		// current fragment and then either show the target, if it is already added, or add it.
		// Hidden fragments stay attached and keep their state. commit applies the change on a
		// later main-thread pass.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out); //切换动画
		if(currentTmplFragment == null){  //当前还没有模板时直接替换
			fTransaction.replace(R.id.mainframe, to, "MAIN");
		}else{
			if(to.isAdded()){
				fTransaction.hide(currentTmplFragment).show(to);
			}else{
				fTransaction.hide(currentTmplFragment).add(R.id.mainframe, to);
			}

		}
		
		fTransaction.commit();
	}


	/**
	 * 初始化主页面
	 * @param hpBean 主页面数据  ， pos ： 点击item的位置
	 * @param result 获取主页接口返回结果
	 */
	protected void initNewMainFaceTemplate(HomePageBean hpBean, int pos,
			Object result) {
		// Takes home page data and a button index, and opens the activity for that button's
		// menu_style. It uses the same mapping as startItem: 2, 3, 4, 5, 6, 10, 11 and 12, with
		// menu_style passed only for 4. Other styles open nothing. pos must be a valid index into
		// hpBean.data.button.
		isMenuLeft = false;
		
		Fragment tmplFragment = null;
		boolean createIdFragment = false;
		String title = hpBean.data.button.get(pos).title;
		int mstyle = hpBean.data.button.get(pos).menu_style;
		if (mstyle==2) { //文章
			Intent newsintent = new Intent(NewMainActivity.this,News3Activity.class);
			newsintent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			newsintent.putExtra("title",hpBean.data.button.get(pos).title);
			startActivity(newsintent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==3) { //企业
			Intent intent = new Intent(NewMainActivity.this,EnterpriseSortActivity.class);
			intent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			intent.putExtra("title", hpBean.data.button.get(pos).title);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==5) { //招聘
			Intent intent = new Intent(NewMainActivity.this,RecruitSortActivity.class);
			intent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			intent.putExtra("title", hpBean.data.button.get(pos).title);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==4) { //供应
			Intent intent = new Intent(NewMainActivity.this,Supply2Activity.class);
			intent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			intent.putExtra("title", hpBean.data.button.get(pos).title);
			intent.putExtra("menu_style", hpBean.data.button.get(pos).menu_style);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==6) { //产品
		Intent intent = new Intent(NewMainActivity.this,ShoperProductActivity.class);
		intent.putExtra("uriPort", hpBean.data.button.get(pos).port);
		intent.putExtra("title", hpBean.data.button.get(pos).title);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==10) { //关于我们
			Intent aboutUsIntent = new Intent(NewMainActivity.this, AboutUsActivity.class);
			aboutUsIntent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			aboutUsIntent.putExtra("title", hpBean.data.button.get(pos).title);
			startActivity(aboutUsIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==11) { //商家入驻
			Intent shopsettleIntent = new Intent(NewMainActivity.this, ShoperSettledActivity.class);
			shopsettleIntent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			shopsettleIntent.putExtra("title", hpBean.data.button.get(pos).title);
			startActivity(shopsettleIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (mstyle==12) {
			Intent shopCityIntent = new Intent(NewMainActivity.this, ShopCityActivity.class);
			shopCityIntent.putExtra("uriPort", hpBean.data.button.get(pos).port);
			shopCityIntent.putExtra("title", hpBean.data.button.get(pos).title);
			startActivity(shopCityIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
		if (createIdFragment) {
		
			currentTmplFragment = tmplFragment;
		}
		
	}

	/**
	 * 返回主页面
	 */
	public void backToMain(){
		// Closes the left drawer, clears the menu highlight and returns onKeyDown to its home-page
		// handling.
		closeLeftMenu(m_qqMenuLayout.getChildAt(0));
		mNewAdapter.changeSelected(0);
		currentStyle = 0;
	}
	/**
	 * 监听退出键
	 */
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the non-home state any key is consumed to return home. Otherwise back needs two
		// presses. If more than 2000 ms have passed since exitTime, a hint is shown and the time
		// is stored. A second press within 2000 ms finishes and exits the process. Example:
		// presses at 10000 and 11500 ms exit; presses at 10000 and 12500 ms show the hint twice.
		if (currentStyle!=0) { //文字内容等不是首页状态下直接返回首页
			backToMain();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// Only first presses reach here, because the repeat count of 0 filters out
				// auto-repeat events.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
				// Both drawers are closed after the hint as well as before an exit.
				closeRightMenu(m_qqMenuLayout.getChildAt(0));
				closeLeftMenu(m_qqMenuLayout.getChildAt(0));
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU
					&& event.getRepeatCount() == 0) {
				// The menu key swaps drawers: it shuts the right drawer and opens the left.
				closeRightMenu(m_qqMenuLayout.getChildAt(0));
				openLeftMenu(m_qqMenuLayout.getChildAt(0));
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH
					&& event.getRepeatCount() == 0) {
				closeLeftMenu(m_qqMenuLayout.getChildAt(0));
				
				// The right drawer opens 380 ms after the left drawer starts closing, so the two
				// drawer movements do not run at the same time.
				new Handler().postDelayed(new Runnable() { //延迟打开另一个菜单
					public void run() {
						openRightMenu(m_qqMenuLayout.getChildAt(0));
					}
				}, 380);
			
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					&& event.getRepeatCount() == 0) {
				// Returning true consumes the volume keys, so they show a toast instead of
				// changing the volume.
				Toast.makeText(NewMainActivity.this, "VOLUME+", Toast.LENGTH_SHORT)
						.show();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					&& event.getRepeatCount() == 0) {
				Toast.makeText(NewMainActivity.this, "VOLUME-", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		
		
		}
		// Other keys, and repeated events, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
		// imgCacheDownService is null when onCreate went to the splash screen, and then the stop
		// is skipped.
		if (imgCacheDownService!=null) {
			stopService(imgCacheDownService);
		}
		if (fragments != null) { //没有菜单数据时未注册广播
			unregisterReceiver(loginReceiver);
		}
    }
    
}
