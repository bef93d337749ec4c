package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Stand-in for ShareSDK's one-key share GUI (not served by any registry): the members the app
 * calls only. show() opens a dialog with what would be shared (title, text, link and picture);
 * its share button hands the text and link to the system's share sheet.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String url;

	/**
	 * Empty here; in OnekeyShare this turns off SSO authorisation.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(final Context context) {
		final String message = text + (url == null ? "" : "\n" + url);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (imagePath != null && BitmapFactory.decodeFile(imagePath) != null) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			builder.setView(image);
		}
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, message);
				context.startActivity(Intent.createChooser(send, title));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
