/*
 * Shows a list of seven identical posts, each a HashMap of fixed text and drawable resource ids,
 * bound to bbs_item_list rows by a SimpleAdapter. onCreateView inflates bbs_frag_list, then
 * findViews finds the ListView and showView fills it, all before the view is returned.
 */
package com.gallafen.panzijia.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gallafen.panzijia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BBSBrandFragment extends Fragment {
	
	private ListView listView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means layout_ attributes on the layout's root are not
		// applied.
		View v = inflater.inflate(R.layout.bbs_frag_list, null);
		findViews(v);
		return v;
	}
	
	private void findViews(View v) {
		listView = (ListView) v.findViewById(R.id.bbs_list);
		showView();
	}
	
	private void showView() {
		ArrayList<HashMap<String, Object>> bbsList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 7; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// SimpleAdapter binds an Integer value such as this drawable id as the image resource
			// of the matching ImageView.
			map.put("user_img", R.drawable.pop_icon_user);
			map.put("user_name_tv", "机智的派大星");
			map.put("transmit", "机转发条新闻给大家看看");
			map.put("bbs_news_info_image", R.drawable.nwes_img);
			map.put("bbs_news_info_list_title", "南北车市值之和超越播音公司");
			map.put("bbs_news_info_list_description",
					"经历连续三天涨停板后，市值已接近1400亿美元大关。");
			// Key time is the one key whose view id has a different name: it fills
			// R.id.bbs_news_info_list_time.
			map.put("time", "3小时前");
			map.put("bbs_news_info_list_click_num", "68");
			map.put("bbs_news_info_list_comment_supportnum", "1100");
			bbsList.add(map);
		}
		// The from keys and to ids are matched by position.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), bbsList,
				R.layout.bbs_item_list, new String[] { "user_img",
						"user_name_tv", "transmit", "bbs_news_info_image",
						"bbs_news_info_list_title",
						"bbs_news_info_list_description", "time",
						"bbs_news_info_list_click_num",
						"bbs_news_info_list_comment_supportnum" },
				new int[] { R.id.user_img, R.id.user_name_tv,
						R.id.transmit, R.id.bbs_news_info_image,
						R.id.bbs_news_info_list_title,
						R.id.bbs_news_info_list_description, R.id.bbs_news_info_list_time,
						R.id.bbs_news_info_list_click_num,
						R.id.bbs_news_info_list_comment_supportnum});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
}
