/*
 * Keeps a set of EdgeTriggerView overlay windows in the WindowManager, built from a
 * comma-separated preference string. loadTriggers compares each entry with the last applied one in
 * savedKeys and adds, updates or removes only the views whose entry changed, matching views by
 * gravity. showTriggers and hideTriggers attach and detach every listed view while keeping the
 * list. setHidden and updateVisibility choose between them based on the hidden, edit and enabled
 * flags. Window failures are swallowed throughout, so the list and the flags can differ from what
 * is really on screen.
 */
package ui.trigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.settings.backup.DisplayUtils;

public final class EdgeTriggerManager {
    /**
     * Views that were successfully added by loadTriggers. Hiding detaches them but keeps them here
     * so they can be re-added.
     */
    public final ArrayList<EdgeTriggerView> triggers;
    /**
     * Starts true so that the first showTriggers call does nothing until something has been
     * hidden.
     */
    public boolean visible;
    /**
     * Read only by updateVisibility; setHidden ignores it.
     */
    public boolean enabled;
    /**
     * Given to targetClass 0 triggers only while loadTriggers runs; setting it later does not
     * reach views already configured.
     */
    public View targetView;
    /**
     * Real display size, captured once in the constructor; later rotation or display changes are
     * not picked up.
     */
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Passed to each trigger's setEditMode, and while true it stops setHidden from attaching or
     * detaching views.
     */
    public boolean edit;
    public boolean hidden;
    public final Context context;
    public boolean suppressed;
    public boolean shouldVibrate;
    /**
     * Last applied entry for each of the three preference slots, which is how loadTriggers skips
     * unchanged entries.
     */
    public final ArrayList<String> savedKeys;

    public final WindowManager windowManager;

    public EdgeTriggerManager(Context context, WindowManager windowManager) {
        this.triggers = new ArrayList<>(3);
        this.savedKeys = new ArrayList<>(3);
        this.visible = true;
        this.windowManager = windowManager;
        this.context = context;
        // Placeholder keys that no real slash-separated entry can equal, so the first load applies
        // every entry.
        this.savedKeys.add("0");
        this.savedKeys.add("1");
        this.savedKeys.add("2");
        Point point = new Point();
        // getRealSize includes areas taken by system decorations, so length ratios are measured
        // against the whole display.
        windowManager.getDefaultDisplay().getRealSize(point);
        this.screenWidth = point.x;
        this.screenHeight = point.y;
    }

    public final void showTriggers() {
        if (this.visible) {
            return;
        }
        this.visible = true;
        Iterator<EdgeTriggerView> it = this.triggers.iterator();
        while (it.hasNext()) {
            EdgeTriggerView trigger = it.next();
            try {
                // Re-adds each view with the params it kept; an error such as an already attached
                // view is ignored for that view only.
                windowManager.addView(trigger, trigger.getLayoutParams());
            } catch (Throwable ignored) {
            }
        }
    }

    public final void hideTriggers() {
        if (!this.visible) {
            return;
        }
        this.visible = false;
        Iterator<EdgeTriggerView> it = this.triggers.iterator();
        while (it.hasNext()) {
            EdgeTriggerView trigger = it.next();
            try {
                // Removes synchronously, so the views are gone from the window before this
                // returns.
                windowManager.removeViewImmediate(trigger);
            } catch (Throwable ignored) {
            }
        }
    }

    public final void setHidden(boolean hidden) {
        // With no triggers, even the hidden flag is left unchanged.
        if (this.triggers.isEmpty()) {
            return;
        }
        this.hidden = hidden;
        // In edit mode only the flag is recorded, and the views stay as they are until a later
        // call acts on it.
        if (this.edit) {
            return;
        }
        if (this.hidden) {
            hideTriggers();
        } else {
            showTriggers();
        }
    }

    public final void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setShouldVibrate(boolean shouldVibrate) {
        this.shouldVibrate = shouldVibrate;
        // Pushes the setting to existing views; views made later get it in loadTriggers.
        Iterator<EdgeTriggerView> it = this.triggers.iterator();
        while (it.hasNext()) {
            it.next().setShouldVibrate(shouldVibrate);
        }
    }

