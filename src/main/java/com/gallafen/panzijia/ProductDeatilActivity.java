/*
 * Fills the product detail page from the product chosen in ShoperProductActivity, passed through a
 * static field rather than the intent.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.ProductData;

/**
 * 产品详情页面：显示产品列表中点中的产品
 */
public class ProductDeatilActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		((TextView) findViewById(R.id.title)).setText("产品详情");
		// Title colour problems are ignored so the page still opens with the layout colour.
		try {
			findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductDeatilActivity.this.finish();
				AEffectUtil.OUT_ANIM(ProductDeatilActivity.this);
			}
		});
		// ISShoper: the product was tapped in the enterprise product list
		if (getIntent().getBooleanExtra("ISShoper", false)) {
			// Without the flag the page keeps only its title and back button.
			showProduct(ShoperProductActivity.productInfo);
		}
	}

	private void showProduct(ProductData.ProductInfo info) {
		((TextView) findViewById(R.id.title_tv)).setText(info.title);
		((TextView) findViewById(R.id.money_tv)).setText("￥" + info.price);
		((TextView) findViewById(R.id.intro_tv)).setText(info.info);
		((TextView) findViewById(R.id.phone_tv)).setText("电话:" + info.phone);
		((TextView) findViewById(R.id.link_tv)).setText(info.link);
		LinearLayout images_ll = (LinearLayout) findViewById(R.id.images_ll);
		// Without an image list the text fields stay filled and no images are added.
		if (info.image == null) {
			return;
		}
		for (String url : info.image) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each image is two thirds of the screen width and full row height; on a
			// 1080-pixel-wide screen that is 720 pixels.
			images_ll.addView(iv, new LinearLayout.LayoutParams(
					getResources().getDisplayMetrics().widthPixels * 2 / 3,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ToolUtil.displayImg(url, iv);
		}
	}
}
