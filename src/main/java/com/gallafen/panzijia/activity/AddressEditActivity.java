/*
 * Lets the user change their default delivery address. The current address comes in through the
 * default_address intent extra and is shown above an edit field. The title bar's confirm button
 * refuses an empty entry. Otherwise it posts command 1004 to the person-center URI with the user
 * id, the nickname from the stored login view and the new address. CommonHandler handles the reply
 * using the default success behaviour.
 */
package com.gallafen.panzijia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.UserLoginView;

/*
 * 修改默认地址
 */
public class AddressEditActivity extends TitlebarActivity {
	private String default_address;
	protected EditText address_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		super.setInTitleBar();
		initView();
	}

	private void initView() {
		getTitlebarTitleTv().setText("修改地址");

		getTitlebarRightTv().setVisibility(View.VISIBLE);
		getTitlebarRightTv().setText("确定");
		getTitlebarRightTv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks submitting an empty address.
				if (ToolUtil.isEmpty(address_et.getText().toString())) {
					TipUtil.showTip(getApplicationContext(), "请填写地址");
				} else {
					UserLoginView userLoginView = ToolUtil
							.getUserLoginView(getApplicationContext());
					updateAddress(userLoginView,
							address_et.getText().toString());
				}

			}
		});

		TextView address_tv = (TextView) findViewById(R.id.address_tv);
		address_et = (EditText) findViewById(R.id.address_et);
		default_address = getIntent().getStringExtra("default_address");
		// With no current address the field starts blank and shows a hint. Otherwise it is
		// prefilled, so the user edits the existing text.
		if (ToolUtil.isEmpty(default_address)) {
			address_tv.setText("当前默认地址：<空>");
			address_et.setHint("<空>");
		} else {
			address_tv.setText("当前默认地址：" + default_address);
			address_et.setText(default_address);
        }

	}
	//修改收货地址
	protected void updateAddress(UserLoginView oldUserLoginView, String address) {
		// The override only delegates to SimpleIHandlerOk, so success handling is entirely the
		// default one.
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
			}

		};

		RequestParams params = new RequestParams();
		params.put("id", ToolUtil.getLoginUserId(this));
		params.put("cmd", 1004);
		// The nickname is sent back unchanged from the stored login, alongside the new
		// receive_address.
		params.put("nick_name", oldUserLoginView.getAccount());
		params.put("receive_address", address);
		AsyncGotUtil.postAsyncStr(
				ToolUtil.getPersonCenterUri(getApplicationContext()), params,
				new CommonHandler(this, iHanderlOK));
	}

	
}
