/*
 * A plain Button subclass whose two constructors only pass through, adding no behaviour.
 */
package com.gallafen.panzijia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的按钮（如添加收货地址）
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
