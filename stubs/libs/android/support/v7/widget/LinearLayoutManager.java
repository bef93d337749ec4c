/*
 * Stand-in for the support library's LinearLayoutManager (see RecyclerView here): only the members
 * the app calls. It tells its RecyclerView to lay its items out in a row or a column.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private int orientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		// Ignored once attached; the library lays out anew.
		this.orientation = orientation;
	}

	@Override
	int getOrientation() {
		return orientation;
	}
}
