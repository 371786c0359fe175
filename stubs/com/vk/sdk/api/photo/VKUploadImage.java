package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for the VK SDK's image to upload with a post.
 */
public class VKUploadImage {

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
    }
}
