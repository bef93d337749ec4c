/*
 * Binds each enterprise training event to a list row showing its title, address, start~end time,
 * first image and intro, with a call button and a join button. The call button dials the item's
 * phone number directly. The join button works only for a logged-in user: it posts a request to
 * the item's own port. From the JSON reply it writes the new status back into the shared data item
 * and relabels the button, so a row rebuilt later by getView shows the label that matches the last
 * reply.
 */
package com.dorbedor.pancypsy.enterprise_tech.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.enterprise_tech.view.PsyEnterTechLVData.PsyEnterTechLVView;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonHandler.IHanderlOK;
import com.gallafen.panzijia.view.CommonHandler.SimpleIHandlerOk;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.LoginMessage;

import java.util.List;

public class PsyEnterTechLvAdapter extends CommonAdapter<PsyEnterTechLVView> {
    /**
     * Kept as an Activity because the call button starts an activity from it; the constructor
     * casts, so passing a Context that is not an Activity throws ClassCastException.
     */
    private Activity context;

    public PsyEnterTechLvAdapter(Context context, List<PsyEnterTechLVView> mDatas) {
        super(context, mDatas);
        this.context = (Activity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PsyEnterTechLVView psyEnterTechLVView = mDatas.get(position);
        // Since convertView may be a recycled row, every view below is set on each call, including
        // the image visibility in both branches, so no value from an earlier item survives.
        CommonViewHolder commonViewHolder = CommonViewHolder.get(context.getApplicationContext(), convertView, parent, R.layout.lv_item_enterprise_tech, position);
        TextView tech_enter_title_tv = commonViewHolder.getView(R.id.tech_enter_title_tv);
        TextView intro_tv = commonViewHolder.getView(R.id.intro_tv);
        TextView timeAndAddress_tv = commonViewHolder.getView(R.id.timeAndAddress_tv);
        ImageView enterpriseImage_iv = commonViewHolder.getView(R.id.enterpriseImage_iv);
        TextView ep_contenet_tv = commonViewHolder.getView(R.id.ep_contenet_tv);
        Button call_bt = commonViewHolder.getView(R.id.call_bt);
        final Button join_bt = commonViewHolder.getView(R.id.join_bt);
        tech_enter_title_tv.setText(psyEnterTechLVView.title);
        intro_tv.setText(psyEnterTechLVView.address);
        // For example startTime 09:00 and endTime 17:00 are shown as 09:00~17:00.
        timeAndAddress_tv.setText(psyEnterTechLVView.startTime + "~" + psyEnterTechLVView.endTime);
        // Only the first URL is shown and an empty array hides the image view; the array itself
        // must not be null.
        if(psyEnterTechLVView.image.length>0){
            enterpriseImage_iv.setVisibility(View.VISIBLE);
            ToolUtil.displayImgWithMyOption(psyEnterTechLVView.image[0], enterpriseImage_iv);
        }else{
            enterpriseImage_iv.setVisibility(View.GONE);
        }
        ep_contenet_tv.setText(psyEnterTechLVView.intro);
        call_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
                // permission; the phone string is appended to tel: unchanged.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + psyEnterTechLVView.phone));
                context.startActivity(intent);
            }
        });
        // Status 0 means not yet joined; any other value shows the joined label.
        if(psyEnterTechLVView.status==0){
        	join_bt.setText("点击报名");
        }else{
        	join_bt.setText("已报名");
        }
        join_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-out user only sees a tip and no request is sent.
                if (!PsyToolUtil.getLoginStatu(context)) {
                    TipUtil.showTip(context, R.string.please_login);
                } else {
                    RequestParams paramsData = new RequestParams();
                    // cmd is the only parameter; the event is chosen by posting to the item's port
                    // URL.
                    paramsData.put("cmd", 1001);
                    IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
                        @Override
                        public void handerOk(Message msg) {
                            super.handerOk(msg);
                            // An empty or unparsable reply is reported as no more data and leaves
                            // the status unchanged.
                            if (ToolUtil.isEmpty(msg.obj.toString())) {
                                TipUtil.showTip(context, R.string.no_more_data);
                            } else {
                                LoginMessage loginMessage;
                                try {
                                    loginMessage = new Gson().fromJson(msg.obj.toString(), LoginMessage.class);
                                } catch (JsonSyntaxException e) {
                                    TipUtil.showTip(context, R.string.no_more_data);
                                    return;
                                }
                                // Status 1 marks the item joined and anything else marks it not
                                // joined; storing it on the item keeps the label right when this
                                // row is bound again.
                                if(loginMessage.status==1){
                                	psyEnterTechLVView.status = 1;
                                	join_bt.setText("你已报名");
                                }else{
                                	psyEnterTechLVView.status = 0;
                                	join_bt.setText("点击报名");
                                }
                                // The server's message is shown for either status.
                                TipUtil.showTip(context.getApplicationContext(), loginMessage.message);
                            }

                        }
                    };
                    // CommonHandler delivers the reply to handerOk above, which captures join_bt
                    // and the item, so the reply updates the button that was clicked.
                    AsyncGotUtil.postAsyncStr(psyEnterTechLVView.port, paramsData, new CommonHandler(context, iHanderlOK));
                }
            }
        });
        return commonViewHolder.getConvertView();
    }


}
