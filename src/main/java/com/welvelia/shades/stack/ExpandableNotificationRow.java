package com.welvelia.shades.stack;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.ons.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import settings.AppSettings;

/**
 * One notification in the stack: header (app icon, app name, time), title, text, large icon, and
 * when expanded the big text, the actions and the inline reply. A summary row holds its group's
 * children below its own content; the guts cover the row.
 */
public class ExpandableNotificationRow extends FrameLayout {
    public NotificationEntry entry;
    public ExpandableNotificationRow notificationParent;
    public ArrayList<ExpandableNotificationRow> children;
    public LinearLayout childrenContainer;
    public View content;
    public NotificationGuts guts;
    public GroupManager groupManager;
    public HeadsUpManager headsUpManager;
    public AboveShelfObserver aboveShelfObserver;
    public NotificationBinder binder;
    public NotificationInflater.InflationCallback inflationCallback;
    public Runnable onDismissRunnable;
    public final ContentView privateLayout = new ContentView();
    public final MenuState provider = new MenuState();
    public final NormalBackground normalBackground = new NormalBackground();
    public int inflationFlags;
    public boolean lowPriority;
    public boolean lowPriorityStateUpdated;
    public boolean dismissed;
    public boolean removed;
    public boolean keepInParent;
    public boolean justClicked;
    public boolean headsUpClicked;
    public boolean headsUpAnimatingAway;
    public boolean forceExpanded;
    public boolean systemExpanded;
    public Boolean userExpanded;
    public boolean increasedCollapsedHeight;
    public boolean increasedHeadsUpHeight;
    public boolean hideSensitive;
    public boolean expandAnimationRunning;
    public float launchTranslationZ;
    public float outlineRadius;
    public int clipTopAmount;
    public int clipBottomAmount;
    public int actualHeight = -1;

    public ExpandableNotificationRow(Context context) {
        this(context, null);
    }

