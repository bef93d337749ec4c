/*
 * Shopping cart screen: a list view backed by ShopCarAdapter over a list of strings, with a title
 * bar that hides both side labels and shows only the cart title. Tapping the settlement bar opens
 * OrderConfirmationActivity_ with no extras. As a result, that screen starts with a null address
 * and shows its add-address button.
 */
package com.gallafen.panzijia.shop_city.shop_car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShopCarActivity extends TitlebarActivity {
	private ListView shop_lv;
	
	private RelativeLayout settlement_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before initView runs, because initView finds the list and
		// settlement views by id.
		setContentView(R.layout.activity_shop_car);
		super.setInTitleBar();
		initView();
	}

	private void initView() {
		setTitelShow();
		shop_lv =(ListView)findViewById(R.id.shop_lv);
		ShopCarAdapter shopCarAdapter = new ShopCarAdapter(this, new ArrayList<String>());
		shop_lv.setAdapter(shopCarAdapter);
		shopCarAdapter.mDatas.add("1");
		shopCarAdapter.mDatas.add("1");
		shopCarAdapter.mDatas.add("1");
		shopCarAdapter.mDatas.add("1");
		// The items are added straight into mDatas after setAdapter, so notifyDataSetChanged is
		// needed for the list to show them.
		shopCarAdapter.notifyDataSetChanged();
		
		//点击结账
		settlement_rl =(RelativeLayout)findViewById(R.id.settlement_rl);
		settlement_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//订单页
				Intent intent =new Intent(getApplicationContext(),OrderConfirmationActivity_.class);
				startActivity(intent);
			}
		});
		
	}

	private void setTitelShow() {
		getTitlebarLeftTv().setVisibility(View.INVISIBLE);
		getTitlebarRightTv().setVisibility(View.INVISIBLE);
		getTitlebarTitleTv().setText("购物车");
	}

	/**
	 * An inner class, so getView can pass ShopCarActivity.this as the context to
	 * CommonViewHolder.get.
	 */
	class ShopCarAdapter extends CommonAdapter<String> {
		public ShopCarAdapter(Context context, List<String> mDatas) {
			super(context, mDatas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is handed to CommonViewHolder.get, and the view it returns is what the
			// list row displays.
			CommonViewHolder commonViewHolder = CommonViewHolder.get(ShopCarActivity.this, convertView,parent, R.layout.item_lv_shopcar,position);
			
			TextView shop_title_tv = (TextView)commonViewHolder.getView(R.id.shop_title_tv);
			TextView shop_color_tv =(TextView)commonViewHolder.getView(R.id.shop_color_tv);
			TextView price_tv =(TextView)commonViewHolder.getView(R.id.price_tv);
			TextView shop_count_tv =(TextView)commonViewHolder.getView(R.id.shop_count_tv);
			//左边的选择钮
			ImageView selectGetShopAddress_img =(ImageView)commonViewHolder.getView(R.id.selectGetShopAddress_img);
			ImageView shop_iv =(ImageView)commonViewHolder.getView(R.id.shop_iv);
			return commonViewHolder.getConvertView();
		}
	}
	
	
	
	
}
