/*
 * Host stand-in: replaces Robolectric's built-in TabActivity shadow with an empty one, so the
 * framework's own TabActivity runs. Listed in robolectric.properties.
 */
package stub;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivity {
}
