package com.gallafen.panzijia.shop_city.shop_car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds OrderConfirmationActivity's annotated views, click, extra and @AfterViews;
 * start this class, not the base one.
 */
public final class OrderConfirmationActivity_
    extends OrderConfirmationActivity
    implements HasViews, OnViewChangedListener
{

    public static final String SHOP_ADDRESS_EXTRA = "shoper_address";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_order_comfirnation);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static OrderConfirmationActivity_.IntentBuilder_ intent(Context context) {
        return new OrderConfirmationActivity_.IntentBuilder_(context);
    }

    public static OrderConfirmationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OrderConfirmationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        address_ll = ((LinearLayout) hasViews.findViewById(R.id.address_ll));
        add_Address_bt = ((Button) hasViews.findViewById(R.id.add_Address_bt));
        name_tv = ((TextView) hasViews.findViewById(R.id.name_tv));
        isDefaultAddress_tv = ((TextView) hasViews.findViewById(R.id.isDefaultAddress_tv));
        address_tv = ((TextView) hasViews.findViewById(R.id.address_tv));
        phone_tv = ((TextView) hasViews.findViewById(R.id.phone_tv));
        View view = hasViews.findViewById(R.id.settleGood_bt);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderConfirmationActivity_.this.click();
                }

            }
            );
        }
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOP_ADDRESS_EXTRA)) {
                shopAddress = ((ShopAddressViewS.ShopAddress) extras_.getSerializable(SHOP_ADDRESS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderConfirmationActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderConfirmationActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OrderConfirmationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        public OrderConfirmationActivity_.IntentBuilder_ shopAddress(ShopAddressViewS.ShopAddress shopAddress) {
            return super.extra(SHOP_ADDRESS_EXTRA, shopAddress);
        }

    }

}
