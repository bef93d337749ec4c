package com.gallafen.panzijia.fragment;

import android.os.Bundle;

import com.dorbedor.pancypsy.news.PsyNewQuotationFragment;
import com.gallafen.panzijia.NewsDetailActivity;

/**
 * The panzijia news screen's quotation tab: the same list as PsyNewQuotationFragment (cmd 1001, sort_id, paging),
 * whose rows open the panzijia article screen.
 */
public class NewQuotationFragment extends PsyNewQuotationFragment {

	public static NewQuotationFragment getInstance(Bundle bundle) {
		NewQuotationFragment fragment = new NewQuotationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Class<?> detailActivity() {
		// Rows of the inherited list open this screen; the list request and paging stay exactly as
		// in the parent.
		return NewsDetailActivity.class;
	}
}
