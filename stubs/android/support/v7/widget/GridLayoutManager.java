// Stand-in for the support library's GridLayoutManager (not served): the column count for RecyclerView.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        // Only records spanCount, unlike the support class.
        this.spanCount = spanCount;
    }
}
