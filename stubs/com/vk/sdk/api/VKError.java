package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's error.
 */
public class VKError {
    public String errorReason;
}
