package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image upload parameters.
 */
public class VKImageParameters {

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters();
    }
}
