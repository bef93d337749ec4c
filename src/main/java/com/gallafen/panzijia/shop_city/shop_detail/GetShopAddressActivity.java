/*
 * Shows the logged-in user's delivery addresses, lets the user add or edit one through
 * AddressNewAddActivity, and hands a tapped address back to the caller. On creation it posts
 * command 1012 with the app id and user id to the personal-center URI, parses the reply with Gson
 * into ShopAddressViewS and appends its rows to the adapter's list. When the add/edit screen comes
 * back with result UPDATE_ADDRESS, refreshAddressData sends the same request but replaces the
 * adapter's list instead of appending to it. Tapping a row sets result BUY_IMMEDIATELY with that
 * address under "shoper_address" and finishes.
 */
package com.gallafen.panzijia.shop_city.shop_detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.AddressNewAddActivity;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.MyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 * 
 */
public class GetShopAddressActivity extends TitlebarActivity {
	/**
	 * Request code for both the add and the edit launches. onActivityResult reloads only when the
	 * request code and the result code are both 200, so the form must set result 200 for the list
	 * to refresh.
	 */
	protected static final int UPDATE_ADDRESS = 200;
	/**
	 * Result code sent back with a chosen address. ShopCity_ShopDetaiActivity also uses it as its
	 * request code and checks that both codes are 300.
	 */
	public final static int BUY_IMMEDIATELY = 300;

