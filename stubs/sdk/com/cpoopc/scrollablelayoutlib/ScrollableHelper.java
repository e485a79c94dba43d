// Stand-in for cpoopc ScrollableLayout (not served here): keeps the list the layout hands the
// scroll to once its header is gone, and tells whether that list is at its top.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentContainer = container;
    }

    /** True when there is no list or the list cannot scroll further up. */
    public boolean isTop() {
        View view = mCurrentContainer == null ? null : mCurrentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
