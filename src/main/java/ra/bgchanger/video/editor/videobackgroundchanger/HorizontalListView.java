/*
 * Makes every adapter view at once, on the first layout after the children are cleared, and places
 * them side by side, shifted left by scrollOffset. onLayout measures the children and clamps the
 * offset, and positionChildren places them. onTouchEvent either changes the offset on a drag or
 * turns a tap into an item click. Both the adapter's change notice and setAdapter empty the
 * children and ask for a layout, so the views are always rebuilt from the adapter.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out the adapter's views left to right, each at its measured width and the list's height.
 * A sideways drag scrolls it within its content, and a tap on an item calls performItemClick with
 * that item's view and position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter;
    /**
     * How far the content is shifted left, in pixels. It is kept in 0..contentWidth-getWidth(),
     * and is 0 when the content is narrower than the list.
     */
    public int scrollOffset = 0;
    /**
     * Sum of the children's measured widths, recomputed on every layout.
     */
    public int contentWidth = 0;
    /**
     * Where the gesture went down; used only to decide when a move becomes a drag.
     */
    public float downX;
    /**
     * Pointer x at the last move, so each move scrolls by its own step.
     */
    public float lastX;
    /**
     * Goes true once the finger leaves the slop and stays true until up, which keeps that up from
     * counting as a tap.
     */
    public boolean dragging = false;
    public int touchSlop;

    /**
     * Clearing the children is what makes the next onLayout fetch fresh views from the adapter.
     */
    public DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the left end.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Views are only made when there are none, and getView gets a null convert view, so
        // nothing is recycled.
        if (getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child with no params gets its natural width and the list's full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout adds the child without asking for another layout pass while this
                // one runs.
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = bottom - top;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each child takes its natural width; height is forced to the
            // list's.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            contentWidth += child.getMeasuredWidth();
        }
        // Example: 14 children at 64 px give 896, so in a 320 px list the offset is held to
        // 0..576.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - getWidth()));
        positionChildren();
    }

    public void positionChildren() {
        // Children start at -scrollOffset. With offset 280, the child at 384 in the content lands
        // at 104.
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within touchSlop of the down point is not yet a drag, so a tap with
                // slight jitter still counts as a tap.
                if (Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left raises the offset. A move from 300 to 244 adds 56,
                    // clamped like onLayout does.
                    scrollOffset = Math.max(0, Math.min(scrollOffset + (int) (lastX - x), contentWidth - getWidth()));
                    lastX = x;
                    positionChildren();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // Children's left and right already include the scroll, so the raw touch x
                        // is compared directly.
                        if (x >= child.getLeft() && x < child.getRight()) {
                            // performItemClick passes the view, position and id to the item click
                            // listener set on this AdapterView.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
