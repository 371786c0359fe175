package com.vk.sdk.dialogs;

import androidx.fragment.app.DialogFragment;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's share dialog: it is shown only with a token, which the sign-in
 * stand-in never holds, so it keeps nothing.
 */
public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    public VKShareDialog setText(CharSequence text) {
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        return this;
    }
}
