// Stand-in for PinnedSectionItemDecoration's OnHeaderClickListener: told of a click on one of the
// pinned header's click ids.
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {

    /** view is the clicked child, id its id, position the adapter position of the pinned row. */
    void onHeaderClick(View view, int id, int position);
}
