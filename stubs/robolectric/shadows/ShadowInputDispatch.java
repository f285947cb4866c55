/*
 * Stand-in for a device's input dispatch: on SDK 35 Robolectric's InputManagerGlobal.injectInputEvent
 * does nothing. This one delivers the event to the top window of the app on the main thread and
 * returns when that is done, as Instrumentation.sendPointerSync and sendKeySync expect.
 */
package shadows;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputDispatch extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        FutureTask<Boolean> delivery = new FutureTask<>(() -> {
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            View top = windows.get(windows.size() - 1);
            return event instanceof KeyEvent ? top.dispatchKeyEvent((KeyEvent) event)
                    : top.dispatchTouchEvent((MotionEvent) event);
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
        try {
            return delivery.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
