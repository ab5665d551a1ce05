/*
 * Remembers the position a RecyclerView list had when it was last scrolled to its end, so it can
 * be redrawn there. InfiniteScrollListener calls onScrolledToEnd with the first visible position,
 * which is stored. refresh later passes that position to refreshView with the list and adapter.
 */
package co.beltenor.gleek.passenger.components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;

public class EndlessScroller extends InfiniteScrollListener{
    // Last position reported when the list was scrolled to its end
    private int currentPosition = 0;

    public EndlessScroller(int visibleThreshold, LinearLayoutManager linearLayoutManager){
        super(visibleThreshold, linearLayoutManager);
    }

    // --------------------------callbacks--------------------------
    @Override public void onScrolledToEnd(final int firstVisibleItemPosition) {
        setCurrentPosition(firstVisibleItemPosition);
    }

    /**
     * Before any scroll reaches the end, the stored position is still 0, so refresh passes 0.
     */
    public void refresh(RecyclerView recyclerView, RecyclerView.Adapter adapter){
        refreshView(recyclerView, adapter, getCurrentPosition());
    }

    // ------------------getters and setters------------------
    private void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private int getCurrentPosition(){
        return currentPosition;
    }

}
