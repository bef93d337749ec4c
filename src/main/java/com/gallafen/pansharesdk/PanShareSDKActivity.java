/*
 * Shows a titled screen with one share button, and tapping it passes the activity to
 * CommonUtil.showShare. Two private helpers support sharing. initPic copies the bundled logo.png
 * asset into the app's private files directory as share_logo.png, and only does so when no copy
 * exists yet. showShare initialises ShareSDK and configures a OnekeyShare sheet with a title, text
 * and local image path before showing it. Both helpers use the same share_logo.png path under
 * getFilesDir.
 */
package com.gallafen.pansharesdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.util.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PanShareSDKActivity extends TitlebarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panshare);
		super.setInTitleBar();
		getTitlebarTitleTv().setText("应用分享");
		
		findViewById(R.id.sharebutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click goes to the shared CommonUtil helper with this activity as context,
				// not to the private showShare below.
				CommonUtil.showShare(PanShareSDKActivity.this);
			}
		});
		
	}
	
	private void initPic(){
		
		   InputStream input = null;
		try {
			File filePath = new File(this.getFilesDir().getAbsolutePath()+"/"+"share_logo.png");
			// The copy happens only when the file is absent, so an existing share_logo.png is kept
			// as it is on later calls.
			if(!filePath.exists()){
				input = getResources().getAssets().open("logo.png");
			    BufferedOutputStream  bos = new BufferedOutputStream(
			    		openFileOutput("share_logo.png",Context.MODE_PRIVATE));
			    int len;
			    byte[] buf = new byte[1024];
			    // Reads up to 1024 bytes per pass until read returns -1 at the end of the asset,
			    // and writes only the len bytes actually read.
			    while(true){
				      len = input.read(buf);
				      if (len == -1){
				        break;
				      }
				      bos.write(buf, 0, len);
				      bos.flush();
			    }
			    bos.close();
			    input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	private void showShare(){
		
		//初始化 ShareSDK
		ShareSDK.initSDK(this); 
		 OnekeyShare oks = new OnekeyShare();
		 
		 // 关闭sso授权 
		 oks.disableSSOWhenAuthorize(); 
		 
		 // title标题
		 oks.setTitle("pan_share");
		 
		 // 分享文本
		 oks.setText("家政网平台请下载：http://www.baidu.com"); 
		 // imagePath是图片的本地路径
		 oks.setImagePath(this.getFilesDir().getAbsolutePath()+"/"+"share_logo.png"); 
		 
		oks.setImagePath("/mnt/shared/Image/abc.png");
		
		 // 启动分享GUI        
		 oks.show(this);
		 
	}
	
	

}
