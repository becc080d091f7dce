/*
 * Frame layout that passes its width spec as the height spec too, so it measures square.
 */
package com.cynonix.ramadanassistant.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: an exact 300 px width gives 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
