/*
 * Shows a product detail screen with an image carousel, a favourite toggle and two buttons that
 * open the same option popup. The favourite flag is a static field, so every instance of this
 * screen shares it. It is loaded from shared preferences in onCreate and written back whenever it
 * changes. Put-in and buy-now record which button was used in isClickBuy, reveal all_choice_layout
 * and drop the popup. When the popup reports OK, onClickOKPop hides the layout again, and only the
 * put-in path shows a toast.
 */
package com.gallafen.panzijia.main.second.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.view.PageViewUtil;

import java.util.ArrayList;

public class BabyActivity extends Activity implements BabyPopWindow.OnItemClickListener,View.OnClickListener{
	private LinearLayout all_choice_layout=null;
	private ArrayList<View> allListView;
	private ImageView iv_baby_collection;
	private BabyPopWindow popWindow;
	private ListView listView;
	private static boolean isCollection=false;
	NfcAdapter nfcAdapter;
	boolean isClickBuy=false;
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babydetail_a);
		// Must run before initView, which reads isCollection to pick the favourite icon.
		getSaveCollection();
		initView();
		
		// Created after initView, yet the put-in and buy-now handlers that use it only fire after
		// onCreate returns, so it is set by then.
		popWindow=new BabyPopWindow(BabyActivity.this);
		popWindow.setOnItemClickListener(this);
		
	}
	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.put_in).setOnClickListener(this);
		findViewById(R.id.buy_now).setOnClickListener(this);
		iv_baby_collection=(ImageView) findViewById(R.id.iv_baby_collection);
		iv_baby_collection.setOnClickListener(this);
		
		all_choice_layout=(LinearLayout)findViewById(R.id.all_choice_layout);
		showFirstViewPager(null);	
		if(isCollection){
			iv_baby_collection.setImageResource(R.drawable.second_2_collection);
		}
		
	}
 
	
	// 轮播图片
	private void showFirstViewPager(ClipData.Item result) {
		// The carousel receives the same entry ten times over.
		ArrayList<String> imageUrl = new ArrayList<String>();
		for(int i=0;i<10;i++){
			imageUrl.add("2130837957");
		}
		new PageViewUtil(BabyActivity.this, imageUrl,
				(ViewPager) findViewById(R.id.viewPager),
				(LinearLayout) findViewById(R.id.dot_layout), 2);
	}
	/**
	 * 实现类，响应按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.iv_baby_collection:
				// An already-saved favourite is cleared only after the user confirms the dialog,
				// while a new one is saved at once.
				if(isCollection){
					cancelCollection();
				}else{
					isCollection=true;
					setSaveCollection();
					iv_baby_collection.setImageResource(R.drawable.second_2_collection);
					Toast.makeText(BabyActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}				
				break;
			case R.id.put_in:
				isClickBuy=false;
				setBackgroundBlack(all_choice_layout,0);
				popWindow.showAsDropDown(v);
				break;
			case R.id.buy_now:
				isClickBuy=true;
				setBackgroundBlack(all_choice_layout,0);
				popWindow.showAsDropDown(v);	
				break;

			default:
				break;
		}
	}
	@Override
	public void onClickOKPop() {
		// Flag 1 hides the layout that put_in and buy_now made visible with flag 0.
		setBackgroundBlack(all_choice_layout,1);	
		if(!isClickBuy){
			Toast.makeText(BabyActivity.this, "添加到购物车成功", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Flag 0 makes the view visible and 1 hides it with GONE; any other value leaves it unchanged.
	 */
	public void setBackgroundBlack(View parent,int flag) {  
        switch (flag) {  
            case 0:  
                parent.setVisibility(View.VISIBLE);  
                break;  
            case 1:  
                parent.setVisibility(View.GONE);  
                break;  
        }  
    }
	private void setSaveCollection() {
		SharedPreferences sp = getSharedPreferences("SAVECOLLECTION", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes synchronously, so the flag is stored before the click handler returns.
		editor.putBoolean("isCollection", isCollection);
		editor.commit();
	}
	private void getSaveCollection() {
		SharedPreferences sp = getSharedPreferences("SAVECOLLECTION", MODE_PRIVATE);
		// Defaults to false when nothing has been saved yet.
		isCollection=sp.getBoolean("isCollection", false);
	}
	private void cancelCollection() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("是否取消收藏");
        dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	isCollection=false;	
        		iv_baby_collection.setImageResource(R.drawable.second_2);		
        		setSaveCollection();
				}
        });
        // With a null listener, cancel just closes the dialog and keeps the favourite.
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
	}
}
