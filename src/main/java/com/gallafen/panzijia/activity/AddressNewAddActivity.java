/*
 * Form for creating a shipping address or editing one passed in by AddressManagerActivity.
 * onCreate runs initView, setListener and then initData in that order: initView reads isAddModel
 * and finds the EditTexts that the later two steps use. The title bar's confirm button posts
 * command 1013 with the form fields. On a status-1 reply the screen sets result UPDATE_ADDRESS and
 * finishes, which makes the list screen fetch its addresses again.
 */
package com.gallafen.panzijia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.SimpleMessage;

//收货地址新增activity
public class AddressNewAddActivity extends TitlebarActivity {
    EditText address_et;
    /**
     * When true, saving sends status 0 and no id; when false, the address in the "ShopAddress"
     * extra supplies the id and status.
     */
    private boolean isAddModel;
    EditText phone_et;
    EditText shopReceiverName_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_newadd);
        super.setInTitleBar();
        initView();
        setListener();
        initData();
    }

    public void initView() {
        // Defaults to true, so launching this screen without the extra opens it in add mode.
        this.isAddModel = getIntent().getBooleanExtra("isAddModel", true);
        LogSer.e("isAddModel = " + this.isAddModel);
        getTitlebarTitleTv().setText(getIntent().getStringExtra("title"));
        getTitlebarRightTv().setText("确定");
        getTitlebarRightTv().setVisibility(View.VISIBLE);
        this.shopReceiverName_et = (EditText) findViewById(R.id.shopReceiverName_et);
        this.phone_et = (EditText) findViewById(R.id.phone_et);
        this.address_et = (EditText) findViewById(R.id.address_et);
        if (!this.isAddModel) {
            this.address_et.requestFocus();
        }
    }

    private void setListener() {
        getTitlebarRightTv().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String shopReceiverName = AddressNewAddActivity.this.shopReceiverName_et.getText().toString();
                String phone = AddressNewAddActivity.this.phone_et.getText().toString();
                String address = AddressNewAddActivity.this.address_et.getText().toString();
                // Only the address field is checked. An empty name or phone is still sent.
                if (ToolUtil.isEmpty(AddressNewAddActivity.this.address_et.getText().toString())) {
                    TipUtil.showTip(AddressNewAddActivity.this.getApplicationContext(), R.string.please_dont_data_empty);
                } else {
                    AddressNewAddActivity.this.updateAddress(shopReceiverName, phone, address);
                }
            }
        });
    }

    /**
     * The form values are sent as typed. In edit mode the stored status is sent back unchanged, so
     * editing a default address keeps it as the default.
     */
    protected void updateAddress(String shopReceiverName, String phone, String address) {
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(AddressNewAddActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                SimpleMessage message = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
                if (message == null) {
                    TipUtil.showTip(AddressNewAddActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                TipUtil.showTip(AddressNewAddActivity.this.getApplicationContext(), message.message);
                if (message.status == 1) {
                    // This result code matches the value AddressManagerActivity checks before it
                    // refreshes the list.
                    AddressNewAddActivity.this.setResult(AddressManagerActivity.UPDATE_ADDRESS);
                    AddressNewAddActivity.this.finish();
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("cmd", 1013);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        params.put("user_id", ToolUtil.getLoginUserId(this));
        params.put("receive_name", shopReceiverName);
        params.put("receive_phone", phone);
        params.put("receive_address", address);
        if (!this.isAddModel) {
            // Edit mode requires the "ShopAddress" extra; AddressManagerActivity adds it only when
            // it passes isAddModel as false.
            ShopAddressViewS.ShopAddress shopAddress = (ShopAddressViewS.ShopAddress) getIntent().getSerializableExtra("ShopAddress");
            params.put("id", shopAddress.id);
            params.put("status", shopAddress.status);
        } else {
            params.put("status", 0);
        }
        AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, new CommonHandler(this, iHanderlOK));
    }

    private void initData() {
        // The name field is prefilled with the login account. In edit mode this is then
        // overwritten with the stored receiver name.
        this.shopReceiverName_et.setText(ToolUtil.getUserLoginView(getApplicationContext()).getAccount());
        if (!this.isAddModel) {
            ShopAddressViewS.ShopAddress shopAddress = (ShopAddressViewS.ShopAddress) getIntent().getSerializableExtra("ShopAddress");
            this.shopReceiverName_et.setText(shopAddress.receive_name);
            this.phone_et.setText(shopAddress.receive_phone);
            this.address_et.setText(shopAddress.receive_address);
        }
    }
}
