/*
 * Shows the photos of one bucket and lets the user select up to 10 in total across buckets. It
 * reads the bucket's photos from BucketsActivity.static_imagePhotoList and copies the app-wide
 * chosen list into newPhotoViewList as a working set. Taps flip isSelected on the shared
 * ImagePhotoView objects and add them to or remove them from the working set. sureClick commits
 * the working set to the app object, while the back button leaves the app list as it was and puts
 * the changed isSelected flags back.
 */
package com.gallafen.choosebucketimgz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gallafen.panzijia.GenesysApp;
import com.gallafen.panzijia.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewInBucketActivity extends Activity{
	
	private ImageShowAdapter adapter;
	private GridView gridview;
	private List<ImagePhotoView> imgphotoList;
	
	private DisplayImageOptions options ;
	private GenesysApp myApplication ;
	
	
	/**
	 * Photos deselected in this visit, so a back press can mark them selected again.
	 */
	private List<ImagePhotoView> tempCancelPhotoViewList;
	/**
	 * Starts with every photo already chosen in any bucket, so the cap of 10 counts those too.
	 */
	private List<ImagePhotoView> newPhotoViewList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoviewinbucket);
		myApplication = (GenesysApp) getApplication();
		Log.e("MyLog", myApplication.getAllChooseImgphotoList().size() +"!");
		newPhotoViewList = new ArrayList<>();
		// A copy, so the app-wide list stays unchanged until sureClick.
		newPhotoViewList.addAll(myApplication.getAllChooseImgphotoList());
		tempCancelPhotoViewList = new ArrayList<>();
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(true) //使用内存缓存图片
        .cacheOnDisc(true) //使用本地文件缓存图片
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
		// Depends on BucketsActivity having set this static before starting this activity.
		imgphotoList = BucketsActivity.static_imagePhotoList;
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new ImageShowAdapter();
		gridview.setAdapter(adapter);
		
	}
	public void sureClick(View view){
		// Replaces the app-wide list; BucketsActivity.onResume then sees the new selection.
		myApplication.setAllChooseImgphotoList(newPhotoViewList);
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelChooseThisBucket();
		finish();
	}
	/**
	 * Restores flags from the committed list; e.g. committed {A}, select B, deselect A gives
	 * working {B} and temp {A}; back sets B false (not committed) and A true (committed).
	 */
	public void cancelChooseThisBucket(){
		for(ImagePhotoView imagePhotoView : newPhotoViewList )
		{		
			if(!myApplication.getAllChooseImgphotoList().contains(imagePhotoView))
				imagePhotoView.isSelected = false;					
		}
		for(ImagePhotoView imagePhotoView : tempCancelPhotoViewList )
		{		
			if(myApplication.getAllChooseImgphotoList().contains(imagePhotoView))
				imagePhotoView.isSelected = true;					
		}
	}
	
	class ImageShowAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return imgphotoList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgphotoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 
		 * 单击图片后，将图片设为被选中状态，这样可以更改图片上出现的图标，并且将选中的图片加入newPhotoViewList
		 * */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The holder caches view lookups for reused rows.
			if(convertView ==null){
				convertView = View.inflate(getApplicationContext(), R.layout.grid_photoviewinbucketactivity, null);
				viewHolder = new ViewHolder();				
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.isselectedImg = ((ImageView) convertView.findViewById(R.id.isselectedImg));
				convertView.setTag(viewHolder);				
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ImagePhotoView imagePhotoView = imgphotoList.get(position);		
			String imgfilepath = "file://"+imagePhotoView.path;
			ImageLoader.getInstance().displayImage(imgfilepath, viewHolder.imageView, options);
			if(imagePhotoView.isSelected){
				viewHolder.isselectedImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.isselectedImg.setVisibility(View.GONE);
			}
			
			// A final copy so the click listener can capture it.
			final ViewHolder holder = viewHolder;
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeSelectStatu(imagePhotoView,holder);
				}
			});		
			
			System.out.println(imgfilepath);	
			return convertView;
		}
		
		public  void changeSelectStatu(ImagePhotoView imagePhotoView,ViewHolder viewHolder){
			// Blocks only new selections: with 10 in the working set, tapping an unselected photo
			// shows the toast, but tapping a selected one still deselects it.
			if(!imagePhotoView.isSelected&&newPhotoViewList.size()>=10){
				//再添加一个就超过10个了
				Toast.makeText(getApplicationContext(), "最多只能选择10张", Toast.LENGTH_SHORT).show();
				
			}else{
				imagePhotoView.isSelected = !imagePhotoView.isSelected;
				if(imagePhotoView.isSelected){
					viewHolder.isselectedImg.setVisibility(View.VISIBLE);
					newPhotoViewList.add(imagePhotoView);
				}else{
					viewHolder.isselectedImg.setVisibility(View.GONE);
					newPhotoViewList.remove(imagePhotoView);
					// A photo deselected and then selected again stays in this list; the back
					// press then re-marks it selected only if it is in the committed list.
					tempCancelPhotoViewList.add(imagePhotoView);
				}
			}
		}
		
	}
	class ViewHolder{
		
		ImageView imageView ;
		ImageView isselectedImg;
		
		
	}

}
