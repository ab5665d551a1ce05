/*
 * Fires a one-time load callback when a list scrolls near its end, or near its start in top mode,
 * then stays disarmed until the caller re-arms it with isLoadingMore(true), typically once the new
 * items are in.
 */
package co.beltenor.core.ui.components;

import android.widget.AbsListView;

public class LoadMoreListener implements AbsListView.OnScrollListener {

    private final int loadingThreshold;
    /**
     * Acts as the armed flag: true lets the next qualifying scroll fire the callback, and it
     * starts true so the first near-edge scroll triggers a load.
     */
    private boolean isLoadingMore;

    private LoadMoreCallback callback;

    private boolean isTop = false;

    public LoadMoreListener(LoadMoreCallback callback, int loadingThreshold) {
        this.callback = callback;
        this.loadingThreshold = loadingThreshold;
        this.isLoadingMore = true;
    }

    public LoadMoreListener(LoadMoreCallback callback, int loadingThreshold, boolean isTop) {
        this.callback = callback;
        this.loadingThreshold = loadingThreshold;
        this.isLoadingMore = true;
        this.isTop = isTop;
    }

    public int getLoadingThreshold() {
        return loadingThreshold;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void isLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean invoke;
        if (isLoadingMore) {
            // Example: threshold 5, 50 items, first visible 40 and 6 visible gives 46 >= 45, so it
            // fires.
            invoke = firstVisibleItem + visibleItemCount >= (totalItemCount - loadingThreshold);

            if (isTop) {
                // In top mode the end check is discarded, so first visible 3 with threshold 5
                // fires.
                invoke = firstVisibleItem <= loadingThreshold;
            }

            if (invoke) {
                if (callback != null) {
                    callback.onLoadMore();
                    // Disarming happens only after a callback ran; with a null callback the
                    // listener stays armed.
                    isLoadingMore = false;
                }
            }
        }
    }


    public interface LoadMoreCallback {
        void onLoadMore();
    }
}
