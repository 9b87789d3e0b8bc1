package obvevex.ru.myjournal;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Puts Robolectric's TabHost and TabSpec shadows aside, so that the tab hosts run the framework's own code
 * (the shadow looks the tab widget up through the activity, before the view is attached).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for the tab specs that the tab hosts take. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
