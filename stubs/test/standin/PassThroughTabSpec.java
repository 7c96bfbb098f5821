package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's own ShadowTabSpec, which fakes the tab's indicator and content:
 * with no @Implementation here, the framework's TabHost.TabSpec runs.
 */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
