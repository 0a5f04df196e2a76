// Stand-in for the android-flipview FlipView: shows one page of its adapter at a time, with no flip animation.
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * setAdapter shows page 0. flipTo and smoothFlipTo show the page at once and, when the page
 * changes, tell the OnFlipListener. A page outside the adapter throws IllegalArgumentException.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private ListAdapter adapter;
    private OnFlipListener onFlipListener;
    private int currentPage = -1;
    private View pageView;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        currentPage = -1;
        pageView = null;
        removeAllViews();
        if (adapter.getCount() > 0) showPage(0);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void flipTo(int page) {
        if (showPage(page) && onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    public void smoothFlipTo(int page) {
        flipTo(page);
    }

    // Returns whether the shown page changed. The page view is offered back to the adapter for reuse.
    private boolean showPage(int page) {
        if (adapter == null || page < 0 || page >= adapter.getCount()) {
            throw new IllegalArgumentException("No page " + page);
        }
        if (page == currentPage) return false;
        View view = adapter.getView(page, pageView, this);
        if (view != pageView) {
            removeAllViews();
            addView(view);
            pageView = view;
        }
        currentPage = page;
        return true;
    }
}
