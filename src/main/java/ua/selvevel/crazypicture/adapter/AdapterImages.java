/*
 * Feeds a RecyclerView with meme rows (picture or animation, text-over-image quote, YouTube or
 * Coub video), plus one trailing row that shows a loading spinner or an empty-result placeholder.
 * getItemViewType maps each item's image type to a row type, onCreateViewHolder inflates the
 * matching layout into a holder class, and onBindViewHolder fills it through setViewMeme and the
 * per-type setters. Share and download buttons first check the storage permission, then capture
 * the overlay text views as bitmaps and hand them to AsyncCreateMeme, whose callbacks drive a
 * single shared progress dialog. Like, unlike and dislike taps are passed to the host through
 * AdapterInterface. The host must call setLoading and updateList to move the footer between
 * spinner, placeholder and nothing.
 */
package ua.selvevel.crazypicture.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivityVideo;
import ua.selvevel.crazypicture.activity.ActivityYouTube;
import ua.selvevel.crazypicture.asynctask.AsyncCreateMeme;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.ui.MemeTextView;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.SharedUtils;
import ua.selvevel.crazypicture.utils.Utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Row types are the TYPE_* constants. Positions 0 to items.size()-1 are content rows, and position
 * items.size() is the optional footer row.
 */
public class AdapterImages extends RecyclerView.Adapter<AdapterImages.ViewHolder> {

    /**
     * Impact-font white paint built by each adapter constructor. It is static so the static holder
     * classes can copy it into their MemeTextViews. A newer adapter replaces it for every holder
     * created afterwards.
     */
    private static Paint textPaint;
    /**
     * One progress dialog shared by all AsyncCreateMeme tasks started here. It is null whenever no
     * dialog is up, so onPreExecute only creates one when none exists. The first task to finish
     * dismisses it and nulls it, and later progress updates then return early.
     */
    private ProgressDialog downloadProgress;
    /**
     * Codes stored in permissionCompleteType to record which action was pending when storage
     * permission was requested.
     */
    private final int permission_download = 1, permission_share = 2;
    private AppCompatActivity context;
    /**
     * Held by reference, not copied. It may be null, which getItemCount and getItemViewType treat
     * like an empty list.
     */
    private List<str_struct_images_list> items;
    /**
     * Item and action captured when a share or download tap had to request permission first, kept
     * so the action can be tied back to the row.
     */
    private str_struct_images_list permissionCompleteItem;
    private int permissionCompleteType;
    private AdapterInterface adapterInterface;
    /**
     * Screen width in pixels, read once in the constructor. Content rows use it minus 32dp as the
     * usable width, so a later rotation is not reflected until a new adapter is built.
     */
    private int displayWidth;
    /**
     * isLoading starts true, so the footer shows the spinner until setLoading(false). isNoItem is
     * recomputed whenever the list is replaced.
     */
    private boolean isLoading = true, isNoItem;
    /**
     * Anchor view for the download-complete Snackbar.
     */
    private View llContent;
    private SharedUtils sharedUtils;

