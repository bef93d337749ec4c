/*
 * Given a first-level category in its arguments, this fragment posts a cmd 1003 request with that
 * category's id as parent_id to the category's port. It parses the reply into
 * FristShopCategoryView and appends a label and a three-column grid of subcategories to
 * category_ll. Tapping a grid cell opens ShopListActivity for that subcategory. The request starts
 * from onCreateView, and the reply arrives later through CommonHandler. onDestroy clears
 * canHandlerSend so that a late reply no longer builds views.
 */
package com.gallafen.panzijia.shop_city.shopcategory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.base_class.YMFoundationFragment;
import com.gallafen.panzijia.shop_city.main.FristGridViewAdapter;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView;
import com.gallafen.panzijia.shop_city.shoplist.ShopListActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.ListViewForScrollView;
import com.gallafen.panzijia.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SecondCategoryFragment extends YMFoundationFragment {
    private View main;
    private LinearLayout category_ll;
    protected boolean canHandlerSend = true;         // 默认允许handler发消息

    /**
     * The bundle must hold a serializable ShopCategoryModel under the key "ShopCategoryModel",
     * because initData reads it without checking for null.
     */
    public static SecondCategoryFragment getInstance( Bundle param) {
        SecondCategoryFragment secondCategoryFragment = new SecondCategoryFragment();
        secondCategoryFragment.setArguments(param);
        return secondCategoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // main is kept in a field so the later response callback can find category_ll inside it,
        // and the request is re-sent each time the view is created.
        main = inflater.inflate(R.layout.fragment_secondcategory,container,false);
        initData();
        return main;
    }

    /**
     * Never called; each row only sets a fixed title, and tempList is built but
     * never given to the grid.
     */
    private void initView2(View rootView) {
        final List<String> strList = new ArrayList<>();
        strList.add("1");
        strList.add("1");

        ListViewForScrollView gridListView = (ListViewForScrollView) rootView.findViewById(R.id.gridListView);
        gridListView.setAdapter(new CommonAdapter<String>(getActivity(), strList) {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                CommonViewHolder commonViewHolder = CommonViewHolder.get(getActivity(), view, viewGroup, R.layout.item_lv_gridview_secondcategory2, i);
                TextView title_tv = (TextView) commonViewHolder.getView(R.id.title_tv);
                title_tv.setText("helo");
                MyGridView view1 = (MyGridView) commonViewHolder.getView(R.id.myGridView);
                List<String> tempList = new ArrayList<>();
                tempList.addAll(strList);
                tempList.add("2");
                tempList.add("3");

                return commonViewHolder.getConvertView();
            }

        });

    }

    private void initData() {
        // The category's id becomes parent_id, and its port is the address the request is posted
        // to.
        ShopCityInitDataView.ShopCategoryModel firstShopCategoryModel = (ShopCityInitDataView.ShopCategoryModel) getArguments().getSerializable("ShopCategoryModel");
        RequestParams params = new RequestParams();
        params.put("parent_id", firstShopCategoryModel.id);
        params.put("cmd", 1003);
        params.put("app_id", PanguDataUtil.getInstance().getAppId(getActivity()));

        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
            @Override
            public void handerOk(Message msg) {
                // Once onDestroy has cleared the flag, a reply that arrives late is dropped
                // without a tip and without touching views.
                if (canHandlerSend) {
                    // An empty body, a null parse result and an empty category list all end in the
                    // same no_more_data tip; only a non-empty list reaches addView.
                    if (ToolUtil.isEmpty(msg.obj.toString())) {
                        TipUtil.showTip(getActivity(), R.string.no_more_data);
                    } else {
                        final FristShopCategoryView shopCategorylist = new Gson().fromJson(msg.obj.toString(), FristShopCategoryView.class);
                        if (shopCategorylist == null || ToolUtil.isListEmpty(shopCategorylist.category)) {
                            TipUtil.showTip(getActivity(), R.string.no_more_data);
                        } else {
                            addView(main, shopCategorylist);
                        }
                    }
                }
            }
        };
        // CommonHandler passes the response string to iHanderlOK as msg.obj.
        AsyncGotUtil.postAsyncStr(firstShopCategoryModel.port, params, new CommonHandler(getActivity(), iHanderlOK));

    }

    /**
     * The flag is checked again here, and each call appends a new label and grid to category_ll
     * rather than replacing what is already there.
     */
    private void addView(View view, final FristShopCategoryView shopCategorylist) {
        if (canHandlerSend) {
            category_ll = (LinearLayout) view.findViewById(R.id.category_ll);

            TextView tv = new TextView(getActivity());
            tv.setText("ok");
            // The same 15dp pixel value is used for the label padding, the grid spacing and the
            // grid's bottom padding.
            int px_size = Const.dip2px(getActivity(), 15f);
            tv.setPadding(0,px_size,px_size,px_size);
            category_ll.addView(tv);

            MyGridView gridView = new MyGridView(getActivity());
            // The three columns stretch to share the row width, with a 15dp gap between cells in
            // both directions.
            gridView.setNumColumns(3);
            gridView.setBackgroundColor(Color.WHITE);
            gridView.setHorizontalSpacing(Const.dip2px(getActivity(), 15f));
            gridView.setVerticalSpacing(Const.dip2px(getActivity(), 15f));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(R.drawable.none_item_selector);

            FristGridViewAdapter adapter = new FristGridViewAdapter(getActivity(), shopCategorylist.category);
            gridView.setAdapter(adapter);
            gridView.setPadding(0,0,0,px_size);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), ShopListActivity.class);
					// position indexes the same list the grid adapter was built from, so each cell
					// opens the category it shows; bigImg is passed as false.
					intent.putExtra("category_id", shopCategorylist.category.get(position).id);
					intent.putExtra("bigImg", false);
					startActivity(intent);
					AEffectUtil.IN_ANIM(getActivity());
                }
            });
            // The grid fills the width of category_ll and its height is set to MATCH_PARENT.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            category_ll.addView(gridView, params);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyLog", "fragment ondestroy");
        // The flag is cleared after super.onDestroy; handerOk and addView both check it, so no
        // views are built for a destroyed fragment.
        canHandlerSend = false;
    }
}
