// Stand-in for the Google Mobile Ads SDK, which is not served: no network and no real ads.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
