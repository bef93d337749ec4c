/*
 * Shows the logged-in user's shipping addresses in a list and lets the user add, edit, delete or
 * choose a default address. initView posts command 1012 and appends the parsed rows to the
 * adapter's mDatas, which is the one list every method reads and changes. Row buttons in
 * AddressAdapter call back into setDefaultAddress, showDeleteDialog, or open AddressNewAddActivity
 * for editing. Both adding and editing start that screen with request code UPDATE_ADDRESS, and
 * when it returns the same value as its result, refreshAddressData fetches the list again and
 * replaces it. Delete and set-default change the local list only when the server reply carries
 * status 1.
 */
package com.gallafen.panzijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.DeleteDialg;
import com.gallafen.panzijia.view.MyButton;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//收货地址管理activity
public class AddressManagerActivity extends TitlebarActivity {

    /**
     * Serves as both the request code sent to AddressNewAddActivity and the result code that
     * screen sets on a successful save. onActivityResult refreshes only when both equal 200, so
     * changing this value changes both sides of that check.
     */
    protected static final int UPDATE_ADDRESS = 200;
    /**
     * Holds mDatas, the list shared by loading, refreshing, deleting and default-setting, so every
     * change to the rows goes through this adapter.
     */
    private AddressAdapter adapter;
    private MyButton add_Address_bt;
    private ListView address_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        super.setInTitleBar();
        initView();
    }

    private void initView() {
        // The endpoint is read once here; the other request methods read it again from ToolUtil on
        // each call.
        String port = ToolUtil.getPersonCenterUri(getApplicationContext());
        getTitlebarTitleTv().setText("收货地址管理");
        getTitlebarRightTv().setVisibility(View.GONE);
        this.add_Address_bt = (MyButton) findViewById(R.id.add_Address_bt);
        this.add_Address_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManagerActivity.this.getApplicationContext(), AddressNewAddActivity.class);
                intent.putExtra("title", "新增地址");
                intent.putExtra("isAddModel", true);
                AddressManagerActivity.this.startActivityForResult(intent, AddressManagerActivity.UPDATE_ADDRESS);
            }
        });
        this.address_lv = (ListView) findViewById(R.id.address_lv);
        // Starts with an empty list so the ListView can be bound before the reply arrives; the
        // first reply fills this same list.
        this.adapter = new AddressAdapter(this, new ArrayList<ShopAddressViewS.ShopAddress>());
        this.address_lv.setAdapter(this.adapter);
        RequestParams params = new RequestParams();
        params.put("cmd", 1012);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        params.put("user_id", ToolUtil.getLoginUserId(getApplicationContext()));
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                // If the body or its data list is empty, the user sees a no-more-data tip and the
                // list stays empty.
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.no_more_data);
                    return;
                }
                ShopAddressViewS shopAddressViewS = new Gson().fromJson(msg.obj.toString(), ShopAddressViewS.class);
                if (shopAddressViewS == null || ToolUtil.isListEmpty(shopAddressViewS.data)) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.no_more_data);
                    return;
                }
                // Appends instead of replacing because this is the first load onto the empty list;
                // refreshAddressData replaces the list instead, so edited rows are not shown
                // twice.
                AddressManagerActivity.this.adapter.mDatas.addAll(shopAddressViewS.data);
                AddressManagerActivity.this.adapter.notifyDataSetChanged();
            }
        };
        AsyncGotUtil.postAsyncStr(port, params, new CommonHandler(this, iHanderlOK));
    }

    /**
     * Builds a confirmation dialog tied to one address. Cancel only dismisses it. Delete calls
     * deleteAddress and then dismisses at once, so the row disappears later, and only if the
     * server reply reports success.
     */
    protected void showDeleteDialog(final ShopAddressViewS.ShopAddress shopAddress) {
        final DeleteDialg deleteDialg = new DeleteDialg(this);
        deleteDialg.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialg.disMiss();
            }
        });
        deleteDialg.setDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogSer.e("delete");
                AddressManagerActivity.this.deleteAddress(shopAddress);
                deleteDialg.disMiss();
            }
        });
    }

    /**
     * Posts command 1014 with only the app id and the address id. The reply's message is shown to
     * the user in every case, but the row is removed only when status is 1.
     */
    void deleteAddress(final ShopAddressViewS.ShopAddress shopAddress) {
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                SimpleMessage message = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
                if (message == null) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), message.message);
                if (message.status == 1) {
                    // List.remove(Object) matches by equals. shopAddress is the instance getView
                    // took from mDatas, so it matches while that list has not been replaced by
                    // refreshAddressData in the meantime.
                    AddressManagerActivity.this.adapter.mDatas.remove(shopAddress);
                    AddressManagerActivity.this.adapter.notifyDataSetChanged();
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("cmd", 1014);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        params.put("id", shopAddress.id);
        AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, new CommonHandler(this, iHanderlOK));
    }

    /**
     * Posts command 1013 with the address's current name, phone, address and id plus status 1.
     * This is the same command AddressNewAddActivity uses to save, so the server record is saved
     * again with the default flag set. On a status-1 reply the rows are updated locally without a
     * refetch.
     */
    protected void setDefaultAddress(final ShopAddressViewS.ShopAddress shopAddress) {
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                SimpleMessage message = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
                if (message == null) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.data_load_error);
                    return;
                }
                TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), message.message);
                if (message.status == 1) {
                    AddressManagerActivity.this.setNewDefaultAddressData(shopAddress);
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("cmd", 1013);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        params.put("user_id", ToolUtil.getLoginUserId(this));
        params.put("receive_name", shopAddress.receive_name);
        params.put("receive_phone", shopAddress.receive_phone);
        params.put("receive_address", shopAddress.receive_address);
        params.put("id", shopAddress.id);
        params.put("status", 1);
        AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, new CommonHandler(this, iHanderlOK));
    }

    /**
     * Sets status to 0 on every row and then to 1 on the chosen row, so the chosen row is the only
     * one in the list showing the default icon. For example, rows with statuses [1, 0, 0] where
     * the third is chosen become [0, 0, 1].
     */
    protected void setNewDefaultAddressData(ShopAddressViewS.ShopAddress shopAddress) {
        Iterator<ShopAddressViewS.ShopAddress> it = this.adapter.mDatas.iterator();
        while (it.hasNext()) {
            it.next().status = 0;
        }
        shopAddress.status = 1;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sends the same command 1012 request as initView, but the reply replaces mDatas rather than
     * being appended to it. An empty reply shows the tip and leaves the rows already on screen
     * unchanged.
     */
    protected void refreshAddressData() {
        RequestParams params = new RequestParams();
        params.put("cmd", 1012);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        params.put("user_id", ToolUtil.getLoginUserId(getApplicationContext()));
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.no_more_data);
                    return;
                }
                ShopAddressViewS shopAddressViewS = new Gson().fromJson(msg.obj.toString(), ShopAddressViewS.class);
                if (shopAddressViewS == null || ToolUtil.isListEmpty(shopAddressViewS.data)) {
                    TipUtil.showTip(AddressManagerActivity.this.getApplicationContext(), R.string.no_more_data);
                    return;
                }
                // Replaces the adapter's field itself; getView reads this.mDatas on every call, so
                // the next redraw uses the new list.
                AddressManagerActivity.this.adapter.mDatas = shopAddressViewS.data;
                AddressManagerActivity.this.adapter.notifyDataSetChanged();
            }
        };
        AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, new CommonHandler(this, iHanderlOK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be UPDATE_ADDRESS. A back press or any other return value leaves the
        // list as it is.
        if (requestCode == UPDATE_ADDRESS && resultCode == UPDATE_ADDRESS) {
            refreshAddressData();
        }
    }

    /**
     * Binds one address per row and attaches its set-default, edit and delete actions, each of
     * which calls back into the outer activity.
     */
    class AddressAdapter extends CommonAdapter<ShopAddressViewS.ShopAddress> {
        public AddressAdapter(Context ctx, List<ShopAddressViewS.ShopAddress> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's address is captured as final so the click listeners below act on this
            // exact object.
            final ShopAddressViewS.ShopAddress shopAddress = this.mDatas.get(position);
            CommonViewHolder holder = CommonViewHolder.get(AddressManagerActivity.this, convertView, parent, R.layout.item_lv_address_manager, position);
            TextView name_tv = (TextView) holder.getView(R.id.name_tv);
            name_tv.setText(shopAddress.receive_name);
            TextView phone_tv = (TextView) holder.getView(R.id.phone_tv);
            phone_tv.setText(shopAddress.receive_phone);
            TextView address_tv = (TextView) holder.getView(R.id.address_tv);
            address_tv.setText(shopAddress.receive_address);
            LinearLayout setIsDeafault_ll = (LinearLayout) holder.getView(R.id.setIsDeafault_ll);
            TextView setIsDeafault_tv = (TextView) holder.getView(R.id.setIsDeafault_tv);
            ImageView setIsDeafault_img = (ImageView) holder.getView(R.id.setIsDeafault_img);
            // Only status 0 shows the unselected icon with the text offering to make the address
            // default; any other value is drawn as the default address.
            if (shopAddress.status == 0) {
                setIsDeafault_img.setImageDrawable(AddressManagerActivity.this.getResources().getDrawable(R.drawable.unselect_icon));
                setIsDeafault_tv.setText("设为默认");
            } else {
                setIsDeafault_img.setImageDrawable(AddressManagerActivity.this.getResources().getDrawable(R.drawable.select_icon));
                setIsDeafault_tv.setText("默认地址");
            }
            // Listeners are set again on every bind, so a reused row view always acts on the
            // address at its current position.
            setIsDeafault_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row that already has status 1 sends nothing; any other status
                    // sends the set-default request.
                    if (shopAddress.status != 1) {
                        AddressManagerActivity.this.setDefaultAddress(shopAddress);
                    }
                }
            });
            holder.getView(R.id.editAddress_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressManagerActivity.this.getApplicationContext(), AddressNewAddActivity.class);
                    intent.putExtra("title", "修改地址");
                    intent.putExtra("isAddModel", false);
                    // Passes the whole ShopAddress as a Serializable extra. AddressNewAddActivity
                    // reads it back under the same "ShopAddress" key to prefill the form and to
                    // send its id and status.
                    intent.putExtra("ShopAddress", shopAddress);
                    AddressManagerActivity.this.startActivityForResult(intent, AddressManagerActivity.UPDATE_ADDRESS);
                }
            });
            holder.getView(R.id.deleteAddress_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddressManagerActivity.this.showDeleteDialog(shopAddress);
                }
            });
            return holder.getConvertView();
        }
    }
}
