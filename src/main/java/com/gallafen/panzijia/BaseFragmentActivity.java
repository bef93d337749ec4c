package com.gallafen.panzijia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base for fragment activities that opt out of saving instance state.
 */
public class BaseFragmentActivity extends FragmentActivity {


    /**
     * Skipping super means fragments and views are not restored after process death.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is deliberately not saved
    }
}
