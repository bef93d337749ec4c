/*
 * Shows one level of industry categories and drills down one level per tap. Tapping an item
 * records its id and name and posts them with cmd 1001 to the uriPort address. ePSecondhandler
 * then either replaces the list with the returned child categories or, when there are none, hands
 * the tapped id and name back with result code 300 and finishes. At level 1 the list starts from
 * the static categorys, which the launching fragment fills before starting this screen.
 */
package com.dorbedor.pancypsy.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.EnterpriseFirstAdapter;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;
import com.gallafen.panzijia.view.EnterpriseCategoryData.IndustryCategory;

import java.util.List;

public class PsyConsultSoftFirstActivity extends Activity{
	private ListView lv_enterprise;
	private String uriPort;
	private int level=-1;
	/**
	 * Static so the launching fragment can hand its list over before starting this screen. Each
	 * non-empty child reply replaces it, and the adapter is rebuilt on it, so a tapped position
	 * indexes the list currently on screen.
	 */
	public static List<IndustryCategory> categorys;
	/**
	 * Kept from the tap until the reply arrives, so an empty child list can still return the
	 * tapped category to the caller.
	 */
	protected int category_id=-1;
	private String categoryName=null;
	private EnterpriseCategoryData ecdata;
	 
	 /**
	  * Receives the reply of AsyncGotUtil.postAsync; for an OK message, obj is the list parsed
	  * with the TypeToken given at the call.
	  */
	 private Handler ePSecondhandler=new Handler(){
			public void handleMessage( Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE://handle failed get data
			     TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);	
				 break;
			case Constants.HANDRESUTL_OK://子分类列表
					@SuppressWarnings("unchecked")
					List<IndustryCategory> escs=(List<IndustryCategory>) msg.obj;
					//子类数据为空时,则返回分类id给OnActivityResult()
					if(escs==null||escs.size()==0){
						Intent data=new Intent();
						data.putExtra("category_id", category_id);
						data.putExtra("name", categoryName);
						// 300 is the result code that PsyConsultanSoftFragment.onActivityResult
						// treats as a category choice; a leaf category therefore ends the
						// drill-down.
						setResult(300, data);
						finish();
					}else{
						categorys=escs;
						lv_enterprise.setAdapter(new EnterpriseFirstAdapter(PsyConsultSoftFirstActivity.this,categorys));
					}
					break;
			case Constants.HANDRESUTL_START:
				   CustomProgress.show(PsyConsultSoftFirstActivity.this, "正在获取数据...", true, null);	
					break;
			case Constants.HANDRESUTL_FINISH:
					CustomProgress.disDia();
					break;
			default:
				break;
			}
		  }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_recruitment_1);
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		uriPort=getIntent().getStringExtra("uriPort");
		// A missing extra gives -1, which leaves the list without an adapter until a child request
		// fills it.
		level=getIntent().getIntExtra("level",-1);
		
		final View back=findViewById(R.id.backRl);
		if(back!=null) back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView) findViewById(R.id.title)).setText("企业");
		lv_enterprise=(ListView) findViewById(R.id.lv_recruitment);
		// Only level 1 starts from the list the opening screen has already loaded and handed over
		// in categorys; at any other level the list stays empty until a child request fills it.
		if(level==1){
			lv_enterprise.setAdapter(new EnterpriseFirstAdapter(this,categorys));
		}
		lv_enterprise.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//请求所选分类的子分类
					String toUri=uriPort;
					// Id and name are stored before the request because the handler needs them if
					// the reply holds no children.
					category_id=categorys.get(position).id;
					categoryName=categorys.get(position).name;
					RequestParams params=new RequestParams();
					params.put("id", category_id);
					params.put("cmd",1001);
					AsyncGotUtil.postAsync(toUri, params, ePSecondhandler, new TypeToken<List<IndustryCategory>>(){}.getType());
			}
		});
	}

}
