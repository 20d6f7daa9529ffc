// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): what a refresh listener
// gets to end the refresh.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed);
}
