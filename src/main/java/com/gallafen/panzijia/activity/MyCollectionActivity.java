/*
 * Posts command 1007 when created and checks the reply on initDataHandler. The reply is parsed as
 * a list of MenuData, and a no-more-data tip appears when the body or the list is empty.
 */
package com.gallafen.panzijia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.MenuData;

import java.util.List;

//我的收藏activity
public class MyCollectionActivity extends Activity {
    /**
     * Created as a field with no Looper argument, so it binds to the thread constructing the
     * activity and runs handleMessage there. Messages with any what value other than
     * Constants.HANDRESUTL_OK are ignored.
     */
    private Handler initDataHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_OK:
                    if (ToolUtil.isEmpty(msg.obj.toString())) {
                        TipUtil.showTip(MyCollectionActivity.this.getApplicationContext(), R.string.no_more_data);
                        return;
                    }
                    // The anonymous TypeToken lets Gson know the element type of the list, which a
                    // plain List.class cannot express.
                    List<MenuData> menuDataList = new Gson().fromJson(msg.obj.toString(), new TypeToken<List<MenuData>>() {
                    }.getType());
                    if (ToolUtil.isListEmpty(menuDataList)) {
                        TipUtil.showTip(MyCollectionActivity.this.getApplicationContext(), R.string.no_more_data);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        // Reads the endpoint from the left-menu data's person_center_port, whereas the address
        // screens get it from ToolUtil.getPersonCenterUri.
        String uri = PanguDataUtil.getInstance().getLeftMenuData(getApplicationContext()).person_center_port;
        RequestParams params = new RequestParams();
        params.put("cmd", 1007);
        params.put("app_id", ToolUtil.getLoginUserId(getApplicationContext()));
        AsyncGotUtil.postAsyncStr(uri, params, this.initDataHandler);
    }
}