	private ListView address_lv;
	private AddressAdapter adapter;
	private MyButton add_Address_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_shopaddress);
		super.setInTitleBar();
		initView();
	}

	/**
	 * The title bar, the add button and an empty adapter are set up before the request goes out,
	 * so the reply callback always has an adapter to fill.
	 */
	private void initView() {
		String port = ToolUtil.getPersonCenterUri(getApplicationContext());
		getTitlebarTitleTv().setText("收货地址");
		getTitlebarLeftTv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitlebarRightTv().setVisibility(View.GONE);
		add_Address_bt = (MyButton) findViewById(R.id.add_Address_bt);
		add_Address_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AddressNewAddActivity.class);
				intent.putExtra("title", "新增地址");
				intent.putExtra("isAddModel", true);
				startActivityForResult(intent, UPDATE_ADDRESS);
			}
		});
		address_lv = (ListView) findViewById(R.id.address_lv);
		// Starts from an empty ArrayList so that the first reply's addAll has a growable list to
		// add to.
		adapter = new AddressAdapter(GetShopAddressActivity.this,
				new ArrayList<ShopAddressViewS.ShopAddress>());
		address_lv.setAdapter(adapter);

		// These are the same parameters that refreshAddressData sends; only what each callback
		// does with the reply differs.
		RequestParams params = new RequestParams();
		params.put("cmd", 1012);
		params.put("app_id",
				PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		params.put("user_id",
				ToolUtil.getLoginUserId(getApplicationContext()));

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				// An empty reply body is treated as having no addresses: a tip is shown and the
				// list is left as it is.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(),
							R.string.no_more_data);
				} else {
					ShopAddressViewS shopAddressViewS;
					try {
						shopAddressViewS = new Gson().fromJson(
								msg.obj.toString(), ShopAddressViewS.class);
					} catch (JsonSyntaxException e) {
						shopAddressViewS = null; // not JSON, e.g. an error page: no data
					}
					// A reply that failed to parse and a reply with an empty data list both end in
					// the same tip.
					if (null == shopAddressViewS
							|| ToolUtil.isListEmpty(shopAddressViewS.data)) {
						TipUtil.showTip(getApplicationContext(),
								R.string.no_more_data);
					} else {
						// Appends because this is the first load into an empty list;
						// refreshAddressData swaps the list instead.
						adapter.mDatas.addAll(shopAddressViewS.data);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		AsyncGotUtil.postAsyncStr(port, params, new CommonHandler(this,
				iHanderlOK));
	}

	/**
	 * Binds one ShopAddress per row: name, phone, address, the default marker, a tap-to-choose
	 * area and an edit link. The row view comes from CommonViewHolder.get, which is given
	 * convertView.
	 */
	class AddressAdapter extends CommonAdapter<ShopAddressViewS.ShopAddress> {

		public AddressAdapter(Context context,
				List<ShopAddressViewS.ShopAddress> mDatas) {
			super(context, mDatas);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Held in a final local so that this row's click listeners act on this row's address.
			final ShopAddressViewS.ShopAddress shopAddress = mDatas
					.get(position);

			CommonViewHolder commonViewHolder = CommonViewHolder.get(
					GetShopAddressActivity.this, convertView, parent,
					R.layout.item_lv_get_shopaddress, position);

			TextView name_tv = commonViewHolder.getView(R.id.name_tv);
			name_tv.setText(shopAddress.receive_name);

			TextView phone_tv = commonViewHolder.getView(R.id.phone_tv);
			phone_tv.setText(shopAddress.receive_phone);

			TextView address_tv = commonViewHolder.getView(R.id.address_tv);
			address_tv.setText(shopAddress.receive_address);

			TextView isDefaultAddress_tv = commonViewHolder
					.getView(R.id.isDefaultAddress_tv);
			// A status of 0 hides both the default label and the check image, and any other value
			// shows them. Both branches set visibility because a reused row view may still carry
			// the other state.
			ImageView selectGetShopAddress_img = commonViewHolder
					.getView(R.id.selectGetShopAddress_img);
			// 表示不是默认收货地址
			if (shopAddress.status == 0) {
				isDefaultAddress_tv.setVisibility(View.GONE);
				selectGetShopAddress_img.setVisibility(View.GONE);
			} else {
				isDefaultAddress_tv.setVisibility(View.VISIBLE);
				selectGetShopAddress_img.setVisibility(View.VISIBLE);
			}

			// 选中地址并返回
			commonViewHolder.getView(R.id.address_detail_rl).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Choosing a row returns its address with code 300 and closes this
							// screen.
							setIsGetShopAddress(shopAddress, BUY_IMMEDIATELY);
						}
					});

			TextView editAddress_tv = commonViewHolder
					.getView(R.id.editAddress_tv);
			editAddress_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							AddressNewAddActivity.class);
					intent.putExtra("title", "修改地址");
					intent.putExtra("isAddModel", false);
					// With isAddModel false and the address under "ShopAddress", the form opens in
					// edit mode. It uses the same request code as adding, so a saved edit triggers
					// the same refresh.
					intent.putExtra("ShopAddress", shopAddress);
					startActivityForResult(intent, UPDATE_ADDRESS);
				}
			});
			return commonViewHolder.getConvertView();
		}
	}

	/**
	 * Puts the address under "shoper_address", which is the key ShopCity_ShopDetaiActivity reads
	 * with getSerializableExtra, then sets the given result code and finishes.
	 */
	public void setIsGetShopAddress(
			ShopAddressViewS.ShopAddress shopDetailAddress, int resultCode) {
		Intent data = new Intent();
		data.putExtra("shoper_address", shopDetailAddress);
		setResult(resultCode, data);
		finish();
	}

	/**
	 * 更新地址
	 */
	protected void refreshAddressData() {
		// Sends the same command-1012 request as initView. The difference is at the end, where the
		// new list replaces the old one.
		RequestParams params = new RequestParams();
		params.put("cmd", 1012);
		params.put("app_id",
				PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		params.put("user_id",
				ToolUtil.getLoginUserId(getApplicationContext()));
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(),
							R.string.no_more_data);
				} else {
					ShopAddressViewS shopAddressViewS;
					try {
						shopAddressViewS = new Gson().fromJson(
								msg.obj.toString(), ShopAddressViewS.class);
					} catch (JsonSyntaxException e) {
						shopAddressViewS = null; // not JSON, e.g. an error page: no data
					}
					// On an empty or unparsable reply the list currently on screen stays
					// unchanged.
					if (null == shopAddressViewS
							|| ToolUtil.isListEmpty(shopAddressViewS.data)) {
						TipUtil.showTip(getApplicationContext(),
								R.string.no_more_data);
					} else {
						// Replaces the list reference rather than calling addAll, so an edited
						// address is not shown twice next to its old entry.
						adapter.mDatas = shopAddressViewS.data;
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, new CommonHandler(this,
				iHanderlOK));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled form or any other result code leaves the list as it is.
		if (requestCode == UPDATE_ADDRESS && resultCode == UPDATE_ADDRESS) {
			refreshAddressData();
		}
	}
}
