/*
 * A minimal adapter view that creates every child view once, when the adapter is set, and never
 * recycles or recreates them while scrolling. onLayout packs the children left to right from x 0
 * at the view's full height. Drags scroll the whole row through scrollTo, clamped to the packed
 * width. Children keep their unscrolled layout coordinates, so a tap is shifted by the current
 * scroll before it is matched to a child and passed to performItemClick.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out in one row, scrolls sideways on a drag and reports a tap on an
 * item to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Receives every touch from onTouchEvent and turns drags into onScroll and taps into
     * onSingleTapUp.
     */
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // For ACTION_DOWN, onTouchEvent returns this true, which keeps the rest of the
                // gesture coming to this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The last child's right edge is the row's total width, because onLayout packs the
                // children from 0 with no gaps.
                int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
                int maxScroll = Math.max(0, contentWidth - getWidth());
                // distanceX is the previous x minus the current x, so adding it moves the content
                // with the finger. The sum is clamped to 0..maxScroll. Content 1000 px wide in a
                // 400 px view gives maxScroll 600.
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap to content coordinates. With scrollX 300, a tap at x 50 checks
                // children against x 350.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is used as the position, and the adapter supplies the
                        // id.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        // The new row starts at its left end.
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // addViewInLayout skips a layout pass per child; the single requestLayout below lays
            // them all out.
            addViewInLayout(child, i, child.getLayoutParams(), true);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is no selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A positive layout width is kept. MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0 make the
            // child a square with the view's height.
            int width = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : height;
            // Each child is measured to exactly its slot before being placed, on every layout
            // pass.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + width, height);
            x += width;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
