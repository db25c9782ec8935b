/*
 * Loads an event's logo and optional picture into two image views through the app's shared Picasso
 * instance, and fades single views in or out. loadDrawableWithAnimation first clears the picture
 * view and cancels any earlier load recorded in its tag. It then shows the logo and, only when a
 * picture URL is given, starts a bitmap load whose callback dims the picture view, swaps in the
 * bitmap, fades it back up and hides the logo. Each pending target is held in a static list and in
 * the view's tag until its load succeeds, fails or is cancelled by a later call.
 */
package com.teldetia.android.utils;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.teldetia.android.R;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.utils.simple.listeners.SimpleAnimatorListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class AnimationUtils {

    // Keeps strong references to pending targets so Picasso does not lose them to GC
    private static final List<Target> TARGETS_HOLDER = new ArrayList<>();

    /**
     * Read once when the class is first loaded, so the application instance must exist by then;
     * the cast truncates the pixel size, e.g. 12.75 becomes 12.
     */
    private static int mEventLogoPadding = (int) TeldeTiaApp.getInstance().getResources().getDimension(R.dimen.event_list_logo_padding);

    private AnimationUtils() {
    }

    /**
     * If either view is null nothing changes; otherwise the logo becomes visible and the picture
     * view is visible only when picUrl is non-empty.
     */
    public static void loadDrawableWithAnimation(final ImageView logoImg, final ImageView picView,
                                                 int defaultLogoRes, String medLogoUrl, String picUrl) {
        if (logoImg == null || picView == null) {
            return;
        }

        // Cleared first so an earlier picture is not shown while the new one loads. A load still
        // pending for an earlier item on this view is cancelled, so its picture cannot land here.
        picView.setImageDrawable(null);
        if (picView.getTag() instanceof Target) {
            TeldeTiaApp.getInstance().getPicasso().cancelRequest((Target) picView.getTag());
            TARGETS_HOLDER.remove(picView.getTag());
        }

        // The logo is shown before the picture check, so an item without a picture keeps its logo.
        loadUserLogo(logoImg, defaultLogoRes, medLogoUrl);
        picView.setVisibility(TextUtils.isEmpty(picUrl) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        // The target is anonymous, so the view's tag and the holder list are the only handles for
        // cancelling or releasing it later.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Fades to 0.3 over 200 ms, sets the bitmap when that ends, then returns to full
                // opacity over 300 ms; clearing the listener on the second animation stops this
                // end callback from running again.
                picView.animate().alpha(0.3f).setDuration(200).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        picView.setImageBitmap(bitmap);
                        picView.animate().alpha(1f).setDuration(300).setListener(null).start();
                        logoImg.setVisibility(View.GONE);
                    }
                });
                TARGETS_HOLDER.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the logo stays visible and the picture view stays empty.
                TARGETS_HOLDER.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        TARGETS_HOLDER.add(target);
        // Stored in the tag so the next call for this view can cancel it.
        picView.setTag(target);
        TeldeTiaApp.getInstance().getPicasso()
                .load(picUrl)
                .into(target);
    }

    /**
     * An empty URL falls back to the bundled resource; otherwise Picasso fills the view directly,
     * without any fade.
     */
    private static void loadUserLogo(ImageView imageView, int defaultLogoRes, String medLogoUrl) {
        imageView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(medLogoUrl)) {
            imageView.setImageResource(defaultLogoRes);
        } else TeldeTiaApp.getInstance().getPicasso()
                .load(medLogoUrl)
                .into(imageView);
    }

    /**
     * Visibility is set when the fade starts, so a hidden view becomes visible before its alpha
     * rises; if alpha is already 1 it simply appears.
     */
    public static void showViewWithFadeIn(final View view) {
        view.animate().alpha(1).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Set to GONE only after the fade ends, so the view keeps its place in the layout while
     * fading.
     */
    public static void hideViewWithFadeOut(final View view) {
        view.animate().alpha(0).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }
}
