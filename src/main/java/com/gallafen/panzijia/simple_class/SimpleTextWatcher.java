/*
 * Limits an EditText to charCount characters: every edit schedules a check 500 ms later on a
 * Handler, which cuts longer text back to its first charCount characters, moves the cursor to the
 * end and shows one reused toast.
 */
package com.gallafen.panzijia.simple_class;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class SimpleTextWatcher implements TextWatcher {

	private Context context;
	private EditText et;
	private Toast toast;
	private int charCount = 140;

	public SimpleTextWatcher(Context context, EditText et) {
		this.context = context;
		this.et = et;
		toast = Toast.makeText(context, "字数不能超过" + charCount + "个", Toast.LENGTH_SHORT);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// The check reads s 500 ms after the edit; the setText inside it fires this watcher again,
		// and that second check finds exactly 140 characters and does nothing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				checkEditText(et, s);
			}
		}, 500);
	}

	public void checkEditText(EditText et_comment, CharSequence s) {
		// Text that is empty or only whitespace is left alone at any length.
		if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
			if (s.toString().length() > charCount) {
				et_comment.setText(s.toString().subSequence(0, charCount));
				et_comment.setSelection(charCount);
				toast.show();
				Log.e("MyLog", "字数不能超过" + charCount);
			}
		}
	}
}
