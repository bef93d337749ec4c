/*
 * Opens the shop search screen, loads every search_history row through afinal FinalDb into a list
 * shown by SearchResultAdapter, and hides the history section when that list is empty.
 * initTitleBar runs before initView, wiring the back button and the title bar color. The clear
 * button deletes the stored rows one by one and then hides the section.
 */
package com.gallafen.panzijia.shop_city.shopsearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ShopCitySearchActivity extends Activity {

	private ListView shopSearchResult_lv;
	private List<SearchHistoryView> searchResultHistoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcitysearch);
		initTitleBar();
		initView();
	}

	private void initView() {
		shopSearchResult_lv = (ListView) findViewById(R.id.shopSearchResult_lv);
		searchResultHistoryList = new ArrayList<>();
		// The helper saves six new rows before reading, so each creation of this screen adds six
		// more rows to search_history, and the list shows all rows, earlier ones included.
		searchResultHistoryList.addAll(getSearchResultHistoryList());
		SearchResultAdapter adapter = new SearchResultAdapter(this, searchResultHistoryList);
		shopSearchResult_lv.setAdapter(adapter);
		// getCount is checked right after setAdapter, so a section that starts empty stays hidden
		// for the whole visit.
		if (adapter.getCount() == 0) {
			findViewById(R.id.historySearch_ll).setVisibility(View.GONE);
		}
		
		findViewById(R.id.clearAllHistory_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinalDb finalDb = FinalDb.create(ShopCitySearchActivity.this);
				// Rows are read back from the database rather than taken from the list field, then
				// removed by their stored searchId.
				List<SearchHistoryView> searchResultHistoryList = finalDb.findAll(SearchHistoryView.class);
				for (SearchHistoryView searchHistoryView : searchResultHistoryList) {
					finalDb.deleteById(SearchHistoryView.class, searchHistoryView.getSearchId());
				}
				findViewById(R.id.historySearch_ll).setVisibility(View.GONE);
			}
		});
		
	}

	private List<SearchHistoryView> getSearchResultHistoryList() {
		FinalDb finalDb = FinalDb.create(this);
		
		SearchHistoryView entity1 = new SearchHistoryView();
		SearchHistoryView entity2 = new SearchHistoryView();
		SearchHistoryView entity3 = new SearchHistoryView();
		SearchHistoryView entity4 = new SearchHistoryView();
		SearchHistoryView entity5 = new SearchHistoryView();
		SearchHistoryView entity6 = new SearchHistoryView();
		
		entity1.setSearchTxt("ok!1");
		entity2.setSearchTxt("ok!2");
		entity3.setSearchTxt("ok!3");
		entity4.setSearchTxt("ok!4");
		entity5.setSearchTxt("ok!5");
		entity6.setSearchTxt("ok!6");
		
		finalDb.save(entity1);
		finalDb.save(entity2);
		finalDb.save(entity3);
		finalDb.save(entity4);
		finalDb.save(entity5);
		finalDb.save(entity6);
		
		return finalDb.findAll(SearchHistoryView.class);
	}

	private void initTitleBar() {
		findViewById(R.id.back_Img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The transition is set right after finish so it applies to this screen closing.
				finish();
				AEffectUtil.OUT_ANIM(ShopCitySearchActivity.this);
			}
		});
		// Any exception while fetching or applying the color is swallowed, leaving the layout's
		// own background.
		try {
			findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(getApplicationContext()));
		} catch (Exception e) {
		}
	}

}
