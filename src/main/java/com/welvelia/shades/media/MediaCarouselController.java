/*
 * Builds the swipeable media carousel frame and keeps one player view per media key in step with
 * the media data events from the filter it registers with. onMediaDataLoaded reuses or creates a
 * MediaPlaybackManager in the insertion-ordered mediaPlayers map and binds the session's tint,
 * art, texts, output device and up to five action buttons into its views and constraint sets. It
 * then updates the page indicator and shows the frame when the first player arrives.
 * onMediaDataRemoved tears a player down and schedules hideRunnable, which hides the frame only
 * once the map is empty. StopAllRunnable, handed to the page controller, first pauses whatever
 * plays and otherwise stops every session and cancels its notification.
 */
package com.welvelia.shades.media;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.welvelia.shades.NLService1;
import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.PageIndicator;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.util.animation.TransitionLayout;

import app.callbacks.TileLoadRunnable;
import settings.ActivityLauncher;
import settings.AppSettings;
import app.settings.backup.DisplayUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaCarouselController {
    public final boolean enabled;
    public final Context context;
    public final ViewGroup mediaFrame;
    public final ViewGroup mediaContent;
    public DismissibleStackView stackScrollLayout;
    public final MediaPageController pageController;
    /**
     * Set by MediaUpdateTask when moving a player to the front has to wait, and cleared by
     * MediaSnapAction when it runs the queued layout tasks.
     */
    public boolean needsUpdate;
    public CarouselListener carouselListener;
    public NLService1.Callback notificationCallback;
    /**
     * A single thread, so the PlayerAddTask and TileLoadRunnable tasks queued by onMediaDataLoaded
     * run one at a time in the order they were submitted.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These four values go to applyTransition for every new player, so a player added later starts
     * in the carousel's current state; with the defaults the call is applyTransition(0, 1.0f, 1,
     * 0).
     */
    public int desiredState = 0;
    public int endState = 1;
    public float stateProgress = 1.0f;
    /**
     * Given to SessionTask when a player's session controller is created.
     */
    public boolean listening = true;
    public int startState;
    public float lastProgress = -1.0f;
    public final MediaSnapAction snapAction = new MediaSnapAction();
    public final PageIndicator pageIndicator;
    /**
     * Posted 280 ms after each removal and run directly by StopAllRunnable when no players are
     * left; it checks the map size again, so a player added during the delay keeps the frame
     * shown.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            MediaCarouselController mediaCarouselController = MediaCarouselController.this;
            // Does nothing when players exist again or the frame is already hidden, so running it
            // twice has no further effect.
            if (mediaCarouselController.mediaPlayers.size() == 0 && mediaCarouselController.visible) {
                mediaCarouselController.visible = false;
                // The hidden frame takes no layout space.
                mediaCarouselController.mediaFrame.setVisibility(View.GONE);
                CarouselListener carouselListener = mediaCarouselController.carouselListener;
                if (carouselListener != null) {
                    // A null key tells the listener that no media is shown.
                    carouselListener.updateMediaState(null);
                }
                MediaPageController mediaPageController = mediaCarouselController.pageController;
                mediaPageController.resetTranslation(false);
            }
        }
    };
    /**
     * Insertion order decides iteration order; a key rename removes and re-puts the holder, which
     * moves it to the end, and the first value decides the frame height when it is first shown.
     */
    public final LinkedHashMap<String, MediaPlaybackManager> mediaPlayers = new LinkedHashMap<>();
    /**
     * Tracks whether this class has shown the frame, so the listener is told only when it turns
     * from hidden to shown or back.
     */
    public boolean visible;

    /**
     * Registered on the stack view by MediaUpdateTask when a move to the front cannot happen at
     * once; it reacts to every later stack change.
     */
    public final class MediaSnapAction implements DismissibleStackView.StackChangeListener {
        @Override
        public final void onStackChanged() {
            MediaCarouselController mediaCarouselController = MediaCarouselController.this;
            boolean update = mediaCarouselController.needsUpdate;
            MediaPageController mediaPageController = mediaCarouselController.pageController;
            // The layout tasks run only when a move was deferred; the scroll reset below happens
            // on every stack change.
            if (update) {
                mediaCarouselController.needsUpdate = false;
                // A new pool is made on each update and shut down once the tasks are queued; each
                // player's layout task runs on it.
                ExecutorService executor = Executors.newFixedThreadPool(4);
                for (MediaPlaybackManager mediaControlHolder : (Collection<MediaPlaybackManager>) mediaCarouselController.mediaPlayers.values()) {
                    MediaViewHolder mediaViewHolder = mediaControlHolder.deviceManager;
                    TransitionLayout transitionLayout = mediaViewHolder != null ? mediaViewHolder.player : null;
                    // Each task gets the controller, the player and its view, which is null for a
                    // player without a view holder.
                    executor.execute(new QueuedAction(mediaCarouselController, mediaControlHolder, transitionLayout, 0));
                }
                // shutdown lets the queued tasks finish but takes no new ones, so this pool serves
                // just this batch.
                executor.shutdown();
                mediaPageController.updatePlayerSpacing();
            }
            mediaPageController.mediaScrollView.setRelativeScrollX(0);
        }
    }

    /**
     * Two-step stop: a run while anything plays only pauses, and a later run with nothing playing
     * stops all sessions and cancels their notifications.
     */
    public final class StopAllRunnable implements Runnable {
        // Read by MediaDelayedAction to reach the controller
        public final MediaCarouselController carousel = MediaCarouselController.this;

        @Override
        public final void run() {
            MediaCarouselController mediaCarouselController = MediaCarouselController.this;
            boolean paused = false;
            for (MediaPlaybackManager mediaControlHolder : (Collection<MediaPlaybackManager>) mediaCarouselController.mediaPlayers.values()) {
                // Example: with two players, one playing, the first run pauses that one and
                // returns; the next run finds none playing, stops both and cancels both
                // notifications.
                if (mediaControlHolder.isPlaying()) {
                    // An exception from the transport controls, such as the NullPointerException
                    // for a player whose controller is still null, is swallowed so the other
                    // players are still handled.
                    try {
                        mediaControlHolder.controller.getTransportControls().pause();
                    } catch (Exception ignored) {
                    }
                    paused = true;
                }
            }
            if (paused) {
                mediaCarouselController.pageController.resetTranslation(true);
                return;
            }
            LinkedHashMap players = mediaCarouselController.mediaPlayers;
            for (MediaPlaybackManager mediaControlHolder2 : (Collection<MediaPlaybackManager>) players.values()) {
                try {
                    mediaControlHolder2.controller.getTransportControls().stop();
                } catch (Exception ignored) {
                }
            }
            // The notification keys are the map keys; without a callback set through
            // setNotificationCallback no notification is cancelled.
            if (mediaCarouselController.notificationCallback != null) {
                for (String key : (Set<String>) players.keySet()) {
                    mediaCarouselController.notificationCallback.cancelNotification(key);
                }
            }
            // The map is not emptied here, so with players left the translation is reset 280 ms
            // later through MediaDelayedAction kind 0; with none, any pending hide is dropped and
            // the hide runs now.
            if (!players.isEmpty()) {
                mediaCarouselController.mediaFrame.postDelayed(new MediaDelayedAction(this, 0), 280L);
            } else {
                Runnable runnable = mediaCarouselController.hideRunnable;
                mediaCarouselController.mediaFrame.removeCallbacks(runnable);
                runnable.run();
            }
        }
    }

    /**
     * Inflates the frame, wires the page controller, overlay and layout listener, and registers
     * the media data listener last, so any callback finds mediaContent and pageController already
     * assigned.
     */
    public MediaCarouselController(Context context, MediaDataFilter mediaDataFilter, Executor executor) {
        this.enabled = true;
        this.visible = false;
        this.context = context;
        this.mediaFrame = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_qs_ns_media_carousel, (ViewGroup) null, false);
        MediaScrollView mediaScrollView = (MediaScrollView) this.mediaFrame.findViewById(R.id.media_carousel_scroller);
        this.pageIndicator = (PageIndicator) this.mediaFrame.findViewById(R.id.media_page_indicator);
        // 20 dp converted to pixels for the screen density.
        this.pageIndicator.getLayoutParams().height = DisplayUtils.dpToPx(context, 20);
        // Each run of the second runnable copies pageController.translationX onto the page
        // indicator, so the indicator moves with the carousel.
        this.pageController = new MediaPageController(mediaScrollView, this.pageIndicator, executor, new StopAllRunnable(), new Runnable() {
            @Override
            public final void run() {
                MediaCarouselController mediaCarouselController = MediaCarouselController.this;
                PageIndicator pageIndicator = mediaCarouselController.pageIndicator;
                pageIndicator.setTranslationX(mediaCarouselController.pageController.translationX);
            }
        });
        // Inflated with mediaFrame as the parent for its layout params but not attached, then
        // added explicitly; a null result leaves the page controller without a rotatedView.
        View inflate = LayoutInflater.from(context).inflate(R.layout.media_overlay, this.mediaFrame, false);
        if (inflate != null) {
            this.mediaFrame.addView(inflate);
            MediaPageController mediaPageController = this.pageController;
            mediaPageController.rotatedView = inflate;
            mediaPageController.cornerRadius = AppSettings.cornerRadius;
            mediaPageController.updateViewTransform();
            mediaScrollView.invalidateOutline();
            inflate.setOnClickListener(new OverlayClickListener());
        }
        this.mediaFrame.addOnLayoutChangeListener(new CarouselLayoutChangeListener(this));
        this.mediaContent = (ViewGroup) mediaScrollView.findViewById(R.id.media_carousel);
        MediaDataManager.MediaDataListener mediaDataListener = new MediaDataManager.MediaDataListener() {
            @Override
            public final void onMediaDataLoaded(String key, String oldKey, MediaData mediaDataInfo) {
                boolean hasArtwork;
                MediaCarouselController mediaCarouselController = MediaCarouselController.this;
                LinkedHashMap linkedHashMap = mediaCarouselController.mediaPlayers;
                // When a session changes key, its holder moves from oldKey to key, so the existing
                // player view is reused rather than a second one created.
                MediaPlaybackManager mediaControlHolder = (MediaPlaybackManager) linkedHashMap.remove(oldKey);
                if (mediaControlHolder != null) {
                    linkedHashMap.put(key, mediaControlHolder);
                }
                MediaPlaybackManager mediaControlHolder2 = (MediaPlaybackManager) linkedHashMap.get(key);
                Executor executor2 = mediaCarouselController.backgroundExecutor;
                // No holder under key: a new manager and player view are built; the view is
                // inflated against mediaContent for its layout params but not attached here.
                if (mediaControlHolder2 == null) {
                    MediaPlaybackManager newHolder = new MediaPlaybackManager(mediaCarouselController.context, ActivityLauncher.taskRunner, ActivityLauncher.instance, new MediaSessionController(ActivityLauncher.sessionRegistry), ActivityLauncher.controllerCache);
                    View playerView = LayoutInflater.from(mediaCarouselController.context).inflate(R.layout.media_ctrl, mediaCarouselController.mediaContent, false);
                    MediaViewHolder mediaViewHolder = new MediaViewHolder(playerView);
                    newHolder.deviceManager = mediaViewHolder;
                    MediaButtonListener mediaButtonListener = newHolder.pendingResume = new MediaButtonListener(mediaViewHolder);
                    MediaSessionController mediaSessionController = newHolder.mediaDataCallbacks;
                    // The matching removeObserver is in onMediaDataRemoved.
                    mediaSessionController.progressObserver.observeForever(mediaButtonListener);
                    MediaSessionController.SeekBarListener seekBarListener = new MediaSessionController.SeekBarListener(mediaSessionController);
                    SeekBar seekBar = mediaViewHolder.seekBar;
                    seekBar.setOnSeekBarChangeListener(seekBarListener);
                    seekBar.setOnTouchListener(new MediaSessionController.SeekTouchListener(mediaSessionController, seekBar));
                    MediaConstraintSet mediaConstraintSet = newHolder.mediaDeviceHelper;
                    TransitionLayout transitionLayout = mediaConstraintSet.transitionLayout = mediaViewHolder.player;
                    mediaConstraintSet.layout = transitionLayout;
                    // A transition requested before the layout existed (targetIndex not -1) is
                    // replayed now onto the new layout, starting from index -1.
                    int pendingState = mediaConstraintSet.targetIndex;
                    if (pendingState != -1) {
                        mediaConstraintSet.applyTransition(-1, mediaConstraintSet.progress, mediaConstraintSet.previousIndex, pendingState);
                    }
                    linkedHashMap.put(key, newHolder);
                    MediaViewHolder createdViewHolder = newHolder.deviceManager;
                    if (createdViewHolder != null) {
                        View view = createdViewHolder.player;
                        if (view != null) {
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        }
                    }
                    boolean listening = mediaCarouselController.listening;
                    MediaSessionController mediaSessionController2 = newHolder.mediaDataCallbacks;
                    mediaSessionController2.executor.execute(new SessionTask(mediaSessionController2, listening));
                    MediaConstraintSet mediaConstraintSet2 = newHolder.mediaDeviceHelper;
                    mediaConstraintSet2.applyTransition(mediaCarouselController.startState, mediaCarouselController.stateProgress, mediaCarouselController.endState, mediaCarouselController.desiredState);
                    // A new player is handed to PlayerAddTask and an existing one to
                    // TileLoadRunnable kind 1, both on the single background thread, so they keep
                    // their order.
                    executor2.execute(new PlayerAddTask(mediaCarouselController, newHolder));
                    mediaControlHolder2 = newHolder;
                } else {
                    executor2.execute(new TileLoadRunnable(mediaCarouselController, 1, mediaControlHolder2));
                }
                // Binding happens only when the holder has views and the cache holds a controller
                // for this package; otherwise the views keep their earlier content.
                if (mediaControlHolder2.deviceManager != null) {
                    MediaController controller;
                    try {
                        MediaControllerCache mediaControllerCache = mediaControlHolder2.controllerCache;
                        String token = mediaDataInfo.packageName;
                        synchronized (mediaControllerCache.controllersByPackage) {
                            controller = mediaControllerCache.controllersByPackage.get(token);
                        }
                    } catch (NullPointerException ignored) {
                        controller = null;
                    }
                    if (controller != null) {
                        mediaControlHolder2.controller = controller;
                        MediaConstraintSet mediaConstraintSet3 = mediaControlHolder2.mediaDeviceHelper;
                        ConstraintSet collapsedSet = mediaConstraintSet3.startSet;
                        ConstraintSet expandedSet = mediaConstraintSet3.endSet;
                        // Translucent panels get 90% of the panel alpha, for example 200 becomes
                        // 180, while an opaque panel keeps 255; that alpha replaces the alpha of
                        // the session's background color.
                        int alpha = Color.alpha(AppSettings.panelColor);
                        if (alpha < 255) {
                            alpha = (int) (alpha * 0.9f);
                        }
                        int tint = ColorUtils.setAlphaComponent(mediaDataInfo.backgroundColor, alpha);
                        mediaControlHolder2.deviceManager.player.setBackgroundTintList(ColorStateList.valueOf(tint));
                        PendingIntent pendingIntent = mediaDataInfo.clickIntent;
                        if (pendingIntent != null) {
                            mediaControlHolder2.deviceManager.player.setOnClickListener(new MediaActionClickListener(mediaControlHolder2, pendingIntent));
                        }
                        ImageView imageView = mediaControlHolder2.deviceManager.albumView;
                        // Artwork is loaded by MediaIconLoader on the holder's background
                        // executor, while album_art visibility is set in both constraint sets
                        // either way.
                        if (mediaDataInfo.artwork != null) {
                            hasArtwork = true;
                        } else {
                            hasArtwork = false;
                        }
                        if (hasArtwork) {
                            mediaControlHolder2.backgroundExecutor.execute(new MediaIconLoader(mediaControlHolder2, mediaDataInfo, imageView, 0));
                        }
                        MediaPlaybackManager.setViewVisibility(collapsedSet, R.id.album_art, hasArtwork);
                        MediaPlaybackManager.setViewVisibility(expandedSet, R.id.album_art, hasArtwork);
                        ImageView iconView = mediaControlHolder2.deviceManager.iconView;
                        Drawable drawable = mediaDataInfo.appIcon;
                        if (drawable != null) {
                            iconView.setImageDrawable(drawable);
                        } else {
                            // Without an app icon the remote-device drawable is shown instead.
                            iconView.setImageDrawable(mediaControlHolder2.context.getDrawable(R.drawable.media_seamless_remote));
                        }
                        mediaControlHolder2.deviceManager.appNameView.setText(mediaDataInfo.app);
                        mediaControlHolder2.deviceManager.titleView.setText(mediaDataInfo.song);
                        mediaControlHolder2.deviceManager.artistView.setText(mediaDataInfo.artist);
                        mediaControlHolder2.deviceManager.seamlessButton.setVisibility(View.VISIBLE);
                        MediaPlaybackManager.setViewVisibility(collapsedSet, R.id.media_seamless, true);
                        MediaPlaybackManager.setViewVisibility(expandedSet, R.id.media_seamless, true);
                        MediaViewHolder boundViewHolder = mediaControlHolder2.deviceManager;
                        ImageView seamlessIcon = boundViewHolder.seamlessIcon;
                        OutputSwitchClickListener outputSwitchClickListener = new OutputSwitchClickListener(mediaControlHolder2, mediaDataInfo);
                        boundViewHolder.seamlessButton.setOnClickListener(outputSwitchClickListener);
                        TextView seamlessText = boundViewHolder.seamlessText;
                        // The label from before this update, kept to tell whether the output
                        // device text changes.
                        CharSequence text = seamlessText.getText();
                        MediaStatus resourceLookup = mediaDataInfo.device;
                        // Three cases: a disabled device greys the button to 0.38 alpha with the
                        // info icon and the other-device text; an enabled device shows its own
                        // icon and name; no device hides the icon and shows the local-device text.
                        if (resourceLookup != null && !resourceLookup.enabled) {
                            mediaControlHolder2.deviceManager.seamlessButton.setEnabled(false);
                            mediaControlHolder2.deviceManager.seamlessButton.setAlpha(0.38f);
                            seamlessIcon.setImageResource(R.drawable.settings_about_24dp);
                            seamlessIcon.setVisibility(View.VISIBLE);
                            seamlessText.setText(R.string.media_seamless_other_device);
                        } else if (resourceLookup != null) {
                            mediaControlHolder2.deviceManager.seamlessButton.setEnabled(true);
                            mediaControlHolder2.deviceManager.seamlessButton.setAlpha(1.0f);
                            seamlessIcon.setVisibility(View.VISIBLE);
                            seamlessIcon.setImageResource(resourceLookup.icon);
                            seamlessText.setText(resourceLookup.name);
                        } else {
                            mediaControlHolder2.deviceManager.seamlessButton.setEnabled(true);
                            mediaControlHolder2.deviceManager.seamlessButton.setAlpha(1.0f);
                            seamlessIcon.setVisibility(View.GONE);
                            seamlessIcon.setImageResource(0);
                            seamlessText.setText(R.string.media_seamless_local_device);
                        }
                        boolean deviceChanged = !text.equals(seamlessText.getText());
                        int[] actionButtonIds = MediaPlaybackManager.actionButtonIds;
                        List<MediaAction> actions = mediaDataInfo.actions;
                        int index = 0;
                        // Binds min(actions.size(), 5) buttons; for example, with 3 actions
                        // buttons 0 to 2 are bound and the loop below hides 3 and 4. The compact
                        // set shows action i only when actionsToShowInCompact holds i, while the
                        // expanded set shows every bound one.
                        for (; index < actions.size() && index < 5; index++) {
                            int buttonId = actionButtonIds[index];
                            MediaAction mediaAction = actions.get(index);
                            MediaViewHolder actionViewHolder = mediaControlHolder2.deviceManager;
                            ImageButton imageButton;
                            // Maps each id from actionButtonIds to its field on the view holder;
                            // any other id throws IllegalArgumentException.
                            if (buttonId == R.id.action0) {
                                imageButton = actionViewHolder.action0;
                            } else if (buttonId == R.id.action1) {
                                imageButton = actionViewHolder.action1;
                            } else if (buttonId == R.id.action2) {
                                imageButton = actionViewHolder.action2;
                            } else if (buttonId == R.id.action3) {
                                imageButton = actionViewHolder.action3;
                            } else if (buttonId == R.id.action4) {
                                imageButton = actionViewHolder.action4;
                            } else {
                                throw new IllegalArgumentException();
                            }
                            imageButton.setImageDrawable(mediaAction.drawable);
                            imageButton.setContentDescription(mediaAction.contentDescription);
                            imageButton.setOnClickListener(new MediaActionRunClickListener(mediaAction));
                            MediaPlaybackManager.setViewVisibility(collapsedSet, buttonId, mediaDataInfo.actionsToShowInCompact.contains(Integer.valueOf(index)));
                            MediaPlaybackManager.setViewVisibility(expandedSet, buttonId, true);
                        }
                        // Hide the buttons that have no action
                        for (; index < 5; index++) {
                            MediaPlaybackManager.setViewVisibility(expandedSet, actionButtonIds[index], false);
                            MediaPlaybackManager.setViewVisibility(collapsedSet, actionButtonIds[index], false);
                        }
                        mediaControlHolder2.executor.execute(new SeekBarBindTask(mediaControlHolder2));
                        // When the device label changed, cached states are dropped and the current
                        // transition is applied again with unchanged indices and progress.
                        if (deviceChanged) {
                            mediaConstraintSet3.stateCache.clear();
                            mediaConstraintSet3.applyTransition(mediaConstraintSet3.currentIndex, mediaConstraintSet3.progress, mediaConstraintSet3.previousIndex, mediaConstraintSet3.targetIndex);
                        }
                    }
                }
                // Pages are counted from the views in mediaContent, not from mediaPlayers; a
                // single page pins the indicator at location 0.
                int childCount = mediaCarouselController.mediaContent.getChildCount();
                PageIndicator pageIndicator = mediaCarouselController.pageIndicator;
                pageIndicator.setNumPages(childCount);
                if (childCount == 1) {
                    pageIndicator.setLocation(0.0f);
                }
                mediaCarouselController.pageController.updatePlayerSpacing();
                // The frame is shown only when the map holds exactly one player and the frame is
                // hidden; later players and updates to a shown carousel return here.
                if (mediaCarouselController.mediaPlayers.size() != 1 || mediaCarouselController.visible) {
                    return;
                }
                mediaCarouselController.visible = true;
                mediaCarouselController.mediaFrame.setVisibility(View.VISIBLE);
                // Without layout params the height cannot be set, so only the listener is told.
                if (mediaCarouselController.mediaFrame.getLayoutParams() == null) {
                    CarouselListener carouselListener = mediaCarouselController.carouselListener;
                    if (carouselListener != null) {
                        carouselListener.updateMediaState(key);
                        return;
                    }
                    return;
                }
                MediaViewHolder firstViewHolder = ((MediaPlaybackManager) mediaCarouselController.mediaPlayers.values().iterator().next()).deviceManager;
                if (firstViewHolder != null) {
                    // The frame takes the first player's height: the laid-out one, or before its
                    // first layout the height of the state it was measured in.
                    int playerHeight = firstViewHolder.player.getHeight();
                    if (playerHeight == 0 && firstViewHolder.player.measureState != null) {
                        playerHeight = firstViewHolder.player.measureState.height;
                    }
                    mediaCarouselController.mediaFrame.getLayoutParams().height = playerHeight;
                    CarouselListener carouselListener2 = mediaCarouselController.carouselListener;
                    if (carouselListener2 != null) {
                        carouselListener2.updateMediaState(key);
                    }
                }
            }

            @Override
            public final void onMediaDataRemoved(String key) {
                MediaCarouselController mediaCarouselController = MediaCarouselController.this;
                MediaPlaybackManager mediaControlHolder = (MediaPlaybackManager) mediaCarouselController.mediaPlayers.remove(key);
                if (mediaControlHolder != null) {
                    MediaPageController mediaPageController2 = mediaCarouselController.pageController;
                    // The page controller is told before the player's view leaves mediaContent.
                    mediaPageController2.onMediaRemoved(mediaControlHolder);
                    MediaViewHolder mediaViewHolder2 = mediaControlHolder.deviceManager;
                    TransitionLayout transitionLayout2 = mediaViewHolder2 != null ? mediaViewHolder2.player : null;
                    ViewGroup viewGroup = mediaCarouselController.mediaContent;
                    viewGroup.removeView(transitionLayout2);
                    MediaButtonListener mediaButtonListener2 = mediaControlHolder.pendingResume;
                    MediaSessionController mediaSessionController2 = mediaControlHolder.mediaDataCallbacks;
                    if (mediaButtonListener2 != null) {
                        mediaSessionController2.progressObserver.removeObserver(mediaButtonListener2);
                    }
                    MediaFinishRunnable mediaFinishRunnable = new MediaFinishRunnable(mediaSessionController2);
                    mediaSessionController2.executor.execute(mediaFinishRunnable);
                    mediaPageController2.updatePlayerSpacing();
                    int childCount2 = viewGroup.getChildCount();
                    PageIndicator pageIndicator2 = mediaCarouselController.pageIndicator;
                    pageIndicator2.setNumPages(childCount2);
                    if (childCount2 == 1) {
                        pageIndicator2.setLocation(0.0f);
                    }
                }
                // Runs on every removal, even for an unknown key; removing the pending hide first
                // restarts the delay, so removals at 0 and 100 ms lead to one hide check at 380
                // ms.
                Runnable runnable2 = mediaCarouselController.hideRunnable;
                View view2 = mediaCarouselController.mediaFrame;
                view2.removeCallbacks(runnable2);
                view2.postDelayed(runnable2, 280L);
            }
        };
        mediaDataFilter.listeners.add(mediaDataListener);
    }

    /**
     * StopAllRunnable reads this; while it is null, notifications are not cancelled.
     */
    public final void setNotificationCallback(NLService1.Callback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }

    /**
     * Receives the key of the media when the frame becomes visible, and null when it is hidden.
     */
    public interface CarouselListener {
        void updateMediaState(String key);
    }

    /**
     * The side view that swings in on a swipe is the dismiss button: a tap on it does what a full
     * swipe does.
     */
    public final class OverlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            pageController.snapRunnable.run();
        }
    }
}
