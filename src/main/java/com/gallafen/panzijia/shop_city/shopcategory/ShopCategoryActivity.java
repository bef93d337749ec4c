/*
 * A two-pane category screen. The left list shows first-level categories fetched with cmd 1003,
 * using the intent's "id" extra as parent_id and its "port" extra as the address. The right
 * container, secondCategory_fl, shows one SecondCategoryFragment per selected category. The
 * fragments are created the first time their row is chosen and kept in an array sized to the
 * category count; each switch hides the previous fragment and then adds or shows the chosen one.
 * The response handler fills the adapter that initView creates, selects row 0 and shows its
 * fragment. Umeng page timing is reported from onResume and onPause.
 */
package com.gallafen.panzijia.shop_city.shopcategory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.BaseFragmentActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView;
import com.gallafen.panzijia.shop_city.shopsearch.ShopCitySearchActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryActivity extends BaseFragmentActivity {

    private ListView firstCategory_lv;
    private FirstCategoryLvAdapter adapter;
    /**
     * Parent category id from the "id" extra, -1 when absent, sent as parent_id.
     */
    private int id;
    /**
     * One slot per first-level category, null until that category is first shown; the array is
     * allocated only when the category list arrives.
     */
    private Fragment[] fragments;
    /**
     * The fragment currently shown, which the next switch hides.
     */
    private Fragment oldFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式
        setContentView(R.layout.activity_shopcategory);
        // getIntentData only starts the request; its callback writes to adapter, which initView
        // creates.
        initTitleBar();
        getIntentData();
        initView();
        setListener();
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
        findViewById(R.id.back_Img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AEffectUtil.OUT_ANIM(ShopCategoryActivity.this);
            }
        });

        findViewById(R.id.shopCar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.search_et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShopCitySearchActivity.class);
                startActivity(intent);
                AEffectUtil.IN_ANIM(ShopCategoryActivity.this);
            }
        });

        TextView changeBG_tv = (TextView) findViewById(R.id.changeBG_tv);
        // Any exception from getTitleBackColor is swallowed, so the bar keeps its layout colour.
        try {
            changeBG_tv.setBackgroundColor(ToolUtil.getTitleBackColor(getApplicationContext()));
        } catch (Exception e) {
        }
    }

    private void getIntentData() {
        id = getIntent().getIntExtra("id", -1);

        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
            @Override
            public void handerOk(Message msg) {
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                } else {
                    FristShopCategoryView fristShopCategorylist;
                    try {
                        fristShopCategorylist = new Gson().fromJson(msg.obj.toString(), FristShopCategoryView.class);
                    } catch (JsonSyntaxException e) {
                        fristShopCategorylist = null; // not JSON, e.g. an error page: no data
                    }
                    if (fristShopCategorylist == null || ToolUtil.isListEmpty(fristShopCategorylist.category)) {
                        TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                    } else {
                        // The categories are appended to the adapter's list, which initView left
                        // empty, and the list is refreshed.
                        adapter.mDatas.addAll(fristShopCategorylist.category);
                        adapter.notifyDataSetChanged();
                        // The array is sized after the append, so it has one slot per category
                        // shown.
                        fragments = new Fragment[adapter.mDatas.size()];
                        // Row 0 is highlighted and its fragment shown at once; null parent and
                        // view are fine because setSelect ignores them.
                        adapter.setSelect(null, null, 0);
                        setFragmentLayout(adapter, 0);
                    }
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("parent_id", id);
        params.put("cmd", 1003);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
        AsyncGotUtil.postAsyncStr(getIntent().getStringExtra("port"), params, new CommonHandler(this, iHanderlOK));
    }

    private void setListener() {
        firstCategory_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(parent, view, position);
                // The id the list reports for the tapped row is used both as the array index and
                // for adapter.getItem.
                setFragmentLayout(adapter, id);
            }
        });
    }

    /**
     * For example, on first load id 0 has an empty slot, so getItem(0) is bundled into a new
     * fragment and added, and nothing is hidden because oldFragment is null. Tapping row 2 hides
     * fragment 0 and adds fragment 2. Tapping row 0 again finds slot 0 filled, so fragment 2 is
     * hidden and fragment 0 is shown. Hidden fragments stay added, so their grids are kept instead
     * of being fetched again.
     */
    public void setFragmentLayout(final BaseAdapter adapter, long id) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        SecondCategoryFragment secondCategoryFragment;

        if (fragments[(int) id] == null) {
            ShopCityInitDataView.ShopCategoryModel firstcategoryModel = (ShopCityInitDataView.ShopCategoryModel) adapter.getItem((int) id);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ShopCategoryModel", firstcategoryModel);
            secondCategoryFragment = SecondCategoryFragment.getInstance(bundle);
            fragments[(int) id] = secondCategoryFragment;
            if (oldFragment != null) {
                fragmentTransaction.hide(oldFragment);
            }

            fragmentTransaction.add(R.id.secondCategory_fl, secondCategoryFragment);
            Log.e("MyLog", "--fragments[" + id + "] is null");
        } else {
            secondCategoryFragment = (SecondCategoryFragment) fragments[(int) id];
            fragmentTransaction
                    .hide(oldFragment)
                    .show(secondCategoryFragment);
            Log.e("MyLog", "--fragments[" + id + "] is not null");
        }
        // The fragment is recorded so the next switch knows which one to hide.
        oldFragment = secondCategoryFragment;
        fragmentTransaction.commit();
    }

    private void initView() {
        firstCategory_lv = (ListView) findViewById(R.id.firstCategory_lv);
        // The list starts empty; the category response fills it later.
        List<ShopCityInitDataView.ShopCategoryModel> mDatas = new ArrayList<>();
        adapter = new FirstCategoryLvAdapter(this, mDatas);
        firstCategory_lv.setAdapter(adapter);
    }
}
