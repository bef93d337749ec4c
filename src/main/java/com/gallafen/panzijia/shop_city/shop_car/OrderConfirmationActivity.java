/*
 * Order confirmation screen built with AndroidAnnotations: the layout comes from @EActivity, views
 * from @ViewById, and the delivery address from the "shoper_address" extra. Once views are bound,
 * afterViews sets the title and shows either the address block or the add-address button,
 * depending on whether an address is present. Both paths open GetShopAddressActivity with request
 * code GET_SHOPERADDRESS. A BUY_IMMEDIATELY result replaces the address with the one returned and
 * re-runs initAddress. Any other result code leaves the current address shown.
 */
package com.gallafen.panzijia.shop_city.shop_car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.shop_city.shop_detail.GetShopAddressActivity;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 购物车：订单货品确认界面
 */
@EActivity(R.layout.activity_order_comfirnation)
public class OrderConfirmationActivity extends TitlebarActivity {
	@ViewById
	LinearLayout address_ll;
	
	@ViewById
	Button add_Address_bt;
	
	@ViewById
	TextView name_tv;
	
	@ViewById
	TextView isDefaultAddress_tv;
	
	@ViewById
	TextView address_tv;
	
	@ViewById
	TextView phone_tv;
	
	/**
	 * Null when the starting intent has no such extra; initAddress then shows the add button
	 * instead.
	 */
	@Extra("shoper_address")
	ShopAddressViewS.ShopAddress shopAddress;
	
	/**
	 * Request code used by both address screens and matched in onActivityResult.
	 */
	protected static final int GET_SHOPERADDRESS = 17;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * AndroidAnnotations runs this after the views are injected, so address_ll and the text views
	 * are non-null here, which they are not yet in onCreate.
	 */
	@AfterViews
	public void afterViews(){
		initView();
		initData();
	}

	@Click(R.id.settleGood_bt)
	public void click(){
		
	}
	
	private void initView() {
		super.setInTitleBar();
		getTitlebarLeftTv().setVisibility(View.VISIBLE);
		getTitlebarLeftTv().setText("订单详情");
	}

	private void initData() {
		//需要地址列表shopAddress
		initAddress(shopAddress);
	}

	/**
	 * 有地址还或无 处理
	 * @param shopAddress
	 */
	private void initAddress(ShopAddressViewS.ShopAddress shopAddress) {
		// Exactly one of the address block and the add button is visible after this branch.
		if(shopAddress!=null){
			address_ll.setVisibility(View.VISIBLE);
			add_Address_bt.setVisibility(View.GONE);
			//地址
			init_Address_ll(shopAddress);
		}else {
			address_ll.setVisibility(View.GONE);
			add_Address_bt.setVisibility(View.VISIBLE);
			init_Add_Address_bt();
		}
	}
	
	
	/**
	 * 设置添加地址
	 */
	private void init_Add_Address_bt() {
		add_Address_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//用于返回
				if(!ToolUtil.getLoginStatu(getApplicationContext())){
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
				}else {
					Intent intent=new Intent(getApplicationContext(),GetShopAddressActivity.class);
					//有返回值 GET_SHOPERADDRESS
					startActivityForResult(intent,GET_SHOPERADDRESS);
				}
			}
		});
	}
	/**
	 *跳转地址填写页
	 */
	private void init_Address_ll(final ShopAddressViewS.ShopAddress shopAddress) {
		// Tapping the filled address block also reopens the picker, so the user can change an
		// address already chosen.
		address_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(),GetShopAddressActivity.class);
				//有返回值 GET_SHOPERADDRESS
				startActivityForResult(intent,GET_SHOPERADDRESS);
			}
		});
		name_tv.setText(shopAddress.receive_name);
		phone_tv.setText(shopAddress.receive_phone);
		address_tv.setText(shopAddress.receive_address);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_SHOPERADDRESS:
			// A cancelled picker or any other result code keeps the address that is already shown.
			if(resultCode==GetShopAddressActivity.BUY_IMMEDIATELY){
				LogSer.e((shopAddress==null)+"!!");
				shopAddress = (ShopAddressViewS.ShopAddress) data.getSerializableExtra("shoper_address");
				// Re-running initAddress toggles visibility and rebinds the click listener for the
				// new address. If the returned address is null, the add button is shown instead.
				initAddress(shopAddress);
			}
			break;

		default:
			break;
		}
	} 
}
