/*
 * Picture grid that receives a list of ImageItem through the EXTRA_IMAGE_LIST intent extra and
 * shows it in a GridView through ImageGridAdapter. It works on two static path lists in Bimp. On
 * create, the current Bimp.drr paths are copied into Bimp.everyBucktelPics as a working list. The
 * confirm button makes that working list the new Bimp.drr, while back clears it and leaves
 * Bimp.drr as it was. Without the extra, the grid is never built.
 */
package com.gallafen.sendpic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity{
	

	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";


	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		// Any exception from ToolUtil is swallowed, so the layout's own title color stays in that
		// case.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(ImageGridActivity.this));
		} catch (Exception e) {
			
		}
		
		
		// 初始化一些相册数据的读取部分
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// 读取相册数据
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

		if(dataList ==null){
			Log.e("imagegridactivity dataList","dataList 为空");
		}else{
			initView();// 读取并显示相册
			
			// 将已选中的图片加入到待发送集合
			Bimp.everyBucktelPics.clear();
			for (String path : Bimp.drr) {
				Bimp.everyBucktelPics.add(path);
				Log.e("Pick",path);
			}
		}
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		// The count callback is registered but does nothing with the count.
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});

		findViewById(R.id.sureBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (String path : Bimp.everyBucktelPics) {
					Log.e("Pick",path);
				}
				// The working list object itself becomes Bimp.drr, and everyBucktelPics then gets
				// a fresh list, so later edits to the working list cannot alter the confirmed
				// paths.
				Bimp.drr = Bimp.everyBucktelPics;
				Bimp.everyBucktelPics=new ArrayList<String>();
				
				finish();
			}
		});
		
		
	}

	/**
	 * Passed to the adapter; handleMessage ignores every message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the working list on back discards this session's changes; Bimp.drr keeps its
		// earlier paths because the working list was filled with copies of them.
		Bimp.everyBucktelPics.clear();
	}
}
