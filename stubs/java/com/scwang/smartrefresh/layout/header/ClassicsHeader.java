// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): the header is a plain view,
// since the support library's SwipeRefreshLayout draws its own spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

public class ClassicsHeader extends View {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
