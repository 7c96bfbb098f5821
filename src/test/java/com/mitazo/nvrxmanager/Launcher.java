/*
 * Robolectric smoke run that finds the launcher activity through the package manager, builds it,
 * advances the main looper's clock so the splash's delayed start fires, and then builds the
 * activity it started. Each screen's decor view is drawn into a bitmap and written as a PNG, and
 * the text of the menu rows is printed. Nothing is asserted, so the run fails only when a step
 * throws.
 */
package com.mitazo.nvrxmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone does: the manifest's launcher activity, the splash for 1.5 s, then
 * the screen that it starts. Writes a PNG of each screen under target/ and prints the menu.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The same intent the home screen sends; setPackage limits resolution to this app.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The activity class comes from the resolved manifest entry rather than a fixed class.
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		save(splash, "screen-1-splash.png");

		// Delayed posts on Robolectric's main looper run only when its clock is advanced; 1500 ms
		// is the splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// This is null if the splash has started nothing yet, and then the next line throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		save(menu, "screen-2-menu.png");

		ListView list = menu.findViewById(android.R.id.list);
		System.out.println("Menu (" + menu.getClass().getSimpleName() + "):");
		for (int i = 0; i < list.getChildCount(); i++) {
			// Lists only the rows the ListView has laid out as children, reading each row's
			// textrow1.
			System.out.println("  " + (i + 1) + ". " + ((TextView) list.getChildAt(i).findViewById(R.id.textrow1)).getText());
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A zero width or height would make createBitmap throw, so this relies on setup() having
		// laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory, so target/ must already exist, as it does under a
		// Maven build.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
