// Stand-in for PinnedSectionItemDecoration's OnHeaderClickAdapter (named com.a.a.a.a_2 by the
// callers): told of a click on one of the pinned header's click ids.
package com.a.a.a;

import android.view.View;

public interface a_2 {

    /** view is the clicked child, id its id, position the adapter position of the pinned row. */
    void a(View view, int id, int position);
}
