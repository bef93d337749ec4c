/*
 * Reuses the enterprise sort screen from the psy package, supplying this app's id and its own
 * title bar colour.
 */
package com.gallafen.panzijia;

import android.os.Bundle;

import com.dorbedor.pancypsy.enterprise.PsyEnterpriseSortActivity;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;

/**
 * 企业列表（菜单 menu_style 3）：与心理机构列表相同，只是用本应用的 app id 和菜单文件的标题栏颜色
 */
public class EnterpriseSortActivity extends PsyEnterpriseSortActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The colour comes from ToolUtil.getTitleBackColor and is set after the parent's onCreate
		// has run.
		findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(this));
	}

	@Override
	protected int getAppId() {
		return PanguDataUtil.getInstance().getAppId(this);
	}
}
