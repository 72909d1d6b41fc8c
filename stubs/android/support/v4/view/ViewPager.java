/*
 * Stand-in for the support library's ViewPager (support-v4 is not served as a jar): the members
 * this app calls. Pages come from the PagerAdapter; the current page and up to the offscreen limit
 * on each side are kept as children, laid out side by side (the padding lets the neighbours show
 * when clipToPadding is off). A horizontal drag of a quarter page, or setCurrentItem, moves to
 * another page and tells the OnPageChangeListener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    /**
     * This stub only ever calls onPageSelected; the library's ViewPager also reports
     * onPageScrolled and onPageScrollStateChanged while pages move.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private int pageMargin;
    private int offscreenPageLimit = 1;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setViewPager(null);
            for (ItemInfo item : items) {
                this.adapter.destroyItem(this, item.position, item.object);
            }
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
    }

    /**
     * smoothScroll is ignored here and the page jumps at once, whereas the library animates the
     * move when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /**
     * Only items reported as POSITION_NONE are dropped. Unlike the library, a new index returned
     * by getItemPosition does not move an item, which keeps its old position.
     */
    void dataSetChanged() {
        Iterator<ItemInfo> it = items.iterator();
        while (it.hasNext()) {
            ItemInfo item = it.next();
            if (adapter.getItemPosition(item.object) == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            }
        }
        populate();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        Iterator<ItemInfo> it = items.iterator();
        while (it.hasNext()) {
            ItemInfo item = it.next();
            if (item.position < first || item.position > last) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            }
        }
        for (int pos = first; pos <= last; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo item = new ItemInfo();
                item.position = pos;
                item.object = adapter.instantiateItem(this, pos);
                items.add(item);
            }
        }
        requestLayout();
        invalidate();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        if (adapter != null) {
            for (ItemInfo item : items) {
                if (adapter.isViewFromObject(child, item.object)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * When the height is not exact, this stub wraps to the tallest page plus padding; the
     * library's ViewPager takes the size its parent offers and ignores page heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int availableHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(availableHeight, heightMode);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childWidth = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = infoForChild(child);
            int offset = item == null ? 0 : item.position - currentItem;
            int left = getPaddingLeft() + offset * (childWidth + pageMargin);
            child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    /**
     * Pages here do not follow the finger, and a fling counts for nothing: only the distance at
     * release decides. The library scrolls with the drag and also turns pages on fling speed. This
     * stub also claims every touch when there is no adapter or no page, where the library returns
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                int pageWidth = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
                if (dx < -pageWidth / 4f) {
                    setCurrentItem(currentItem + 1, true);
                } else if (dx > pageWidth / 4f) {
                    setCurrentItem(currentItem - 1, true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
