/*
 * Shows a grid bottom sheet of share targets for a post's message, link and optional image file
 * path, then sends the chosen item to the VK SDK share dialog, to an intent aimed at an installed
 * social app, to the clipboard or to the system chooser. Image files are handed to other apps as
 * FileProvider content URIs with URI permission flags. When VK has no valid access token,
 * vkontaktePublish starts the SDK login and keeps the post in fields instead of sharing.
 * vkontaktePusblishAuth replays that saved post, so it only has effect after a login attempt has
 * stored one.
 */
package ua.selvevel.crazypicture.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.cocosw.bottomsheet.BottomSheet;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.util.List;

import ua.selvevel.crazypicture.R;

public class SharedUtils {
    /**
     * Host activity used to show the sheet and dialogs, start intents, reach the package manager
     * and clipboard, and supply the fragment manager for the VK dialog.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * These four fields hold the post waiting for VK login; each new login attempt overwrites
     * them, and they keep their last value after being replayed.
     */
    private String vk_message;
    private String vk_link;
    private String vk_linkName;
    private Bitmap vk_bitmap;

    public SharedUtils(AppCompatActivity appCompatActivity){
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * image is a filesystem path to a local file, or null for a text-only share; message and link
     * are joined as "link\nmessage" in most targets.
     */
    public void showShareDialog(final String message,
                                final String link,
                                final String linkName,
                                final String image){
        new BottomSheet.Builder(appCompatActivity, R.style.BottomSheet_StyleDialog).grid().title(
                appCompatActivity.getString(R.string.share_title)
        ).sheet(R.menu.menu_share).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which is the id of the tapped item from R.menu.menu_share; any other id does
                // nothing.
                switch (which) {
                    case R.id.SHARE_VK:
                        try {
                            if (image != null) {
                                // The whole file is read into memory and decoded to a Bitmap for
                                // the VK upload; if reading or decoding throws, the catch below
                                // only prints the stack trace and no VK share happens.
                                Files files = new Files();
                                Bitmap bitmap = new Utils(appCompatActivity).byteArrayToBitmap(files.read(
                                        new File(image)));
                                vkontaktePublish(message, link, linkName, bitmap);
                            } else {
                                vkontaktePublish(message, link, linkName, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.SHARE_FACEBOOK:
                        boolean found = false;
                        Intent ints = new Intent(Intent.ACTION_SEND);
                        if (image != null) {
                            ints.setType("image/*");
                            // The authority string must match the FileProvider entry declared for
                            // the app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(appCompatActivity,
                                    "ua.selvevel.crazypicture.provider",
                                    new File(image));
                            ints.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ints.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ints.putExtra(Intent.EXTRA_STREAM, uri);
                            ints.putExtra(Intent.EXTRA_TEXT, link + "\n" + message);
                        } else {
                            ints.setType("text/plain");
                            ints.putExtra(Intent.EXTRA_TEXT, link);
                        }

                        // Lists every activity that accepts this send intent; the first one whose
                        // class name contains "facebook" is targeted explicitly and started.
                        List<ResolveInfo> allApps = appCompatActivity.getPackageManager()
                                .queryIntentActivities(ints, 0);
                        for (ResolveInfo temp : allApps) {
                            if (temp.activityInfo.name.contains("facebook")) {
                                ComponentName facebookActivity = new ComponentName(
                                        temp.activityInfo.applicationInfo.packageName,
                                        temp.activityInfo.name);
                                ints.addCategory(Intent.CATEGORY_LAUNCHER);
                                ints.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                ints.setComponent(facebookActivity);
                                appCompatActivity.startActivity(ints);
                                found = true;
                                break;
                            }
                        }
                        // With no matching activity, a toast explains it and the store app page is
                        // opened; if no app handles the market scheme, the web store page is
                        // opened instead.
                        if (!found) {
                            Toast.makeText(appCompatActivity, R.string.error_fb_install, Toast.LENGTH_LONG).show();
                            try {
                                appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "market://details?id=com.facebook.katana")));
                            } catch (ActivityNotFoundException anfe) {
                                appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.facebook.katana")));
                            }
                        }
                        break;
                    case R.id.SHARE_TWITTER:
                        try {
                            Intent tintent = new Intent(Intent.ACTION_SEND);
                            // The type is image/jpeg in every case, including text-only shares,
                            // and the text is always "link\nmessage".
                            tintent.setType("image/jpeg");
                            tintent.putExtra(Intent.EXTRA_TEXT, link + "\n" + message);
                            if (image != null) {
                                tintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                tintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appCompatActivity,
                                        "ua.selvevel.crazypicture.provider",
                                        new File(image)));
                            }
                            boolean twiterFound = false;
                            PackageManager pm = appCompatActivity.getPackageManager();
                            // MATCH_DEFAULT_ONLY keeps only activities that accept implicit
                            // intents; the first whose package starts with com.twitter.android
                            // becomes the explicit target through setClassName.
                            List<ResolveInfo> activityList = pm.queryIntentActivities(tintent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo ai : activityList) {
                                if (ai.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    tintent.setClassName(ai.activityInfo.packageName, ai.activityInfo.name);
                                    twiterFound = true;
                                    break;
                                }
                            }
                            // Same fallback as the SHARE_FACEBOOK case: toast, store app page,
                            // then web store page; every exception in this case is caught and only
                            // printed.
                            if (twiterFound) {
                                appCompatActivity.startActivity(tintent);
                            } else {
                                Toast.makeText(appCompatActivity, R.string.error_tw_install, Toast.LENGTH_LONG).show();
                                try {
                                    appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.twitter.android")));
                                } catch (ActivityNotFoundException anfe) {
                                    appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "https://play.google.com/store/apps/details?id=com.twitter.android")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.SHARE_LINK:
                        ClipboardManager clipboard = (ClipboardManager) appCompatActivity.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        // The clip holds the link, a newline and the message, for example link "L"
                        // and message "M" give "L\nM"; the label is not shown to the user.
                        ClipData clip = ClipData.newPlainText("label", link + "\n" + message);
                        clipboard.setPrimaryClip(clip);
                        break;
                    case R.id.SHARE_MORE:
                        // Leaves the target to the user through the system chooser instead of
                        // looking for a specific app.
                        if (image != null) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            Uri uri = FileProvider.getUriForFile(appCompatActivity,
                                    "ua.selvevel.crazypicture.provider",
                                    new File(image));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, link + "\n" + message);
                            appCompatActivity.startActivity(Intent.createChooser(intent, appCompatActivity.getString(R.string.share_title)));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/*");
                            intent.putExtra(Intent.EXTRA_TEXT, link + "\n" + message);
                            appCompatActivity.startActivity(Intent.createChooser(intent, appCompatActivity.getString(R.string.share_title)));
                        }

                        break;
                }
            }
        }).show();
    }

    /**
     * Republishes the stored post; if the token is still missing or expired, vkontaktePublish
     * saves the same values again and starts another login.
     */
    public void vkontaktePusblishAuth(){
        vkontaktePublish(vk_message, vk_link, vk_linkName, vk_bitmap);
    }

    public void vkontaktePublish(final String vk_message,
                                 final String vk_link,
                                 final String vk_linkName,
                                 final Bitmap bitmap){
        // currentToken() is null when no VK login has happened yet; an expired token counts the
        // same as none.
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null || token.isExpired()) {
            // remember the post so it can be published after login
            VKSdk.login(appCompatActivity, "wall", "photos");
            this.vk_message = vk_message;
            this.vk_link = vk_link;
            this.vk_linkName = vk_linkName;
            this.vk_bitmap = bitmap;
            return;
        }
        // The share dialog posts the message text with the link attached under linkName as its
        // title.
        VKShareDialog dialog = new VKShareDialog().setText(vk_message)
                .setAttachmentLink(vk_linkName, vk_link)
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        Log.i("complete", "postId = " + postId);
                        // Each outcome of the dialog, complete, cancel or error, recycles the
                        // bitmap, so it must not be drawn or shared again afterwards, even though
                        // a copy of the reference may remain in vk_bitmap.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                    @Override
                    public void onVkShareCancel() {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                    @Override
                    public void onVkShareError(VKError error) {
                        Log.i("error", error.errorReason);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
        if (bitmap != null) {
            // The bitmap is uploaded as a JPEG with quality 1f, the top of the SDK's 0 to 1
            // quality range.
            dialog.setAttachmentImages(new VKUploadImage[]{
                    new VKUploadImage(bitmap, VKImageParameters.jpgImage(1f))
            });
        }
        // Shown through the support fragment manager under the tag VK_SHARE_DIALOG, so the host
        // must be an AppCompatActivity that is still active.
        dialog.show(appCompatActivity.getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }
}
