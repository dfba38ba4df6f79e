/*
 * Runs a RecyclerView grid of InstantApp entries, with room for one native ad row, and opens a
 * game when its icon is tapped. A tap scales the icon up and back, then either launches the
 * package directly or opens a detail dialog. The dialog lets the user toggle the favorite and play
 * the game; a premium-locked game instead gets an unlock button that passes this adapter to the
 * hosting BaseAdActivity. The tap, the dialog buttons and onGameUnlocked share selectedApp and
 * selectedPosition, and one dialog field is reused by the app dialog and the no-internet dialog.
 * The premium and unlocked lists are read lazily from Paper storage, and the unlocked list is
 * written back on each unlock.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.BaseAdActivity;
import com.ralbetix.gamelauncher.activity.CategoryActivity;
import com.ralbetix.gamelauncher.activity.EnableInstantActivity;
import com.ralbetix.gamelauncher.activity.MiniGameActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.activity.SeeAllActivity;
import com.ralbetix.gamelauncher.model.AdMobNativeAdViewHolder;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.ConnectivityUtil;
import com.ralbetix.gamelauncher.util.DampedCosineInterpolator;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import store.FavoriteStore;

import com.bumptech.glide.request.RequestOptions;

import ui.fragments.InstalledAppFragment;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries are cast to InstantApp on use; indexes here are item indexes, which trail adapter
     * positions by one after adPosition while an ad is present.
     */
    private List<Object> items;
    /**
     * A nonzero value caps getItemCount; 0 means no cap.
     */
    private int maxItems;
    /**
     * Pixel size of one grid cell of this adapter's screen, which its AppViewHolders read, e.g.
     * 1080 px / 4 = 270.
     */
    private int cellSize;
    private boolean homeMode;
    private FavoriteStore favorites;
    private Context context;
    private NotificationManager notificationManager;
    private GameLauncherPrefs settings;
    /**
     * Set by a tap just before showAppDialog runs, and then read by every dialog button,
     * onGameUnlocked and showBoredDialog.
     */
    private InstantApp selectedApp;
    /**
     * Holds whichever dialog showAppDialog or showNoInternetDialog created last; their close
     * buttons dismiss what this field refers to when clicked.
     */
    private AlertDialog dialog;
    /**
     * Item index of selectedApp, used by the favorite toggle to update the list entry itself.
     */
    private int selectedPosition;
    /**
     * Adapter position of the ad row. It starts at 2 and is recomputed by setNativeAd.
     */
    private int adPosition = 2;
    private int rowsBeforeAd = 2;
    /**
     * Kept as Object and cast to NativeAd when bound; null means there is no ad row.
     */
    private Object nativeAd = null;
    /**
     * Both lists hold open links (package names) and stay null until showAppDialog first reads
     * them from storage.
     */
    private ArrayList<String> premiumAppsList;
    private ArrayList<String> unlockedAppsList;

    /**
     * The context must be an Activity, because it is cast to read the display width. cellSize is
     * the width divided by the host screen's column constant and stays 0 for any other host.
     */
    public AppAdapter(Context context, List<Object> items, int maxItems) {
        this.maxItems = maxItems;
        this.items = items;
        this.context = context;
        this.favorites = new FavoriteStore(context);
        this.settings = new GameLauncherPrefs(this.context);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (homeMode)
            cellSize = metrics.widthPixels / InstalledAppFragment.columnCount;
        else if (context instanceof NewHomeActivity)
            cellSize = metrics.widthPixels / NewHomeActivity.gridFactor;
        else if (context instanceof SeeAllActivity) {
            cellSize = metrics.widthPixels / SeeAllActivity.spanCount;
        } else if (context instanceof CategoryActivity) {
            cellSize = metrics.widthPixels / CategoryActivity.iconSizeFactor;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Does nothing below API 23 or when the user has not granted notification policy access.
     */
    protected void setDoNotDisturb(int interruptionFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(interruptionFilter);
        }
    }

    /**
     * position is an item index, already shifted for the ad row. The icon grows to 1.2x over 200
     * ms, and when the X grow ends it shrinks back over 100 ms while the item is opened.
     */
    public void animateAndOpen(View v, final int position) {
        ObjectAnimator scaleXPlus = ObjectAnimator.ofFloat(v, "scaleX", 1.2f);
        ObjectAnimator scaleYPlus = ObjectAnimator.ofFloat(v, "scaleY", 1.2f);

        final ObjectAnimator scaleXMinus = ObjectAnimator.ofFloat(v, "scaleX", 1f);
        final ObjectAnimator scaleYMinus = ObjectAnimator.ofFloat(v, "scaleY", 1f);

        scaleXPlus.setDuration(200);
        scaleYPlus.setDuration(200);

        scaleXMinus.setDuration(100);
        scaleYMinus.setDuration(100);

        scaleXPlus.start();
        scaleYPlus.start();

        // Only onAnimationEnd does work, and it fires after start() returns, so adding the
        // listener after starting still catches it.
        scaleXPlus.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scaleXMinus.start();
                scaleYMinus.start();
                // A null icon drawable sends the item to the dialog; an item with a drawable is
                // launched by its package name, with ads switched on first.
                if (((InstantApp) items.get(position)).getIconDrawable() == null) {
                    selectedApp = (InstantApp) items.get(position);
                    selectedPosition = position;
                    showAppDialog();
                } else {
                    BaseAdActivity.setAdsEnabled(true);
                    launchApp(((InstantApp) items.get(position)).getOpenLink());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * A game is locked only if it is in the premium list and not in the unlocked list. A null
     * premium list locks nothing, and a null unlocked list leaves every premium game locked.
     */
    private boolean isPremiumLocked(String packageName) {
        if (premiumAppsList == null) return false;
        if (premiumAppsList.contains(packageName)) {
            if (unlockedAppsList == null) return true;
            return !unlockedAppsList.contains(packageName);
        }
        return false;
    }

    /**
     * Appends without a duplicate check and writes the whole list to the same key that
     * showAppDialog reads back.
     */
    private void addUnlockedApp(String packageName) {
        if (unlockedAppsList == null)
            unlockedAppsList = new ArrayList<>();
        unlockedAppsList.add(packageName);
        Paper.book().write("unlockedPremiumAppsList", unlockedAppsList);
    }

    /**
     * Rebuilds the dialog from scratch on each call. It starts the rewarded ad load first, so an
     * ad may be ready by the time the user taps unlock.
     */
    public void showAppDialog() {
        ((BaseAdActivity) context).loadRewardedAd();
        DebugLogger.log("dialogAppClick");


        // The lists are only read while the fields are null, so after the first read, later calls
        // use the in-memory copies.
        if (premiumAppsList == null)
            premiumAppsList = Paper.book().read("premiumAppsList");

        if (unlockedAppsList == null)
            unlockedAppsList = Paper.book().read("unlockedPremiumAppsList");

        if (unlockedAppsList != null) {
            for (String p : unlockedAppsList) {
                DebugLogger.log("unlockedPremiumAppList:" + p);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_app, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        View textViewPlay = dialogView.findViewById(R.id.textViewPlay);
        View layoutGameLocked = dialogView.findViewById(R.id.layoutGameLocked);
        View buttonUnlocked = dialogView.findViewById(R.id.buttonUnlocked);

        ImageView imageViewIcon = dialogView.findViewById(R.id.imageViewIcon);
        TextView textViewName = dialogView.findViewById(R.id.textViewName);
        final ImageView imageViewFav = dialogView.findViewById(R.id.imageViewFav);

        // The lock state is computed once per build; onGameUnlocked rebuilds the dialog so a
        // change shows up.
        boolean premiumLocked = isPremiumLocked(selectedApp.getOpenLink());

        if (selectedApp.isFavorite()) imageViewFav.setImageResource(R.drawable.ic_favorite);
        else imageViewFav.setImageResource(R.drawable.ic_favorite_border);
        ImageView imageViewCancel = dialogView.findViewById(R.id.imageViewCancel);

        // Loads the same source as the grid cell (drawable if present, else the icon), cropped to
        // a cellSize square with 64 px rounded corners.
        Glide.with(context)
                .load(selectedApp.getIconDrawable() != null ? selectedApp.getIconDrawable() : selectedApp.getIcon())
                .apply(new RequestOptions().override(cellSize, cellSize))
                .centerCrop()
                .placeholder(R.drawable.ic_place_holder)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(64)))
                .into(imageViewIcon);
        textViewName.setText(selectedApp.getName());
        // Closes this dialog before handing the adapter to the host's unlock flow.
        layoutGameLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((BaseAdActivity) context).unlockApp(AppAdapter.this);
            }
        });
        // Updates three things together: the heart icon, the flag on the list entry, and the
        // stored favorites. When the tap came from animateAndOpen, selectedApp is that same list
        // entry, so isFavorite reflects the change on the next tap.
        imageViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedApp.isFavorite()) {
                    imageViewFav.setImageResource(R.drawable.ic_favorite_border);
                    ((InstantApp) items.get(selectedPosition)).setFavorite(false);
                    favorites.removeFavorite(selectedApp.getOpenLink());
                    DebugLogger.log("AppAdapter deleted:->" +selectedApp.getOpenLink());
                } else {
                    imageViewFav.setImageResource(R.drawable.ic_favorite);
                    ((InstantApp) items.get(selectedPosition)).setFavorite(true);
                    DebugLogger.log("AppAdapter res=" + favorites.addFavorite(selectedApp.getOpenLink()));
                }

            }
        });
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This static flag is set before any branch below runs, including the offline
                // branch.
                NewHomeActivity.leavingForIntent = true;

                // Switches to priority-only interruptions before leaving, but only when the user's
                // do-not-disturb setting is on.
                if (settings.isDnd() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted())
                    setDoNotDisturb(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                // Uninstalled games need the network; installed ones open by package name.
                if (selectedApp.getIconDrawable() == null) {
                    if (ConnectivityUtil.isConnected(context)) {
                        openInstantApp(selectedApp);
                    } else {
                        showNoInternetDialog();
                    }
                } else {
                    launchApp(selectedApp.getOpenLink());
                }
                // A play is recorded after any branch, including the no-internet dialog.
                favorites.recordPlayed(selectedApp.getOpenLink());
            }
        });

        // Locked games swap the play control for the unlock layout, and whichever control is
        // visible gets the bounce.
        if (premiumLocked) {
            textViewPlay.setVisibility(View.GONE);
            layoutGameLocked.setVisibility(View.VISIBLE);
            bounceView(buttonUnlocked);
        } else {
            textViewPlay.setVisibility(View.VISIBLE);
            layoutGameLocked.setVisibility(View.GONE);
            bounceView(textViewPlay);

        }

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces the bounce resource's interpolator with a DampedCosineInterpolator built from 0.2
     * and 20.
     */
    public void bounceView(View v) {
        Animation bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        bounceAnimation.setInterpolator(new DampedCosineInterpolator(0.2, 20));
        v.startAnimation(bounceAnimation);
    }

    public InstantApp getSelectedApp() {
        return selectedApp;
    }

    /**
     * Returns -1 when there is no ad row.
     */
    public int getAdIndex() {
        if (nativeAd == null) return -1;
        else return adPosition;
    }

    @Override
    public int getItemCount() {
        // The cap wins over the ad row. With maxItems 6 and 10 items the count is 6 even with an
        // ad, while 5 items with an ad and no cap give 6.
        if (maxItems != 0 && items.size() > maxItems) return maxItems;
        if (nativeAd != null) return (items.size() + 1);
        else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the ad row and type 0 is an app cell; onCreateViewHolder and onBindViewHolder
        // branch on the same values.
        if (position == adPosition && nativeAd != null) return 1;
        else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_native_ad_unit, parent, false);

            holder = new AdMobNativeAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_inner_home, parent, false);
            holder = new AppViewHolder(view);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Optional ad assets that are null are hidden with INVISIBLE, which keeps their layout
        // space so the card keeps its shape.
        if (getItemViewType(position) == 1) {
            NativeAd ad = (NativeAd) nativeAd;
            NativeAdView adView = ((AdMobNativeAdViewHolder) holder).getAdView();

            MediaView mediaView = adView.getMediaView();
            adView.setMediaView(mediaView);
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

            NativeAd.Image icon = ad.getIcon();

            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (ad.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(ad.getPrice());
            }

            if (ad.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(ad.getStore());
            }

            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView())
                        .setText(ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // The ad is attached to the view only after every asset view has been filled.
            adView.setNativeAd(ad);
        } else {
            AppViewHolder viewHolder = (AppViewHolder) holder;

            // Maps an adapter position back to an item index. With the ad at 8, position 9 reads
            // items[8]; positions before the ad are unchanged.
            if (nativeAd != null) {
                if (position > adPosition) {
                    position--;
                }
            }
            InstantApp app = (InstantApp) items.get(position);
            viewHolder.nameView.setText(app.getName());
            Glide.with(context)
                    .load(app.getIconDrawable() != null ? app.getIconDrawable() : app.getIcon())
                    .centerCrop()
                    .placeholder(R.drawable.ic_place_holder)
                    .apply(new RequestOptions().override(cellSize, cellSize))
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(64)))
                    .into(viewHolder.iconView);

            // The listener keeps the shifted item index, so animateAndOpen reads the right entry
            // without shifting again.
            viewHolder.iconView.setOnClickListener(new ItemClickListener(position));
        }
    }

    public void openEnableInstantGuide() {
        DebugLogger.log("AppAdapter openEnableInstantGuide");
        Intent intent = new Intent(context, EnableInstantActivity.class);
        context.startActivity(intent);
    }

    /**
     * For a package with no launch intent, the null intent makes startActivity throw a
     * NullPointerException, so it ends in the same toast as a missing activity.
     */
    public void launchApp(String packageName) {

        try {
            Intent intent = context.getApplicationContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Error while opening app", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Toast.makeText(context, "Error while opening app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any link containing "http" opens as a web game in MiniGameActivity, with its orientation
     * passed along. Any other link is treated as a package id: first the enable guide until it is
     * enabled, then the notice dialog until the user agrees, then the Play Store details page with
     * launch=true.
     */
    public void openInstantApp(InstantApp app) {
        if (app.getOpenLink().contains("http")) {
            Intent intent = new Intent(context, MiniGameActivity.class);
            intent.putExtra("url", app.getOpenLink());
            intent.putExtra("orientation", app.getOrientation());
            context.startActivity(intent);
        } else if (!settings.isEnableInstantGuide()) {
            openEnableInstantGuide();
        } else {
            if (!settings.isTryNowGameNotice()) {
                showBoredDialog();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                        .appendQueryParameter("id", app.getOpenLink())
                        .appendQueryParameter("launch", "true")
                        .build();
                intent.setData(uri);
                // Limits the intent to the Play Store app; without it installed, startActivity
                // throws and the user gets a toast.
                intent.setPackage("com.android.vending");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.google_play_store_not_installed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only setNativeAd reads this afterwards, choosing the fragment's column count over the
     * activity checks.
     */
    public void setHomeMode(boolean homeMode) {
        this.homeMode = homeMode;
    }

    /**
     * refresh controls whether the list is refreshed immediately. sizeFactor is the column count of
     * the hosting screen, and it stays 1 when the context matches none of the known activities.
     */
    public void setNativeAd(Object nativeAd, boolean refresh) {
        DebugLogger.log("setNativeAd called...");
        this.nativeAd = nativeAd;

        int sizeFactor = 1;

        if (homeMode) {
            sizeFactor = InstalledAppFragment.columnCount;
        } else {
            if (context instanceof SeeAllActivity) {
                sizeFactor = SeeAllActivity.spanCount;
            } else if (context instanceof NewHomeActivity) {
                sizeFactor = NewHomeActivity.gridFactor;
            } else if (context instanceof CategoryActivity) {
                sizeFactor = CategoryActivity.iconSizeFactor;
                DebugLogger.log("sizeFactor = CategoryActivity.ICON_SIZE_FACTOR");
            } 
        }

        // place the ad after rowsBeforeAd rows, or at the end when the list has fewer rows
        int rowCount = items.size() / sizeFactor;
        // Rounds the row count up so a partial last row counts: 10 / 4 gives 2, then the remainder
        // makes it 3.
        if (items.size() % sizeFactor != 0) rowCount++;

        // With 10 items, 4 columns and rowsBeforeAd 2, there are 3 rows, which is more than 2, and
        // 10 >= 8, so the ad goes at position 8 after two full rows. With 6 items, there are 2
        // rows, which is not more than 2, so the ad goes at position 6, the end.
        if (rowCount > rowsBeforeAd && items.size() >= (rowsBeforeAd * sizeFactor))
            this.adPosition = (rowsBeforeAd * sizeFactor);
        else
            this.adPosition = items.size();

        Log.v("adapterdebug", "total items=" + items.size() + " sizeFactor=" + sizeFactor+" cal pos="+adPosition);
        // With refresh false, the new ad position takes effect only when the caller notifies the
        // adapter itself.
        if (refresh) notifyDataSetChanged();
    }

    /**
     * Holds an item index, not an adapter position, fixed at bind time.
     */
    class ItemClickListener implements View.OnClickListener {
        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            animateAndOpen(view, position);
        }
    }

    /**
     * Reads cellSize when the holder is created. With cellSize 270 the icon is 270 by 270 and the
     * name is 405 px wide, so names can be wider than the icon.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView        iconView;
        public TextView         nameView;
        public RelativeLayout   rootLayout;

        public AppViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.root);
            iconView = v.findViewById(R.id.imageViewIcon);
            nameView = v.findViewById(R.id.textViewName);
            nameView.setWidth((int) (1.5 * cellSize));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            params.width = cellSize;
            params.height = cellSize;
            iconView.setLayoutParams(params);
        }
    }

    /**
     * Assigns the shared dialog field, so its OK button closes this dialog.
     */
    public void showNoInternetDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.no_internet_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialogView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Persists the selected game as unlocked and rebuilds the dialog; isPremiumLocked then finds
     * it in the unlocked list, so the play control shows instead of the lock.
     */
    public void onGameUnlocked() {
        DebugLogger.log("onGameUnlocked");
        addUnlockedApp(selectedApp.getOpenLink());
        showAppDialog();
    }

    /**
     * Shown until the user agrees once. Agreeing sets the notice flag so openInstantApp goes
     * straight to the Play Store, then opens the selected game.
     */
    public void showBoredDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bored_button_notice_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);


        // A local dialog, kept apart from the dialog field, so closing it never touches the app
        // dialog.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();

        Button buttonUpdate = view.findViewById(R.id.buttonUpdate);

        TextView textViewCancel = view.findViewById(R.id.textViewCancel);
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        TextView textViewMessage = view.findViewById(R.id.textViewMessage);

        textViewTitle.setText(context.getResources().getString(R.string.try_now_game_title));
        // Html.fromHtml renders the markup in the message resource instead of showing it as raw
        // text.
        textViewMessage.setText(Html.fromHtml(context.getResources().getString(R.string.bored_button_message)));
        buttonUpdate.setText(context.getResources().getString(R.string.agree_continue));
        textViewCancel.setText(context.getResources().getString(R.string.go_back));
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                }
            }
        });
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before openInstantApp runs, so that call reaches the Play
                // Store branch instead of opening this notice again.
                settings.setTryNowGameNotice(true);
                noticeDialog.dismiss();
                openInstantApp(selectedApp);
            }
        });
    }
}
