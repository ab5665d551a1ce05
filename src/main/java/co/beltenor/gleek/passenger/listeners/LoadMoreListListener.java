/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that calls onLoadMore when
 * scrolling down brings the visible items within loadingThreshold of the list's end. After it
 * fires it clears isLoadingMore, so the owner must call isLoadingMore(true) once the next page
 * arrives to re-arm it.
 */
package co.beltenor.gleek.passenger.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * To be attached to a RecyclerView
 */
public class LoadMoreListListener extends RecyclerView.OnScrollListener {

	private LoadMoreCallback callback;
	private final int loadingThreshold;
	private boolean isLoadingMore;
	private boolean isTop = false;
	
	public LoadMoreListListener(LoadMoreCallback callback, int loadingThreshold){
		this.callback = callback;
		this.loadingThreshold = loadingThreshold;
		// Starts armed, so the first scroll near the end can trigger a load.
		isLoadingMore = true;
	}
	
	public LoadMoreListListener(LoadMoreCallback callback, int loadingThreshold, boolean isTop){
		this.callback = callback;
		this.loadingThreshold = loadingThreshold;
		isLoadingMore = true;
		this.isTop = isTop;
	}
	
	public interface LoadMoreCallback{
		public void onLoadMore();	
	}
	
	public int getLoadingThreshold(){
		return this.loadingThreshold;
	}	

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	public void isLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);		

		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

		if (dy > 0) // check for scroll down
		{
			if (isLoadingMore) {
				int childCount = linearLayoutManager.getChildCount();
				// Example: first visible 10, 8 children shown, 20 items, threshold 2 gives 18 >=
				// 18, so it loads.
				if ((linearLayoutManager.findFirstVisibleItemPosition() + childCount) >= (linearLayoutManager.getItemCount() - loadingThreshold)) {
					if (callback != null){
						callback.onLoadMore();
						isLoadingMore(false);
					}
				}
			}
		}	
	}	
}
