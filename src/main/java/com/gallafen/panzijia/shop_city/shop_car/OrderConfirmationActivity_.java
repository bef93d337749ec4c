/*
 * Activity subclass that does the view binding, extra injection and click wiring for
 * OrderConfirmationActivity. onCreate installs its own notifier while the parent's onCreate runs,
 * then sets the layout. setContentView fires onViewChanged, which fills the parent's view fields,
 * hooks settleGood_bt to click() and calls afterViews(). The shop address extra is read before the
 * parent's onCreate, so shopAddress is set before afterViews runs.
 */
package com.gallafen.panzijia.shop_city.shop_car;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;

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

    /**
     * Intent key for the extra; the value is read as a Serializable ShopAddress.
     */
    public static final String SHOP_ADDRESS_EXTRA = "shoper_address";
    /**
     * Holds the listener that init_ registers and notifies it each time setContentView sets a
     * layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so this activity
        // registers with its own notifier; the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so views are bound and afterViews runs after the
        // parent's onCreate has finished.
        setContentView(R.layout.activity_order_comfirnation);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Binding follows every layout set, so calling setContentView again rebinds every field
        // and runs afterViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews' findViewById; the platform's own is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are not null-checked; an id missing from the layout leaves that field null.
        address_ll = ((LinearLayout) hasViews.findViewById(R.id.address_ll));
        add_Address_bt = ((Button) hasViews.findViewById(R.id.add_Address_bt));
        name_tv = ((TextView) hasViews.findViewById(R.id.name_tv));
        isDefaultAddress_tv = ((TextView) hasViews.findViewById(R.id.isDefaultAddress_tv));
        address_tv = ((TextView) hasViews.findViewById(R.id.address_tv));
        phone_tv = ((TextView) hasViews.findViewById(R.id.phone_tv));
        View view = hasViews.findViewById(R.id.settleGood_bt);
        // The click handler is attached only if settleGood_bt exists in the current layout.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderConfirmationActivity_.this.click();
                }

            }
            );
        }
        // afterViews runs last, after all the fields above have been assigned.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or without the address key, shopAddress is left untouched.
        if (extras_!= null) {
            if (extras_.containsKey(SHOP_ADDRESS_EXTRA)) {
                shopAddress = ((ShopAddressViewS.ShopAddress) extras_.getSerializable(SHOP_ADDRESS_EXTRA));
            }
        }
    }

}
