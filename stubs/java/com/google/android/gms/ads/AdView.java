/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner: a plain box of its size that shows once its request has filled.
 */
public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setVisibility(GONE);
        request.answer(getContext(), () -> {
            setVisibility(VISIBLE);
            if (adListener != null)
                adListener.onAdLoaded();
        }, () -> {
            if (adListener != null)
                adListener.onAdFailedToLoad(AdRequest.noConnection());
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
