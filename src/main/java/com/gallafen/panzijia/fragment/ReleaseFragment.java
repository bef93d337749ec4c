/*
 * Runs a form for publishing an entry: up to three sort buttons are labelled from
 * Supply2Activity.supplyForAppData.sorts, and the user fills in title, phone and details and picks
 * pictures through PicBucketActivity. When the picker returns result code 100, the paths in
 * Bimp.drr are compressed on a worker thread. Progress goes through the handler, which shows a
 * ProgressDialog and then loads the compressed files into the grid. The release button checks the
 * input, stores a static ReleaseUploadView, broadcasts an upload action carrying toUri, and then
 * clears the pictures. A receiver registered for "update_data" plus broct updates the category
 * text.
 */
package com.gallafen.panzijia.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.Supply2Activity;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ReleaseUploadView;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.UserLoginView;
import com.gallafen.sendpic.Bimp;
import com.gallafen.sendpic.CompressPostPICFileUtil;
import com.gallafen.sendpic.PicBucketActivity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReleaseFragment extends Fragment implements OnClickListener {

	/**
	 * Static, so it outlives this fragment instance; initView clears it and each successful
	 * release click replaces it.
	 */
	public static ReleaseUploadView uploadView = null;
	private int category_id = -1;
	private String uriPort, toUri, broct;
	/**
	 * Registered in initView only when sorts has entries; it copies the category id and text from
	 * the intent into the fields and the label.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, the same "no category" value the release click rejects.
			category_id = intent.getIntExtra("category_id", -1);
			category_str = intent.getStringExtra("category_str");
			category_tv.setText(category_str);
		}
	};
	private GridView imgchoosed_gv;
	private MainGridAdapter gv_adapter;
	private ImageButton ib_addPic;
	private TextView category_tv;
	private EditText title_et;
	private EditText tel_et;
	private EditText detailed_information_et;
	protected String category_str;

	/**
	 * The bundle must carry the "uriPort" and "broct" strings, because initView reads them from
	 * getArguments without a null check.
	 */
	public static ReleaseFragment getInstance(Bundle bundle) {
		ReleaseFragment releaseFragment = new ReleaseFragment();
		releaseFragment.setArguments(bundle);
		return releaseFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gqreleased, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so every resume and pause is
		// recorded for analytics.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// initView reaches registerReceiver, and sets ib_addPic, only when sorts was non-empty at
		// view creation.
		if (ib_addPic != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// Clears the shared Bimp.drr list and empties the grid; gv_adapter is created before
		// initView's early return, so it exists here on both paths.
		resetData();
	}

	private void initView(View view ) {
		uploadView = null;
		uriPort = getArguments().getString("uriPort");
		broct = getArguments().getString("broct");
		LogSer.e("supplyFragment = " + uriPort);

		// toUri is the only target value sent in the upload broadcast.
		toUri = uriPort;

		typeBts = new ArrayList<Button>();

		imgchoosed_gv = (GridView) view.findViewById(R.id.imgchoosed_gv);
		imgchoosed_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_adapter = new MainGridAdapter(new ArrayList<File>());
		imgchoosed_gv.setAdapter(gv_adapter);

		category_tv = (TextView) view.findViewById(R.id.category_tv);
		if (!TextUtils.isEmpty(Supply2Activity.category_str)) {
			category_tv.setText(Supply2Activity.category_str);
		}

		type1_bt = (Button) view.findViewById(R.id.type1_bt);
		type2_bt = (Button) view.findViewById(R.id.type2_bt);
		type3_bt = (Button) view.findViewById(R.id.type3_bt);
		
		typeBts.add(type1_bt);
		typeBts.add(type2_bt);
		typeBts.add(type3_bt);

		// Extra sorts are ignored and missing ones leave buttons inert. With 5 sorts, count is
		// capped at 3; with 2 sorts, the third button keeps its layout text and gets no listener,
		// so onClick never reads index 2.
		if (Supply2Activity.supplyForAppData != null && Supply2Activity.supplyForAppData.sorts != null && Supply2Activity.supplyForAppData.sorts.size() > 0) {
			int count = Supply2Activity.supplyForAppData.sorts.size();
			if (count > typeBts.size()) {
				count = typeBts.size();
			}
			for (int i = 0; i < count; i++) {
				typeBts.get(i).setText(Supply2Activity.supplyForAppData.sorts.get(i).title);
				typeBts.get(i).setOnClickListener(this);
			}
		} else {
			Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
			// Returning here skips receiver registration, the ib_addPic lookup and the release
			// button wiring, which leaves the form inactive.
			return;
		}
		// -1 means no sort is chosen; only onClick sets a real id.
		sort_id = -1;

		ib_addPic = (ImageButton) view.findViewById(R.id.ib_addPic);
		title_et = (EditText) view.findViewById(R.id.et_title);
		tel_et = (EditText) view.findViewById(R.id.et_tel);
		detailed_information_et = (EditText) view.findViewById(R.id.detailed_information_et);

		IntentFilter filter = new IntentFilter();
		filter.addAction("update_data" + broct);
		getActivity().registerReceiver(receiver, filter);

		ib_addPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PicBucketActivity.class);
				// Request code 0 is not checked later: onActivityResult switches on the result
				// code alone.
				startActivityForResult(intent, 0);
			}
		});

		releaseButton = (Button) view.findViewById(R.id.releaseButton);
		releaseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At click time this overwrites any id set by the broadcast receiver, so
				// Supply2Activity.callBackId decides the category.
				category_id = Supply2Activity.callBackId;
				if (Supply2Activity.supplyForAppData == null || Supply2Activity.supplyForAppData.sorts == null || Supply2Activity.supplyForAppData.sorts.size() <= 0) {
					Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (category_id == -1) {
					Toast.makeText(getActivity(), "请从条件中选择类别", Toast.LENGTH_SHORT).show();
					return;
				}
				String sTitle = title_et.getText().toString();
				String sTel = tel_et.getText().toString();
				String sDetailed_information = detailed_information_et.getText().toString();
				// Builds a year-month-day string with Chinese unit characters; it is computed
				// before the empty-field check.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				String sTime = formatter.format(new Date(System.currentTimeMillis()));
				if (TextUtils.isEmpty(sTitle) || TextUtils.isEmpty(sTel) || TextUtils.isEmpty(sDetailed_information)) {
					Toast.makeText(getActivity(), "信息不能留空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (sort_id == -1) {
					Toast.makeText(getActivity(), "请选择类别", Toast.LENGTH_SHORT).show();
					return;
				}
				UserLoginView userLoginView = ToolUtil.getUserLoginView(getActivity());
				if (userLoginView == null) {
					Toast.makeText(getActivity(), "请登录后再行发布！", Toast.LENGTH_SHORT).show();
					return;
				}
				// sendFile is set only when compression finishes, and resetData nulls it, so a new
				// selection is needed after every release.
				if (sendFile == null || sendFile.size() <= 0) {
					Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				File[] arrayFiles = new File[sendFile.size()];
				for (int i = 0; i < sendFile.size(); i++) {
					arrayFiles[i] = sendFile.get(i);
					if (arrayFiles[i].exists()) {
						LogSer.e("arrFILES PATH = " + arrayFiles[i].getAbsolutePath());
					}
				}
				// type is the title of the chosen sort and sort_id its id, both set together in
				// onClick.
				uploadView = new ReleaseUploadView(PanguDataUtil.getInstance().getHomePageBean(getActivity()).menu_id, PanguDataUtil.getInstance().getAppId(getActivity()), userLoginView.getId(), sort_id, type, sTitle, sTel, sDetailed_information, sTime, category_id, arrayFiles);
				// Despite the name, this shows no dialog: it broadcasts the upload request, shows
				// a toast, and resets the picture state.
				showUploadDialog();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only warns a logged-out user; the release click enforces the login check again.
		if (isVisibleToUser) {
			UserLoginView userLoginView = ToolUtil.getUserLoginView(getActivity());
			if (userLoginView == null) {
				Toast.makeText(getActivity(), "登录后才能发布！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	class GVViewHold {
		ImageView imageView;
	}

	/**
	 * Backs the picture grid with a file list; setData replaces the list reference, while addData
	 * appends to whatever list is current, which may be sendFile itself.
	 */
	class MainGridAdapter extends BaseAdapter {
		private List<File> imgFiles;

		public MainGridAdapter(List<File> imgFiles) {
			super();
			this.imgFiles = imgFiles;
		}

		public void setData(List<File> imgFiles) {
			this.imgFiles = imgFiles;
		}

		public void addData(List<File> imgs) {
			imgFiles.addAll(imgs);
		}

		@Override
		public int getCount() {

			return imgFiles.size();
		}

		@Override
		public Object getItem(int position) {

			return imgFiles.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_imgchoose_gv, null);
				GVViewHold gvViewHold = new GVViewHold();
				gvViewHold.imageView = (ImageView) convertView.findViewById(R.id.buttonImg);
				convertView.setTag(gvViewHold);
			}
			GVViewHold gvViewHold = (GVViewHold) convertView.getTag();
			// Recycled rows reuse their holder, so Picasso loads the file for this position into
			// the existing ImageView.
			Picasso.with(getActivity()).load(imgFiles.get(position)).into(gvViewHold.imageView);

			return convertView;
		}
	}


	private Button type1_bt;
	private Button type2_bt;
	private Button type3_bt;
	private List<Button> typeBts;

	private int sort_id;
	private Button releaseButton;
	public String type;

	public void sendReleaseData() {

	}

	@Override
	public void onClick(final View v) {
		// Buttons 1 to 3 map to sorts indexes 0 to 2. Each case first clears every highlight, then
		// marks its own button, so at most one stays selected.
		switch (v.getId()) {
		case R.id.type1_bt:
			resetTypeButton();
			type1_bt.setBackgroundResource(R.drawable.button_type_choose);
			sort_id = Supply2Activity.supplyForAppData.sorts.get(0).id;
			type = Supply2Activity.supplyForAppData.sorts.get(0).title;
			break;
		case R.id.type2_bt:
			resetTypeButton();
			type2_bt.setBackgroundResource(R.drawable.button_type_choose);
			sort_id = Supply2Activity.supplyForAppData.sorts.get(1).id;
			type = Supply2Activity.supplyForAppData.sorts.get(1).title;
			break;
		case R.id.type3_bt:
			resetTypeButton();
			type3_bt.setBackgroundResource(R.drawable.button_type_choose);
			sort_id = Supply2Activity.supplyForAppData.sorts.get(2).id;
			type = Supply2Activity.supplyForAppData.sorts.get(2).title;
			break;
		}
		
	}
	
	/**
	 * Also clears sort_id and type, so while the method runs between selections, the release check
	 * sees no sort.
	 */
	public void resetTypeButton(){
		type1_bt.setBackgroundResource(R.drawable.button_type_normal);
		type2_bt.setBackgroundResource(R.drawable.button_type_normal);
		type3_bt.setBackgroundResource(R.drawable.button_type_normal);

		sort_id = -1;
		type = null;
	}



	public void showUploadDialog() {
		sendBrocastToUploadService();
		Toast.makeText(getActivity(), "后台发布中...", Toast.LENGTH_SHORT).show();
	}

	public void sendBrocastToUploadService() {
		Intent uploadBrocastReceiver = new Intent("android.pan.action.IMG_UPLOAD");
		// Setting the package limits delivery of the broadcast to receivers inside this app.
		uploadBrocastReceiver.setPackage(getActivity().getPackageName());
		uploadBrocastReceiver.putExtra("toUri", toUri);
		getActivity().sendBroadcast(uploadBrocastReceiver);
		// Resetting right after sending clears sendFile and Bimp.drr, but uploadView keeps the
		// request for the receiver side.
		resetData();
	}

	private void resetData() {
		Bimp.drr.clear();
		sendFile = null;
		gv_adapter.setData(new ArrayList<File>());
		gv_adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the plain files directly inside "pgtemp" on external storage; it does not recurse
	 * into subdirectories.
	 */
	private void deleteDirFile() {
		File dirFile = new File(Environment.getExternalStorageDirectory(), "pgtemp");

		if (!(dirFile.exists() && dirFile.isDirectory())) {
			return;
		}

		for (File file : dirFile.listFiles()) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private List<File> sendFile = null;
	private ProgressDialog dialog = null;
	/**
	 * Total picture count from the compression callback; later progress messages display it as the
	 * denominator.
	 */
	private int picMaxCount = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 100 from the picker is handled; any other result, including a cancel,
		// leaves the grid unchanged.
		switch (resultCode) {
		case 100:
			LogSer.e("Bimp.drr = " + Bimp.drr.toString());
			if (Bimp.drr == null || Bimp.drr.size() == 0) {
				return;
			}

			// Compression runs off the UI thread; its callbacks only post messages, and the
			// handler touches the dialog and the grid.
			Runnable r = new Runnable() {
				// Counts progress callbacks for the log line only.
				private int count = 0;

				@Override
				public void run() {

					// sendFile is assigned when getMulCompressFile returns, while the finish
					// message is posted from inside its comFinish callback.
					sendFile = CompressPostPICFileUtil.getMulCompressFile(Bimp.drr, new CompressPostPICFileUtil.CallBack() {
						@Override
						public void total(int tol) {
							final int BEGIN = 1;
							Message msg = handler.obtainMessage();
							msg.what = BEGIN;
							msg.arg1 = tol;
							handler.sendMessage(msg);
						}

						@Override
						public void getPro(int progress) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.arg1 = progress;
							handler.sendMessage(msg);
							LogSer.e("执行第" + (++count) + "次");
						}

						@Override
						public void comFinish() {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
							LogSer.e("执行finish");
						}

					});
				}
			};

			new Thread(r).start();
			break;
		}
	}

	// 1: compression started, 2: progress, 3: compression finished
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new dialog is created for each compression run; case 2 relies on case 1 having
				// created it.
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("压缩图片：/" + msg.arg1);
				picMaxCount = msg.arg1;
				dialog.show();
				break;
			case 2:
				dialog.setMessage("压缩图片：" + msg.arg1 + "/" + picMaxCount);
				break;
			case 3:
				// If the dialog is no longer showing, the grid is not refreshed with the
				// compressed files.
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				} else {
					return;
				}
				if (sendFile != null && sendFile.size() > 0) {
					// After this the adapter holds the same list object as sendFile, until
					// resetData gives it a fresh empty list.
					gv_adapter.setData(sendFile);
					gv_adapter.notifyDataSetChanged();
					for (File file : sendFile) {
						LogSer.e(file.getAbsolutePath() + "," + file.length());
					}
				}
				break;
			}
		}
	};
}
