/* Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what the launcher calls. */
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
