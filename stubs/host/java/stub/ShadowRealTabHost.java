/*
 * Host stand-in: replaces Robolectric's built-in TabHost shadow, which fakes the widget, with an
 * empty one, so the framework's own TabHost runs. Listed in robolectric.properties.
 */
package stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
