/*
 * Shows the device's image buckets in a grid and lets the user open one to pick photos. Tapping
 * the grid's click handler loads the buckets in the background through AsyncPhotoBucketHelper,
 * whose callback replaces the list the adapter reads. Choosing a bucket puts its photo list in the
 * static field static_imagePhotoList and starts PhotoViewInBucketActivity, which reads that field.
 * The photos chosen so far live on the GenesysApp object, which this activity empties when it is
 * created and reads again in onResume.
 */
package com.gallafen.choosebucketimgz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.gallafen.panzijia.GenesysApp;
import com.gallafen.panzijia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开相册
 * <p>
 * 选择相册中的某个相册，进入
 * */
public class BucketsActivity extends Activity{
	//用来做数据共享
	
	protected static List<ImagePhotoView> static_imagePhotoList;
	/**
	 * Replaced wholesale instead of edited; the adapter reads this field on every call, so a new
	 * list shows after notifyDataSetChanged.
	 */
	protected List<ImageBucket> imageBuckets ;
	private GridView gridview ;
	private BucketGridAdapter adapter;
	private DisplayImageOptions options;
	private AsyncPhotoBucketHelper asyncPhotoBucketHelper;
	private GenesysApp myApplication ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buckets);
		// The app object holds the chosen-photo list shared with PhotoViewInBucketActivity; the
		// next line resets it, so earlier picks are dropped each time this activity is created.
		myApplication = (GenesysApp) this.getApplication();
		//将数据存入该全局变量
		myApplication.setAllChooseImgphotoList(new ArrayList<ImagePhotoView>()); 
		 // Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs() // Remove for release app
        .build();
		// ImageLoader must be initialized before the adapter calls displayImage.
		ImageLoader.getInstance().init(config);
		
		// RGB_565 uses two bytes per pixel and IN_SAMPLE_INT downsamples by whole-number factors,
		// keeping thumbnail bitmaps small.
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(true) //使用内存缓存图片
        .cacheOnDisc(true) //使用本地文件缓存图片
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
		gridview = (GridView) findViewById(R.id.gridview);
		// The grid stays empty until buildBucket delivers a list.
		imageBuckets = new ArrayList<>();
		adapter = new BucketGridAdapter();
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//在这里做数据共享,向下一个activity传入数据。 
			ImageBucket imageBucket = (ImageBucket) adapter.getItem((int)id);			
			// Must be set before startActivity, because the next activity reads this static in its
			// onCreate; id equals position since getItemId returns the position.
			static_imagePhotoList =	imageBucket.imagePhotoList;
				
			for(ImagePhotoView ipv :  imageBucket.imagePhotoList){
				
				System.out.println("ipv = "+ipv.path);
			}
				
				Intent intent = new  Intent(getApplicationContext(),PhotoViewInBucketActivity.class);
				startActivity(intent);
				
			}
			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after PhotoViewInBucketActivity returns, so it logs the selection committed
		// there.
		List<ImagePhotoView> imglist = myApplication.getAllChooseImgphotoList();
		for(ImagePhotoView i : imglist){
			System.out.println("onresume :"+i.path);
		}
		
	}
	/**
	 * Clears the grid first, then starts an asynchronous load whose callback fills it again.
	 */
	public void click(View view){
		imageBuckets = new ArrayList<>();
		adapter.notifyDataSetChanged();
		buildBucket();
		
	}
	public void buildBucket(){
		
		asyncPhotoBucketHelper = new AsyncPhotoBucketHelper(this);	
		asyncPhotoBucketHelper.setGetBucketList(new  AsyncPhotoBucketHelper.GetBucketList(){

			@Override
			public void getBucketList(List<ImageBucket> list) {
				
				System.out.println((list ==null));
				// A null result leaves the empty list from click in place.
				if(list!=null){
					imageBuckets = list;
					adapter.notifyDataSetChanged();	
					
					for(ImageBucket imageBucket : list){
						
						System.out.println("imageBucket.bucketName = "+imageBucket.bucketName);
					}
					
				}				
				
			}
			
		});
		asyncPhotoBucketHelper.execute();
		
	}

	class BucketGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imageBuckets.size();
		}

		@Override
		public Object getItem(int position) {
			return imageBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			System.out.println("------------!!-------");			
			if(convertView==null){
				// Rows are reused when possible; the image and text views are looked up again on
				// each call.
				convertView = View.inflate(getApplicationContext(), R.layout.grid_bucketsactivity, null);			
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView.findViewById(R.id.textView1);
			// The cover is the bucket's first photo, so each bucket must hold at least one photo
			// or get(0) throws IndexOutOfBoundsException.
			ImageLoader.getInstance().displayImage("file://"+imageBuckets.get(position).imagePhotoList.get(0).path, imageView, options);
			System.out.println("file://"+imageBuckets.get(position).imagePhotoList.get(0).path);
			// The label comes from the first photo's bucketName, not from the bucket itself.
			textView.setText(imageBuckets.get(position).imagePhotoList.get(0).bucketName);			
			return convertView;
		}
		
	}
}
