/*
 * Routes result messages to UI callbacks: handleMessage reads msg.what and calls the matching
 * IHanderlOK method, ignoring other codes. SimpleIHandlerOk supplies default behaviour through the
 * shared CustomProgress dialog and gets its Context from this constructor.
 */
package com.gallafen.panzijia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.TipUtil;

/**
 * 接收 AsyncGotUtil 的消息：3 开始、1 成功、0 失败、4 结束，分别交给 IHanderlOK 处理
 */
public class CommonHandler extends Handler {
	private IHanderlOK iHanderlOK;

	public CommonHandler(Context context, IHanderlOK iHanderlOK) {
		this.iHanderlOK = iHanderlOK;
		// Only a SimpleIHandlerOk receives the context; any other IHanderlOK must bring its own.
		if (iHanderlOK instanceof SimpleIHandlerOk) {
			((SimpleIHandlerOk) iHanderlOK).context = context;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.HANDRESUTL_START:
			iHanderlOK.handerStart(msg);
			break;
		case Constants.HANDRESUTL_OK:
			iHanderlOK.handerOk(msg);
			break;
		case Constants.HANDRESUTL_FAILURE:
			iHanderlOK.handerFailure(msg);
			break;
		case Constants.HANDRESUTL_FINISH:
			iHanderlOK.handerFinish(msg);
			break;
		}
	}

	public interface IHanderlOK {
		void handerStart(Message msg);

		void handerOk(Message msg);

		void handerFailure(Message msg);

		void handerFinish(Message msg);
	}

	/**
	 * 默认处理：开始时显示加载框，结束时关闭，失败时提示；成功时什么也不做，由子类覆盖
	 */
	public static class SimpleIHandlerOk implements IHanderlOK {
		protected Context context;

		@Override
		public void handerStart(Message msg) {
			// cancelable true lets the back key close the dialog early; otherwise handerFinish
			// closes it, along with any other dialog shown through CustomProgress.
			CustomProgress.show(context, TipUtil.getString(context, R.string.data_loding), true, null);
		}

		@Override
		public void handerOk(Message msg) {
		}

		@Override
		public void handerFailure(Message msg) {
			TipUtil.showTip(context, R.string.data_load_failed);
		}

		@Override
		public void handerFinish(Message msg) {
			CustomProgress.disDia();
		}
	}
}
