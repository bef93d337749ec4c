/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which no registry
 * serves at a version fitting this build: only the members the app calls. It lays out one view per
 * item of its adapter in a scrolling row or column (as its LinearLayoutManager says) and binds them
 * again on notifyDataSetChanged; it does not recycle views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
	private Adapter adapter;
	private LinearLayout items;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
	}

	public void setLayoutManager(LayoutManager layout) {
		removeAllViews();
		boolean horizontal = layout.getOrientation() == LinearLayoutManager.HORIZONTAL;
		ViewGroup scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
		items = new LinearLayout(getContext());
		items.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroller.addView(items);
		addView(scroller);
		bind();
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		adapter.view = this;
		bind();
	}

	@SuppressWarnings("unchecked")
	void bind() {
		items.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Makes a new holder for every item, always with view type 0; RecyclerView creates
			// holders only for visible items and reuses them by view type.
			ViewHolder holder = adapter.onCreateViewHolder(items, 0);
			adapter.onBindViewHolder(holder, i);
			items.addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView view;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (view != null) {
				view.bind();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
		abstract int getOrientation();
	}
}
