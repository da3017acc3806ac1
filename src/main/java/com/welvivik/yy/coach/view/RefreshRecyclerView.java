/*
 * Wraps whatever adapter is set in a FooterAdapter that adds one footer row while load-more is on.
 * Scroll callbacks call checkLoadMore, which fires the listener when the footer is the last
 * visible position. The loading flag then blocks further calls until notifyData clears it. Footer
 * detection works only with a LinearLayoutManager.
 */
package com.welvivik.yy.coach.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A RecyclerView that, while load-more is enabled, shows the footer layout after the last row and
 * calls the listener once the user scrolls to it. notifyData refreshes the rows and allows the
 * next load.
 */
public class RefreshRecyclerView extends RecyclerView {
	/**
	 * View type of the footer; an inner adapter must not use this value for its own types.
	 */
	private static final int TYPE_FOOTER = Integer.MAX_VALUE;
	private boolean loadMoreEnable, loading;
	private int footerResource;
	private OnLoadMoreListener onLoadMoreListener;
	private FooterAdapter footerAdapter;

	public interface OnLoadMoreListener {
		void loadMoreListener();
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		// Refreshes the rows at once, so the footer appears or disappears together with the flag.
		notifyData();
	}

	public void setFooterResource(int footerResource) {
		this.footerResource = footerResource;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void notifyData() {
		// Clearing loading here lets the next scroll to the footer fire the listener again.
		loading = false;
		if (footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// RecyclerView sees the wrapper, not the given adapter; passing null clears both.
		footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(footerAdapter);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			checkLoadMore();
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (dy > 0) {
			checkLoadMore();
		}
	}

	private boolean showFooter() {
		// A footer shows only when load-more is enabled and a footer layout has been set; 0 means
		// no layout.
		return loadMoreEnable && footerResource != 0;
	}

	private void checkLoadMore() {
		if (loading || !showFooter() || onLoadMoreListener == null || footerAdapter == null
				|| !(getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}
		// E.g. 20 rows plus the footer make 21 items, and the listener fires when position 20 is
		// the last one visible.
		if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == footerAdapter.getItemCount() - 1) {
			// The flag is set before the call, so scroll events that arrive while loading do not
			// fire the listener again.
			loading = true;
			onLoadMoreListener.loadMoreListener();
		}
	}

	private class FooterAdapter extends Adapter<ViewHolder> {
		private Adapter inner;

		FooterAdapter(Adapter adapter) {
			inner = adapter;
			// Passes the inner adapter's change events on to this wrapper; the positions match
			// because the footer sits after all inner rows.
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
				@Override
				public void onItemRangeChanged(int start, int count) {
					notifyItemRangeChanged(start, count);
				}
				@Override
				public void onItemRangeInserted(int start, int count) {
					notifyItemRangeInserted(start, count);
				}
				@Override
				public void onItemRangeRemoved(int start, int count) {
					notifyItemRangeRemoved(start, count);
				}
				@Override
				public void onItemRangeMoved(int from, int to, int count) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return inner.getItemCount() + (showFooter() ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			// A position equal to the inner count is the footer slot, e.g. position 20 when there
			// are 20 inner rows.
			return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_FOOTER) {
				return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(footerResource, parent, false)) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The footer row needs no binding.
			if (position < inner.getItemCount()) {
				inner.onBindViewHolder(holder, position);
			}
		}
	}
}
