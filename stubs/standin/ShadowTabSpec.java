package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's TabHost.TabSpec: an empty shadow, so that the framework's own TabSpec
 * builds its indicator.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
