// Stand-in for the game's native side (C++), which is not here: a Robolectric shadow that takes
// FullActivity's native calls, prints each with its values and keeps them for the tests.
package com.talritia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(FullActivity.class)
public class NativeSide extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();

    private static void call(String line) {
        System.out.println("native: " + line);
        calls.add(line);
    }

    @Implementation
    protected void rateCallback() {
        call("rateCallback");
    }

    @Implementation
    protected void videoMsg(int data) {
        call("videoMsg " + data);
    }

    @Implementation
    protected void rewardedVideoCallBack(int data) {
        call("rewardedVideoCallBack " + data);
    }

    @Implementation
    protected void interstitialMsg(int data) {
        call("interstitialMsg " + data);
    }

    @Implementation
    protected void closeInterstitialCallBack() {
        call("closeInterstitialCallBack");
    }

    @Implementation
    protected void onSuccessEnd(String name) {
        call("onSuccessEnd " + name);
    }

    @Implementation
    protected void onFailureEnd(String name) {
        call("onFailureEnd " + name);
    }

    @Implementation
    protected void onCanceledEnd(String name) {
        call("onCanceledEnd " + name);
    }

    @Implementation
    protected void onProductRequestSuccessEnd(String productsId, String productIds, String title,
            String description, String price, float sum) {
        call("onProductRequestSuccessEnd " + productsId + " " + productIds + " " + title + " "
                + description + " " + price + " " + sum);
    }

    @Implementation
    protected void onProductRequestFailedEnd() {
        call("onProductRequestFailedEnd");
    }
}
