/* Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what the launcher calls. */
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A sticky banner is as wide as asked and 50 dp high, 90 dp from a width of 728 dp on. */
    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
