/*
 * Shows a list of product categories and lets the user drill down through sub-levels until a leaf
 * is chosen. The starting list arrives as the serializable intent extra "ProductCategory"; if it
 * is missing or empty, only a tip is shown and neither the views nor the listeners are set up.
 * Tapping a row posts cmd 1001 with that row's id to the intent's "uriPort". A non-empty reply
 * replaces the list with the children. A failed request, a blank reply or an empty list ends the
 * activity with result code 300 and the tapped id as "category_id".
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.ProductData;

import java.lang.reflect.Type;
import java.util.List;

public class ProCategoryActivity extends Activity {
    private ListView lv_procate;
    protected Handler callHandler;//分类请求回调
    /**
     * Replaced by each non-empty reply, so tap positions always index the level currently shown.
     */
    private List<ProductData.ProductCategory> procategorys;
    /**
     * Stays -1 until a row is tapped; the last tapped id is what gets returned.
     */
    protected int category_id = -1;
    private String toUri, uriPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procategory);

        // Unchecked cast of the serialized extra to a category list.
        procategorys = (List<ProductData.ProductCategory>) getIntent().getSerializableExtra("ProductCategory");

        if (ToolUtil.isListEmpty(procategorys)) {
            TipUtil.showTip(getApplicationContext(), R.string.no_more_data);

        } else {
            initView();//初始化界面
            initData();//初始化数据
        }
    }

    private void initData() {//初始化数据
        if (null != procategorys) {//加载分类列表
            lv_procate.setAdapter(new ProductCategoryAdapter(this, procategorys));
        }
    }

    private void initView() {//初始化界面
        findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            //获取文件里存进去的顶部条背景颜色
            findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(this));
        } catch (Exception e) {
        }

        uriPort = getIntent().getStringExtra("uriPort");
        toUri = uriPort;
        lv_procate = (ListView) findViewById(R.id.lv_recruitment);
        lv_procate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes procategorys, which always holds the list that the current
                // adapter shows.
                category_id = procategorys.get(position).id;
                RequestParams params = new RequestParams();
                params.put("id", category_id);
                params.put("cmd", 1001);
                AsyncGotUtil.postAsyncStr(toUri, params, callHandler);

            }
        });
        // Assigned after the click listener is registered; the listener reads the field only when
        // a row is tapped.
        callHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.HANDRESUTL_FAILURE:
                        // A failed request is treated like reaching a leaf: the tapped id is
                        // returned with result code 300.
                        Intent intent0 = new Intent();
                        intent0.putExtra("category_id", category_id);
                        setResult(300, intent0);
                        ProCategoryActivity.this.finish();    //进行回调
                        break;
                    case Constants.HANDRESUTL_OK://加载成功
                        if (ToolUtil.isEmpty(msg.obj.toString())) {
                            Intent intent = new Intent();
                            intent.putExtra("category_id", category_id);
                            setResult(300, intent);
                            ProCategoryActivity.this.finish();
                        } else {
                            // TypeToken keeps the generic element type, so Gson builds
                            // ProductCategory objects rather than untyped maps.
                            Type listType = new TypeToken<List<ProductData.ProductCategory>>() {
                            }.getType();
                            Gson gson = new Gson();
                            procategorys = gson
                                    .fromJson(msg.obj.toString(), listType);
                            LogSer.d("category_: " + procategorys);
                            // For example, tapping id 5 with two children shows those two rows; a
                            // reply of [] returns category_id 5 and finishes.
                            if (procategorys != null && procategorys.size() > 0) {
                                //如果有孩子，没有跳转，没有孩子，跳转
                                lv_procate.setAdapter(new ProductCategoryAdapter(ProCategoryActivity.this, procategorys));
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("category_id", category_id);
                                setResult(300, intent);
                                ProCategoryActivity.this.finish();    //进行回调
                            }


                        }
                        break;
                }
            }
        };

    }

    /*
     * 产品分类列表适配器
     */
    class ProductCategoryAdapter extends BaseAdapter {

        /**
         * Keeps a reference to the list it was given, so a new level is shown by installing a new
         * adapter.
         */
        private List<ProductData.ProductCategory> category;
        private Context context;

        public ProductCategoryAdapter(Context c, List<ProductData.ProductCategory> procategory) {
            this.context = c;
            this.category = procategory;
        }

        @Override
        public int getCount() {
            return category.size();
        }

        @Override
        public Object getItem(int position) {
            return category.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the click listener ignores it and looks up
            // the category by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as-is, and only the name text is set again for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_recruitment, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_recurite);
            tv.setText(category.get(position).name);
            return convertView;

        }

    }
}
