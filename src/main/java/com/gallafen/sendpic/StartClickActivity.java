/*
 * The click method opens PicBucketActivity. On each resume, the paths in Bimp.drr are handed to
 * CompressPostPICFileUtil.getMulCompressFile on a new thread. The worker's callbacks post to the
 * main-thread handler: what=1 carries the total and creates and shows a ProgressDialog, and what=2
 * carries a progress count and updates its text. When the progress equals the total, the
 * compressing flag is reset and Bimp.drr is cleared.
 */
package com.gallafen.sendpic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.gallafen.panzijia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * On each resume it compresses every path in Bimp.drr on a background thread, unless one is still
 * running, and shows progress.
 */
public class StartClickActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startclickmain);

	}
	
	List<File> sendFile=new ArrayList<File>();
	static List<String> paths;
	ProgressDialog dialog=null;
	/** True while a worker compresses Bimp.drr, so a resume meanwhile starts no second one. */
	boolean compressing=false;
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A new dialog is created for each run, and setMax stores the total that case 2
				// compares progress against.
				dialog=new ProgressDialog(StartClickActivity.this);
				dialog.setMessage("压缩图片：/" + msg.arg1);
				dialog.setMax(msg.arg1);
				dialog.show();
				break;

			case 2:
				Log.e("MyLog", " msg.arg1 = "+ msg.arg1);
				// This relies on case 1 having run first; the handler delivers messages in send
				// order, so the total message precedes the progress messages posted after it.
				dialog.setMessage("压缩图片："+msg.arg1+"/"+dialog.getMax());
				// Completion is detected only when progress equals the max; for example, with a
				// total of 3 the run ends on the message whose arg1 is 3. Bimp.drr is cleared only
				// if the dialog is still showing.
				if(msg.arg1 == dialog.getMax()){
					compressing=false;
					if(dialog.isShowing()){
						dialog.dismiss();
						dialog=null;
						Bimp.drr.clear();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		// paths points at the Bimp.drr list itself, not a copy, so the worker reads the same list
		// that case 2 later clears.
		paths=Bimp.drr;
		// With nothing selected, or a compression still running, no thread is started.
		if(paths.size()==0 || compressing){
			return;
		}
			compressing=true;
			System.out.println("paths = "+paths);
			
			Runnable r=new Runnable() {

				@Override
				public void run() {
					// sendFile is assigned on the worker thread once getMulCompressFile returns.
					sendFile=CompressPostPICFileUtil.getMulCompressFile(paths, new CompressPostPICFileUtil.CallBack(){

						@Override
						public void total(int tol) {
							// BEGIN matches case 1 in the handler, and progress uses 2 to match
							// case 2.
							final int BEGIN=1;
							Message msg=handler.obtainMessage();
							msg.what=BEGIN;
							msg.arg1=tol;
							handler.sendMessage(msg);
							Log.e("MyLog", "tol = "+tol);
						}

						@Override
						public void getPro(int progress) {
							Message msg=handler.obtainMessage();
							msg.what=2;
							msg.arg1=progress;
							handler.sendMessage(msg);
							Log.e("MyLog", "progress = "+progress);
						}

						@Override
						public void comFinish() {
						}
					});
				}
			};
			
			new Thread(r).start();
			
			// The worker has only just started, so sendFile here need not hold the new result yet.
			System.out.println("sendFile size = "+sendFile.size());
			
		
	}
	

	public void click(View view) {
		Intent it=new Intent(this,PicBucketActivity.class);
		startActivity(it);
	}
}
