/*
 * Runs the signed-in user's profile screen. On creation it requests the profile from the server
 * and fills the nickname field, title and avatar, or sends the user to login when no user id is
 * stored. Every server call posts a numeric cmd to the same register URI through
 * AsyncGotUtil.postAsyncStr, and a Handler parses each JSON reply with Gson and updates the views
 * and the stored login data. The avatar path runs from showDialog to the gallery or camera, then
 * onActivityResult sets tempfaceFile, a confirm dialog uploads it, and uploadFaceHandler draws it
 * as a circle and re-fetches the profile to save the new icon path. oldNickName holds the last
 * known name, so an unchanged edit is not sent.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.register.PsyLoginActivity;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;
import com.gallafen.panzijia.view.UserLoginView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
public class PsyPersonCenterActivity extends YMFoundationActivity {
	/**
	 * The two request codes must differ, because onActivityResult uses them to tell a camera
	 * result from a gallery result.
	 */
	private final static int CODE_CAMERA_REQUEST = 0x79;
	private final static int CODE_Gallery_REQUEST = 200;
	/**
	 * The camera writes to this name at the external storage root, and onActivityResult reads the
	 * same path back, so both steps must build the file from this constant.
	 */
	private static final String IMAGE_FILE_NAME = "face.png";
	private ListView menu_lv;
	private List<Integer> imgs;
	private List<String> titles;
	private EditText name_et;
	private LinearLayout mainll;
	private ImageView face_imageview;
	/**
	 * Holds the image chosen for upload. onActivityResult sets it, the confirm dialog sends it,
	 * and uploadFaceHandler decodes it again after a successful upload, so the file must still
	 * exist at that point.
	 */
	protected File tempfaceFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		// initView must run first: it assigns the context field that initData reads, and it binds
		// the views that pcHandler later fills.
		initView();
		initData();
	}

	private void initData() {
		int id = PsyToolUtil.getLoginUserId(context);
		// A stored id of -1 counts as no usable login, so the login flag is cleared and the user
		// is sent to the login screen instead of requesting a profile.
		if(id == -1){
			Toast.makeText(context, "数据获取出错,请重新登录", Toast.LENGTH_SHORT).show();
			// 取消登录Statu
			PsyToolUtil.setLoginStatu(context, false);
			// 发送广播
			Intent brocast = new Intent(PsyBrocastAction.ACTION_CANCEL_LOGIN);
			sendBroadcast(brocast);
			// 跳转到login界面
			Intent lintent = new Intent(context, PsyLoginActivity.class);
			startActivity(lintent);
			finish();
		}else{
			RequestParams params = new RequestParams();
			params.put("id",id);
			params.put("cmd",1003);
			// pcHandler receives the reply. On failure it falls back to the locally stored account
			// name.
			AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, pcHandler);
		}
	}

	/**
	 * Crops a square of side min from the top-left of source into a circle. For a 300x200 source,
	 * min is 200: a 200x200 target gets a white circle centred at (100,100) with radius 100.
	 * SRC_IN then keeps source pixels only where the circle is, and because the source is drawn at
	 * (0,0) its right 100 columns fall outside the target.
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		/**
		 * 产生一个同样大小的画布
		 */
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 首先绘制圆形
		 */
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(source, 0, 0, paint);
		// target is a new bitmap, so the caller can recycle source once this returns, as
		// uploadFaceHandler does.
		return target;
	}

	private Context context;
	private Button cancelLogin_bt;
	private TextView username_tv;
	private ImageView edit_imgview;
	/**
	 * Holds the address from the last successful profile reply.
	 */
	protected String default_address;
	private void initView() {

		this.findViewById(R.id.titlebar)
				.setBackgroundResource(R.color.psy_title_color);
		// These resource colours are fallbacks. The try block further down replaces them with
		// ToolUtil's title colour unless that call throws.
		this.findViewById(R.id.bgcolor_view).setBackgroundResource(
				R.color.psy_title_color);
		
		mainll = (LinearLayout) this.findViewById(R.id.mainll);
		// Setting a listener makes the layout clickable, so taps on its background are handled
		// here and do nothing.
		mainll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		context = this;
		cancelLogin_bt = (Button) findViewById(R.id.cancelLogin_bt);
		username_tv = (TextView)findViewById(R.id.username_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		// With focus disabled, the field cannot be typed into until the user taps it, and the tap
		// handler below turns focus back on.
		name_et.setFocusableInTouchMode(false);
		name_et.setFocusable(false);
		name_et.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				name_et.setFocusableInTouchMode(true);
				name_et.setFocusable(true);
				name_et.requestFocus();
			}
		});
		// With no stored user there is no login view; initData then sends the user to login.
		oldNickName = PsyToolUtil.getUserLoginView(this) == null ? null : PsyToolUtil.getUserLoginView(this).getAccount();
		edit_imgview = (ImageView) findViewById(R.id.edit_imgview);
		face_imageview = (ImageView) findViewById(R.id.face_imageview);
		face_imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		edit_imgview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving locks the field again. Empty input and a name equal to oldNickName are
				// rejected with a toast and never reach the server.
				name_et.setFocusableInTouchMode(false);
				name_et.setFocusable(false);
				String newName = name_et.getText().toString();
				if(TextUtils.isEmpty(newName)){
					Toast.makeText(getApplicationContext(), "昵称不能为空!", Toast.LENGTH_SHORT).show();
				}else {
					if(newName.equals(oldNickName)){
						Toast.makeText(getApplicationContext(), "昵称未更改", Toast.LENGTH_SHORT).show();
					}else{
						uploadNickName(newName);
					}
				}
			}
		});
		
		// Icons are picked by row position in getView, so the first title uses the first icon, and
		// so on.
		imgs = new ArrayList<Integer>();
		imgs.add(R.drawable.user_release_icon);
		imgs.add(R.drawable.user_comments_icon);
		imgs.add(R.drawable.user_collectionl_icon);
		imgs.add(R.drawable.bbs_icon_more);
		imgs.add(R.drawable.bbs_icon_more);

		titles = new ArrayList<String>();
		// Login type 1 gets the asking rows and type 2 the answering rows. Any other type leaves
		// only the favourites row, so the list shows one to three rows.
		if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
			titles.add("我的提问");
		} else if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
			titles.add("我的回答");
		}
		titles.add("我的收藏");

		if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
			titles.add("我的咨询");
		} else if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
			titles.add("我的答复");
		}

		menu_lv = (ListView) findViewById(R.id.menu_lv);
		menu_lv.setAdapter(new MenuAdapter());
		menu_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so id indexes titles directly.
				String titleName = titles.get((int) id);
				if ("我的提问".equals(titleName)) {
					Intent intent = new Intent(getApplicationContext(),
							PsyMyQuestionActivity.class);
					intent.putExtra("title", "我的提问");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PsyPersonCenterActivity.this);
				} else if ("我的回答".equals(titleName)) {
					Intent intent = new Intent(getApplicationContext(),
							PsyMyCommentItemActivity.class);
					intent.putExtra("title", "我的回答");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PsyPersonCenterActivity.this);
				} else if ("我的收藏".equals(titleName)) {
					Intent intent = new Intent(getApplicationContext(),
							PsyMyReleaseActivity.class);
					intent.putExtra("title", "我的收藏");
					startActivity(intent);
					AEffectUtil.IN_ANIM(PsyPersonCenterActivity.this);
				} else if ("我的咨询".equals(titleName)) {
					// Both consult rows only show a not-yet-open tip.
					TipUtil.showTip(getApplicationContext(),
							"功能暂未开放，敬请期待");
				} else if ("我的答复".equals(titleName)) {
					TipUtil.showTip(getApplicationContext(),
							"功能暂未开放，敬请期待");
				} else if ("我的分 享".equals(titleName)) {
					TipUtil.showTip(getApplicationContext(),
							"功能暂未开放，敬请期待");
				}
			}
		});
		// 回退键的点击事件
		final View back_img = this.findViewById(R.id.back);
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PsyPersonCenterActivity.this.finish();
			}
		});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		try {
			// Any exception from getTitleBackColor is swallowed, which leaves the resource colours
			// set at the top of initView.
			rl.setBackgroundColor(ToolUtil
					.getTitleBackColor(PsyPersonCenterActivity.this));
			this.findViewById(R.id.bgcolor_view).setBackgroundColor(
					ToolUtil.getTitleBackColor(PsyPersonCenterActivity.this));
		} catch (Exception e) {
		}

		cancelLogin_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled so repeated taps do not send more logout requests. It is
				// enabled again by cancelHandler whenever the logout did not succeed.
				cancelLogin_bt.setClickable(false);
				cancelLogin();
			}
		});
	}
	

	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows titles, not imgs.
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler never uses getItem; it reads titles through the id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every row's icon and text are set again below, so no
			// stale content remains.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_menu_lv, null);
			}
			ImageView icon_img = (ImageView) convertView
					.findViewById(R.id.icon);
			TextView title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			icon_img.setImageResource(imgs.get(position));
			title_tv.setText(titles.get(position));
			return convertView;
		}
	}

	private String oldNickName;
	protected PersonCenterDetail personCenterDetail;
	/**
	 * 上传name
	 * @param newName 
	 */
	protected void uploadNickName(String newName) {
		RequestParams params = new RequestParams();
		params.put("id",PsyToolUtil.getLoginUserId(this));
		params.put("cmd", 1004);
		params.put("nick_name", newName);
		// upNickNameHandler dismisses this progress dialog first in every branch.
		CustomProgress.show(this, "数据提交中...", false, null);
		LogSer.e("id = "+ PsyToolUtil.getLoginUserId(this) + ",nickname = "  + newName);
		// upNickNameHandler handles the reply.
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, upNickNameHandler);
	}

	/**
	 * 选择图片
	 */
	private void choseHeadImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// The picked image comes back through onActivityResult under CODE_Gallery_REQUEST.
		startActivityForResult(intent, CODE_Gallery_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick or capture only shows a toast, leaves tempfaceFile as it was, and skips
		// the super call below.
		if (resultCode == RESULT_CANCELED)
			// 取消操作
			Toast.makeText(getApplication(), "已取消操作", Toast.LENGTH_LONG).show();
		else {
			String filePath;
			switch (requestCode) {
			case CODE_CAMERA_REQUEST:
				// 相机拍照得到的图片返回结果
				tempfaceFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
				showDialogUoloadFile();
				
				
				break;
			case CODE_Gallery_REQUEST:
				if (intent != null) {
					// A gallery result with no intent is ignored. Otherwise the content URI is
					// resolved to a file path for upload.
					filePath = ToolUtil.getRealFilePath(this, intent.getData());
					tempfaceFile = new File(filePath);
					showDialogUoloadFile();
					
				}
				break;
			default:
				break;
			}
		super.onActivityResult(requestCode, resultCode, intent);
		}
		
	}
	
	/**
	 * 显示是否上传这张图片的对话框
	 */
	public void showDialogUoloadFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定更换？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					RequestParams params = new RequestParams();
					params.put("cmd", 1004);
					params.put("id", PsyToolUtil.getLoginUserId(PsyPersonCenterActivity.this));
					// RequestParams.put with a File throws FileNotFoundException when the file
					// cannot be read. In that case no request is sent, but the dialog is still
					// dismissed.
					params.put("pics[]", tempfaceFile);
					params.put("status", 1);
					// The reply goes to uploadFaceHandler, which reads tempfaceFile again.
					AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, uploadFaceHandler);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 选择头像的dialog
	 */
	public void showDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_choosephoto, null);
		// Each button dismisses the dialog before it starts its picker, so the dialog does not
		// stay over the returning activity.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(dialogView);
		Button bucketBt = (Button) dialogView.findViewById(R.id.bucketBt);
		Button cameraBt = (Button) dialogView.findViewById(R.id.cameraBt);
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
	
	/**
	 * 注销登录
	 */
	protected void cancelLogin() {
		RequestParams params = new RequestParams();
		// The id comes from the stored login view, not from getLoginUserId as the other requests
		// use.
		params.put("id", PsyToolUtil.getUserLoginView(this).getId());
		params.put("cmd", 1002);
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params,cancelHandler);
	}
	
	
	private Handler pcHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				//上次的登陆心和个人中心信息
				UserLoginView userLoginView = PsyToolUtil.getUserLoginView(context);
				// Uses the name stored from an earlier login so the screen still shows a name when
				// the request fails.
				name_et.setText(userLoginView.getAccount());
				username_tv.setText(userLoginView.getAccount());
				oldNickName = userLoginView.getAccount();
				break;
			case Constants.HANDRESUTL_OK:
				// The stored login is rewritten from the server reply and then read back, so the
				// views show exactly what was saved.
				if (msg.obj != null && msg.obj.toString() != null) {
					Gson gson = new Gson();
					// 获取服务器填充的个人详细信息
					personCenterDetail = gson.fromJson(msg.obj.toString(),PersonCenterDetail.class);
					// An empty body or a JSON null gives no profile.
					if (personCenterDetail == null) {
						Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
						break;
					}
					//存储登陆信息
					UserLoginView oldUserLoginView = PsyToolUtil.getUserLoginView(context);
					// Only nickname, id and icon come from the server.
					PsyToolUtil.setLoginMessage(PsyPersonCenterActivity.this, personCenterDetail.nickName, oldUserLoginView.getPassword(), personCenterDetail.id, personCenterDetail.icon);
					//填充name
					UserLoginView newUerLoginView = PsyToolUtil.getUserLoginView(context);
					username_tv.setText(newUerLoginView.getAccount());
					name_et.setText(newUerLoginView.getAccount());
					oldNickName  = newUerLoginView.getAccount();
					//填充地址
					default_address = personCenterDetail.address;
					
					// Loads the avatar from the server's icon path, not from any local file.
					ToolUtil.displayImgWithMyloginOption(personCenterDetail.icon,face_imageview);
					
					LogSer.e("个人中心信息获取成功");
				} else {
					Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	
	class UpNickNameMessage{
		public String message;
	}
	private Handler upNickNameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs before the switch, so the progress dialog closes whatever the outcome.
			CustomProgress.disDia();// 进度条消失
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				// On failure the field is reset to the stored name, discarding the rejected edit.
				name_et.setText(PsyToolUtil.getUserLoginView(getApplicationContext()).getAccount());
				Toast.makeText(getApplicationContext(), "更改失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				Gson gson = new Gson();
				UpNickNameMessage upNickNameMessage = gson.fromJson(msg.obj.toString(), UpNickNameMessage.class);
				if(upNickNameMessage == null){
					Toast.makeText(getApplicationContext(), "服务器数据错误", Toast.LENGTH_SHORT).show();
				}else{
					// The server's message is always shown. Stored data and views change only when
					// it equals the success text exactly.
					Toast.makeText(getApplicationContext(), upNickNameMessage.message + "", Toast.LENGTH_SHORT).show();
					//修改了相应的数据
					if("修改成功".equals(upNickNameMessage.message)){
						//同时存储入sp和view
						UserLoginView loginView = PsyToolUtil.getUserLoginView(getApplicationContext());
						// The name saved is the field's text when the response arrives. The stored
						// id and image path are kept unchanged.
						PsyToolUtil.setLoginMessage(getApplicationContext(), name_et.getText().toString(), loginView.getPassword(), loginView.getId(),loginView.getImgPath());
						username_tv.setText(name_et.getText().toString());
						oldNickName = name_et.getText().toString();
						// Tells other components that the nickname changed, after it has been
						// saved.
						sendBroadcast(new Intent(PsyBrocastAction.ACTION_NICKNAME_CHANGE));
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Runs after the confirm dialog's upload. On success it shows the local file at once, then
	 * re-reads the profile to learn the server's icon path.
	 */
	public Handler uploadFaceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					Gson gson = new Gson();
					UpFaceImgMessage upFaceImgMessage = gson.fromJson(msg.obj.toString(), UpFaceImgMessage.class);
					if(upFaceImgMessage == null){
						Toast.makeText(PsyPersonCenterActivity.this, "服务器数据出错", Toast.LENGTH_SHORT).show();
					}else{ //返回的带有失败和成功的message
						Toast.makeText(getApplicationContext(), upFaceImgMessage.message, Toast.LENGTH_SHORT).show();
						if("修改成功".equals(upFaceImgMessage.message)){
							if(tempfaceFile != null){
								// The file is decoded again from disk. If decoding fails, the old
								// avatar stays and only a log line is written.
								Bitmap bitmap = BitmapFactory.decodeFile(tempfaceFile.getAbsolutePath());
								if (bitmap != null) {
									LogSer.e("bitmap not is null");
									// The shorter side sets the circle size. For example, a
									// 400x300 image gives a 300-pixel circle.
									face_imageview.setImageBitmap(createCircleImage(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
									bitmap.recycle();
								} else {
									LogSer.e("bitmap is null");
								}
								// Receives the profile re-read below and only acts on
								// HANDRESUTL_OK. A failed re-read leaves the stored imgPath
								// unchanged.
								Handler faceHandler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										switch(msg.what){
										case Constants.HANDRESUTL_OK:
											PersonCenterDetail personCenterDetail = new Gson().fromJson(msg.obj.toString(), PersonCenterDetail.class);
                                          // Saves the new icon path straight into the login
                                          // SharedPreferences under imgPath, and only then
                                          // broadcasts the face change, so listeners read the new
                                          // path.
                                          PsyPersonCenterActivity.this.getSharedPreferences(PsyToolUtil.APPTAG+"login", MODE_PRIVATE).edit().putString("imgPath", personCenterDetail.icon).commit();
                                          PsyPersonCenterActivity.this.sendBroadcast(new Intent(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
											break;
									    default:
									    	break;
										}
									}
								};
								// 重新获取个人中心信息以保存新的头像地址
								RequestParams params = new RequestParams();
								params.put("id", PsyToolUtil.getLoginUserId(context));
								params.put("cmd", 1003);
								AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, faceHandler);
							}
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the cmd 1002 logout reply. Every outcome except status 0 turns the button back on.
	 */
	private Handler cancelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//网络错误
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getApplicationContext(), "注销失败，请检查网络", Toast.LENGTH_SHORT).show();
				cancelLogin_bt.setClickable(true);
				break;
			case Constants.HANDRESUTL_OK:
				Gson gson = new Gson();
				LoginMessage lm = gson.fromJson(msg.obj.toString(), LoginMessage.class);
				// An empty body gives no answer, so the logout can be tried again.
				if (lm == null) {
					TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
					cancelLogin_bt.setClickable(true);
					break;
				}
				int status = lm.status;
				// Status 0 is treated as success: the login flag is cleared and listeners are told
				// before the screen closes.
				if(status == 0){
					// 取消登录Statu
					PsyToolUtil.setLoginStatu(PsyPersonCenterActivity.this, false);
					// 发送广播
					Intent brocast = new Intent(PsyBrocastAction.ACTION_CANCEL_LOGIN);
					sendBroadcast(brocast);
					showMessageAndFinish("注销成功！");
				}else{
					// For a non-zero status, the server's message is shown as the reason.
					Toast.makeText(getApplicationContext(), lm.message, Toast.LENGTH_SHORT).show();
					cancelLogin_bt.setClickable(true);
				}
		     break; 
		    default:
		    	break;
			}
		}
	};
	
	class UpFaceImgMessage{
		
		public String message;
		
	}
	
	/**
	 * 发送一个等待一定时间显示内容以及销毁自身
	 * 
	 * @param message
	 */
	protected void showMessageAndFinish(final String message) {
		// 延迟显示显示所选取的消息
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The toast uses the application context, so it can still appear while the
				// activity finishes.
				Toast toast = Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}, 500);

		// 发送延迟消息,用于关闭此窗口
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both runnables are posted with the same 500 ms delay, so the screen closes about
				// when the message appears.
				finish();
			}
		}, 500);
	}
	
	
	public static boolean hasSdcard() {
		// True only when external storage is mounted, so the camera is asked to write only when
		// that path is usable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 照相功能
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The camera writes the full image to this file, and onActivityResult reads it back
			// under CODE_CAMERA_REQUEST.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不可用",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
