// Stand-in for the loading indicator library com.wang.avi (not served here): a plain indeterminate
// ProgressBar, which is all that Login_Activity needs of it (it only shows and hides it).
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
