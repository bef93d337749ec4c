package com.gallafen.panzijia.fragment;

import android.os.Bundle;

import com.dorbedor.pancypsy.news.PsyBrandFragment;
import com.gallafen.panzijia.NewsDetailActivity;

/**
 * The panzijia news screen's brand tab: the same list as PsyBrandFragment (cmd 1001, sort_id, paging),
 * whose rows open the panzijia article screen.
 */
public class BrandFragment extends PsyBrandFragment {

	public static BrandFragment getInstance(Bundle bundle) {
		BrandFragment fragment = new BrandFragment();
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
