package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stands in for Robolectric's own ShadowTabHost, which answers null from getTabWidget() outside
 * an Activity and fakes addTab: with no @Implementation here, the framework's TabHost runs.
 */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
