/*
 * Stand-in for the renderer: Robolectric never draws a frame, so a view's getDrawingTime() stays 0.
 * After each traversal of a window this marks its views drawn at the current time.
 */
package shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;
import android.view.ViewRootImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class ShadowDrawnFrame extends ShadowViewRootImpl {

    @Implementation
    protected void performTraversals() {
        reflector(Traversals.class, realObject).performTraversals();
        Object attachInfo = ReflectionHelpers.getField(realObject, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
    }

    @ForType(ViewRootImpl.class)
    interface Traversals {

        @Direct
        void performTraversals();
    }
}
