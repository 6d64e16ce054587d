// Stand-in for Google Mobile Ads' banner AdView (an ad service is not rebuilt): no ad is ever served,
// so each load reports a failed load to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads with no ad size or unit ID set, whereas the library's AdView throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        new Handler( Looper.getMainLooper() ).post( new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
                }
            }
        } );
    }
}
