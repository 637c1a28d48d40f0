// Stand-in for the keyboard-visibility library's entry point (KeyboardVisibilityEvent.setEventListener):
// watches the activity window's visible height and tells the listener when the soft keyboard opens
// or closes (open when more than 15% of the root view's height is hidden).
package a.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class b {
    public static void a(Activity activity, final c listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean open = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                boolean nowOpen = rootHeight - visible.height() > rootHeight * 0.15;
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.a(nowOpen);
                }
            }
        });
    }
}
