/*
 * Lets the user drill down an industry category tree and returns the chosen leaf. At level 1 it
 * shows the list the caller placed in the static categorys. Tapping a row posts that row's id with
 * cmd 1001 to uriPort and asks for its sub-categories. A non-empty reply replaces categorys and
 * the rows, so the next tap goes one level deeper. An empty reply ends the activity with result
 * code 300 and the id and name of the last tapped row.
 */
package com.dorbedor.pancypsy.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.List;

public class PsyEpSoftFirstActivity extends Activity {

    private ListView lv_enterprise;
    private String uriPort;
    /**
     * Stays -1 when the intent carries no level.
     */
    private int level = -1;
    private EnterpriseCategoryData ecdata;
    public static List<EnterpriseCategoryData.IndustryCategory> categorys;
    /**
     * Id of the last tapped category; -1 until a row is tapped.
     */
    protected int category_id = -1;
    private String categoryName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_recruitment_1);
        findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
        uriPort = getIntent().getStringExtra("uriPort");
        // Only level 1 fills the list, from the categories the opening list hands over in the
        // static categorys; any other level starts with an empty list.
        level = getIntent().getIntExtra("level", -1);
        View back = findViewById(R.id.backRl);
        if(back != null){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ((TextView) findViewById(R.id.title)).setText("企业");
        lv_enterprise = (ListView) findViewById(R.id.lv_recruitment);
        if (level == 1) {
            lv_enterprise.setAdapter(new EnterpriseFirstAdapter(this, categorys));
        }
        lv_enterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String toUri = uriPort;
                // position indexes categorys directly, which matches the rows because each adapter
                // is built from that same list.
                category_id = categorys.get(position).id;
                categoryName = categorys.get(position).name;

                // Ask for the sub-categories of the chosen category
                RequestParams params = new RequestParams();
                params.put("id", category_id);
                params.put("cmd", 1001);
                // The reply is parsed into the type given by this TypeToken, which the handler's
                // cast of msg.obj relies on.
                AsyncGotUtil.postAsync(toUri, params, ePSecondhandler,
                        new TypeToken<List<EnterpriseCategoryData.IndustryCategory>>() {
                        }.getType());
            }
        });

    }

    private Handler ePSecondhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_OK:
                    List<EnterpriseCategoryData.IndustryCategory> escs = (List<EnterpriseCategoryData.IndustryCategory>) msg.obj;
                    if (null == escs || escs.size() == 0) {
                            // No sub-categories: return the chosen one to the caller
                            Intent data = new Intent();
                            data.putExtra("category_id", category_id);
                            data.putExtra("name", categoryName);
                            // 300 is the result code PsyEnterpriseSortFragment checks for a
                            // category choice.
                            setResult(300, data);
                            finish();
                    } else {
                        // Replacing the static list keeps the click handler's index lookup in step
                        // with the rows now shown. This assignment only changes this class's
                        // field, not the fragment's.
                        categorys = escs;
                        lv_enterprise.setAdapter(new EnterpriseFirstAdapter(PsyEpSoftFirstActivity.this, categorys));

                    }
                    break;
                case Constants.HANDRESUTL_FAILURE:
                    TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                    break;
                case Constants.HANDRESUTL_START:
                    // The progress dialog stays up from the start message until the finish message
                    // dismisses it.
                    CustomProgress.show(PsyEpSoftFirstActivity.this,
                            "正在获取数据...", true, null);
                    break;
                case Constants.HANDRESUTL_FINISH:
                    CustomProgress.disDia();
                    break;
                default:
                    break;
            }
        }
    };
}
