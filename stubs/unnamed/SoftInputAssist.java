// Stand-in for the copied SoftInputAssist snippet (package unnamed, no artifact): keeps the activity's content above the soft keyboard.
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * While resumed, sizes the activity's content view to the visible part of the window, so a shown
 * keyboard shrinks the content instead of covering it.
 */
public class SoftInputAssist {
    private ViewGroup contentParent;
    private View content;
    private ViewTreeObserver viewTreeObserver;
    private final Rect visibleFrame = new Rect();
    private final ViewTreeObserver.OnGlobalLayoutListener listener = this::fitContentToVisibleFrame;
    private int lastFittedHeight;

    public SoftInputAssist(Activity activity) {
        contentParent = activity.findViewById(android.R.id.content);
        content = contentParent.getChildAt(0);
    }

    public void onPause() {
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }

    public void onResume() {
        if (contentParent == null) {
            return;
        }
        if (content == null) {
            content = contentParent.getChildAt(0);
        }
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            viewTreeObserver = contentParent.getViewTreeObserver();
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    public void onDestroy() {
        onPause();
        content = null;
        contentParent = null;
        viewTreeObserver = null;
    }

    private void fitContentToVisibleFrame() {
        if (content == null || contentParent == null) {
            return;
        }
        contentParent.getWindowVisibleDisplayFrame(visibleFrame);
        // The content starts below any action bar, so it gets the visible part under its own top.
        int[] contentTop = new int[2];
        contentParent.getLocationOnScreen(contentTop);
        int visibleHeight = visibleFrame.bottom - contentTop[1];
        if (visibleHeight != lastFittedHeight && visibleHeight > 0) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, visibleHeight);
            } else {
                params.height = visibleHeight;
            }
            content.setLayoutParams(params);
            content.requestLayout();
            lastFittedHeight = visibleHeight;
        }
    }
}
