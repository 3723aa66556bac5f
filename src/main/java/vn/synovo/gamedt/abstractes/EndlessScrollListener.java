/*
 * Turns list scroll events into paged load requests. Scrolling down to three items before the end
 * asks for the next page. Scrolling up until the fourth item is first asks for the previous page.
 * Requests are sent only while the loading flag is false, and the flag starts true, so the owner
 * must set a listener and call loadingData(false).
 */
package vn.synovo.gamedt.abstractes;

import android.util.Log;
import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int currentPage = 1;
	private int countRecord = 10;
	private boolean loading = true;

	private int mLastFirstVisibleItem;

	private OnLoadMorelListener onLoadMore;

	public void loadingData(boolean loading) {
		this.loading=loading;
	}

	public void setLoadCountRecord(int countRecord) {
		this.countRecord = countRecord;
	}

	public void setLoadPageStart(int pageStart) {
		currentPage=pageStart;
	}

	public void setOnLoadMorelListener(OnLoadMorelListener onLoadMore) {

		this.onLoadMore = onLoadMore;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Direction comes from comparing with the previous firstVisibleItem, which is saved at the
		// end; equal values trigger nothing.
		if (mLastFirstVisibleItem > firstVisibleItem) {
			Log.i("SCROLLING UP", "TRUE");

			if (firstVisibleItem == 3) {

				if (!loading) {

					if (currentPage > 1) 
						currentPage--;
						
                

					if (currentPage > 0)
						onLoadMore.onLoadMoreScrollUp(currentPage, countRecord, totalItemCount - visibleItemCount - firstVisibleItem);

				}
			}
		}

		if (mLastFirstVisibleItem < firstVisibleItem) {

			Log.i("SCROLLING DOWN", "TRUE");

			// With 30 items and 7 visible, the request fires only when firstVisibleItem is 20,
			// since 20 + 7 = 27 = 30 - 3.
			if ((firstVisibleItem + visibleItemCount == totalItemCount - 3) && totalItemCount != 0) {

				if (!loading) {

					currentPage++;

					onLoadMore.onLoadMoreScrollDown(currentPage, countRecord, firstVisibleItem);
				}
			}
		}
		mLastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public interface OnLoadMorelListener {

		public void onLoadMoreScrollDown(int currentPage, int count, int currentPosition);

		public void onLoadMoreScrollUp(int currentPage, int count, int currentPosition);

	}
}
