/*
 * Checks that the About screen, under the OEM setting chosen first, shows the app name from
 * resources, a fixed version label and the icon for that setting.
 */
package com.tordetec.mobileums.integrate.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class About_ActivityTest {
	@Test
	public void showsIconNameAndVersion() {
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		About_Activity activity = Robolectric.setupActivity(About_Activity.class);
		assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.appname)).getText().toString());
		assertEquals("VER 1.0", ((TextView) activity.findViewById(R.id.appver)).getText().toString());
		// Drawables can't be compared directly, so the shadow reports which resource the
		// background was loaded from.
		assertEquals(R.drawable.nvrx_icon, shadowOf(((ImageView) activity.findViewById(R.id.app_icon_imageview)).getBackground()).getCreatedFromResId());
	}
}
