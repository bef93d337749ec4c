package com.gallafen.panzijia.fragment;

import android.os.Bundle;

import com.dorbedor.pancypsy.news.PsyNewDynamicFragment;
import com.gallafen.panzijia.NewsDetailActivity;

/**
 * The panzijia news screen's dynamic tab: the same list as PsyNewDynamicFragment (cmd 1001, sort_id, paging),
 * whose rows open the panzijia article screen.
 */
public class NewDynamicFragment extends PsyNewDynamicFragment {

	public static NewDynamicFragment getInstance(Bundle bundle) {
		NewDynamicFragment fragment = new NewDynamicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Class<?> detailActivity() {
		// Rows of the inherited list open this screen; the list request and paging stay as in the
		// parent.
		return NewsDetailActivity.class;
	}
}
