package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the phone's TabHost: an empty shadow, so that the framework's own TabHost runs and
 * adds its tab indicator views (Robolectric's shadow only records the tabs).
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
