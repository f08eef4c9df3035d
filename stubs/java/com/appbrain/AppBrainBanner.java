/*
 * Stand-in for the AppBrain SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner: a plain box, 50dp high, across its container.
 */
public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
