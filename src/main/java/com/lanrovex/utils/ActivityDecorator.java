/*
 * Places ads and promos into a LinearLayout with id adHolder inside a given root view. Each banner
 * load clears the holder, adds a new AdView and tracks it in adViews. The ad listener later either
 * makes the holder visible, or removes and destroys that AdView and reports false; showBanner
 * answers false by putting a random house promo in its place. The owning screen must forward its
 * pause, resume and destroy calls, as CategoryActivity does, so the tracked AdViews follow its
 * lifecycle.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.greenzonetech.height_increase_tips.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a screen's ad holder: an AdMob banner, or a house promo when no ad comes, plus the
 * more-apps list; and passes the screen's pause, resume and destroy on to the banners.
 */
public class ActivityDecorator {
    private final Activity activity;
    /**
     * Holds each AdView added to a holder and not yet failed; a failed banner removes itself, and
     * destroy empties the list.
     */
    private final List<AdView> adViews = new ArrayList<>();

    public ActivityDecorator(Activity activity) {
        this.activity = activity;
    }

    /** Loads a default banner into root's ad holder; a house promo takes its place on failure. */
    public void showBanner(View root) {
        final LinearLayout holder = findHolder(root);
        if (holder == null) {
            return;
        }
        // Only failure needs handling here, because on success loadBanner has already made the
        // holder visible.
        loadBanner(holder, AdSize.BANNER, new AdCallback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                if (!loaded) {
                    fillAdHolder(holder);
                }
            }
        });
    }

    /** Loads a banner of the named size and reports whether it loaded; the caller fills a failed holder. */
    public void loadAdmobBanner(View root, String size, AdCallback<Boolean> callback) {
        // With no holder, the callback hears false at once and no ad request is made.
        LinearLayout holder = findHolder(root);
        if (holder == null) {
            callback.onResult(false);
            return;
        }
        // Any other size string, including null, falls back to the standard banner; matching
        // ignores case, so "medium_rectangle" also works.
        AdSize adSize = AdSize.BANNER;
        if ("MEDIUM_RECTANGLE".equalsIgnoreCase(size)) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if ("LARGE_BANNER".equalsIgnoreCase(size)) {
            adSize = AdSize.LARGE_BANNER;
        }
        loadBanner(holder, adSize, callback);
    }

    /** Shows one house promo in the holder, or leaves it empty (visibility unchanged) when there is none. */
    public void fillAdHolder(LinearLayout holder) {
        holder.removeAllViews();
        // getPromo picks one promo at random on each call, so repeated fills may show different
        // promos.
        PromoInfo promo = ActivityUtils.getPromo();
        if (promo == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.global_promo, holder, false);
        bindPromo(view, promo);
        holder.addView(view);
        holder.setVisibility(View.VISIBLE);
    }

    /** Lists up to maxItems of the server's promos in a row or a column, each opening its link. */
    public void showMoreApps(LinearLayout holder, int itemLayout, int maxItems, boolean inRow) {
        // Clearing first lets this run again without duplicating rows.
        holder.removeAllViews();
        holder.setOrientation(inRow ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        int added = 0;
        for (PromoInfo promo : ActivityTracker.globalPromos) {
            // If maxItems is 0 or less, nothing is added and the holder ends up hidden.
            if (added >= maxItems) {
                break;
            }
            View view = inflater.inflate(itemLayout, holder, false);
            bindPromo(view, promo);
            holder.addView(view);
            added++;
        }
        holder.setVisibility(added > 0 ? View.VISIBLE : View.GONE);
    }

    public void pause() {
        for (AdView adView : adViews) {
            adView.pause();
        }
    }

    public void resume() {
        for (AdView adView : adViews) {
            adView.resume();
        }
    }

    public void destroy() {
        for (AdView adView : adViews) {
            adView.destroy();
        }
        adViews.clear();
    }

    /**
     * A null root, a missing adHolder, or an adHolder that is not a LinearLayout all give null,
     * which callers treat as nothing to fill.
     */
    private LinearLayout findHolder(View root) {
        if (root == null) {
            return null;
        }
        View holder = root.findViewById(R.id.adHolder);
        return holder instanceof LinearLayout ? (LinearLayout) holder : null;
    }

    /**
     * The callback runs later from the ad listener, once the request started by loadAd ends, not
     * during this call.
     */
    private void loadBanner(final LinearLayout holder, AdSize size, final AdCallback<Boolean> callback) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                holder.setVisibility(View.VISIBLE);
                callback.onResult(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failed banner leaves both the holder and the tracked list and is destroyed
                // before the caller hears false, so later pause or resume calls skip it.
                holder.removeView(adView);
                adViews.remove(adView);
                adView.destroy();
                callback.onResult(false);
            }
        });
        // Replaces whatever the holder showed before, such as an earlier banner or promo.
        holder.removeAllViews();
        holder.addView(adView);
        adViews.add(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void bindPromo(View view, final PromoInfo promo) {
        TextView name = (TextView) view.findViewById(R.id.app_name);
        if (name != null) {
            name.setText(promo.getName());
        }
        TextView download = (TextView) view.findViewById(R.id.download);
        String buttonText = promo.getButtonText();
        if (download != null) {
            // A null or empty button text falls back to the download string resource.
            download.setText(buttonText != null && buttonText.length() > 0
                    ? buttonText : activity.getString(R.string.download_bntext));
        }
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        String iconUrl = promo.getIconUrl();
        // The icon is requested only when the image loader has been initialised; otherwise the
        // layout's own image stays.
        if (icon != null && iconUrl != null && iconUrl.length() > 0 && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(iconUrl, icon);
        }
        // One listener opens the promo's link whether the row or its download button is tapped.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openLink(activity, promo.getLink());
            }
        };
        view.setOnClickListener(open);
        if (download != null) {
            download.setOnClickListener(open);
        }
    }
}
