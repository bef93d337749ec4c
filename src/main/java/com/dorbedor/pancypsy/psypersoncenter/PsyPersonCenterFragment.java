/*
 * Shows the signed-in user's profile page, where the user can edit the nickname, change the avatar
 * from the gallery or camera, open role-specific menu pages and log out. onCreateView runs
 * initView, which binds views, takes the application context and builds the menu, and then
 * initData, which requests the profile. Each server call goes through AsyncGotUtil to one of the
 * Handler fields, which updates the views and the stored login data through PsyToolUtil. The
 * avatar path runs from showDialog to a picker, then onActivityResult sets tempfaceFile,
 * showDialogUoloadFile uploads it, and uploadFaceHandler redraws the avatar and fetches the
 * profile again. context, oldNickName and tempfaceFile are shared by these steps.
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
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.amesserage.PsyMessageListActivity;
import com.dorbedor.pancypsy.main.PsyMainActivity;
import com.dorbedor.pancypsy.register.PsyLoginActivity;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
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

public class PsyPersonCenterFragment extends Fragment {
	/**
	 * Filled from the profile reply's address in pcHandler; this class only writes it.
	 */
	protected String default_address;
	private EditText name_et;
	private Button cancelLogin_bt;
	/**
	 * Image chosen for the new avatar, set in onActivityResult; the upload dialog sends it and
	 * uploadFaceHandler decodes it again to redraw the avatar.
	 */
	protected File tempfaceFile;
	private TextView username_tv;
	private ImageView face_imageview;
	/**
	 * Menu icon resource ids, read by MenuAdapter at the same position as titles.
	 */
	private List<Integer> imgs;
	private List<String> titles;
	private ListView menu_lv;
	private View view;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int CODE_CAMERA_REQUEST = 121;
    private static final int CODE_Gallery_REQUEST = 200;
    /**
     * The camera writes its picture to this name in the external storage root, and
     * onActivityResult rebuilds the same path to read it.
     */
    private static final String IMAGE_FILE_NAME = "face.png";
    //外层容器
  	private LinearLayout mainll;
	
	public static PsyPersonCenterFragment getInstance() {
        return new PsyPersonCenterFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not applied against the
		// container.
		view = inflater.inflate(R.layout.activity_personcenter, null);
		// initView must run first because it sets context, which initData and every handler read.
		initView();
		initData();
		return view;
	}
	/**
	 * Application context rather than the activity, used by the handlers for toasts, preferences
	 * and broadcasts.
	 */
	private Context context;
	//获取个人资料
	private Handler pcHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				UserLoginView userLoginView = PsyToolUtil.getUserLoginView(context);
				name_et.setText(userLoginView.getAccount());
				username_tv.setText(userLoginView.getAccount());
				oldNickName = userLoginView.getAccount();
				
				break;
			case Constants.HANDRESUTL_OK:
				if (msg.obj == null || msg.obj.toString() == null) {
					Toast.makeText(context, "没有用户信息", Toast.LENGTH_SHORT).show();
					return;
				}
				Gson gson = new Gson();
				// The profile is written to local storage first. Only
				// then are the UI and oldNickName filled in from storage again, so what is shown
				// always matches what was saved.
				personCenterDetail = gson.fromJson(msg.obj.toString(), PersonCenterDetail.class);
				// An empty body or a JSON null gives no profile.
				if (personCenterDetail == null) {
					Toast.makeText(context, "没有用户信息", Toast.LENGTH_SHORT).show();
					return;
				}
				//保存到本地
				UserLoginView oldUserLoginView = PsyToolUtil.getUserLoginView(context);
				PsyToolUtil.setLoginMessage(context, personCenterDetail.nickName,
						oldUserLoginView.getPassword(), personCenterDetail.id,
						personCenterDetail.icon);
				UserLoginView newUerLoginView = PsyToolUtil.getUserLoginView(context);
				username_tv.setText(newUerLoginView.getAccount());
				name_et.setText(newUerLoginView.getAccount());
				oldNickName = newUerLoginView.getAccount();
				
				
				// Kept for possible later use; only this handler sets it.
				default_address = personCenterDetail.address;
				ToolUtil.displayImgWithMyloginOption(personCenterDetail.icon, face_imageview);
				
				
				LogSer.e("个人中心信息获取成功");
			break;
			default:
				break;
			}
		};
	};
	/**
	 * Last nickname known to be saved; the edit button compares against it so an unchanged name
	 * sends no request.
	 */
	private String oldNickName;
	//改变头像
	public  Handler uploadFaceHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					return;
				}
				UpFaceImgMessage upFaceImgMessage = new Gson().fromJson(msg.obj.toString(), UpFaceImgMessage.class);
				if (upFaceImgMessage == null) {
					Toast.makeText(context, "服务器数据出错", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, upFaceImgMessage.message, Toast.LENGTH_SHORT).show();
				if ("修改成功".equals(upFaceImgMessage.message) && tempfaceFile != null) {
					//更换头像
					Bitmap bitmap = BitmapFactory.decodeFile(tempfaceFile.getAbsolutePath());
					if (bitmap != null) {
						LogSer.e("bitmap not is null");
						// createCircleImage draws the decoded bitmap into a new bitmap, so the
						// source can be recycled right after.
						face_imageview.setImageBitmap(createCircleImage(bitmap,Math.min(bitmap.getWidth(), bitmap.getHeight())));
						bitmap.recycle();
					}else{
						LogSer.e("bitmap is null");
					}
					//发送广播
					Handler faceHandler = new Handler(){
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case Constants.HANDRESUTL_OK:
								//获取成功
								PersonCenterDetail personCenterDetail = new Gson().fromJson(msg.obj.toString(), PersonCenterDetail.class);
								context.getSharedPreferences(PsyToolUtil.APPTAG
										+ "login", Context.MODE_PRIVATE)
										.edit().putString("imgPath", personCenterDetail.icon).commit();
								//发送广播
								context.sendBroadcast(new Intent(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
								break;

							default:
								break;
							}
						};
					};
					//再次从服务器获取信息
						RequestParams params = new RequestParams();
						params.put("id", PsyToolUtil.getLoginUserId(context));
						params.put("cmd", 1003);
						AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, faceHandler);
				}
				break;

			default:
				break;
			}
		};
	};
	//修改昵称


	private Handler upNickNameHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			CustomProgress.disDia();
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				// On failure the edit box is reset to the stored nickname, so it never shows a
				// name the server rejected.
				name_et.setText(PsyToolUtil.getUserLoginView(context).getAccount());
				Toast.makeText(context, "更改失败", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				UpNickNameMessage upNickNameMessage = new Gson().fromJson(msg.obj.toString(), UpNickNameMessage.class);
				if (upNickNameMessage == null) {
					Toast.makeText(context, "服务器数据错误", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, upNickNameMessage.message+"", Toast.LENGTH_SHORT).show();
				if ("修改成功".equals(upNickNameMessage.message)) {
					UserLoginView loginView = PsyToolUtil.getUserLoginView(context);
					// Only the nickname is replaced; password, id and image path are copied from
					// the stored login. The name is read from the edit box at reply time.
					PsyToolUtil.setLoginMessage(context, name_et.getText().toString(), loginView.getPassword(), loginView.getId(), loginView.getImgPath());
					username_tv.setText(name_et.getText().toString());
					oldNickName = name_et.getText().toString();
					//发送广播
					context.sendBroadcast(new Intent(PsyBrocastAction.ACTION_NICKNAME_CHANGE));
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Gson targets that read only the message field of the nickname and avatar replies.
	 */
	class UpNickNameMessage{
		public String message;
	}
	class UpFaceImgMessage{
		public String message;
	}
	/**
	 * Reply to the logout request sent by cancelLogin.
	 */
	private Handler cancelHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(context, "注销失败，请检查网络", Toast.LENGTH_SHORT).show();
				// The logout button was disabled when pressed. It is enabled again whenever the
				// logout did not succeed, so the user can try again.
				cancelLogin_bt.setClickable(true);
				break;
			case Constants.HANDRESUTL_OK:
				Gson gson = new Gson();
				LoginMessage lm = gson.fromJson(msg.obj.toString(), LoginMessage.class);
				// An empty body gives no answer, so the logout can be tried again.
				if (lm == null) {
					TipUtil.showTip(context, R.string.server_data_error);
					cancelLogin_bt.setClickable(true);
					break;
				}
				int status = lm.status;
				// Only status 0 logs out locally; any other status shows the server's message and
				// leaves the user signed in.
				if (status == 0) {//注销成功
					//更改本地登录状态为未登录
					PsyToolUtil.setLoginStatu(context, false);
					//发送注销广播
					Intent brocast = new Intent(PsyBrocastAction.ACTION_CANCEL_LOGIN);
					context.sendBroadcast(brocast);
					// Shows the toast and switches the main activity's page after a short delay.
					showMessageAndFinish("注销成功！");
				}else{
					Toast.makeText(context, lm.message, Toast.LENGTH_SHORT).show();
					cancelLogin_bt.setClickable(true);
				}
				break;

			default:
				break;
			}
		};
	};
	protected PersonCenterDetail personCenterDetail;
	private ImageView edit_imgview;
	
	/**
	 * Requests the profile for the stored user id. An id of -1 means no stored user, so the local
	 * state is marked logged out, the logout broadcast is sent and the login screen is opened
	 * instead.
	 */
	private void initData() {
		int id = PsyToolUtil.getLoginUserId(context);
		if (id == -1) {
			Toast.makeText(context, "数据获取出错,请重新登录", Toast.LENGTH_SHORT).show();
			//更改本地登录状态为未登录
			PsyToolUtil.setLoginStatu(context, false);
			//打开登陆界面
			Intent brocast = new Intent(PsyBrocastAction.ACTION_CANCEL_LOGIN);
			getActivity().sendBroadcast(brocast);
			Intent lintent = new Intent(context, PsyLoginActivity.class);
			startActivity(lintent);
		}else{
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("cmd", 1003);
			AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, pcHandler);
		}
	}
	
	
	/**
	 * 创建一个圆形头像
	 * @param source	头像Bitmap
	 * @param min	尺寸
	 */
	private Bitmap createCircleImage(Bitmap source, int min)
	{
	    // Builds a square bitmap of side min holding the source clipped to a circle.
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
	    // The centre and radius use integer division. For min 201 the centre is (100,100) with
	    // radius 100, so the rightmost and bottom pixel rows stay transparent.
	    canvas.drawCircle(min / 2, min / 2, min / 2, paint);
	    /**
	     * 使用SRC_IN，只保留圆形内的图像
	     */
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // The source is drawn at the origin without scaling. A 300×200 bitmap with min 200 keeps
	    // only its left 200×200 square, clipped to the circle.
	    canvas.drawBitmap(source, 0, 0, paint);
	    return target;
	}



	private void initView() {
		// The page has no back button and uses the psy title colour for its bars.
		view.findViewById(R.id.back).setVisibility(View.GONE);
		view.findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		view.findViewById(R.id.bgcolor_view).setBackgroundResource(R.color.psy_title_color);
		//外层容器
		mainll = (LinearLayout) view.findViewById(R.id.mainll);
		//用来拦截点击事件
		mainll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// Set here, before any handler or initData can need it.
		context = getActivity().getApplicationContext();
		cancelLogin_bt = (Button) view.findViewById(R.id.cancelLogin_bt);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		name_et = (EditText) view.findViewById(R.id.name_et);
		// The nickname box starts read-only. Tapping it makes it editable, and the edit icon locks
		// it again before submitting.
		name_et.setFocusableInTouchMode(false);
		name_et.setFocusable(false);
		name_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//使输入框可编辑
				name_et.setFocusableInTouchMode(true);
				name_et.setFocusable(true);
				name_et.requestFocus();
			}
		});
		// Seeds the comparison value from the stored account before the profile reply arrives.
		oldNickName = PsyToolUtil.getUserLoginView(getActivity()).getAccount();
		edit_imgview = (ImageView) view.findViewById(R.id.edit_imgview);
		face_imageview = (ImageView) view.findViewById(R.id.face_imageview);
		face_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		edit_imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//更改昵称，上传到服务器，成功之后改变本地昵称
				name_et.setFocusableInTouchMode(false);
				name_et.setFocusable(false);
				String newName = name_et.getText().toString();
				if (TextUtils.isEmpty(newName)) {
					Toast.makeText(context, "昵称不能为空!", Toast.LENGTH_SHORT).show();
				}else {
					if (newName.equals(oldNickName)) {
						Toast.makeText(context, "昵称未更改", Toast.LENGTH_SHORT).show();
					}else{
						uploadNickName(newName);
					}
				}
			}
		});
		
		//设置菜单图标
		imgs  = new ArrayList<>();
		imgs.add(R.drawable.user_release_icon);
		imgs.add(R.drawable.user_comments_icon);
		imgs.add(R.drawable.user_collectionl_icon);
		imgs.add(R.drawable.bbs_icon_more);
		imgs.add(R.drawable.bbs_icon_more);
		
		//设置菜单标题
		titles = new ArrayList<>();
		//根据用户登录类型设置标题
		if (PsyToolUtil.getLoginType(context) == 1) {
			titles.add("我的提问");
		}else if (PsyToolUtil.getLoginType(context) == 2) {
			titles.add("我的解答");
		}
			titles.add("我的收藏");
		if (PsyToolUtil.getLoginType(context) == 1) {
			titles.add("我的咨询");
		}else if (PsyToolUtil.getLoginType(context) == 2) {
			titles.add("我的答复");
		}
			if (PsyToolUtil.getLoginType(context) == 2) {
				titles.add("我的资料");
			}
			
		
		
		menu_lv = (ListView) view.findViewById(R.id.menu_lv);
		menu_lv.setAdapter(new MenuAdapter());
		menu_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemId returns the position, so id indexes titles directly.
				String titleName = titles.get((int) id);
				//根据字符串判断然后跳转即可
				if ("我的提问".equals(titleName)) {
					//跳转到我的提问
					Intent intent = new Intent(context, PsyMyQuestionActivity.class);
					intent.putExtra("title", titleName);
					startActivity(intent);
				}else if ("我的解答".equals(titleName)) {
					//跳转到我的解答
					Intent intent = new Intent(context, PsyMyCommentItemActivity.class);
					intent.putExtra("title", titleName);
					startActivity(intent);
				}else if ("我的收藏".equals(titleName)) {
					//跳转到我的收藏
					Intent intent = new Intent(context, PsyMyCollectionItenInfoActivity.class);
					intent.putExtra("title", titleName);
					startActivity(intent);
				}
				else if ("我的咨询".equals(titleName)) {
					//跳转到我的咨询
					Intent intent = new Intent(context, PsyMessageListActivity.class);
					startActivity(intent);
				}
				else if ("我的答复".equals(titleName)) {
					//跳转到我的答复
					Intent intent = new Intent(context, PsyMessageListActivity.class);
					startActivity(intent);
				}
				else if ("我的分 享".equals(titleName)) {
					TipUtil.showTip(context, "功能暂未开放，敬请期待");
					
				}
				else if ("我的资料".equals(titleName)) {
					//跳转到我的资料
					Intent intent = new Intent(context, PsyPersonalInfomationActivity.class);
					startActivity(intent);
				}
			}
		});
		
		cancelLogin_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeat taps while the logout request is in flight; cancelHandler
				// re-enables the button on every non-success path.
				cancelLogin_bt.setClickable(false);
				cancelLogin();
			}
		});
	}
	//更改昵称
	protected void uploadNickName(String newName) {
		RequestParams params = new RequestParams();
		params.put("id", PsyToolUtil.getLoginUserId(context));
		params.put("cmd", 1004);
		params.put("nick_name", newName);
		// Not cancelable; upNickNameHandler closes it when the reply comes.
		CustomProgress.show(getActivity(), "数据提交中...", false, null);
		LogSer.e("id = " + PsyToolUtil.getLoginUserId(context) + ",nickname = " + newName);
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, upNickNameHandler);
	}
	class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up through the adapter; the click listener reads titles itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; icon and title are set again for every position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_menu_lv, null);
			}
			ImageView icon_img = (ImageView) convertView.findViewById(R.id.icon);
			TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
		
			icon_img.setImageResource(imgs.get(position));
			title_tv.setText(titles.get(position));
			return convertView;
			
		}
		
	}
	
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Started through the hosting activity with the gallery request code.
		getActivity().startActivityForResult(intentFromGallery, CODE_Gallery_REQUEST);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns before the request code is checked and skips the super call.
		if (resultCode == FragmentActivity.RESULT_CANCELED) {
			Toast.makeText(context, "已取消操作", Toast.LENGTH_LONG).show();
			return;
		}else{
			switch (requestCode) {
			case CODE_Gallery_REQUEST://相册选择
				if (data != null) {
					// The gallery returns a content Uri, which is resolved to a file path so it
					// can be uploaded as a File.
					String path = ToolUtil.getRealFilePath(context,data.getData());
					tempfaceFile = new File(path);
					showDialogUoloadFile();
				}
				break;
			case CODE_CAMERA_REQUEST://相机选择
				//拍照选择的图片直接保存在硬盘的指定地点
				tempfaceFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
				showDialogUoloadFile();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
	}
	/**
	 * 显示上传图片对话框
	 */
	public void showDialogUoloadFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确定更换？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					RequestParams params = new RequestParams();
					params.put("cmd", 1004);
					params.put("id", PsyToolUtil.getLoginUserId(context));
					// Adding a File can throw FileNotFoundException. It is caught here, no request
					// is sent, and the dialog still closes.
					params.put("pics[]", tempfaceFile);
					params.put("status", 1);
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
	public void showDialog(){
		// Two-button chooser; each button closes the dialog before starting its picker.
		final View dialogView=View.inflate(context, R.layout.dialog_choosephoto, null);
		final AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView);
		Button bucketBt=(Button)dialogView.findViewById(R.id.bucketBt);
		Button cameraBt=(Button)dialogView.findViewById(R.id.cameraBt);
		
		bucketBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				choseHeadImageFromGallery();
			}
		});
		cameraBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				choseHeadImageFromCameraCapture();
			}
		});
		alertDialog.show();
	}
	protected void cancelLogin() {
		//发送注销请求
		RequestParams params = new RequestParams();
		// The logout id comes from the stored login view rather than getLoginUserId.
		params.put("id", PsyToolUtil.getUserLoginView(context).getId());
		params.put("cmd", 1002);
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, cancelHandler);
	}
	//显示提示信息并切换页面
	protected void showMessageAndFinish(final String message){
		// Both runnables use the same 500 ms delay, so the toast and the page change happen
		// together. The cast means this fragment must be hosted by PsyMainActivity.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message+"", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}, 500);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//切换页面
				((PsyMainActivity)getActivity()).changeFragment();
			}
		}, 500);
		
	}
	
	/**
	 * True only when external storage is mounted, which the camera path needs for its output file.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			// The output Uri points to the same file that onActivityResult reads for
			// CODE_CAMERA_REQUEST.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		}
		else {
			Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
		
	}
}
