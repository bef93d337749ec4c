/*
 * Builds a home screen: a title, an ad carousel and a grid of up to four buttons, all filled from
 * home-page data. onCreateView needs left-menu data stored on the device and sends the user back
 * to the splash activity when there is none. Otherwise it draws the carousel from the cached
 * home-page bean and calls loadData, which posts a request whose reply goes to dataHandler. A good
 * reply is parsed into hpBean, drives the grid and is saved to a local file. A failed reply falls
 * back to that file only when a SharedPreferences flag says the last save worked; isUseCache then
 * makes the grid read button images from local files.
 */
package com.gallafen.panzijia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.HomePageBean;
import com.gallafen.panzijia.view.HomePageModel;
import com.gallafen.panzijia.view.PageViewUtil;

import java.util.ArrayList;

public class UITemplateNew3MainFragment extends Fragment {
    private DisplayImageOptions options = Const.options();
    /**
     * Chooses where MainGridAdapter gets button images. False loads them from the network and
     * saves a copy; true reads those saved copies. It is set true only on dataHandler's cache
     * fallback.
     */
    private boolean isUseCache = false;
    protected ImageLoader imgLoader = ImageLoader.getInstance();

    private View main;
    protected HomePageModel hpModel;
    protected HomePageBean hpBean;
    private GridView mGridView;
    private LeftMenuData leftMenuData;
    private SwipeRefreshLayout swipeLayout;
    protected int maxButtons = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_newmain3, container, false);
        // 从本地获取左侧菜单数据，若未获取到则返回启动页
        leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(
                getActivity());

        // Without menu data there is no request URL or title, so the screen cannot be built.
        if (leftMenuData != null) {
            try {
                // The cached bean shows the carousel before any network reply arrives. An
                // exception from incomplete cached data is only printed, so loadData still runs.
                HomePageBean tempbean = PanguDataUtil.getInstance()
                        .getHomePageBean(getActivity());
                if (tempbean != null) {
                    showViewPager(tempbean);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loadData();
        } else {
            Toast.makeText(getActivity(), "UITemplateNewMainFragment-->本地数据获取出错",
                    Toast.LENGTH_SHORT).show();
            // The early return skips the grid setup below, since this activity is being finished.
            Intent intent = new Intent(getActivity(), NewSplash3Activity.class);
            startActivity(intent);
            getActivity().finish();
            return main;
        }
        mGridView = (GridView) main.findViewById(R.id.t_first_grid1);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ((NewMainActivity) getActivity())
                                .initNewMainFaceTemplate(hpBean, position, null);
                    }
                });
        return main;
    }

    /**
     * Records whether the last save of the reply JSON to homepageben.json worked. dataHandler
     * reads the same preference file and key directly to decide whether a cached bean can be used.
     * commit writes synchronously before returning.
     */
    public void setHpBeanWriteState(boolean wirteSuce) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "hpBeanWriteState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("writeState", wirteSuce);
        editor.commit();
    }

    /**
     * Returns false when the flag was never written, so a first-ever failure gets no cache
     * fallback.
     */
    public boolean getHpBeanWriteState() {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "hpBeanWriteState", Context.MODE_PRIVATE);
        return preferences.getBoolean("writeState", false);
    }

    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_FAILURE:
                    // The reply can arrive after the fragment has left its activity, and every
                    // step below needs the activity as a Context.
                    if(getActivity()==null){
                        System.out.println("getactivity null");
                        break;
                    }

                    boolean writeState = getActivity().getSharedPreferences(
                            "hpBeanWriteState", Context.MODE_PRIVATE).getBoolean(
                            "writeState", false);
                    // For example, a run whose save succeeded sets the flag true. If the next
                    // request fails, this branch loads that file and shows its buttons with
                    // locally saved images.
                    if (writeState == true) {
                        isUseCache = true;
                        Toast.makeText(getActivity(), "首页实时数据获取失败,将使用缓存数据", Toast.LENGTH_SHORT).show();
                        hpBean = PanguDataUtil.getInstance().getHomePageBean(getActivity());
                        // The bean is not checked here. Routing through handler message 1 means a
                        // cached bean with no data or buttons leaves the grid empty instead of
                        // throwing.
                        handler.sendEmptyMessage(1);

                    } else {
                        isUseCache=false;

                        Toast.makeText(getActivity(),
                                "首页实时数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constants.HANDRESUTL_OK:
                    if(getActivity()==null){
                        break;
                    }
                    // The raw reply text is parsed here and is also what gets saved below, so the
                    // cache holds exactly what the server sent.
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    try {
                        hpBean = gson.fromJson(str, HomePageBean.class);
                    } catch (JsonSyntaxException e) {
                        hpBean = null;
                    }
                    // A reply without buttons is handled like a failed request: the cached bean,
                    // if any, is shown and the cache is not overwritten.
                    if (hpBean == null || hpBean.data == null || hpBean.data.button == null) {
                        sendEmptyMessage(Constants.HANDRESUTL_FAILURE);
                        break;
                    }
                    mGridView.setAdapter(new MainGridAdapter());
                    boolean  state=getHpBeanWriteState();
                 System.out.println("state1 = "+state);
                    // A failed write stores false, so a later network failure shows only the
                    // failure toast.
                    boolean wirteSuce = PanguDataUtil.getInstance()
                            .writeToLocalFile(str, "homepageben.json", getActivity());
                    setHpBeanWriteState(wirteSuce);
                    System.out.println("state2 = "+getHpBeanWriteState());




                    System.out.println("hpBean  = "+hpBean.toString());
                    break;
                default:
                    break;
            }
        }
    };

    class MainGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the grid at maxButtons (four here); for example, six buttons show four, two show two.
            return hpBean.data.button.size() < maxButtons ? hpBean.data.button.size()
                    : maxButtons;
        }

        @Override
        public Object getItem(int position) {

            // Positions beyond maxButtons are never requested, because getCount caps them.
            return hpBean.data.button.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_gv_newmain, null);
            }
            final ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.buttonImg);

            // The image URI is the key for both the network load and the saved local copy.
            final String buttonImageUri = hpBean.data.button.get(position).image;
            // Copies saved in this branch are what the cache branch below reads back through
            // getLocalHomePicFromFileDir.
            if (isUseCache == false) {
                imgLoader.loadImage(buttonImageUri, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {
                            imageView.setImageBitmap(loadedImage);
                        } else {
                            Log.e("MyLog", "loadedImage 为 null");
                        }
                        Log.e("MyLog",
                                "loadedImage = null" + (loadedImage == null));
                        if (loadedImage != null
                                && !TextUtils.isEmpty(buttonImageUri)) {
                            try {
                                ToolUtil.saveBitmapFileToFileDir(
                                        getActivity(), buttonImageUri, loadedImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("MyLog", "--UiTemplatenewMainFragment--1");
                            }
                        }
                    }
                });
            } else {
                try {
                    String localFilename = ToolUtil
                            .getLocalHomePicFromFileDir(getActivity(), buttonImageUri);
                    // With no saved copy, the image view keeps whatever the inflated or reused
                    // layout already shows.
                    if (!TextUtils.isEmpty(localFilename)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(localFilename);
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e1) {
                    Log.e("MyLog", "--UiTemplatenewMainFragment--2");

                }

            }
            return convertView;
        }
    }

    // 加载数据
    private void loadData() {
        RelativeLayout rl = (RelativeLayout) main.findViewById(R.id.titlebar);
        try {
            rl.setBackgroundColor(ToolUtil.getTitleBackColor(getActivity()));
        } catch (Exception e) {
        }
        TextView hometitle_tv = (TextView) main.findViewById(R.id.title);
        // Title and request URL both come from the first menu entry, so the menu data must have at
        // least one entry.
        hometitle_tv.setText(leftMenuData.data.get(0).title + "");

        String uriPort = leftMenuData.data.get(0).port;
        // For example, a port value P and app_id 12 give the URL P?app_id=12.
        final String toUri = uriPort + "?app_id=" + leftMenuData.app_id;
        Log.e("MyLog", "toUri = " + toUri);

        // The request is sent with no parameters; the reply is handled on dataHandler.
        AsyncGotUtil.postAsyncStr(toUri, null, dataHandler);

    }

	/*
     * 显示轮播图
	 */
    private void showViewPager(HomePageBean pageBean) {
        View v = main.findViewById(R.id.viewPager);
        if (v instanceof ViewPager) {
            // Ads are read from the bean without a null check; an exception here is caught by
            // onCreateView.
            int imgCount = pageBean.data.ad.size();
            System.out.println("imgCount = " + imgCount);
            if (imgCount >= 1) {
                ArrayList<String> imageUrl = new ArrayList<String>();
                for (int i = 0; i < imgCount; i++) {
                    imageUrl.add(pageBean.data.ad.get(i).image);

                }
                // The ad image URLs, in their original order, are handed to PageViewUtil along
                // with the dot indicator layout.
                new PageViewUtil(getActivity(), imageUrl, (ViewPager) v,
                        (LinearLayout) main.findViewById(R.id.dot_layout), 3);
            }
        }
    }

    /**
     * Used only by dataHandler's cache fallback. The nested checks let a cached bean with missing
     * parts leave the grid unset.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    if (hpBean != null) {
                        if (hpBean.data != null) {
                            if (hpBean.data.button != null) {
                                mGridView.setAdapter(new MainGridAdapter());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