    public AdapterImages(AppCompatActivity context, List<str_struct_images_list> items,
                         View llContent, AdapterInterface adapterInterface) {
        this.context = context;
        this.items = items;
        this.adapterInterface = adapterInterface;
        this.llContent = llContent;
        // Shared helper that shows the share dialog. It is also used by vkAuthCompleate.
        this.sharedUtils = new SharedUtils(this.context);

        dateFormatDay = new SimpleDateFormat("dd MMM", Locale.getDefault());
        dateFormatDayYear = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        dateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Pixel metrics of the default display of the activity window. Only widthPixels is kept.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        // Null and empty lists both count as no items, so with loading off the footer becomes the
        // placeholder row.
        isNoItem = this.items == null || this.items.size() == 0;

        // Typeface.createFromAsset throws if the font asset is missing. Because every text-holder
        // constructor copies textPaint, the paint must be fully set up here before any holder is
        // created.
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/impact.otf");
        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setColor(Color.WHITE);
        // Text size comes from a dimension resource, already converted to pixels by getDimension.
        textPaint.setTextSize(this.context.getResources().getDimension(R.dimen.meme_text_size));
        textPaint.setTypeface(font);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Swaps in a new list reference and refreshes every row. The footer type is recomputed through
     * isNoItem, so passing null or an empty list with loading off shows the placeholder.
     */
    public void updateList(List<str_struct_images_list> items) {
        this.items = items;
        this.isNoItem = this.items == null || this.items.size() == 0;
        notifyDataSetChanged();
    }

    /**
     * Toggles the footer between the spinner and either the placeholder (no items) or no footer at
     * all, then rebinds all rows.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Forwards the completed VK authorisation to SharedUtils.vkontaktePusblishAuth.
     */
    public void vkAuthCompleate() {
        sharedUtils.vkontaktePusblishAuth();
    }

    @Override
    public int getItemCount() {
        // Content rows plus one footer when loading or empty. Example: 10 items while loading
        // gives 11 rows. 0 items with loading off gives 1 placeholder row. 10 items with loading
        // off gives 10 rows and no footer.
        return (items == null ? 0 : items.size()) + (isLoading || isNoItem ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Dispatches on the view type RecyclerView stored for this holder. All three content
        // types, and any unknown type, go through setViewMeme, which narrows further by the item's
        // own image type.
        switch (holder.getItemViewType()) {
            default:
            case TYPE_IMAGE_ANIMATION:
            case TYPE_TEXT:
            case TYPE_YOUTUBE_COUB:
                setViewMeme(holder, position);
                break;
            case TYPE_LOADING:
                setViewLoading(holder);
                break;
            case TYPE_NO_ITEMS:
                setViewNoItem(holder);
                break;
        }
    }

    /**
     * Animates the loading drawable through Glide into the holder's ITEM_LOADING image.
     */
    private void setViewLoading(ViewHolder holder) {
        ViewHolderLoading h = (ViewHolderLoading) holder;
        Glide.with(context).load(R.mipmap.ic_loading).into(h.loading);
    }

    private void setViewNoItem(ViewHolder holder) {
    }

    /**
     * Only called for content positions, so items.get(position) is in range. It fills the parts
     * shared by every meme row (loading placeholder size, like state, dislike, like count, tags)
     * and then branches to the type-specific setter.
     */
    private void setViewMeme(ViewHolder holder, int position) {
        final str_struct_images_list item = items.get(position);
        Log.i("mass", "size = " + items.size() + " position = " + position);
        // Every content holder extends ViewHolderImageBase, so this cast holds for all three
        // content view types.
        ViewHolderImageBase h = (ViewHolderImageBase) holder;

        Glide.with(context).load(R.mipmap.ic_loading).into(holder.loading);
        // Height keeps the image's aspect ratio at the usable width. Example: height 300, width
        // 600, display 1080 and 96 pixels for 32dp give 0.5 × 984 = 492. The stored width must be
        // positive for this to yield a real height.
        holder.loading.getLayoutParams().height = (int) ((float) item.getItem().getImage_height() /
                item.getItem().getImage_width() * (displayWidth - Utils.dipToPixels(context, 32)));

        // The container holding image and spinner gets the same height, so the spinner fills the
        // space the image will take.
        h.rlMemeWithLoading.getLayoutParams().height =
                (int) ((float) item.getItem().getImage_height() / item.getItem().getImage_width()
                        * (displayWidth - Utils.dipToPixels(context, 32)));

        // The listener is chosen from the like state at bind time. The icon and the action only
        // flip when the row is bound again after the host updates the item.
        if (item.getItem().is_like()) {
            h.like.setImageResource(R.drawable.ic_like_on_24dp);
            h.like.setAlpha(1.0f);
            h.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.onUnlike(item);
                }
            });
        } else {
            h.like.setImageResource(R.drawable.ic_like_off_24dp);
            h.like.setAlpha(0.6f);
            h.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.onLike(item);
                }
            });
        }

        // Listeners are reassigned on every bind, so a recycled view never keeps a click handler
        // pointing at its previous item.
        h.dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onDislike(item);
            }
        });

        h.likeCount.setText(String.valueOf(item.getItem().getLikes()));
        // A null tag array hides the tag bar entirely.
        if (item.getItem().getTags() == null) {
            h.tags.setText("");
            h.tagLayout.setVisibility(View.GONE);
        } else {
            String tags = "";
            // Joins tags with a trailing ", " that the substring below trims. Example:
            // {"cat","dog"} builds "cat, dog, " and shows "cat, dog". An empty array leaves the
            // string empty and hides the bar.
            for (int i = 0; i < item.getItem().getTags().length; i++) {
                tags += item.getItem().getTags()[i] + ", ";
            }
            if (tags.length() == 0) {
                h.tagLayout.setVisibility(View.GONE);
            } else {
                h.tagLayout.setVisibility(View.VISIBLE);
                h.tags.setText(tags.substring(0, tags.length() - 2));
            }
        }

        // Image types not listed here get only the shared fields bound.
        switch (item.getItem().getImage_type()) {
            case Const.IMAGE_TYPE_PICTURE:
                setViewMemePicture(holder, item);
                break;
            case Const.IMAGE_TYPE_ANIMATION:
                setViewMemeAnimation(holder, item);
                break;
            case Const.IMAGE_TYPE_TEXT:
                setViewMemeText(holder, item);
                break;
            case Const.IMAGE_TYPE_YOUTUBE:
                setViewMemeYoutube(holder, item);
                break;
            case Const.IMAGE_TYPE_COUB:
                setViewMemeCoub(holder, item);
                break;
        }
    }

    /**
     * Used for both pictures and animations, which share the ViewHolderImageAnimation layout. It
     * sizes the image to the usable width and aspect height, loads it centre-inside, binds share
     * and download, and shows the top and bottom captions only when they have text.
     */
    private void setViewMemePicture(ViewHolder holder, final str_struct_images_list item) {
        final ViewHolderImageAnimation h = (ViewHolderImageAnimation) holder;

        h.image.getLayoutParams().height =
                (int) ((float) item.getItem().getImage_height() / item.getItem().getImage_width()
                        * (displayWidth - Utils.dipToPixels(context, 32)));
        h.image.getLayoutParams().width = (int) (displayWidth - Utils.dipToPixels(context, 32));
        // Glide loads the remote image asynchronously. Centre-inside scales it to fit the sized
        // view without cropping.
        Glide.with(context).load(Uri.parse(item.getItem().getImage_url()))
                .apply(RequestOptions.centerInsideTransform()).into(h.image);

        h.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WRITE_EXTERNAL_STORAGE the tap only starts a permission request with
                // code 11 and records the pending action. The user has to tap again once
                // permission is granted for anything to run.
                if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 11);

                    permissionCompleteType = permission_share;
                    permissionCompleteItem = item;
                } else {
                    // Animations are shared as caption text plus a link built from share_link,
                    // url_share and the image id, with no file attached. Pictures first render a
                    // meme file through shareImageAnimation.
                    if (item.getItem().getImage_type() == Const.IMAGE_TYPE_ANIMATION)
                        sharedUtils.showShareDialog(
                                (item.getItem().getText_top() == null ? "" : item.getItem().getText_top()) + " " +
                                        (item.getItem().getText_bottom() == null ? "" : item.getItem().getText_bottom()) +
                                        "\n" + context.getString(R.string.share_tag),
                                context.getString(R.string.share_link) +
                                        context.getString(R.string.url_share) +
                                        item.getItem().getImage_id(),
                                context.getString(R.string.app_name),
                                null);
                    else shareImageAnimation(h, item);
                }
            }
        });

        h.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 11);

                    permissionCompleteType = permission_download;
                    permissionCompleteItem = item;
                } else {
                    // The caption views must render into their drawing caches before the caches
                    // are read below, and the caches are switched off again right after capture.
                    h.textTop.setDrawingCacheEnabled(true);
                    h.textTop.buildDrawingCache();

                    h.textBottom.setDrawingCacheEnabled(true);
                    h.textBottom.buildDrawingCache();

                    // Empty or null captions pass null, so AsyncCreateMeme gets no overlay for
                    // that slot.
                    Bitmap bitmapTextTop = item.getItem().getText_top() == null ||
                            item.getItem().getText_top().length() == 0 ? null :
                            Bitmap.createBitmap(h.textTop.getDrawingCache());

                    Bitmap bitmapTextBottom = item.getItem().getText_bottom() == null ||
                            item.getItem().getText_bottom().length() == 0 ? null :
                            Bitmap.createBitmap(h.textBottom.getDrawingCache());

                    h.textTop.setDrawingCacheEnabled(false);
                    h.textBottom.setDrawingCacheEnabled(false);

                    // Overlay bitmaps go in top, center, bottom order. The center slot is null for
                    // this layout.
                    new AsyncCreateMeme(context, item, bitmapTextTop, null, bitmapTextBottom,
                            AsyncCreateMeme.CreateType.SHARE, new AsyncCreateMeme.AsyncInterface() {
                        @Override
                        public void onPreExecute() {
                            // Indeterminate horizontal dialog that cannot be cancelled. It stays
                            // up until onPostExecute dismisses it.
                            if (downloadProgress == null) {
                                downloadProgress = new ProgressDialog(context,
                                        R.style.AlertDialogTheme);
                                downloadProgress.setTitle(context.getString(
                                        R.string.download_loading_title));
                                downloadProgress.setMessage(context.getString(
                                        R.string.download_loading_text));
                                downloadProgress.setIndeterminate(true);
                                downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadProgress.setCancelable(false);
                                downloadProgress.show();
                            }
                        }

                        @Override
                        public void onUpdateProgress(int progress, int total) {
                            Log.i("progress", progress + " of " + total);
                            if (downloadProgress == null) return;

                            // The bar turns indeterminate once progress equals total. For example,
                            // 40 of 100 shows a determinate bar and 100 of 100 shows an
                            // indeterminate one.
                            downloadProgress.setIndeterminate(total == progress);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setMax(total);
                        }

                        @Override
                        public void onPostExecute(String fileName) {
                            // Dismiss only when still showing. Nulling the field lets the next
                            // task create a fresh dialog.
                            if (downloadProgress != null) {
                                if (downloadProgress.isShowing()) downloadProgress.dismiss();
                                downloadProgress = null;
                            }

                            // The message embeds the saved file name. The Share action runs
                            // shareImageAnimation, which renders the meme again rather than
                            // reusing this file.
                            Snackbar.make(llContent, context.getString(R.string.download_complete,
                                    fileName), BaseTransientBottomBar.LENGTH_LONG)
                                    .setAction(context.getString(R.string.share_title),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    shareImageAnimation(h, item);
                                                }
                                            }).show();
                        }
                    });
                }
            }
        });

        // Captions are set before visibility is decided, so a recycled view never shows the
        // previous item's text.
        h.textTop.setText(item.getItem().getText_top());
        h.textBottom.setText(item.getItem().getText_bottom());

        if (item.getItem().getText_top() == null || item.getItem().getText_top().length() == 0)
            h.textTop.setVisibility(View.GONE);
        else h.textTop.setVisibility(View.VISIBLE);

        if (item.getItem().getText_bottom() == null || item.getItem().getText_bottom().length() == 0)
            h.textBottom.setVisibility(View.GONE);
        else h.textBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Animations use the same holder and binding as pictures, because getItemViewType maps both to
     * TYPE_IMAGE_ANIMATION.
     */
    private void setViewMemeAnimation(ViewHolder holder, final str_struct_images_list item) {
        setViewMemePicture(holder, item);
    }

    /**
     * Binds the quote layout: background image plus one centred caption. Only the image height is
     * set here, and the width comes from the layout.
     */
    private void setViewMemeText(ViewHolder holder, final str_struct_images_list item) {
        final ViewHolderText h = (ViewHolderText) holder;

        Glide.with(context).load(Uri.parse(item.getItem().getImage_url()))
                .apply(RequestOptions.centerInsideTransform()).into(h.image);

        h.image.getLayoutParams().height =
                (int) ((float) item.getItem().getImage_height() / item.getItem().getImage_width()
                        * (displayWidth - Utils.dipToPixels(context, 32)));
        h.textCenter.setText(item.getItem().getText_center());

        h.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission granted, sharing goes straight to shareQuote, which renders the
                // quote to a file first.
                if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 11);

                    permissionCompleteType = permission_share;
                    permissionCompleteItem = item;
                } else shareQuote(h, item);
            }
        });

        h.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 11);

                    permissionCompleteType = permission_download;
                    permissionCompleteItem = item;
                } else {
                    // Only the centred caption is captured, and it is passed in the middle overlay
                    // slot below.
                    h.textCenter.setDrawingCacheEnabled(true);
                    h.textCenter.buildDrawingCache();

                    Bitmap bitmapTextCenter = item.getItem().getText_center() == null ||
                            item.getItem().getText_center().length() == 0 ? null :
                            Bitmap.createBitmap(h.textCenter.getDrawingCache());

                    h.textCenter.setDrawingCacheEnabled(false);

                    new AsyncCreateMeme(context, item, null, bitmapTextCenter, null,
                            AsyncCreateMeme.CreateType.SHARE, new AsyncCreateMeme.AsyncInterface() {
                        @Override
                        public void onPreExecute() {
                            if (downloadProgress == null) {
                                downloadProgress = new ProgressDialog(context,
                                        R.style.AlertDialogTheme);
                                downloadProgress.setTitle(context.getString(
                                        R.string.download_loading_title));
                                downloadProgress.setMessage(context.getString(
                                        R.string.download_loading_text));
                                downloadProgress.setIndeterminate(true);
                                downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadProgress.setCancelable(false);
                                downloadProgress.show();
                            }
                        }

                        @Override
                        public void onUpdateProgress(int progress, int total) {
                            Log.i("progress", progress + " of " + total);
                            if (downloadProgress == null) return;

                            downloadProgress.setIndeterminate(total == progress);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setMax(total);
                        }

                        @Override
                        public void onPostExecute(String fileName) {
                            if (downloadProgress != null) {
                                if (downloadProgress.isShowing()) downloadProgress.dismiss();
                                downloadProgress = null;
                            }

                            // The Share action calls shareQuote, which creates a new rendered file
                            // before showing the share dialog.
                            Snackbar.make(llContent, context.getString(R.string.download_complete,
                                    fileName), BaseTransientBottomBar.LENGTH_LONG)
                                    .setAction(context.getString(R.string.share_title),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    shareQuote(h, item);
                                                }
                                            }).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds a YouTube row. Share sends captions and link only. The download button is turned into
     * an open-in-browser button. Tapping the image opens the in-app YouTube player with the whole
     * item.
     */
    private void setViewMemeYoutube(ViewHolder holder, final str_struct_images_list item) {
        final ViewHolderYoutubeCoub h = (ViewHolderYoutubeCoub) holder;

        h.textTop.setText(item.getItem().getText_top());
        h.textBottom.setText(item.getItem().getText_bottom());
        // Glide's load into the same view right after replaces whatever setImageURI showed.
        h.image.setImageURI(Uri.parse(item.getItem().getImage_url()));
        Glide.with(context).load(Uri.parse(item.getItem().getImage_url()))
                .apply(RequestOptions.centerInsideTransform()).into(h.image);
        h.image.getLayoutParams().height =
                (int) ((float) item.getItem().getImage_height() / item.getItem().getImage_width()
                        * (displayWidth - Utils.dipToPixels(context, 32)));

        h.textTop.setText(item.getItem().getText_top());
        h.textBottom.setText(item.getItem().getText_bottom());

        if (item.getItem().getText_top() == null || item.getItem().getText_top().length() == 0)
            h.textTop.setVisibility(View.GONE);
        else h.textTop.setVisibility(View.VISIBLE);

        if (item.getItem().getText_bottom() == null || item.getItem().getText_bottom().length() == 0)
            h.textBottom.setVisibility(View.GONE);
        else h.textBottom.setVisibility(View.VISIBLE);

        h.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final null means no file is attached, so only the text and link are shared.
                sharedUtils.showShareDialog(
                        (item.getItem().getText_top() == null ? "" : item.getItem().getText_top()) + " " +
                                (item.getItem().getText_bottom() == null ? "" : item.getItem().getText_bottom()) +
                                "\n" + context.getString(R.string.share_tag),
                        context.getString(R.string.share_link) +
                                context.getString(R.string.url_share) + item.getItem().getImage_id(),
                        context.getString(R.string.app_name),
                        null);
            }
        });

        // YouTube and Coub rows share one holder type, so the icon and action of this button are
        // reset on every bind.
        h.download.setImageResource(R.drawable.ic_youtube_24dp);
        h.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The page URL is the url_youtube_in_browser resource followed by the video id,
                // opened by whatever app handles ACTION_VIEW.
                browserIntent.setData(Uri.parse(context
                        .getString(R.string.url_youtube_in_browser) +
                        item.getItem().getVideo_id()));
                context.startActivity(browserIntent);
            }
        });

        // The Coub background is explicitly hidden because a recycled holder may last have shown a
        // Coub item.
        h.play.setImageResource(R.drawable.ic_youtube_play);
        h.coubBg.setVisibility(View.GONE);
        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra accepts the item only because it is Parcelable or Serializable; the
                // player activity reads it back under PARAM_ITEM.
                context.startActivity(new Intent(context, ActivityYouTube.class)
                        .putExtra(ActivityYouTube.PARAM_ITEM, item));
            }
        });
    }

    /**
     * Same binding as the YouTube row, but with Coub icons, the Coub browser URL, the Coub
     * background made visible, and ActivityVideo as the in-app player.
     */
    private void setViewMemeCoub(ViewHolder holder, final str_struct_images_list item) {
        final ViewHolderYoutubeCoub h = (ViewHolderYoutubeCoub) holder;

        h.textTop.setText(item.getItem().getText_top());
        h.textBottom.setText(item.getItem().getText_bottom());
        h.image.setImageURI(Uri.parse(item.getItem().getImage_url()));
        Glide.with(context).load(Uri.parse(item.getItem().getImage_url()))
                .apply(RequestOptions.centerInsideTransform()).into(h.image);
        h.image.getLayoutParams().height =
                (int) ((float) item.getItem().getImage_height() / item.getItem().getImage_width()
                        * (displayWidth - Utils.dipToPixels(context, 32)));

        h.textTop.setText(item.getItem().getText_top());
        h.textBottom.setText(item.getItem().getText_bottom());

        if (item.getItem().getText_top() == null || item.getItem().getText_top().length() == 0)
            h.textTop.setVisibility(View.GONE);
        else h.textTop.setVisibility(View.VISIBLE);

        if (item.getItem().getText_bottom() == null || item.getItem().getText_bottom().length() == 0)
            h.textBottom.setVisibility(View.GONE);
        else h.textBottom.setVisibility(View.VISIBLE);

        h.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedUtils.showShareDialog(
                        (item.getItem().getText_top() == null ? "" : item.getItem().getText_top()) + " " +
                                (item.getItem().getText_bottom() == null ? "" : item.getItem().getText_bottom()) +
                                "\n" + context.getString(R.string.share_tag),
                        context.getString(R.string.share_link) +
                                context.getString(R.string.url_share) + item.getItem().getImage_id(),
                        context.getString(R.string.app_name),
                        null);
            }
        });

        h.download.setImageResource(R.drawable.ic_coub_logo);
        h.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The URL is the url_coub_in_browser resource followed by the video id.
                browserIntent.setData(Uri.parse(context.getString(R.string.url_coub_in_browser) +
                        item.getItem().getVideo_id()));
                context.startActivity(browserIntent);
            }
        });

        h.play.setImageResource(R.drawable.ic_coub_24dp);
        // Set visible here and hidden in the YouTube binding, so the shared holder always matches
        // its current item.
        h.coubBg.setVisibility(View.VISIBLE);
        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityVideo.class)
                        .putExtra(ActivityVideo.PARAM_ITEM, item));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The row after the last item is the loading indicator or the empty placeholder
        if (items == null || position == items.size())
            return isLoading ? TYPE_LOADING : TYPE_NO_ITEMS;
        // Pictures and animations share a layout. Unknown image types fall into the video layout
        // through default.
        switch (items.get(position).getItem().getImage_type()) {
            case Const.IMAGE_TYPE_PICTURE:
            case Const.IMAGE_TYPE_ANIMATION:
                return TYPE_IMAGE_ANIMATION;
            case Const.IMAGE_TYPE_TEXT:
                return TYPE_TEXT;
            default:
            case Const.IMAGE_TYPE_YOUTUBE:
            case Const.IMAGE_TYPE_COUB:
                return TYPE_YOUTUBE_COUB;
        }
    }

    /**
     * Each layout gets its matching holder class. An unknown viewType falls through to the video
     * layout. Holders receive the adapter's activity rather than the parent's context, because
     * ViewHolderImageBase casts it to ActivityMain.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            default:
            case TYPE_YOUTUBE_COUB:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.image_item_youtube_coub, parent, false);
                return new ViewHolderYoutubeCoub(view, context);

            case TYPE_IMAGE_ANIMATION:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.image_item_image_or_animation, parent, false);
                return new ViewHolderImageAnimation(view, context);

            case TYPE_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.image_item_text, parent, false);
                return new ViewHolderText(view, context);

            case TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.image_item_loading, parent, false);
                return new ViewHolderLoading(view, context);

            case TYPE_NO_ITEMS:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.image_item_no_result, parent, false);
                return new ViewHolderNoResult(view, context);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Renders the picture with its caption bitmaps through AsyncCreateMeme. When the file is ready
     * it opens the share dialog with the file name attached, and share_tag plus the item link as
     * text.
     */
    private void shareImageAnimation(final ViewHolderImageAnimation h,
                                     final str_struct_images_list item) {
        h.textTop.setDrawingCacheEnabled(true);
        h.textTop.buildDrawingCache();

        h.textBottom.setDrawingCacheEnabled(true);
        h.textBottom.buildDrawingCache();

        // Null or empty captions send null so no overlay is drawn for that slot.
        Bitmap bitmapTextTop = item.getItem().getText_top() == null ||
                item.getItem().getText_top().length() == 0 ? null :
                Bitmap.createBitmap(h.textTop.getDrawingCache());

        Bitmap bitmapTextBottom = item.getItem().getText_bottom() == null ||
                item.getItem().getText_bottom().length() == 0 ? null :
                Bitmap.createBitmap(h.textBottom.getDrawingCache());

        // Caches are disabled only after both bitmaps have been taken.
        h.textTop.setDrawingCacheEnabled(false);
        h.textBottom.setDrawingCacheEnabled(false);

        new AsyncCreateMeme(context, item, bitmapTextTop,
                null, bitmapTextBottom, AsyncCreateMeme.CreateType.SHARE,
                new AsyncCreateMeme.AsyncInterface() {
                    @Override
                    public void onPreExecute() {
                        if (downloadProgress == null) {
                            downloadProgress = new ProgressDialog(context,
                                    R.style.AlertDialogTheme);
                            downloadProgress.setTitle(context.getString(
                                    R.string.download_loading_title));
                            downloadProgress.setMessage(context.getString(
                                    R.string.download_loading_text));
                            downloadProgress.setIndeterminate(true);
                            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            downloadProgress.setCancelable(false);
                            downloadProgress.show();
                        }
                    }

                    @Override
                    public void onUpdateProgress(int progress, int total) {
                        Log.i("progress", progress + " of " + total);
                        if (downloadProgress == null) return;

                        downloadProgress.setIndeterminate(total == progress);
                        downloadProgress.setProgress(progress);
                        downloadProgress.setMax(total);
                    }

                    @Override
                    public void onPostExecute(String fileName) {
                        if (downloadProgress != null) {
                            if (downloadProgress.isShowing()) downloadProgress.dismiss();
                            downloadProgress = null;
                        }

                        // Unlike the caption-only share in setViewMemePicture, this attaches the
                        // rendered file through its fileName argument.
                        sharedUtils.showShareDialog(
                                context.getString(R.string.share_tag),
                                context.getString(R.string.share_link) +
                                        context.getString(R.string.url_share) +
                                        item.getItem().getImage_id(),
                                context.getString(R.string.app_name),
                                fileName);
                    }
                });
    }

    /**
     * Text-layout version of shareImageAnimation: only the centred caption is captured, the meme
     * is rendered, and the resulting file is shared with share_tag and the item link.
     */
    private void shareQuote(final ViewHolderText h, final str_struct_images_list item) {
        h.textCenter.setDrawingCacheEnabled(true);
        h.textCenter.buildDrawingCache();

        // An empty or null quote sends no center overlay.
        Bitmap bitmapTextCenter = item.getItem().getText_center() == null ||
                item.getItem().getText_center().length() == 0 ? null :
                Bitmap.createBitmap(h.textCenter.getDrawingCache());

        h.textCenter.setDrawingCacheEnabled(false);

        new AsyncCreateMeme(context, item, null, bitmapTextCenter,
                null, AsyncCreateMeme.CreateType.SHARE,
                new AsyncCreateMeme.AsyncInterface() {
                    @Override
                    public void onPreExecute() {
                        if (downloadProgress == null) {
                            downloadProgress = new ProgressDialog(context,
                                    R.style.AlertDialogTheme);
                            downloadProgress.setTitle(context.getString(
                                    R.string.download_loading_title));
                            downloadProgress.setMessage(context.getString(
                                    R.string.download_loading_text));
                            downloadProgress.setIndeterminate(true);
                            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            downloadProgress.setCancelable(false);
                            downloadProgress.show();
                        }
                    }

                    @Override
                    public void onUpdateProgress(int progress, int total) {
                        Log.i("progress", progress + " of " + total);
                        if (downloadProgress == null) return;

                        downloadProgress.setIndeterminate(total == progress);
                        downloadProgress.setProgress(progress);
                        downloadProgress.setMax(total);
                    }

                    @Override
                    public void onPostExecute(String fileName) {
                        if (downloadProgress != null) {
                            if (downloadProgress.isShowing()) downloadProgress.dismiss();
                            downloadProgress = null;
                        }

                        sharedUtils.showShareDialog(
                                context.getString(R.string.share_tag),
                                context.getString(R.string.share_link) +
                                        context.getString(R.string.url_share) +
                                        item.getItem().getImage_id(),
                                context.getString(R.string.app_name),
                                fileName);
                    }
                });
    }

    private SimpleDateFormat dateFormatDay;
    private SimpleDateFormat dateFormatDayYear;
    private SimpleDateFormat dateFormatTime;

    /**
     * Row-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct.
     */
    private final static int TYPE_IMAGE_ANIMATION = 0;
    private final static int TYPE_YOUTUBE_COUB = 1;
    private final static int TYPE_TEXT = 2;
    private final static int TYPE_LOADING = 3;
    private final static int TYPE_NO_ITEMS = 4;

    /**
     * Host callbacks. The like, unlike and dislike buttons call them with the bound item.
     */
    public interface AdapterInterface {
        void onProfile(str_struct_images_list item);

        void onLike(str_struct_images_list item);

        void onUnlike(str_struct_images_list item);

        void onDislike(str_struct_images_list item);

        void onTagOpen(String tag);
    }

    /**
     * Base holder for every row type. It keeps the ITEM_LOADING image and the row type given by
     * the subclass. onBindViewHolder dispatches on RecyclerView's getItemViewType rather than on
     * getType.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView loading;
        private int type;

        public ViewHolder(View view, int type, Context context) {
            super(view);
            // findViewById gives null when a layout has no ITEM_LOADING view.
            this.loading = view.findViewById(R.id.ITEM_LOADING);
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Fields common to all meme rows: likes, tags, action buttons and the container whose height
     * setViewMeme sets.
     */
    public static class ViewHolderImageBase extends ViewHolder {
        TextView likeCount, tags;
        ImageView like, dislike, share, download;
        LinearLayout tagLayout;
        RelativeLayout rlMemeWithLoading;

        public ViewHolderImageBase(View view, int type, Context context) {
            super(view, type, context);
            this.tags = view.findViewById(R.id.ITEM_TAG);
            this.likeCount = view.findViewById(R.id.ITEM_LIKE_COUNT);
            this.like = view.findViewById(R.id.ITEM_LIKE);
            this.dislike = view.findViewById(R.id.ITEM_DISLIKE);

            this.share = view.findViewById(R.id.ITEM_SHARE);
            this.download = view.findViewById(R.id.ITEM_DOWNLOAD);
            this.tagLayout = view.findViewById(R.id.ITEM_TAG_LAYOUT);

            // Requires the adapter's context to be an ActivityMain, since the regular font is read
            // from it. Any other activity throws ClassCastException here.
            this.tags.setTypeface(((ActivityMain) context).getSfRegular());
            this.likeCount.setTypeface(((ActivityMain) context).getSfRegular());

            this.rlMemeWithLoading = view.findViewById(R.id.ITEM_LAYOUT_MEME_WITH_LOADING);
        }
    }

    /**
     * Holder for pictures and animations: the image plus top and bottom caption views.
     */
    public static class ViewHolderImageAnimation extends ViewHolderImageBase {
        ImageView image;
        MemeTextView textTop, textBottom;

        ViewHolderImageAnimation(View view, Context context) {
            super(view, TYPE_IMAGE_ANIMATION, context);

            this.image = view.findViewById(R.id.ITEM_IMAGE);
            this.textTop = view.findViewById(R.id.ITEM_TEXT_TOP);
            this.textBottom = view.findViewById(R.id.ITEM_TEXT_BOTTOM);

            // Paint.set copies the static textPaint's font, colour, size and flags into each
            // view's own paint. The constructor must have run first, otherwise textPaint is still
            // null.
            this.textBottom.getPaint().set(textPaint);
            this.textTop.getPaint().set(textPaint);
        }
    }

    /**
     * Holder for the quote layout: the background image plus one centred caption.
     */
    public static class ViewHolderText extends ViewHolderImageBase {
        ImageView image;
        MemeTextView textCenter;

        ViewHolderText(View view, Context context) {
            super(view, TYPE_TEXT, context);

            this.image = view.findViewById(R.id.ITEM_IMAGE);
            this.textCenter = view.findViewById(R.id.ITEM_TEXT_CENTER);

            this.textCenter.getPaint().set(textPaint);
        }
    }

    /**
     * One holder for YouTube and Coub rows. The bind methods reset the icons, the background and
     * the listeners that differ between the two.
     */
    public static class ViewHolderYoutubeCoub extends ViewHolderImageBase {
        ImageView image, play;
        MemeTextView textTop, textBottom;
        View coubBg;

        ViewHolderYoutubeCoub(View view, Context context) {
            super(view, TYPE_YOUTUBE_COUB, context);

            this.image = view.findViewById(R.id.ITEM_IMAGE);
            this.textTop = view.findViewById(R.id.ITEM_TEXT_TOP);
            this.textBottom = view.findViewById(R.id.ITEM_TEXT_BOTTOM);
            this.play = view.findViewById(R.id.ITEM_PLAY);
            this.coubBg = view.findViewById(R.id.ITEM_PLAY_BG);

            this.textBottom.getPaint().set(textPaint);
            this.textTop.getPaint().set(textPaint);
        }
    }

    /**
     * Footer holder shown while isLoading is true. setViewLoading animates its spinner.
     */
    public static class ViewHolderLoading extends ViewHolder {
        ViewHolderLoading(View view, Context context) {
            super(view, TYPE_LOADING, context);
        }
    }

    /**
     * Footer holder shown when loading is off and the list is null or empty.
     */
    public static class ViewHolderNoResult extends ViewHolder {
        ViewHolderNoResult(View view, Context context) {
            super(view, TYPE_NO_ITEMS, context);
        }
    }
}
