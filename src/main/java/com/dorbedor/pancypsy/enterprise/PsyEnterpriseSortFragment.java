/*
 * Shows a paged list of psychology organisations fetched from the server, filtered by an optional
 * city and industry category. initView wires up the pull-up list and the buttons, then calls
 * setData, which reads the endpoint from the arguments and posts page 1. Every later request
 * reuses that endpoint, both pull-up paging in pullREToUpRefresh and filter changes in updateData,
 * so setData must run first. All replies go to one handler, which replaces the rows on page 1,
 * appends them on later pages and raises page. The city and category pickers report back through
 * onActivityResult, which stores the filter and reloads from page 1.
 */
package com.dorbedor.pancypsy.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.citylist.CityListActivity;
import com.dorbedor.pancypsy.enterprise.adapter.PsyEnterpriseFirstSortAdapter;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;

import java.util.ArrayList;
import java.util.List;

public class PsyEnterpriseSortFragment extends Fragment {
    private Button cityButton, workTypebt;
    private PsyEnterpriseFirstSortAdapter epFSAdapter;
    private PullToRefreshListView epsort_lv;
    private Context context;
    private String cityName = null;
    /**
     * Null means no category filter; it is set only from the picker's result and cleared by the
     * reset button.
     */
    private Integer category_id = null;
    private View view;
    /**
     * Next page to request: 1 before any data, raised by one after each non-empty reply, and set
     * back to 1 by updateData.
     */
    protected int page = 1;
    private String uriPort;
    /**
     * True while a pull-up page request is in flight, so repeated pulls do not post the same page
     * twice.
     */
    private boolean isRefreshing;
    /**
     * Static, so it is shared by every instance of this fragment; it stays null until a reply
     * parses.
     */
    public static List<EnterpriseCategoryData.IndustryCategory> categorys;
    private ImageView reset_img;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activiy_entersort, null);
        initView();
        return view;
    }



    private void setListener() {
        cityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CityListActivity.class);
                // Request code 100; the city picker answers with result code 101, which
                // onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });
        workTypebt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // categorys stays null until a reply has parsed, so a tap before the first load
                // only shows a toast.
                if (categorys != null) {
                    // The list reaches the picker through its static field, not the intent; level
                    // 1 tells it to show that list.
                    PsyEpSoftFirstActivity.categorys = categorys;
                    Intent in = new Intent(context, PsyEpSoftFirstActivity.class);
                    in.putExtra("uriPort", uriPort);
                    in.putExtra("level", 1);
                    startActivityForResult(in, 10);
                } else {
                    Toast.makeText(context, "没有子分类", Toast.LENGTH_SHORT).show();
                }
            }
        });
        reset_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cityButton.setText("城市：不限");
                workTypebt.setText("行业：不限");
                // Both fields must be cleared because pullREToUpRefresh reads them for later
                // pages.
                cityName = null;
                category_id = null;
                updateData(null, null);
            }
        });
        epsort_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                Intent intent = new Intent(context,
                        PsyEnterpriseDetailActivity.class);
                intent.putExtra("uriPort", uriPort);
                // The row id, not the position, is what getItem receives as the index.
                intent.putExtra("id",
                        ((EnterpriseCategoryData.EnterpriseModel) epFSAdapter
                                .getItem((int) id)).id);
                // -1 marks "no category filter", the same sentinel the picker's result uses.
                if (category_id == null) {
                    intent.putExtra("category_id", -1);
                } else {
                    intent.putExtra("category_id", category_id);
                }
                startActivity(intent);
            }
        });

    }

    /**
     * initView and setData read title and uriPort from these arguments, so the fragment needs the
     * bundle passed here.
     */
    public static PsyEnterpriseSortFragment getInstance(Bundle bundle) {
        PsyEnterpriseSortFragment fragment = new PsyEnterpriseSortFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //初始化view
    private void initView() {
        view.findViewById(com.gallafen.panzijia.R.id.backRl).setVisibility(View.GONE);
        context = getActivity();

        view.findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
        view.findViewById(R.id.sortll).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText("心理机构");

        workTypebt = (Button) view.findViewById(R.id.workTypebt);
        cityButton = (Button) view.findViewById(R.id.citybt);
        reset_img = (ImageView) view.findViewById(R.id.reset_img);
        epFSAdapter = new PsyEnterpriseFirstSortAdapter(context);
        epsort_lv = (PullToRefreshListView) view.findViewById(R.id.epsort_lv);
        // Only pull-up is enabled, so a pull loads the next page and never reloads from the top.
        epsort_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        epsort_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        epsort_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        epsort_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
        isRefreshing = false;
        epsort_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    pullREToUpRefresh(page);
                }
            }
        });
        String title = getArguments().getString("title");
        if (!TextUtils.isEmpty(title)) {
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(title);
        }
        setListener();
        setData();
    }

    /**
     * Sends the current cityName and category_id fields with the given page, so paging keeps
     * whatever filter was last chosen.
     */
    public void pullREToUpRefresh(int pageNo) {
        RequestParams paramsr = new RequestParams();
        paramsr.put("app_id",PsyPanguDataUtil.getInstance().getAppId());
        paramsr.put("page", pageNo);
        paramsr.put("category_id", category_id);
        paramsr.put("city", cityName);
        AsyncGotUtil.postAsyncStr(toUri, paramsr, handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the shared static list means the next view takes its categories afresh from its
        // first parsed reply.
        categorys = null;
    }

    private String toUri;

    public void setData() {
        // Also kept in uriPort so the picker and detail screens are sent the same endpoint.
        uriPort = getArguments().getString("uriPort");
        toUri = uriPort;
        RequestParams paramsr = new RequestParams();
        // The first load carries no filters, whatever cityName and category_id hold.
        paramsr.put("page", page);
        paramsr.put("app_id",PsyPanguDataUtil.getInstance().getAppId());
        AsyncGotUtil.postAsyncStr(toUri, paramsr, handler);
    }

    /**
     * Every request in this fragment reports here; msg.what 1 carries the response body as text
     * and 0 means the request failed. The spinner is stopped and isRefreshing cleared before the
     * switch on every message but the start (3), so both outcomes reopen pull-up loading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity has nothing to show on.
            if (getActivity() == null) {
                return;
            }
            if (msg.what != Constants.HANDRESUTL_START) {
                epsort_lv.onRefreshComplete();
                isRefreshing = false;
            }
            switch (msg.what) {
                case Constants.HANDRESUTL_OK:
                    if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                        Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        // An empty body on page 1 clears the rows. On a later page the rows stay
                        // and page is not raised, so an empty reply at page 3 leaves page at 3 and
                        // the next pull asks for page 3 again.
                        if (page == 1) {
                            epFSAdapter.setData(new ArrayList<EnterpriseCategoryData.EnterpriseModel>());
                            epFSAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    EnterpriseCategoryData ecData;
                    try {
                        ecData = new Gson().fromJson(msg.obj.toString(), EnterpriseCategoryData.class);
                    } catch (JsonSyntaxException e) {
                        // Unparsable JSON takes the same path as an empty reply below.
                        ecData = null;
                    }
                    if (null == ecData || ecData.data == null || ecData.data.size() == 0) {
                        Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        if (page == 1) {
                            epFSAdapter.setData(new ArrayList<EnterpriseCategoryData.EnterpriseModel>());
                            epFSAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page == 1) {
                            epFSAdapter.setData(ecData.data);
                        } else {
                            epFSAdapter.addData(ecData.data);
                        }
                        epFSAdapter.notifyDataSetChanged();
                        // The adapter is attached to the list only on page 1; later pages only
                        // notify it.
                        if (page == 1) {
                            epsort_lv.setAdapter(epFSAdapter);
                        }
                        // After page 1 loads, page becomes 2, so the next pull-up asks for page 2.
                        page++;
                    }
                    // The category tree is taken from the first response whose JSON parses, even
                    // when its list is empty. It stays static until onDestroyView clears it, and
                    // is handed to PsyEpSoftFirstActivity when the picker opens.
                    if (categorys == null && ecData != null) {
                        categorys = ecData.category;
                    }
                    break;
                case Constants.HANDRESUTL_FAILURE:
                    TipUtil.showTip(getActivity(), R.string.data_load_failed);
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 comes from the city picker. Both branches read data without a null check, so the
        // picker must return an intent.
        if (resultCode == 101) {
            String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                cityName = city;
                cityButton.setText("城市:" + cityName);
                updateData(cityName, category_id);
            }
        }
        // 300 comes from PsyEpSoftFirstActivity; a missing category_id reads as -1 and leaves the
        // current filter unchanged.
        if (resultCode == 300) {
            int cid = data.getIntExtra("category_id", -1);
            if (cid != -1) {
                category_id = cid;
                workTypebt.setText("行业:" + data.getStringExtra("name"));
                updateData(cityName, category_id);
            }
        }

    }

    /**
     * Filters are sent only when non-null, so null means "no limit". Reset passes null for both
     * and clears the cityName and category_id fields.
     */
    private void updateData(String cityName, Integer category_id) {

        RequestParams paramsr = new RequestParams();
        if (cityName != null) {
            paramsr.put("city", cityName);
        }
        if (category_id != null) {
            paramsr.put("category_id", category_id.intValue());
        }
        // Starting again at page 1 makes the handler replace the rows rather than append to them.
        page = 1;
        paramsr.put("page", page);
        paramsr.put("app_id",PsyPanguDataUtil.getInstance().getAppId());
        AsyncGotUtil.postAsyncStr(toUri, paramsr, handler);


    }
}
