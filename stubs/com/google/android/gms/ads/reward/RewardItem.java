// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. It serves no ad.
package com.google.android.gms.ads.reward;

/**
 * Empty here; the SDK's RewardItem declares getType and getAmount.
 */
public interface RewardItem {
}
