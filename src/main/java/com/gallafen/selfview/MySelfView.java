/*
 * Custom title bar built on a RelativeLayout. It reads TitleBar styleable attributes from XML and
 * builds three TextViews: a left view with the R.drawable.account_icon_back icon, a right view and
 * a centered title. Clicks on the left and right views are forwarded to the titleBarClickLisener
 * given through setOnTitleBarClickListener; when none is set, clicks do nothing. The bar starts
 * blue, and setTitleBarBackgroud can replace that color after inflation.
 */
package com.gallafen.selfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.Const;

public class MySelfView extends RelativeLayout{
	private int leftTextColor;
	private int rightTextColor;
	private int titleTextColor;
	private float titleTextSize;
	private String titleText;
	private Drawable leftTitleBackGroup;
	private Drawable rightTitleBackGroup;
	private float leftTextSize;
	private float rightTextSize;
	private String leftText;
	private String rightText;
	private TextView leftTextView;
	private TextView rightTextView;
	private TextView titleTextView;
	/**
	 * The listener is read at click time, not at construction, so one set after inflation still
	 * takes effect; null means clicks are ignored.
	 */
	public titleBarClickLisener	titleBarListener;
	@SuppressLint("NewApi")
	public MySelfView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		//实现自定义控件的接口
		TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		// Missing color attributes default to 0, which is a fully transparent color; missing sizes
		// default to 0 px, so unset text is invisible.
		leftTextColor=ta.getColor(R.styleable.TitleBar_leftTextColor, 0);
		leftTitleBackGroup=ta.getDrawable(R.styleable.TitleBar_leftBackground);
		leftText=ta.getString(R.styleable.TitleBar_leftText);
		leftTextSize=ta.getDimension(R.styleable.TitleBar_leftTextSize, 0);
		
		rightTextColor=ta.getColor(R.styleable.TitleBar_rightTextColor, 0);
		rightTitleBackGroup=ta.getDrawable(R.styleable.TitleBar_rightBackground);
		rightText=ta.getString(R.styleable.TitleBar_rightText);
		rightTextSize=ta.getDimension(R.styleable.TitleBar_rightTextSize, 0);
		
		titleTextSize=ta.getDimension(R.styleable.TitleBar_titleTextSize, 0);
		titleTextColor=ta.getColor(R.styleable.TitleBar_titleTextColor, 0);
		titleText=ta.getString(R.styleable.TitleBar_titleText);
		
		// Every attribute read must come before recycle, because the TypedArray goes back to a
		// shared pool and must not be read afterwards.
		ta.recycle();//释放资源
		
		//左右中间按钮的构建
		TextView leftTextView=new TextView(context);
		TextView rightTextView=new TextView(context);
		TextView titleTextView=new TextView(context);
		//给左右按钮和标题赋值
		leftTextView.setText(leftText);
		leftTextView.setTextColor(leftTextColor);
		// getDimension already returns pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling
		// the value a second time.
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
		// setBackground needs API level 16, which is why the NewApi lint check is suppressed on
		// the constructor.
		leftTextView.setBackground(leftTitleBackGroup);
		
		rightTextView.setText(rightText);
		rightTextView.setTextColor(rightTextColor);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
		rightTextView.setBackground(rightTitleBackGroup);
		
		titleTextView.setText(titleText);
		titleTextView.setTextColor(titleTextColor);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		titleTextView.setGravity(Gravity.CENTER);
		Log.e("MyLog", titleTextSize+"");
		
		// This is the default color; a later setTitleBarBackgroud call overrides it.
		setBackgroundColor(Color.BLUE);
		
		
		//为相对布局添加视图
		int dip_15 = Const.dip2px(context, 15f);
		int dip_10 = Const.dip2px(context, 10f);
		//添加左侧按钮
		LayoutParams layoutParams_left=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		layoutParams_left.addRule(ALIGN_PARENT_LEFT,TRUE);
		layoutParams_left.addRule(CENTER_VERTICAL,TRUE);
		leftTextView.setGravity(Gravity.CENTER);
		// Left padding is 0 so the icon sits at the bar's left edge, and the wider dip_15 gap goes
		// to the right side, between icon and text.
		leftTextView.setPadding(0, dip_10, dip_15, dip_10);
		
		Drawable drawable_left=getResources().getDrawable(R.drawable.account_icon_back);
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing until bounds
		// are set. Subtracting 10 px shrinks the icon; for example, a 48x48 drawable is drawn at
		// 38x38.
		drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth()-10, drawable_left.getMinimumHeight()-10);
		leftTextView.setCompoundDrawables(drawable_left, null, null, null);
		addView(leftTextView,layoutParams_left);
		
		//添加右侧按钮
		LayoutParams layoutParams_right=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		layoutParams_right.addRule(ALIGN_PARENT_RIGHT,TRUE);
		layoutParams_right.addRule(CENTER_VERTICAL,TRUE);
		rightTextView.setGravity(Gravity.CENTER);
		rightTextView.setPadding(dip_15, dip_10, dip_15, dip_10);
		addView(rightTextView,layoutParams_right);
		
		//添加中间标题
		LayoutParams layoutParams_title=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The title is centered in the whole bar, independent of the side views' widths.
		layoutParams_title.addRule(CENTER_IN_PARENT,TRUE);
		addView(titleTextView,layoutParams_title);
		
		//给左右按钮设置点击监听
		leftTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//拿到外界传过来的接口对象
				if(titleBarListener!=null){
					titleBarListener.leftClick(arg0);
				}
			}
		});
		rightTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(titleBarListener!=null){
					titleBarListener.rightClick(arg0);
				}
			}
		});
	}
	/**
	 * 设置背景颜色
	 * @param background
	 */
	public void setTitleBarBackgroud(int background){
		setBackgroundColor(background);
	}
	/**
	 * Divides by scaledDensity and adds 0.5 before the int cast to round to the nearest sp; for
	 * example, 44 px at scaledDensity 3.0 gives 14.67 + 0.5 = 15.17, which becomes 15.
	 */
	public static int px2sp(Context context, float pxValue) {  
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (pxValue / fontScale + 0.5f);  
      }  
	
	
	
	//自定义控件接口
	public interface titleBarClickLisener{
		public void leftClick(View v);
		public void rightClick(View v);
	}
	/**
	 * Replaces any earlier listener; passing null turns click forwarding off.
	 */
	public void setOnTitleBarClickListener(titleBarClickLisener listener){
		this.titleBarListener=listener;
	}
}
