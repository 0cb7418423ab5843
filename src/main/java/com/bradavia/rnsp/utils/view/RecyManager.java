/*
 * Sets a RecyclerView up as a vertical LinearLayoutManager list with a gap below every row, the
 * last included.
 */
package com.bradavia.rnsp.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyManager {

    /**
     * A vertical list with the given gap, in pixels, below each row.
     */
    public static void setBase(Context context, RecyclerView recyclerView, final int space) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each call adds another decoration, so calling setBase twice on one list adds the gaps
        // together.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
    }
}