    public final void loadTriggers(SharedPreferences sharedPreferences) {
        int isNew;
        String value = sharedPreferences.getString("edge_triggers", null);
        // A missing key leaves current triggers untouched instead of clearing them.
        if (value == null) {
            return;
        }
        // Each entry: enabled/gravity/color/length ratio/thickness dp/position ratio[/target class]
        ArrayList entries = new ArrayList(Arrays.asList(value.split(",")));
        // Entry i is compared with slot i of savedKeys, which holds three slots.
        for (int i = 0; i < entries.size(); i++) {
            String entry = (String) entries.get(i);
            ArrayList<String> keys = this.savedKeys;
            // An entry that matches what was last applied to its slot is skipped entirely, so
            // re-reading the same preferences costs nothing.
            if (!entry.equals(keys.get(i))) {
                keys.set(i, entry);
                String[] parts = entry.split("/");
                int gravity = Integer.parseInt(parts[1]);
                // A disabled entry removes only the first view with the same gravity; if none
                // exists, nothing happens.
                if (!Boolean.parseBoolean(parts[0])) {
                    Iterator<EdgeTriggerView> it = this.triggers.iterator();
                    while (it.hasNext()) {
                        EdgeTriggerView existing = it.next();
                        if (existing.getGravity() == gravity) {
                            try {
                                windowManager.removeViewImmediate(existing);
                            } catch (Throwable ignored) {
                            }
                            it.remove();
                            break;
                        }
                    }
                } else {
                    // Reuses the view already at this gravity, so changing an entry updates that
                    // window instead of stacking a second one.
                    EdgeTriggerView trigger = null;
                    Iterator<EdgeTriggerView> it = this.triggers.iterator();
                    while (it.hasNext()) {
                        EdgeTriggerView candidate = it.next();
                        if (candidate.getGravity() == gravity) {
                            trigger = candidate;
                            break;
                        }
                    }
                    if (trigger == null) {
                        trigger = new EdgeTriggerView(context);
                    }
                    trigger.setTriggerGravity(gravity);
                    trigger.setEditMode(edit);
                    trigger.setShouldVibrate(shouldVibrate);
                    trigger.setColor(Integer.parseInt(parts[2]));
                    // The seventh field is optional; without it a reused view keeps its earlier
                    // target class and a new view keeps 0.
                    if (parts.length > 6) {
                        trigger.setTargetClass(Boolean.parseBoolean(parts[6]) ? 1 : 0);
                    }
                    // Class 0 triggers forward touches to targetView. Other classes get null, so
                    // they swallow touches in dispatchTouchEvent.
                    if (trigger.getTargetClass() == 0) {
                        trigger.setTargetView(this.targetView);
                    } else {
                        trigger.setTargetView(null);
                    }
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) trigger.getLayoutParams();

                    // A view without layout params has never been added, so it gets fresh params
                    // and takes the addView path below.
                    if (layoutParams == null) {
                        layoutParams = new WindowManager.LayoutParams(0, 0, 0, 0, 2032, 264, -3);
                        isNew = 1;
                    } else {
                        isNew = 0;
                    }
                    float lengthRatio = Float.parseFloat(parts[3]);
                    float positionRatio = Float.parseFloat(parts[5]);
                    // Maps the position ratio onto the space the trigger does not cover: margin =
                    // position × (1 − length). For example, length 0.5 and position 1.0 give
                    // margin 0.5, which puts the trigger flush against the far end, while position
                    // 0 gives margin 0.
                    float margin = positionRatio - (positionRatio * lengthRatio);
                    int thickness = DisplayUtils.dpToPx(context, Integer.parseInt(parts[4]));
                    // Gravity 80 triggers run along the screen width with the thickness as their
                    // height; every other gravity runs along the height instead.
                    if (gravity == 80) {
                        layoutParams.width = (int) ((float) this.screenWidth * lengthRatio);
                        layoutParams.height = thickness;
                        layoutParams.gravity = gravity | 3;
                        layoutParams.horizontalMargin = margin;
                    } else {
                        layoutParams.width = thickness;
                        layoutParams.height = (int) ((float) this.screenHeight * lengthRatio);
                        layoutParams.gravity = gravity | 48;
                        layoutParams.verticalMargin = margin;
                    }
                    try {
                        // A view joins the list only after addView succeeds; if adding throws, the
                        // new view is dropped and the slot's key is still recorded as applied.
                        if (isNew != 0) {
                            windowManager.addView(trigger, layoutParams);
                            this.triggers.add(trigger);
                        } else {
                            windowManager.updateViewLayout(trigger, layoutParams);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public final void updateVisibility(boolean hide) {
        if (this.triggers.isEmpty()) {
            return;
        }
        // Does nothing while the manager is disabled.
        if (this.enabled) {
            if (hide) {
                hideTriggers();
            } else if (!this.hidden) {
                showTriggers();
            }
        }
    }
}
