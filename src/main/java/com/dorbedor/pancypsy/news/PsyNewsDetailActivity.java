/*
 * Shows one news item. Its detail is fetched with command 1002 from the URI passed in the intent,
 * and the response fills the title, time, body, read count and comment count, while the header
 * image loads from a separate image URI. From the bottom bar the user can open the comment list,
 * post a comment through a dialog (command 1004, sent to the same URI) or favourite the item
 * (command 1009, sent to the shared Psy register URI). Each request reports back to its own
 * Handler, which shows tips and progress and updates the counters.
 */
package com.dorbedor.pancypsy.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.InforMationDeatail;
import com.gallafen.panzijia.view.SimpleMessage;

/**
 * Lint is silenced because the handlers here are anonymous Handler subclasses held by the
 * activity.
 */
@SuppressLint("HandlerLeak")
public class PsyNewsDetailActivity extends YMFoundationActivity{

	private ImageView collection_imageView;
	private TextView time_tv;
	private TextView readCount_tv;
	private ImageView comment_iv;
	private Button write_comment_bt;
	private ImageView iamgeView;
	private TextView title_tv;
	private TextView content_tv;
	private TextView comment_tv;
	private Handler dataHandler;
	/**
	 * Holds the comment dialog most recently built by showSelfPopupWindows, so the release button
	 * can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Set to -1 when the intent carries no "id" extra, and sent to the server as is.
	 */
	private int noteId;
	/**
	 * Receives the same value as uriPort and is the target for both the detail request and the
	 * comment post.
	 */
	private String toUri;
	private String uriPort;
	private String imageUri="";
	/**
	 * Read from the "menu_id" parameter of the detail URI and sent only with the favourite
	 * request.
	 */
	private int menu_id;
	/**
	 * Stays null until a detail response parses; the favourite click and the finish step both read
	 * it.
	 */
	protected InforMationDeatail inforMationDeatail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		
		// initView must run first because it creates dataHandler, which initData hands to the
		// detail request.
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		comment_iv.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				// The comment list gets the same URI and item id, so it queries the same source as
				// this screen.
				Intent intent = new Intent(getApplicationContext(), PsyNewsCommentActivity.class);
				intent.putExtra("toUri", toUri);
				intent.putExtra("id", noteId);
				startActivity(intent);
				AEffectUtil.IN_ANIM(PsyNewsDetailActivity.this);
			}
		});
		write_comment_bt.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				if(!PsyToolUtil.getLoginStatu(getApplicationContext())){
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
					return;
				}
				showSelfPopupWindows();
			}
		});
		collection_imageView.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				if(!PsyToolUtil.getLoginStatu(getApplicationContext())){
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
					return;
				}
				// The favourite request sends the loaded title, so it relies on the detail
				// response having arrived.
				RequestParams params = new RequestParams();
				params.put("cmd", 1009);
				params.put("id", noteId);
				params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
				params.put("menu_id", menu_id);
				params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
				params.put("title",inforMationDeatail.title);
				AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, collecteHandler);
			}
		});
	}
	
	private Handler collecteHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				// An empty body would make Gson return null, so it is reported as a server error
				// before parsing.
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
					return;
				}
				SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
				if(simpleMessage!=null){
					TipUtil.showTip(getApplicationContext(), simpleMessage.message);
					if(simpleMessage.status==1){
					}else if(simpleMessage.status==2){
					}
				}
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;

			default:
				break;
			}
		};
	};

	//取消收藏
	public void cancelCollection() {
		
	}

	//收藏
	public void collection() {
		
	}

	public void showSelfPopupWindows() {
		// A new view and dialog are built on every tap, and the field starts out empty.
		View contentView = View.inflate(this,R.layout.dialog_comment,null);
		final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);
		//发表按钮
		final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);
		//评论输入框 监听
		et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment ) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				//监听 输入框 输入的内容
				changeButtonState(s,bt_commentRelease);
			}
		});
		//评论按钮
		bt_commentRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PsyToolUtil.getLoginStatu(getApplicationContext()) ){
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
					return;
				}
				RequestParams params = new RequestParams();
				params.put("cmd", 1004);
				params.put("id", noteId);
				params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
				// The raw text is sent without trimming, though the button is enabled only for
				// non-blank input.
				params.put("details",et_comment.getText().toString());
				// The dialog closes before the post, and progress is then shown through
				// commentReleaseHandler.
				dialog.dismiss();
				AsyncGotUtil.postAsyncStr(toUri, params, commentReleaseHandler);
			}
		});
		
		// The watcher fires only on edits, so the button starts disabled to block an empty first
		// submit.
		if(TextUtils.isEmpty(et_comment.getText().toString())){
			bt_commentRelease.setEnabled(false);
		}
		dialog = TipUtil.showDialog(this, contentView);
	}
	protected void changeButtonState(Editable s, Button bt_commentRelease) {
		// Whitespace-only input such as "   " trims to empty and keeps the button disabled.
		if(TextUtils.isEmpty(s)||TextUtils.isEmpty(s.toString().trim())){
			bt_commentRelease.setEnabled(false);
		}else{
			bt_commentRelease.setEnabled(true);
		}
	}
	private Handler commentReleaseHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				if(ToolUtil.isEmpty(msg.obj.toString())){
					return;
				}
				SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
				if(simpleMessage!=null){
					TipUtil.showTip(getApplicationContext(), simpleMessage.message+"");
					// Success is detected only by matching the server's message text, not by a
					// status code.
					if("发表成功".equals(simpleMessage.message)){
						TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
						// comment_tv holds the full count, so it is raised by one; for example
						// "12" becomes "13".
						comment_tv.setText(Integer.valueOf(comment_tv.getText().toString())+1+"");
						// The badge is capped, so 100 comments show as "99" while comment_tv keeps
						// 100.
						if(Integer.valueOf(comment_tv.getText().toString())>99){
							comment_count_tv.setText("99");
						}else{
							comment_count_tv.setText(comment_tv.getText().toString());
						}
					}
					
				}
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyNewsDetailActivity.this, "正在发表...", false, null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;

			default:
				break;
			}
		};
	};
	
	
	private void initData() {
		uriPort = getIntent().getStringExtra("uriPort");
		toUri = uriPort;
		imageUri = getIntent().getStringExtra("imageUri");
		LogSer.e("newsdatail "+toUri);
		// Parsed by ToolUtil from the detail URI, so it depends on the URI passed in the intent.
		menu_id = ToolUtil.getParamNumberFromPort(toUri, "menu_id");
		
		noteId = getIntent().getIntExtra("id", -1);
		RequestParams para = new RequestParams();
		para.put("id", noteId);
		
		para.put("cmd", 1002);
		// The image comes from the intent rather than from the detail response, so it can appear
		// before the data loads.
		ToolUtil.displayImgWithMyOption(imageUri, iamgeView);
		AsyncGotUtil.postAsyncStr(toUri, para, dataHandler);
	}
	
	
	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iamgeView = (ImageView) findViewById(R.id.imageview);
		comment_iv = (ImageView) findViewById(R.id.comment_iv);
		write_comment_bt = (Button) findViewById(R.id.write_comment_bt);
		collection_imageView = (ImageView) findViewById(R.id.collection_imageView);
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		readCount_tv = (TextView) findViewById(R.id.readCount_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		
		
		
		dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Gson gson = null;
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
						break;
				case Constants.HANDRESUTL_OK:
					 gson = new Gson();
					inforMationDeatail = gson.fromJson(msg.obj.toString(), InforMationDeatail.class);
					// An empty body gives no detail; code 4 then hides the operation row.
					if (inforMationDeatail == null) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
						break;
					}
					title_tv.setText(inforMationDeatail.title);
					time_tv.setText(inforMationDeatail.update_time);
					content_tv.setText(inforMationDeatail.details+"\n\n\n\n");
					readCount_tv.setText(inforMationDeatail.clicks+"");
					// Html.fromHtml underlines the number; the resulting text's toString drops the
					// tags, so the parse below sees only the digits.
					comment_tv.setText(Html.fromHtml("<u>"+inforMationDeatail.comment_number+"</u>"));
					TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
					// Same cap as after posting; for example 150 comments show "99" on the badge.
					if(Integer.valueOf(comment_tv.getText().toString())>99){
						comment_count_tv.setText("99");
					}else{
						comment_count_tv.setText(comment_tv.getText().toString());
					}
					break;
				case Constants.HANDRESUTL_START:
					CustomProgress.show(PsyNewsDetailActivity.this,getResources().getString(R.string.data_loding),false,null);
					break;
				case Constants.HANDRESUTL_FINISH:
					CustomProgress.disDia();
					// Once loading ends without a parsed detail, the operation row is hidden so
					// its favourite and comment actions can't be used.
					if(inforMationDeatail==null){
						findViewById(R.id.operation_ll).setVisibility(View.GONE);
					}
				}
				
			}
		};
	}
}
