/*
 * Subclass that wires up ShopCity_ShopDetaiActivity's annotated views and click methods. During
 * onCreate it registers itself with a view-change notifier, and setContentView then inflates the
 * layout and fires onViewChanged. That callback looks up each field by id, attaches the four click
 * handlers and calls initData. IntentBuilder_ starts this activity from a Context or from a
 * support Fragment.
 */
package com.gallafen.panzijia.shop_city.shop_detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopCity_ShopDetaiActivity_
    extends ShopCity_ShopDetaiActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so that init_'s
        // registration lands on this activity's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs before setContentView, so toUriPort is already read when onViewChanged calls
        // initData.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_shopcity_shopdetail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so calling any of them again rebinds the fields
        // and runs initData again, which sends another request.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews' findViewById; the platform's own is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static ShopCity_ShopDetaiActivity_.IntentBuilder_ intent(Context context) {
        return new ShopCity_ShopDetaiActivity_.IntentBuilder_(context);
    }

    public static ShopCity_ShopDetaiActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShopCity_ShopDetaiActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned here. An id that is missing from the layout leaves its field
        // null.
        buyImmediately_bt = ((Button) hasViews.findViewById(R.id.buyImmediately_bt));
        fitst_mydot_layout = ((LinearLayout) hasViews.findViewById(R.id.fitst_mydot_layout));
        titlebar = ((RelativeLayout) hasViews.findViewById(R.id.titlebar));
        showOrHideParams_ll = ((LinearLayout) hasViews.findViewById(R.id.showOrHideParams_ll));
        putItInShopCar_bt = ((Button) hasViews.findViewById(R.id.putItInShopCar_bt));
        collection_tv = ((TextView) hasViews.findViewById(R.id.collection_tv));
        hadChooseRl = ((RelativeLayout) hasViews.findViewById(R.id.hadChooseRl));
        shopName_tv = ((TextView) hasViews.findViewById(R.id.shopName_tv));
        collection_number_tv = ((TextView) hasViews.findViewById(R.id.collection_number_tv));
        newprice_tv = ((TextView) hasViews.findViewById(R.id.newprice_tv));
        priceOri_tv = ((TextView) hasViews.findViewById(R.id.priceOri_tv));
        paramslineView = hasViews.findViewById(R.id.paramslineView);
        fitst_myViewPager = ((ViewPager) hasViews.findViewById(R.id.fitst_myViewPager));
        shopDescr_tv = ((TextView) hasViews.findViewById(R.id.shopDescr_tv));
        drawer_layout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        sales_volume_tv = ((TextView) hasViews.findViewById(R.id.sales_volume_tv));
        collect_img = ((ImageView) hasViews.findViewById(R.id.collect_img));
        // addressChooseRl has no field, so it is looked up only to attach its click handler.
        View view = hasViews.findViewById(R.id.addressChooseRl);
        // Each handler is attached only when its view exists in the layout.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCity_ShopDetaiActivity_.this.addressChoose();
                }

            }
            );
        }
        if (hadChooseRl!= null) {
            hadChooseRl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCity_ShopDetaiActivity_.this.hadChoose();
                }

            }
            );
        }
        if (putItInShopCar_bt!= null) {
            putItInShopCar_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCity_ShopDetaiActivity_.this.putItInShopCar();
                }

            }
            );
        }
        if (buyImmediately_bt!= null) {
            buyImmediately_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShopCity_ShopDetaiActivity_.this.buyImmediately();
                }

            }
            );
        }
        // Called last, after every field is bound, because initData and setViewData use titlebar,
        // the pager and the text views.
        initData();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShopCity_ShopDetaiActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. startForResult prefers it, so that the result
         * reaches the fragment's onActivityResult.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShopCity_ShopDetaiActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity is used as the Context that the intent is built with.
            super(fragment.getActivity(), ShopCity_ShopDetaiActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // A Context that is not an Activity cannot receive a result, so the activity is
                // started plainly and requestCode is dropped.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
