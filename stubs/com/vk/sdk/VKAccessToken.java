package com.vk.sdk;

/**
 * Stand-in for the VK SDK's access token: the sign-in stand-in never holds one.
 */
public class VKAccessToken {

    public static VKAccessToken currentToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
