// Stand-in for the AdMob SDK's banner view (the SDK is not served here): a blank banner with the
// word "Ad" that reports a loaded ad on every load and an opened ad on a click. A load fails only
// when a test sets failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    /** Set by a test to make every load fail with no fill. */
    public static boolean failLoads;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adListener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    /**
     * Both setters are ignored, so loading works without them, whereas the SDK throws on loadAd
     * when the size or unit id is unset.
     */
    public void setAdSize(AdSize adSize) {}
    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads)
                    adListener.onAdFailedToLoad(3);
                else
                    adListener.onAdLoaded();
            }
        });
    }

    /** Fills the banner area, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    /**
     * These do nothing here, where the SDK pauses or frees the banner.
     */
    public void pause() {}
    public void destroy() {}
}
