/*
 * Tests the ReView picture browser under Robolectric with real bitmap decoding. JPEGs are written
 * into the app's folder in external storage before the activity starts, and the loading task runs
 * inline. The tests check that the Gallery lists pictures newest first, ignores the Backup
 * subfolder, and shows a date built from the file name. They also cover confirmed deletion, large
 * images being read at most screen wide, and the file-access error when there is nothing to show
 * or the folder cannot be listed.
 */
package com.tordetec.mobileums.integrate.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs in NATIVE graphics, as the start draws the screens, so that decodeFile reads the files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReViewTest {
	private File mDir;

	@Before
	public void setUp() {
		// The folder that ReView reads is expected under "NVRX_Manager", which matches this app
		// name. mDir below is built to agree with it.
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		// The loading task runs at once instead of on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The folder is not created here. The empty-folder test relies on it being absent, so only
		// picture() makes it.
		mDir = new File(Environment.getExternalStorageDirectory(), "NVRX_Manager");
	}

	private void picture(String name, int colour, int width) throws Exception {
		mDir.mkdirs();
		// Height is three quarters of width: a width of 8 gives 8×6, so (4, 3) is the centre pixel
		// used later.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(new File(mDir, name));
		// Quality 90 is lossy, which is why the colour checks allow a margin rather than exact
		// values.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private ReView start() {
		ReView activity = Robolectric.setupActivity(ReView.class);
		// Runs whatever the activity posted to the main looper during its start, such as the list
		// filling or an error dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String latestMessage() {
		// Only the most recent dialog is read. Tests that show several dialogs must check each one
		// before the next appears.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsPicturesNewestFirstAndDeletesAfterAsking() throws Exception {
		picture("20240101_090000_001.jpg", Color.BLUE, 8);
		picture("20250305_142233_002.jpg", Color.RED, 8);
		// A subfolder beside the pictures. The count of 2 below shows that directories are
		// skipped.
		new File(mDir, "Backup").mkdirs();
		ReView activity = start();
		Gallery gallery = activity.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());

		// Position 0 is the 2025 file because the list is newest first. Tapping it shows its
		// picture and date.
		gallery.performItemClick(null, 0, 0);
		// The name "20250305_142233_002" is read as yyyyMMdd_HHmmss and shown as "2025-03-05
		// 14:22:33". The trailing part of the name is dropped.
		assertEquals("2025-03-05 14:22:33", ((TextView) activity.findViewById(R.id.tv_file_info)).getText().toString());
		// The shown picture is the tapped file's: red, give or take the JPEG's rounding.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable();
		int pixel = shown.getBitmap().getPixel(4, 3);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);

		// Position 1 is the older 2024 file. The long click asks for confirmation, and the
		// dialog's message is the file name.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
		assertEquals("20240101_090000_001.jpg", latestMessage());
		// The neutral button is the one that confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(mDir, "20240101_090000_001.jpg").exists());
		assertEquals(activity.getString(R.string.FILE_DEL_OK), ShadowToast.getTextOfLatestToast());
		assertEquals(1, gallery.getAdapter().getCount());
		// After a deletion the info text is cleared rather than moved to another picture.
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_file_info)).getText().toString());

		// Deleting the last picture leaves nothing to show: the screen says so and closes.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.FILE_ACC_ERR), latestMessage());
	}

	@Test
	public void noPictureShowsFileAccessErrorAndOkCloses() {
		ReView activity = start();
		assertEquals(activity.getString(R.string.FILE_ACC_ERR), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In this dialog the neutral button closes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nameWithoutDateShowsTheFileName() throws Exception {
		// "shot.jpg" does not follow the date pattern, so the info line falls back to the bare
		// file name.
		picture("shot.jpg", Color.GREEN, 8);
		ReView activity = start();
		((Gallery) activity.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		assertEquals("shot.jpg", ((TextView) activity.findViewById(R.id.tv_file_info)).getText().toString());
	}

	@Test
	public void aPictureWiderThanTheScreenIsReadAtMostScreenWide() throws Exception {
		picture("20250305_142233_002.jpg", Color.RED, 2000);
		ReView activity = start();
		((Gallery) activity.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		int shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		// Any width above half the screen and up to the screen width passes. A 2000-pixel picture
		// must therefore be shrunk on reading, but not by more than half below the screen width.
		assertTrue(shown + " for a screen of " + screen, shown <= screen && shown > screen / 2);
	}

	@Test
	public void aFolderThatCannotBeListedShowsFileAccessError() throws Exception {
		// Creates only the parent folder, so that the next line can put a plain file where the
		// folder should be.
		mDir.getParentFile().mkdirs();
		// A file at the folder's path cannot be listed, since `listFiles` gives null for a
		// non-directory. The activity must treat that the same way as finding no pictures.
		mDir.createNewFile();
		ReView activity = start();
		assertEquals(activity.getString(R.string.FILE_ACC_ERR), latestMessage());
	}
}
