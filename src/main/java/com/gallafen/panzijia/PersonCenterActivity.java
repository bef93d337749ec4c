/*
 * Shows the signed-in user's profile screen. It loads the profile from the server, and lets the
 * user rename themselves, replace their avatar from the gallery or the camera, open related pages
 * from a menu, and log out. onCreate calls initView to wire the views, then initData. initData
 * either sends the profile request or, when no user id is stored, broadcasts a logout and opens
 * the login screen. Each server call goes through AsyncGotUtil.postAsyncStr with a cmd parameter
 * and a Handler field that switches on msg.what and parses msg.obj as JSON with Gson. The avatar
 * flow runs dialog, picker, onActivityResult, confirm dialog, upload, then a second profile fetch,
 * sharing state through tempfaceFile, oldNickName and the stored login data.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.pansharesdk.PanShareSDKActivity;
import com.gallafen.panzijia.activity.AddressManagerActivity;
import com.gallafen.panzijia.activity.MyCommentItemActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.BrocastAction;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;
import com.gallafen.panzijia.view.UserLoginView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every server reply is handled by a Handler field created with the activity on the main thread,
 * so handleMessage runs on the UI thread and may touch views directly.
 */
public class PersonCenterActivity extends Activity {
	/**
	 * Set to this in initView; the handlers only read it inside handleMessage, which runs after
	 * onCreate has assigned it.
	 */
	private Context context;
	private LinearLayout mainll;
	private Button cancelLogin_bt;
	private TextView username_tv;
	private EditText name_et;
	private ListView menu_lv;
	private List<Integer> imgs;
	private List<String> titles;
	private ImageView face_imageview;
	private ImageView edit_imgview;
	/**
	 * Name the server or local store last reported; the edit button compares the typed text
	 * against it to decide whether a rename request is needed.
	 */
	private String oldNickName;
	/**
	 * Address taken from the latest successful profile reply in pcHandler; it stays null until
	 * that reply arrives.
	 */
	protected String default_address;
	protected PersonCenterDetail personCenterDetail;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	private static final int CODE_CAMERA_REQUEST = 121;
	private static final int CODE_Gallery_REQUEST = 200;
	/**
	 * The camera writes its photo to this name at the external storage root, and onActivityResult
	 * rebuilds the same path to find it.
	 */
	private static final String IMAGE_FILE_NAME = "face.png";
	/**
	 * Image chosen for upload, set in onActivityResult and read both by the confirm dialog and by
	 * uploadFaceHandler after the server accepts it.
	 */
	protected File tempfaceFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		// initView must run first because it assigns context and the view fields that initData and
		// the handlers use.
		initView();
		initData();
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
	private void initData() {
		// A stored id of -1 is treated as no valid login: local status is cleared, other screens
		// are told by broadcast, and this screen is replaced by the login screen.
		int id = ToolUtil.getLoginUserId(context);
		if(id==-1){
			Toast.makeText(context, "数据获取出错,请重新登录", Toast.LENGTH_SHORT).show();
			ToolUtil.setLoginStatu(context,false);
			Intent brocast = new Intent(BrocastAction.ACTION_CANCEL_LOGIN);
			sendBroadcast(brocast);
			Intent lintent = new Intent(context,LoginActivity.class);
			startActivity(lintent);
			finish();
		}else{
			//将id传入服务器，并获得返回数据
			RequestParams params = new RequestParams();
			params.put("id",id);
			params.put("cmd",1003);
			// The reply arrives later in pcHandler; until then the name fields show whatever
			// initView left in them.
			AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, pcHandler);
		}
	}
	private Handler pcHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// When the request fails, the screen falls back to the locally stored account name so
			// it still shows a name and oldNickName stays consistent.
			case Constants.HANDRESUTL_FAILURE:
				UserLoginView userLoginView = ToolUtil.getUserLoginView(context);
				name_et.setText(userLoginView.getAccount());
				username_tv.setText(userLoginView.getAccount());
				oldNickName = userLoginView.getAccount();
				break;
			case Constants.HANDRESUTL_OK:
				// Both a missing reply and JSON that Gson cannot parse end in the same toast, and
				// the screen keeps its previous values.
				if(msg.obj==null||msg.obj.toString()==null){
					Toast.makeText(getApplicationContext(),"没有用户信息",Toast.LENGTH_SHORT).show();
					return;
				}
				Gson gson = new Gson();
				try {
					personCenterDetail = gson.fromJson(msg.obj.toString(), PersonCenterDetail.class);
				} catch (JsonSyntaxException e) {
					personCenterDetail = null;
				}
				if(personCenterDetail==null){
					Toast.makeText(getApplicationContext(),"没有用户信息",Toast.LENGTH_SHORT).show();
					return;
				}
				//设置UserLoginView数据
				//accou-昵称,password-密码,id-id;img-头像
				UserLoginView oldUserLoginView = ToolUtil.getUserLoginView(context);
				// Rewrites the stored login data with the server's nick name, id and icon, keeping
				// the locally stored password because the reply does not carry one.
				ToolUtil.setLoginMessage(PersonCenterActivity.this, personCenterDetail.nickName, 
						oldUserLoginView.getPassword(), personCenterDetail.id, personCenterDetail.icon);
				// Reads the stored data back so the displayed name and oldNickName come from the
				// same source that later checks use.
				UserLoginView newUerLoginView = ToolUtil.getUserLoginView(context);
				username_tv.setText(newUerLoginView.getAccount());
				name_et.setText(newUerLoginView.getAccount());
				oldNickName = newUerLoginView.getAccount();
				default_address = personCenterDetail.address;
				ToolUtil.displayImgWithMyloginOption(personCenterDetail.icon, face_imageview);
				LogSer.e("个人中心信息获取成功");
				break;
			}
		}
	};
	
	/**
	 * Builds a min by min bitmap: it draws a white circle, then draws the source with SRC_IN so
	 * only pixels inside the circle survive. The source is drawn at its top-left corner, so a 400
	 * by 300 image with min 300 keeps its left 300 columns inside a circle of radius 150.
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
	    final Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setColor(Color.WHITE);
	    Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(target);
	    // Integer division places the centre at min/2; for min 301 the centre and radius are both
	    // 150.
	    canvas.drawCircle(min / 2, min / 2, min / 2, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(source, 0, 0, paint);
	    return target;
	}

	private void initView() {
		//避免mainll被点击时候下面的控件也被点击
		mainll = (LinearLayout) findViewById(R.id.mainll);
		// An empty listener makes mainll consume taps itself, so they do not pass through to views
		// underneath it.
		mainll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		context = this;
		cancelLogin_bt =(Button) findViewById(R.id.cancelLogin_bt);
		username_tv = (TextView) findViewById(R.id.username_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		// The name field starts non-focusable so it reads like a label; a tap on it enables focus
		// and editing.
		name_et.setFocusableInTouchMode(false);
		name_et.setFocusable(false);
		name_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name_et.setFocusableInTouchMode(true);
				name_et.setFocusable(true);
				name_et.requestFocus();
			}
		});
		
		// With no stored user initData leads to the login screen, so there is no name to keep here.
		UserLoginView loginView = ToolUtil.getUserLoginView(this);
		oldNickName = loginView == null ? null : loginView.getAccount();
		edit_imgview = (ImageView) findViewById(R.id.edit_imgview);
		face_imageview = (ImageView) findViewById(R.id.face_imageview);
		face_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击弹出上传头像对话框
				showDialog();
			}
		});
		// Tapping the edit icon locks the field again and submits. Empty text only shows a toast.
		// Text equal to oldNickName, for example "abc" typed over "abc", shows "unchanged" and
		// sends nothing. Any other text goes to uploadNickName.
		edit_imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击上传昵称并且会刷新个人中心页面和服务器修改同步
				name_et.setFocusableInTouchMode(false);
				name_et.setFocusable(false);
				String newName = name_et.getText().toString();
				if(TextUtils.isEmpty(newName)){
					Toast.makeText(getApplicationContext(), "昵称不能为空!", Toast.LENGTH_SHORT).show();
				}else if(newName.equals(oldNickName)){
					Toast.makeText(getApplicationContext(), "昵称未更改", Toast.LENGTH_SHORT).show();
				}else{
					uploadNickName(newName);
				}
			}
		});
		// imgs and titles are parallel lists: MenuAdapter counts rows by titles and takes each
		// row's icon from imgs at the same index, so both lists must keep the same length and
		// order.
		imgs = new ArrayList<Integer>();
		imgs.add(R.drawable.user_release_icon);
		imgs.add(R.drawable.user_comments_icon);
		imgs.add(R.drawable.user_collectionl_icon);
		imgs.add(R.drawable.bbs_icon_more);
		imgs.add(R.drawable.bbs_icon_more);
		titles = new ArrayList<String>();
		titles.add("我的发布");
		titles.add("我的评论");
		titles.add("我的收藏");
		titles.add("分        享");
		titles.add("地址管理");
		menu_lv = (ListView) findViewById(R.id.menu_lv);
		menu_lv.setAdapter(new MenuAdapter());
		menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The id comes from MenuAdapter.getItemId, which returns the position, so it
				// indexes titles directly. Routing compares the title text, so any change to a
				// title string must also be made in the matching branch below.
				String titleName = titles.get((int) id);
				if("我的发布".equals(titleName)){
					Intent intent = new Intent(getApplicationContext(),MyReleaseActivity.class);
					intent.putExtra("title","我的发布");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PersonCenterActivity.this);
				}else if("我的收藏".equals(titleName)){
					Intent intent = new Intent(getApplicationContext(),MyReleaseActivity.class);
					intent.putExtra("title","我的收藏");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PersonCenterActivity.this);
				}else if("我的评论".equals(titleName)){
					Intent intent = new Intent(getApplicationContext(),MyCommentItemActivity.class);
					intent.putExtra("title","我的评论");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PersonCenterActivity.this);
				}else if("分        享".equals(titleName)){
					Intent intent = new Intent(getApplicationContext(),PanShareSDKActivity.class);
					intent.putExtra("title","分        享");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PersonCenterActivity.this);
				}else if("地址管理".equals(titleName)){
					Intent intent = new Intent(getApplicationContext(),AddressManagerActivity.class);
					intent.putExtra("title","地址管理");
					startActivity(intent);
				}
			}
		});

		/*******************标题栏设置***********************************/
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		// Exceptions from reading or applying the title colour are swallowed, so the title bar
		// keeps its layout colour instead of crashing the screen.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
			findViewById(R.id.bgcolor_view).setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		cancelLogin_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request so repeated taps cannot send several
				// logouts; cancelHandler enables it again only on failure.
				cancelLogin_bt.setClickable(false);
				cancelLogin();
			}
		});
	}
	//上传昵称
	protected void uploadNickName(String newName) {
		// cmd 1004 with a nick_name and the app id; the reply is read in upNickNameHandler while a
		// non-cancellable progress dialog is shown.
		RequestParams params = new RequestParams();
		params.put("id",ToolUtil.getLoginUserId(this));
		params.put("cmd",1004);
		params.put("nick_name",newName);
		params.put("app_id",PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		CustomProgress.show(this,"数据提交中...", false,null);
		AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()),params, upNickNameHandler);
	}
	//返回成功与否的信息
	private Handler upNickNameHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress dialog opened in uploadNickName is closed first, whatever the outcome.
			CustomProgress.disDia();
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				//将修改框恢复为之前的昵称
				name_et.setText(ToolUtil.getUserLoginView(getApplicationContext()).getAccount());
				Toast.makeText(getApplicationContext(), "更改失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				Gson gson = new Gson();
				UpNickNameMessage upNickNameMessage;
				try {
					upNickNameMessage = gson.fromJson(msg.obj.toString(), UpNickNameMessage.class);
				} catch (JsonSyntaxException e) {
					upNickNameMessage = null;
				}
				if(upNickNameMessage==null){
					Toast.makeText(getApplicationContext(), "服务器数据错误", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), upNickNameMessage.message+"", Toast.LENGTH_SHORT).show();
				// Only this exact server message counts as success; any other message is shown as
				// a toast and nothing local changes.
				if("修改成功".equals(upNickNameMessage.message)){
					//修改成功后则修改本地UserLoginView并通过广播通知个人中心界面改变昵称
					UserLoginView loginView = ToolUtil.getUserLoginView(getApplicationContext());
					//id-帐号,password-密码,account-昵称,与imgPath-头像
					ToolUtil.setLoginMessage(getApplicationContext(), name_et.getText().toString(), 
							loginView.getPassword(), loginView.getId(), loginView.getImgPath());
					username_tv.setText(name_et.getText().toString());
					//更新之前的昵称
					oldNickName = name_et.getText().toString();
					//通知个人中心界面改变昵称
					sendBroadcast(new Intent(BrocastAction.ACTION_NICKNAME_CHANGE));
				}
				break;
			}
		}
	};
	
	//上传头像
	public Handler uploadFaceHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				// An empty or missing reply body does nothing beyond ending this branch, and no
				// toast is shown.
				if(msg.obj!=null&&!TextUtils.isEmpty(msg.obj.toString())){
					Gson gson = new Gson();
					UpFaceImgMessage upFaceImgMessage;
					try {
						upFaceImgMessage = gson.fromJson(msg.obj.toString(), UpFaceImgMessage.class);
					} catch (JsonSyntaxException e) {
						upFaceImgMessage = null;
					}
					if(upFaceImgMessage==null){
						Toast.makeText(PersonCenterActivity.this, "服务器数据出错", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(getApplicationContext(), upFaceImgMessage.message, Toast.LENGTH_SHORT).show();
					// The local preview is updated only when the server confirms and a file was
					// chosen; tempfaceFile is the same file that was uploaded.
					if("修改成功".equals(upFaceImgMessage.message)&&tempfaceFile!=null){
						//将本地的imgView显示，并存入图片地址，并通知个人中心刷新头像
						Bitmap bitmap = BitmapFactory.decodeFile(tempfaceFile.getAbsolutePath());
						if(bitmap!=null){
							LogSer.e("bitmap not is null");
							// The circle is cut from the largest square that fits, for example 300
							// by 300 from a 300 by 400 photo. The source is recycled afterwards
							// because createCircleImage returned a separate bitmap.
							face_imageview.setImageBitmap(createCircleImage(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
							bitmap.recycle();
						}
						else
							LogSer.e("bitmap is null");
						//更新头像，并更新SharedPreference
						Handler faceHandler = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case Constants.HANDRESUTL_OK:
									Gson gson1 = new Gson();
									PersonCenterDetail personCenterDetail1;
									try {
										personCenterDetail1 = gson1.fromJson(msg.obj.toString(), PersonCenterDetail.class);
									} catch (JsonSyntaxException e) {
										personCenterDetail1 = null;
									}
									if (personCenterDetail1 == null) {
										break;
									}
									SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
									// Writes the new icon address under "imgPath" in the "login"
									// preferences. commit writes synchronously, so the value is
									// stored before the broadcast tells other screens to reload
									// the avatar.
									sp.edit().putString("imgPath", personCenterDetail1.icon).commit();
									sendBroadcast(new Intent(BrocastAction.ACTION_USER_FACE_CHANGE));
									break;
								}
							};
						};
						RequestParams params = new RequestParams();
						params.put("id",ToolUtil.getLoginUserId(context));
						params.put("cmd",1003);
						AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, faceHandler);
					}
				}
				break;
			}
		}
	};
	
	//从相册选择头像
	private void choseHeadImageFromGallery() {
		// The ACTION_PICK result returns to onActivityResult with CODE_Gallery_REQUEST, and its
		// data Uri is resolved to a file path there.
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, CODE_Gallery_REQUEST);
	}
	
	
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result, from either the camera or the gallery, only shows a toast;
		// tempfaceFile keeps its earlier value.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "已取消操作", Toast.LENGTH_LONG).show();
		} else {
			switch (requestCode) {
			//拍照的结果回调
			case CODE_CAMERA_REQUEST:
				// The camera result carries no file, so the path given as EXTRA_OUTPUT in
				// choseHeadImageFromCameraCapture is rebuilt here.
				tempfaceFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				showDialogUoloadFile();
				break;
			//选取图片的结果回调
			case CODE_Gallery_REQUEST:
				// A gallery result with no data is ignored, so no confirm dialog appears.
				if (data != null) {
					String path = ToolUtil.getRealFilePath(this, data.getData());
					tempfaceFile = new File(path);
					showDialogUoloadFile();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	//调用上传头像接口上传头像
	public void showDialogUoloadFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定更换？");
		builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					//上传更改过后图片
					try {
						RequestParams params = new RequestParams();
						params.put("cmd", 1004);
						params.put("id", ToolUtil.getLoginUserId(PersonCenterActivity.this));
						// The loopj RequestParams.put with a File throws FileNotFoundException
						// when the file does not exist, which lands in the catch below instead of
						// sending the request.
						params.put("pics[]", tempfaceFile);
						AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, uploadFaceHandler);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed whether or not the upload could be started; the
					// upload result arrives in uploadFaceHandler.
					dialog.dismiss();
				}
			});
		builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
		builder.show();
	}
	
	/**
	 * 弹出更改头像对话框
	 */
	public void showDialog(){
		View dialogView= View.inflate(this, R.layout.dialog_choosephoto, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(dialogView);
		Button bucketBt = (Button) dialogView.findViewById(R.id.bucketBt);
		Button cameraBt = (Button) dialogView.findViewById(R.id.cameraBt);
		// Each button closes the chooser before starting its picker, so the dialog is gone when
		// the user comes back to onActivityResult.
		bucketBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				choseHeadImageFromGallery();
			}
		});
		cameraBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				choseHeadImageFromCameraCapture();
			}
		});
		alertDialog.show();
	}
	
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.person_center_popup, null);
		// 设置按钮的点击事件
		Button button = (Button) contentView.findViewById(R.id.bucketBt);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "button is pressed", Toast.LENGTH_SHORT).show();
			}
		});

		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		// Setting a background drawable lets taps outside the popup dismiss it, because the touch
		// interceptor above returns false and lets the popup handle the event.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.boundbuttonshape));
		popupWindow.showAtLocation(mainll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	protected void cancelLogin() {
		RequestParams params = new RequestParams();
		UserLoginView userLoginView = ToolUtil.getUserLoginView(this);
		// Uses the id from the stored login view, not getLoginUserId.
		params.put("id", userLoginView.getId());
		params.put("cmd", 1002);
		AsyncGotUtil.postAsyncStr(ToolUtil.getCancelLogin(),params, cancelHandler);
	}
	private Handler cancelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getApplicationContext(), "注销失败，请检查网络", Toast.LENGTH_SHORT).show();
				cancelLogin_bt.setClickable(true);
				break;
			case Constants.HANDRESUTL_OK:
				Gson gson = new Gson();
				LoginMessage lm;
				try {
					lm = gson.fromJson(msg.obj.toString(),LoginMessage.class);
				} catch (JsonSyntaxException e) {
					lm = null;
				}
				if(lm==null){
					// An unparseable logout reply is re-sent to this same handler as a failure,
					// which shows the network toast and enables the button again.
					sendEmptyMessage(Constants.HANDRESUTL_FAILURE);
					break;
				}
				// Status 0 means logout succeeded: local status is cleared, other screens are told
				// by broadcast, and the screen closes after a short delay.
				if(lm.status==0){
					ToolUtil.setLoginStatu(PersonCenterActivity.this,false);
					//注销广播
					Intent brocast = new Intent(BrocastAction.ACTION_CANCEL_LOGIN);
					sendBroadcast(brocast);
					showMessageAndFinish("注销成功！");
				}else{
					Toast.makeText(getApplicationContext(), lm.message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	//延时显示提示信息并关闭页面
	protected void showMessageAndFinish(final String message) {
		// Both runnables are posted with the same 500 ms delay on the main thread. The toast uses
		// the application context, so it stays visible after finish closes this activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message+"", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}, 500);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}
	
	public static boolean hasSdcard() {
        // True only when external storage is mounted; the camera flow needs it because the photo
        // is written to the storage root.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
	
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			// The camera writes its output to face.png at the external storage root;
			// onActivityResult reads that same file after CODE_CAMERA_REQUEST returns.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		}else {
			Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	class MenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return titles.size();
		}
		@Override
		public Object getItem(int position) {
			// No row object is returned; the click listener looks the title up by id instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and only the icon and title are reset for the new
			// position.
			if(convertView==null){
				convertView = View.inflate(context,R.layout.item_menu_lv,null);
			}
			ImageView icon_img = (ImageView) convertView.findViewById(R.id.icon);
			TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			icon_img.setImageResource(imgs.get(position));
			title_tv.setText(titles.get(position));
			return convertView;
		}
	}
	
	/**
	 * Gson fills the message field from the reply JSON; the rename handler compares it with the
	 * success text.
	 */
	class UpNickNameMessage{
		public String message;
	}
	/**
	 * Same shape as the rename reply; uploadFaceHandler compares its message with the success text
	 * before refreshing the avatar.
	 */
	class UpFaceImgMessage{
		public String message;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same fade transition as the title bar back button, so both ways of leaving
		// look alike.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
