/*
 * Shows a paged list of the user's saved items for one menu, described by the MyReleaseView passed
 * in the launching Intent. onCreate builds the pull-up list and its adapter in initView before
 * initData posts the first request (cmd 1008), so initDataHandler always has an adapter to fill;
 * that handler replaces the whole list. Each pull-up calls pullREToUpRefresh (cmd 1006), and
 * loadMoreHandler appends the reply. Both handlers share the page counter, and isRefreshing stops
 * a second pull-up request from starting until loadMoreHandler's finish message arrives. Tapping a
 * row opens NewsDetailActivity for that item.
 */
package com.gallafen.panzijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.NewsDetailActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.MyCollectionView;
import com.gallafen.panzijia.view.MyCollectionView.MyCollectionItem;
import com.gallafen.panzijia.view.MyReleaseView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionItenInfoActivity extends TitlebarActivity {


    /**
     * Menu descriptor from the Intent; its port and id go into every request, and while it is null
     * pull-up loading sends nothing.
     */
    private MyReleaseView myCollectionView;
    private PullToRefreshListView lv_myreleaseItem;
    /**
     * Next page to request: set back to 1 and then raised to 2 by a successful first load, and
     * raised by one after each non-empty appended page.
     */
    protected int page = 1;  // 默认起始页 留给刷新函数使用
    private MyCollectionInfosAdapter myCollectionInfosAdapter;
    private String title;     // 从跳转传递过来的值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myreleaseiteninfo);


        super.setInTitleBar();
        super.getTitlebarTitleTv().setText("收藏内容");

        // initView must run first because it creates myCollectionInfosAdapter, which
        // initDataHandler writes into when the response arrives.
        initView();
        initData();
    }

    private void initData() {

        title = this.getIntent().getStringExtra("title");
        // The sender must put a MyReleaseView under the "MyReleaseView" key, since the request
        // below reads its port and id directly.
        myCollectionView = (MyReleaseView) this.getIntent().getSerializableExtra("MyReleaseView");

        // First-page request: unlike the pull-up request it sends cmd 1008 and the app_id, and
        // page is still 1 at this point.
        RequestParams params = new RequestParams();
        params.put("port", myCollectionView.port);
        params.put("cmd", 1008);
        params.put("user_id", ToolUtil.getLoginUserId(this));
        params.put("app_id", PanguDataUtil.getInstance().getAppId(this.getApplicationContext()));
        params.put("menu_id", myCollectionView.id);
        params.put("page", page);

        Log.e("MyLog", "cmd = 1008");
        Log.e("MyLog", "user_id = " + ToolUtil.getLoginUserId(this));
        Log.e("MyLog", "menu_id = " + myCollectionView.id);
        Log.e("MyLog", "page = " + page);

        // 首页数据
        AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params, initDataHandler);

    }

    /**
     * Handles the first-page request: a progress dialog is shown between the start and finish
     * messages, and a success replaces the whole list.
     */
    private Handler initDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_START:  // 开始
                    CustomProgress.show(MyCollectionItenInfoActivity.this, "正在获取数据...", true, null);
                    break;
                case Constants.HANDRESUTL_FINISH: // 结束

                    CustomProgress.disDia();
                    break;
                case Constants.HANDRESUTL_FAILURE: // 失败
                    TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                    break;
                case Constants.HANDRESUTL_OK: // 成功

                    // Reset before counting so a success always ends with page at 2 (1, then 1,
                    // then 2), whatever value it held before.
                    page = 1;// 复位起始页

                    if (ToolUtil.isEmpty(msg.obj.toString())) {
                        TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                    } else {

                        MyCollectionView newsInfosView;
                        // Malformed JSON is handled like an empty list: the catch turns it into
                        // null and the no-more-data tip is shown.
                        try {
                            newsInfosView = new Gson().fromJson(msg.obj.toString(), MyCollectionView.class);
                        } catch (JsonSyntaxException e) {
                            newsInfosView = null;
                        }

                        // Only a non-null result with at least one item replaces the adapter's
                        // list and advances page; otherwise page stays 1, so the next pull-up asks
                        // for page 1 again.
                        if (newsInfosView != null && !ToolUtil.isListEmpty(newsInfosView.my_collection)) {
                            // 加载item数据
                            myCollectionInfosAdapter.mDatas = newsInfosView.my_collection;
                            myCollectionInfosAdapter.notifyDataSetChanged();
                            page++;
                        } else {
                            TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                        }
                    }
                    break;
            }
        }

        ;
    };

    private void initView() {
        lv_myreleaseItem = (PullToRefreshListView) findViewById(R.id.lv_myreleaseItem);

        // Only pull-up is enabled, so every refresh gesture means load the next page; the labels
        // are set on the end (bottom) loading layout through getLoadingLayoutProxy(false, true).
        lv_myreleaseItem.setMode(Mode.PULL_UP_TO_REFRESH);
        lv_myreleaseItem.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚下拉时，显示的提示
        lv_myreleaseItem.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
        lv_myreleaseItem.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // isRefreshing is cleared only by stopRefresh, which runs on loadMoreHandler's finish
        // message, so repeated pull gestures before then are ignored.
        isRefreshing = false;
        lv_myreleaseItem.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing) {
                    isRefreshing = true;

                    // Passes the current field value; only the handlers advance page, not this
                    // listener.
                    pullREToUpRefresh(page);
                }
            }
        });

        // 点击item的监听
        lv_myreleaseItem.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is looked up with the id argument cast to int, not with position; the
                // item's collection_id, menu_id, port and image become the detail screen's extras.
                MyCollectionItem myCollectionItem = (MyCollectionItem) myCollectionInfosAdapter.getItem((int) id);

                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);

                intent.putExtra("id", myCollectionItem.collection_id);// 帖子的id
                intent.putExtra("menu_id", myCollectionItem.menu_id);
                intent.putExtra("uriPort", myCollectionItem.port);

                intent.putExtra("imageUri", myCollectionItem.collection_image);

                startActivity(intent);
                AEffectUtil.IN_ANIM(MyCollectionItenInfoActivity.this);

            }
        });


        // Starts with an empty list so the ListView has an adapter before any data arrives; both
        // handlers fill it later.
        myCollectionInfosAdapter = new MyCollectionInfosAdapter(this, new ArrayList<MyCollectionItem>());
        lv_myreleaseItem.setAdapter(myCollectionInfosAdapter);

    }

    /**
     * Binds each MyCollectionItem to the shared news_item_info row layout through CommonViewHolder
     * and hides the description view.
     */
    class MyCollectionInfosAdapter extends CommonAdapter<MyCollectionItem> {

        public MyCollectionInfosAdapter(Context context, List<MyCollectionItem> mDatas) {
            super(context, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder commonViewHolder = CommonViewHolder.get(MyCollectionItenInfoActivity.this, convertView, parent, R.layout.news_item_info, position);

            ImageView news_info_image = (ImageView) commonViewHolder.getView(R.id.news_info_image);
            TextView news_info_list_title = (TextView) commonViewHolder.getView(R.id.news_info_list_title);
            TextView news_info_list_comment_num = (TextView) commonViewHolder.getView(R.id.news_info_list_comment_num);
            TextView news_info_list_click_num = (TextView) commonViewHolder.getView(R.id.news_info_list_click_num);

            commonViewHolder.getView(R.id.news_info_list_description).setVisibility(View.GONE);

            // mDatas is the adapter's current list, replaced by the first load and appended to by
            // later pages.
            MyCollectionItem myCollectionItem = mDatas.get(position);

            ToolUtil.displayImgWithMyOption(myCollectionItem.collection_image, news_info_image);

            news_info_list_title.setText(myCollectionItem.collection_title);
            news_info_list_comment_num.setText(myCollectionItem.clicks + "");
            news_info_list_click_num.setText(myCollectionItem.comment_number + "");

            return commonViewHolder.getConvertView();
        }

    }

    private boolean isRefreshing;

    /**
     * Called on loadMoreHandler's finish message; clears the guard flag and hides the pull-up
     * loading footer.
     */
    public void stopRefresh() {
        isRefreshing = false;
        lv_myreleaseItem.onRefreshComplete();
    }

    /**
     * The page parameter shadows the field, and the field is advanced only in loadMoreHandler on a
     * non-empty page. For example, after a successful first load page is 2, so this sends page 2,
     * and a non-empty reply moves page to 3.
     */
    public void pullREToUpRefresh(int page) {

        // Skips the request when no menu descriptor was received from the Intent.
        if (myCollectionView != null) {
            // 上拉加载更多 数据
            RequestParams params = new RequestParams();
            params.put("port", myCollectionView.port);
            // Sends cmd 1006 and no app_id, unlike the first-page request.
            params.put("cmd", 1006);
            params.put("user_id", ToolUtil.getLoginUserId(this));
            params.put("menu_id", myCollectionView.id);
            params.put("page", page);

            Log.e("MyLog", "-->page = " + page);

            AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params, loadMoreHandler);
        }
    }


    /**
     * Handles pull-up pages: there is no start case, so no progress dialog appears; finish ends
     * the refresh state, and a non-empty page is appended.
     */
    private Handler loadMoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The only place the pull-up guard flag is cleared.
                case Constants.HANDRESUTL_FINISH:

                    // 停止刷新
                    stopRefresh();

                    break;

                case Constants.HANDRESUTL_FAILURE:
                    Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
                    break;
                case Constants.HANDRESUTL_OK:

                    if (ToolUtil.isEmpty(msg.obj.toString())) {
                        TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                    } else {

                        MyCollectionView newsInfosView;
                        try {
                            newsInfosView = new Gson().fromJson(msg.obj.toString(), MyCollectionView.class);
                        } catch (JsonSyntaxException e) {
                            newsInfosView = null;
                        }

                        // An empty or unparsable page leaves both the list and page unchanged, so
                        // the next pull-up asks for the same page again.
                        if (newsInfosView != null && !ToolUtil.isListEmpty(newsInfosView.my_collection)) {
                            // 加载item数据

                            myCollectionInfosAdapter.mDatas.addAll(newsInfosView.my_collection);// 加载下一页的数据
                            myCollectionInfosAdapter.notifyDataSetChanged();
                            page++;
                        } else {
                            TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                        }
                    }
                    break;

            }
        }

        ;

    };


}
