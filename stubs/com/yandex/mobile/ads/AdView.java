// Stand-in for the Yandex Mobile Ads SDK's banner view (the SDK is not served here): a blank
// banner with the word "Ad" that reports a loaded ad on every load, and on a click an opened ad
// and then the app being left. A load fails only when a test sets failLoads.
package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    /** Set by a test to make every load fail. */
    public static boolean failLoads;

    private AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xff, 0xcc, 0x00));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adEventListener.onAdOpened();
                adEventListener.onAdLeftApplication();
            }
        });
    }

    /**
     * Both setters are ignored here; in the SDK they choose the ad unit and the banner size.
     */
    public void setBlockId(String blockId) {}
    public void setAdSize(AdSize adSize) {}
    public void setAdEventListener(AdEventListener adEventListener) { this.adEventListener = adEventListener; }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads)
                    adEventListener.onAdFailedToLoad(new AdRequestError());
                else
                    adEventListener.onAdLoaded();
            }
        });
    }

    /** Fills the banner area, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    public void pause() {}
    public void destroy() {}
}