    public ExpandableNotificationRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.row_content);
        childrenContainer = findViewById(R.id.children_container);
        content.setIsRootNamespace(true);
        content.setTag(R.id.row_tag_for_content_view, this);
        findViewById(R.id.expand_button).setOnClickListener(v -> setUserExpanded(!isExpanded()));
        findViewById(R.id.remote_input_send).setOnClickListener(v -> sendRemoteInput());
        outlineRadius = AppSettings.cornerRadius;
        updateColors();
    }

    /**
     * The content is a root namespace (sendPendingIntent finds the row through it), which hides
     * its views from the normal lookup; they are looked up in it first.
     */
    @Override
    protected <T extends View> T findViewTraversal(int id) {
        if (content != null && id != NO_ID) {
            T v = content.findViewById(id);
            if (v != null) return v;
        }
        return super.findViewTraversal(id);
    }

    /**
     * Binds the entry's notification to the views, then reports the finished inflation with the
     * requested flags (4: the heads-up content).
     */
    public void updateNotification(NotificationEntry entry) {
        this.entry = entry;
        bindContent();
        int flags = inflationFlags;
        inflationFlags = 0;
        if (inflationCallback != null) {
            inflationCallback.removeEntry(entry, flags);
        }
    }

    public void bindContent() {
        if (entry == null || content == null) return;
        Notification n = entry.notification.getNotification();
        Bundle extras = n.extras;
        boolean redact = hideSensitive && n.visibility != Notification.VISIBILITY_PUBLIC;
        if (redact && n.publicVersion != null) {
            n = n.publicVersion;
            extras = n.extras;
        }
        ImageView appIcon = findViewById(R.id.app_icon);
        Icon small = n.getSmallIcon();
        Drawable icon = small != null ? small.loadDrawable(getContext()) : null;
        appIcon.setImageDrawable(icon != null ? icon : entry.appIcon);
        ((TextView) findViewById(R.id.app_name)).setText(entry.appName);
        TextView time = findViewById(R.id.time);
        time.setText(n.when != 0 ? DateFormat.getTimeFormat(getContext()).format(new Date(n.when)) : "");
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (redact && n == entry.notification.getNotification()) {
            title = entry.appName;
            text = getContext().getString(R.string.notification_hidden_text);
            bigText = null;
        }
        ((TextView) findViewById(R.id.title)).setText(title);
        TextView textView = findViewById(R.id.text);
        textView.setText(text);
        textView.setMaxLines(increasedCollapsedHeight ? 2 : 1);
        ImageView largeIcon = findViewById(R.id.large_icon);
        Icon large = n.getLargeIcon();
        largeIcon.setImageDrawable(large != null ? large.loadDrawable(getContext()) : null);
        largeIcon.setVisibility(large != null ? VISIBLE : GONE);
        ((TextView) findViewById(R.id.big_text)).setText(bigText != null ? bigText : text);
        bindActions(redact ? null : n.actions);
        applyExpansion();
    }

    private void bindActions(Notification.Action[] actions) {
        LinearLayout container = findViewById(R.id.actions);
        container.removeAllViews();
        if (actions == null) return;
        for (Notification.Action action : actions) {
            Button button = (Button) LayoutInflater.from(getContext())
                    .inflate(R.layout.notification_row_action, container, false);
            button.setText(action.title);
            button.setTextColor(getTextColor());
            RemoteInput[] inputs = action.getRemoteInputs();
            if (inputs != null && inputs.length > 0) {
                button.setOnClickListener(v -> showRemoteInput(action, inputs[0]));
            } else {
                button.setOnClickListener(v -> {
                    if (binder != null && action.actionIntent != null) {
                        binder.sendPendingIntent(v, action.actionIntent);
                    }
                });
            }
            container.addView(button);
        }
    }

    public Notification.Action remoteInputAction;
    public RemoteInput remoteInput;

    /**
     * The inline reply: the field opens in the row and keeps a heads-up on screen.
     */
    public void showRemoteInput(Notification.Action action, RemoteInput input) {
        remoteInputAction = action;
        remoteInput = input;
        View holder = findViewById(R.id.remote_input);
        EditText field = findViewById(R.id.remote_input_text);
        field.setHint(input.getLabel());
        holder.setVisibility(VISIBLE);
        field.requestFocus();
        if (headsUpManager != null && entry != null) {
            headsUpManager.extendHeadsUp(entry.key);
        }
    }

    public void sendRemoteInput() {
        if (remoteInputAction == null) return;
        EditText field = findViewById(R.id.remote_input_text);
        Bundle results = new Bundle();
        results.putCharSequence(remoteInput.getResultKey(), field.getText());
        Intent fill = new Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        RemoteInput.addResultsToIntent(new RemoteInput[]{remoteInput}, fill, results);
        PendingIntent pi = remoteInputAction.actionIntent;
        field.setText("");
        closeRemoteInput();
        entry.lastActionTime = android.os.SystemClock.elapsedRealtime();
        try {
            pi.send(getContext(), 0, fill);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    public void closeRemoteInput() {
        View holder = findViewById(R.id.remote_input);
        if (holder != null) holder.setVisibility(GONE);
        remoteInputAction = null;
        if (headsUpManager != null && entry != null) {
            headsUpManager.extendedDelayKeys.remove(entry.key);
        }
    }

    public void onNotificationUpdated() {
        applyExpansion();
    }

    public void refreshViews() {
        updateColors();
        bindContent();
    }

    public void reset() {
        dismissed = false;
        setTranslationX(0);
        setAlpha(1f);
    }

    public int getTextColor() {
        return AppSettings.keyTextColor != 0 ? AppSettings.keyTextColor : Color.BLACK;
    }

    public int getBackgroundColorWithoutTint() {
        return AppSettings.keyNotifBg != 0 ? AppSettings.keyNotifBg : Color.WHITE;
    }

    public int getHeaderIconColor() {
        return entry != null && entry.notification.getNotification().color != 0
                ? entry.notification.getNotification().color : getTextColor();
    }

    public void updateColors() {
        if (content == null) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getBackgroundColorWithoutTint());
        bg.setCornerRadius(AppSettings.cornerRadius);
        content.setBackground(notificationParent == null ? bg : null);
        int text = getTextColor();
        for (int id : new int[]{R.id.app_name, R.id.time, R.id.title, R.id.text, R.id.big_text}) {
            ((TextView) findViewById(id)).setTextColor(text);
        }
        ((ImageView) findViewById(R.id.app_icon)).setColorFilter(getHeaderIconColor());
        if (children != null) {
            for (ExpandableNotificationRow child : children) child.updateColors();
        }
    }

    public boolean isExpandable() {
        if (entry == null) return false;
        Notification n = entry.notification.getNotification();
        return forceExpanded || (n.actions != null && n.actions.length > 0)
                || n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null;
    }

    public boolean isExpanded() {
        if (!isExpandable()) return false;
        return userExpanded != null ? userExpanded : systemExpanded;
    }

    public void applyExpansion() {
        if (content == null) return;
        boolean expanded = isExpanded();
        findViewById(R.id.expand_button).setVisibility(isExpandable() ? VISIBLE : GONE);
        findViewById(R.id.expand_button).setRotation(expanded ? 180f : 0f);
        findViewById(R.id.text).setVisibility(expanded ? GONE : VISIBLE);
        findViewById(R.id.big_text).setVisibility(expanded ? VISIBLE : GONE);
        findViewById(R.id.actions).setVisibility(expanded ? VISIBLE : GONE);
        if (!expanded) closeRemoteInput();
        if (childrenContainer != null) {
            childrenContainer.setVisibility(isSummaryWithChildren() ? VISIBLE : GONE);
        }
        if (expanded && privateLayout.expandedVisibleListener != null) {
            Runnable r = privateLayout.expandedVisibleListener;
            privateLayout.expandedVisibleListener = null;
            r.run();
        }
    }

    public void setUserExpanded(boolean expanded) {
        userExpanded = expanded;
        applyExpansion();
        if (expanded && headsUpManager != null && entry != null && headsUpManager.isHeadsUp(entry.key)) {
            headsUpManager.extendHeadsUp(entry.key);
        }
    }

    public void setSystemExpanded(boolean expanded) {
        if (systemExpanded != expanded) {
            systemExpanded = expanded;
            applyExpansion();
        }
    }

    public void setForceExpanded(boolean force, boolean allowUser) {
        forceExpanded = force;
        if (!allowUser) userExpanded = null;
        applyExpansion();
    }

    public void setUseIncreasedCollapsedHeight(boolean use) {
        increasedCollapsedHeight = use;
    }

    public void setUseIncreasedHeadsUpHeight(boolean use) {
        increasedHeadsUpHeight = use;
    }

    public void setHideSensitive(boolean hide) {
        if (hideSensitive != hide) {
            hideSensitive = hide;
            bindContent();
        }
    }

    // Group children

    public List<ExpandableNotificationRow> getNotificationChildren() {
        return children;
    }

    public boolean isSummaryWithChildren() {
        return children != null && !children.isEmpty();
    }

    public ViewGroup getChildrenContainer() {
        return childrenContainer;
    }

    public void addChildNotification(ExpandableNotificationRow row, int index) {
        if (children == null) children = new ArrayList<>();
        index = Math.max(0, Math.min(index, children.size()));
        children.add(index, row);
        row.notificationParent = this;
        childrenContainer.addView(row, index);
        row.updateColors();
        applyExpansion();
    }

    public void removeChildNotification(ExpandableNotificationRow row) {
        if (children == null) return;
        children.remove(row);
        childrenContainer.removeView(row);
        row.notificationParent = null;
        row.updateColors();
        applyExpansion();
    }

    public void removeAllChildren() {
        if (children == null) return;
        for (ExpandableNotificationRow row : new ArrayList<>(children)) {
            removeChildNotification(row);
        }
    }

    /**
     * Puts the children in the given order where visual stability allows it; true if anything
     * moved.
     */
    public boolean applyChildOrder(List<ExpandableNotificationRow> ordered, VisualStabilityManager stability,
                                   VisualStabilityManager.Callback callback) {
        if (children == null || ordered == null) return false;
        boolean changed = false;
        for (int i = 0; i < ordered.size() && i < children.size(); i++) {
            ExpandableNotificationRow want = ordered.get(i);
            if (children.get(i) != want) {
                if (!stability.canReorderNotification(want)) {
                    stability.addReorderingAllowedCallback(callback);
                    continue;
                }
                children.remove(want);
                children.add(i, want);
                childrenContainer.removeView(want);
                childrenContainer.addView(want, i);
                changed = true;
            }
        }
        return changed;
    }

    public ExpandableNotificationRow getNotificationParent() {
        return notificationParent;
    }

    public boolean isChildInGroup() {
        return notificationParent != null;
    }

    public boolean areChildrenExpanded() {
        return groupManager != null && entry != null && groupManager.isGroupExpanded(entry.notification);
    }

    public int getUniqueChannelsNumber() {
        ArrayList<String> ids = new ArrayList<>();
        NotificationChannel own = getNotificationChannel();
        if (own != null) ids.add(own.getId());
        if (children != null) {
            for (ExpandableNotificationRow child : children) {
                NotificationChannel c = child.getNotificationChannel();
                if (c != null && !ids.contains(c.getId())) ids.add(c.getId());
            }
        }
        return Math.max(1, ids.size());
    }

    // Guts

    public void inflateGuts() {
        if (guts == null) {
            guts = (NotificationGuts) LayoutInflater.from(getContext())
                    .inflate(R.layout.notification_guts, this, false);
            addView(guts);
        }
    }

    public void setGutsView(GutsFactory.Holder holder) {
        guts.setGutsContent(holder.getGutsView());
    }

    public NotificationGuts getGuts() {
        return guts;
    }

    public boolean areGutsExposed() {
        return guts != null && guts.isExposed();
    }

    // Swipe and state

    public MenuState getProvider() {
        return provider;
    }

    public void animateTranslateNotification(float x) {
        animate().translationX(x).setDuration(150).start();
    }

    public void resetTranslation() {
        animate().cancel();
        setTranslationX(0);
        setAlpha(1f);
    }

    public boolean isDismissable() {
        return entry != null && entry.notification.isClearable();
    }

    /**
     * The user swiped the row away or cleared all.
     */
    public void performDismiss(boolean fromAll) {
        dismissed = true;
        if (onDismissRunnable != null) onDismissRunnable.run();
        if (binder != null) binder.onRowDismissed(this, fromAll);
    }

    public void setOnDismissRunnable(Runnable r) {
        onDismissRunnable = r;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setKeepInParent(boolean keep) {
        keepInParent = keep;
    }

    public boolean keepInParent() {
        return keepInParent;
    }

    public void setIsLowPriority(boolean low) {
        lowPriority = low;
    }

    public boolean isLowPriority() {
        return lowPriority;
    }

    public void setLowPriorityStateUpdated(boolean updated) {
        lowPriorityStateUpdated = updated;
    }

    public boolean hasLowPriorityStateUpdated() {
        return lowPriorityStateUpdated;
    }

    public void setJustClicked(boolean clicked) {
        justClicked = clicked;
    }

    public void setHeadsUpClicked(boolean clicked) {
        headsUpClicked = clicked;
    }

    public void setHeadsUpAnimatingAway(boolean away) {
        headsUpAnimatingAway = away;
    }

    /**
     * Asks the next bind to report the given content flag (4: heads-up).
     */
    public void requestHeadsUp(int flag, boolean request) {
        if (request) {
            inflationFlags |= flag;
        } else {
            inflationFlags &= ~flag;
        }
    }

    public void setGroupManager(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void setAboveShelfChangedListener(AboveShelfObserver observer) {
        aboveShelfObserver = observer;
    }

    public void setInflationCallback(NotificationInflater.InflationCallback callback) {
        inflationCallback = callback;
    }

    public NotificationEntry getEntry() {
        return entry;
    }

    public NotificationRecord getStatusBarNotification() {
        return entry == null ? null : entry.notification;
    }

    public NotificationChannel getNotificationChannel() {
        return entry == null ? null : entry.alertData;
    }

    public ContentView getPrivateLayout() {
        return privateLayout;
    }

    // Launch animation

    public void setExpandAnimationRunning(boolean running) {
        expandAnimationRunning = running;
        if (!running) {
            setTranslationZ(0);
            setExtraWidthForClipping(0);
            setClipTopAmount(0);
            actualHeight = -1;
            setClipBounds(null);
        }
    }

    public void setExtraWidthForClipping(float extra) {
        setClipToOutline(false);
    }

    public void setMinimumHeightForClipping(int height) {
        setMinimumHeight(height);
    }

    public int getClipTopAmount() {
        return clipTopAmount;
    }

    public void setClipTopAmount(int amount) {
        clipTopAmount = amount;
        applyClip();
    }

    public int getClipBottomAmount() {
        return clipBottomAmount;
    }

    public int getActualHeight() {
        return actualHeight >= 0 ? actualHeight : getHeight();
    }

    public void setActualHeight(int height) {
        actualHeight = height;
        applyClip();
    }

    private void applyClip() {
        if (clipTopAmount == 0 && actualHeight < 0) {
            setClipBounds(null);
        } else {
            setClipBounds(new Rect(0, clipTopAmount, getWidth(), getActualHeight() - clipBottomAmount));
        }
    }

    /**
     * The row's content layouts; the listener runs once the expanded layout shows.
     */
    public static final class ContentView {
        public Runnable expandedVisibleListener;

        public void setOnExpandedVisibleListener(Runnable listener) {
            expandedVisibleListener = listener;
        }
    }

    /**
     * The swipe menu: a row held partly open shows it.
     */
    public final class MenuState {
        public boolean isMenuVisible() {
            return getTranslationX() != 0 && !dismissed;
        }
    }

    /**
     * The row's background, stretched with the launch animation.
     */
    public final class NormalBackground {
        public void setExpandAnimationParams(NotificationExpandAnimator.ExpandAnimationParams params) {
            if (content != null && params != null) {
                content.setRight(content.getLeft() + params.endRight - params.widthOffset);
            }
        }
    }
}
