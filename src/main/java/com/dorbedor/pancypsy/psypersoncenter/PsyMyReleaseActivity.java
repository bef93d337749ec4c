/*
 * Lists either the user's released items or their collected items, chosen by the "title" intent
 * extra ("我的发布" or "我的收藏"). initTitleBar reads that extra first, and both initView's click routing
 * and loadData depend on it, so it must run before them. loadData posts command 1005 or 1007 with
 * the app id; initDataHandler shows a progress dialog on start, parses the reply as a JSON array
 * of MyReleaseView, swaps the list into the adapter, and hides the dialog on finish. Tapping a row
 * opens a detail screen picked by the title and, for releases, by the item's menu_style, passing
 * the item and the title along.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.view.MyReleaseView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PsyMyReleaseActivity extends Activity {
    /** 发布页 */
    private ListView release_lv;
    /** 标题条 */
    private String title;
    private TextView title_tv;
    private TextView back_tv;
    private TextView uploadData_tv;
    /**
     * Holds the list currently shown; it is replaced in full by each successful load.
     */
    private MyReleaseAdapter myReleaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrelease);
        initTitleBar();
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initTitleBar() {
        // Recolors the shared title bar layout for this section.
        this.findViewById(R.id.titlebar).setBackgroundResource(
                R.color.psy_title_color);
        // This extra decides the request command and where a row tap leads.
        title = getIntent().getStringExtra("title");
        title_tv = (TextView) findViewById(R.id.title);
        back_tv = (TextView) findViewById(R.id.back_tv);
        uploadData_tv = (TextView) findViewById(R.id.type_tv);
        title_tv.setText(title);
        // The back text is hidden, but the whole backRl area stays tappable and closes the screen.
        back_tv.setVisibility(View.INVISIBLE);
        uploadData_tv.setVisibility(View.GONE);
        findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PsyMyReleaseActivity.this.finish();
            };
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initView() {
        release_lv = (ListView) findViewById(R.id.release_lv);
        myReleaseAdapter = new MyReleaseAdapter(
                new ArrayList<MyReleaseView>());
        release_lv.setAdapter(myReleaseAdapter);
        release_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItemId returns the position, so id is the row index here; for example,
                // tapping the third row fetches element 2.
                MyReleaseView myReleaseView = (MyReleaseView) myReleaseAdapter
                        .getItem((int) id);
                Intent intent = null;
                if (title.equals("我的发布")) {
                    // Any other menu_style has no release screen and opens nothing.
                    switch (myReleaseView.menu_style) {
                    // Menu style 5 opens the recruitment release screen and style 4 opens the
                    // general release info screen.
                    case 5:
                        intent = new Intent(PsyMyReleaseActivity.this.getApplicationContext(),
                                com.gallafen.panzijia.activity.MyRecruitReleaseItemActivity.class);
                        Log.e("MyLog","MyRecruitReleaseItemActivity");
                        break;
                    case 4:
                        intent = new Intent(PsyMyReleaseActivity.this.getApplicationContext(),
                                com.gallafen.panzijia.MyReleaseItenInfoActivity.class);
                        break;
                    default:
                        return;
                    }
                } else if (title.equals("我的收藏")) {
                    // Collected items all open the same collection detail screen, whatever their
                    // menu_style.
                    intent = new Intent(PsyMyReleaseActivity.this,
                            PsyMyCollectionItenInfoActivity.class);
                } else {
                    // Any other title leaves rows inert.
                    return;
                }
                // The whole item object travels in the intent, together with the title, so the
                // next screen can branch the same way.
                intent.putExtra("MyReleaseView", myReleaseView);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    public void loadData() {
        // 获取请求地址
        String toUri = PsyToolUtil.getPsyRegisterUri();
        // 添加请求参数
        RequestParams params = new RequestParams();
        // Command 1005 fetches releases and 1007 fetches collections; any other title posts a
        // request with no command or app id.
        if (title.equals("我的发布")) {
            params.put("cmd", 1005);
            params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
        } else if (title.equals("我的收藏")) {
            params.put("cmd", 1007);
            params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
        }
        // The handler receives the request's start, result, failure and finish messages in turn.
        AsyncGotUtil.postAsyncStr(toUri, params, initDataHandler);
    }

    /**
     * Created when the activity is built, so its messages are handled on the UI thread and can
     * touch views directly.
     */
    private Handler initDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.HANDRESUTL_OK:
                // The reply body is expected to be a JSON array of release items.
                String str = msg.obj.toString();
                if (!TextUtils.isEmpty(str)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MyReleaseView>>() {
                    }.getType();
                    List<MyReleaseView> myRVs = gson.fromJson(str, type);
                    if (myRVs != null && myRVs.size() != 0) {
                        // Replaces the adapter's list rather than appending, so a reload never
                        // duplicates rows.
                        myReleaseAdapter.setData(myRVs);
                        myReleaseAdapter.notifyDataSetChanged();
                    } else {
                        // A parsed but empty list is reported the same way as an empty body or a
                        // failed request.
                        Toast.makeText(getApplicationContext(), "没有更多数据",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多数据",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.HANDRESUTL_FINISH:
                // Finish closes the dialog opened on start.
                CustomProgress.disDia();
                break;
            case Constants.HANDRESUTL_FAILURE:
                Toast.makeText(getApplicationContext(), "没有更多数据",
                        Toast.LENGTH_SHORT).show();
                break;
            case Constants.HANDRESUTL_START:
                CustomProgress.show(PsyMyReleaseActivity.this, "正在获取数据...", true,
                        null);
                break;
            }
        };
    };

    /**
     * Adapter over a plain list; setData swaps the reference, and callers must then call
     * notifyDataSetChanged for the list view to redraw.
     */
    class MyReleaseAdapter extends BaseAdapter {

        private List<MyReleaseView> myRVs;

        public MyReleaseAdapter(List<MyReleaseView> myRVs) {
            this.myRVs = myRVs;
        }

        public void setData(List<MyReleaseView> myRVs) {
            this.myRVs = myRVs;
        }

        @Override
        public int getCount() {
            return myRVs.size();
        }

        @Override
        public Object getItem(int position) {
            return myRVs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, which the click listener relies on to find the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; each row shows only the item's title.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_lv_recruitment, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_recurite);
            tv.setText(myRVs.get(position).title);

            return convertView;
        }

    }
}
