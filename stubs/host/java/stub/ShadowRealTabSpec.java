/*
 * Host stand-in: replaces Robolectric's built-in TabHost.TabSpec shadow with an empty one, so the
 * framework's own tab indicators and intent content run. Listed in robolectric.properties.
 */
package stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
