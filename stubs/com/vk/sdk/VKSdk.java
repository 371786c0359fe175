package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK SDK, a sign-in service that can't be had here (the served one is built on
 * android.support): login is never completed, so no token is ever held and no result is claimed.
 */
public class VKSdk {

    public static void login(Activity activity, String... scope) {
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        return false;
    }
}
