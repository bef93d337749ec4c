/*
 * Robolectric tests that drive the app's picture-picking flows against a fake media store. setUp
 * registers MediaRows under the "media" authority, so the app's MediaStore queries read the rows
 * that putPictures inserts next to real PNG files on external storage. pick walks the album list,
 * the picture grid and the confirm button, then feeds the grid's result back to the picker by
 * hand. The tests share the static lists Bimp.drr and Bimp.everyBucktelPics, which setUp resets
 * before each test. waitFor lets work that finishes on the main looper run.
 */
package com.gallafen.sendpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.gallafen.choosebucketimgz.BucketsActivity;
import com.gallafen.choosebucketimgz.PhotoViewInBucketActivity;
import com.gallafen.panzijia.GenesysApp;
import com.gallafen.panzijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	/** The device's media store for the test: image rows in a database, read by the app's own queries. */
	public static class MediaRows extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database, so the instance that setUp registers for
			// each test starts with no rows.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key, _data text, bucket_display_name text, date_added integer)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The Uri is ignored, so every query under this authority reads the one images table.
			// Projection, selection, arguments and sort order pass straight to SQLite, with no
			// grouping.
			return db.query("images", p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			// SQLiteDatabase.insert returns -1 on failure, and that value would be appended as the
			// id.
			return ContentUris.withAppendedId(u, db.insert("images", null, v));
		}

		public String getType(Uri u) {
			return null;
		}

		/**
		 * Deletes and updates change nothing and report zero rows.
		 */
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private Application app;
	/**
	 * This counter runs across putPictures calls within one test, so DATE_ADDED falls by one per
	 * picture. For example, Camera×3 then Screenshots×1 gives 1000, 999, 998, then 997, which
	 * makes insertion order the newest-first order. JUnit builds a new instance per test, so the
	 * counter starts at 0 each time.
	 */
	private int added;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The app's MediaStore URIs have the authority "media", so their queries reach MediaRows.
		Robolectric.setupContentProvider(MediaRows.class, "media");
		// These static lists would otherwise carry selections from one test into the next.
		Bimp.drr = new ArrayList<String>();
		Bimp.everyBucktelPics = new ArrayList<String>();
	}

	/** Real image files in an album folder, and their media-store rows (newest first = as added). */
	private void putPictures(String album, int n) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "p" + i + ".png");
			// Each picture is a real, decodable 1600×1200 image, so the app's decoding and
			// compression have actual content to work on.
			ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", f);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
			// The post-increment uses the current count and then advances it.
			v.put(MediaStore.Images.Media.DATE_ADDED, 1000 - added++);
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** In the album list opened by toPicker, opens the first album, taps the given pictures and confirms. */
	private PicBucketActivity pick(Intent toPicker, int... positions) {
		PicBucketActivity picker = Robolectric.buildActivity(PicBucketActivity.class, toPicker).setup().get();
		GridView albums = (GridView) picker.findViewById(R.id.gridview);
		// The item view comes fresh from the adapter at position 0, the first album, because the
		// grid has not been laid out.
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		// Robolectric records the started activity rather than launching it, so the grid is built
		// by hand from that intent.
		Intent toGrid = shadowOf(picker).getNextStartedActivityForResult().intent;
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
		GridView pics = (GridView) grid.findViewById(R.id.gridview);
		for (int p : positions) {
			// Each tap goes to a newly created item view, so a selection can only survive if it is
			// kept outside that view.
			pics.getAdapter().getView(p, null, pics).performClick();
		}
		grid.findViewById(R.id.sureBt).performClick();
		assertTrue(grid.isFinishing());
		// The data intent is null, so the grid's choice reaches the picker only through shared
		// state such as Bimp.drr.
		shadowOf(picker).receiveResult(toGrid, shadowOf(grid).getResultCode(), null);
		return picker;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The loop polls at most 200 times, 50 ms apart (about 10 s). It does not fail on timeout;
		// the assertions that follow do. idle() runs whatever background work has posted to the
		// main looper.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void picksSeveralPicturesOfAnAlbumAndReturnsThem() throws Exception {
		putPictures("Camera", 3);
		putPictures("Screenshots", 1);
		PicBucketActivity picker = Robolectric.buildActivity(PicBucketActivity.class).setup().get();
		GridView albums = (GridView) picker.findViewById(R.id.gridview);
		// There are two albums because the rows carry two bucket names.
		assertEquals(2, albums.getAdapter().getCount());
		TextView name = (TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.textView1);
		// Camera's rows are the newest (1000–998, against Screenshots' 997), so Camera comes first
		// with its count of 3.
		assertEquals("Camera(3)", name.getText().toString());

		// Positions 0 and 2 in the newest-first grid are p0 and p2, as the last assertion checks.
		picker = pick(new Intent(), 0, 2);
		assertTrue(picker.isFinishing());
		assertEquals(100, shadowOf(picker).getResultCode());
		String dir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		assertEquals(Arrays.asList(dir + "p0.png", dir + "p2.png"), Bimp.drr);
	}

	@Test
	public void startClickCompressesThePickedPicturesWithProgress() throws Exception {
		putPictures("Camera", 2);
		ActivityController<StartClickActivity> c = Robolectric.buildActivity(StartClickActivity.class).setup();
		c.get().findViewById(R.id.choosePicBt).performClick();
		Intent toPicker = shadowOf(c.get()).getNextStartedActivity();
		c.pause();
		pick(toPicker, 0, 1);
		// a pause and resume while compressing starts no second run
		c.resume().pause().resume();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// An emptied Bimp.drr is taken as the sign that compression has finished.
				return Bimp.drr.isEmpty();
			}
		});
		// A single dialog in total shows that the extra resume started no second progress dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowProgressDialog progress = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
		assertEquals("压缩图片：2/2", progress.getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Two picks give two compressed files in pgtemp.
		File[] out = new File(Environment.getExternalStorageDirectory(), "pgtemp").listFiles();
		assertEquals(2, out.length);
		assertTrue(out[0].getName().endsWith(".jpg") && out[0].length() > 0);
	}

	@Test
	public void bucketsKeepUpToTenPicturesAcrossAlbums() throws Exception {
		putPictures("Camera", 6);
		// 6 + 5 = 11 pictures, one more than the limit checked below.
		putPictures("Weixin", 5);
		final BucketsActivity buckets = Robolectric.buildActivity(BucketsActivity.class).setup().get();
		buckets.findViewById(R.id.openBucketsBt).performClick();
		final GridView albums = (GridView) buckets.findViewById(R.id.gridview);
		// The album list fills in only after the button click has loaded it, so the count is
		// polled.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return albums.getAdapter().getCount() == 2;
			}
		});
		for (int album = 0; album < 2; album++) {
			albums.performItemClick(albums.getAdapter().getView(album, null, albums), album, album);
			Intent next = shadowOf(buckets).getNextStartedActivity();
			PhotoViewInBucketActivity photos = Robolectric.buildActivity(PhotoViewInBucketActivity.class, next).setup().get();
			GridView grid = (GridView) photos.findViewById(R.id.gridview);
			// Every picture is tapped, 6 in the first album and 5 in the second, so the eleventh
			// tap crosses the limit.
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				grid.getAdapter().getView(p, null, grid).findViewById(R.id.imageView1).performClick();
			}
			photos.findViewById(R.id.sureBt).performClick();
		}
		assertEquals("最多只能选择10张", ShadowToast.getTextOfLatestToast());
		// The application is cast to GenesysApp, the app's class that keeps the chosen list across
		// both albums.
		assertEquals(10, ((GenesysApp) app).getAllChooseImgphotoList().size());
	}
}
