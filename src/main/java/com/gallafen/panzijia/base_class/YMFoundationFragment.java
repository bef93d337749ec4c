package com.gallafen.panzijia.base_class;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public class YMFoundationFragment extends Fragment {
}
