/*
 * Bundles several unrelated callbacks into one final class, where the int field type picks the
 * check that validate and isValid apply. Depending on type, the validators accept a non-negative
 * long, a non-empty string or a non-empty list. The other methods ignore type: accept calls c() on
 * its argument, extractVersion reports the target SDK level, create builds a DefaultLayout,
 * handleError rethrows and onStateChanged does nothing.
 */
package com.applovin.exoplayer2.d;

import model.Action;
import model.Border;
import model.Container;
import model.Gallery;
import model.Grid;
import model.Image;
import model.Indicator;
import model.Input;
import model.MediaSessionController;
import model.ModelCompanion;
import model.Pager;
import model.Patch;
import model.Select;
import model.Separator;
import model.Slider;
import model.State;
import model.Tabs;
import model.Text;
import model.Timer;
import model.Transition;
import model.Video;
import model.Visibility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.applovin.exoplayer2.O_2;

import java.util.List;

import v4.StateNotifier;
import values.Value;
import views.ViewPool;

/**
 * Because type is the only field and is final, an instance behaves the same for its whole life.
 */
public final class y_2 implements com.applovin.exoplayer2.l.h_2, version.VersionComponent.VersionExtractor, StateNotifier.Listener, layout.LayoutFactory, validation.Parser.ErrorHandler, validation.ValueValidator, validation.ListValidator {

    // Selects which behaviour the shared callbacks of this instance provide.
    public final int type;

    /**
     * Casts the argument to g_2.a_2 and calls c(). An object of any other type raises
     * ClassCastException.
     */
    @Override
    public final void accept(Object object) {
        ((g_2.a_2) object).c();
    }

    @Override
    public final boolean validate(Object object) {
        // Every branch reads a static member of the related model class before checking the value.
        switch (this.type) {
            // Handles every type with no case of its own, such as 0 to 4: 0 passes and -1 fails. A
            // null argument throws NullPointerException on unboxing, and a non-Long throws
            // ClassCastException.
            default: {
                long value = (Long) object;
                // Reading the static field makes the JVM initialize that class first, if it has
                // not already done so.
                ModelCompanion companion = Timer.COMPANION;
                return value >= 0L;
            }
            case 5: {
                long value = (Long) object;
                Value<Long> defaultValue = Action.DEFAULT_VALUE;
                return value >= 0;
            }
            // Only the length is checked, so just the empty string fails, while "a" and even " "
            // pass.
            case 6: {
                String text = (String) object;
                com.applovin.exoplayer2.M_2 helper = Border.Corner.HELPER;
                return text.length() >= 1;
            }
            case 11: {
                long value = (Long) object;
                ModelCompanion companion = MediaSessionController.COMPANION;
                return value >= 0;
            }
            case 14: {
                String text = (String) object;
                Value<String> defaultValue = Image.Source.DEFAULT_VALUE;
                return text.length() >= 1;
            }
            case 15: {
                String text = (String) object;
                O_2 helper = Input.Mask.HELPER;
                return text.length() >= 1;
            }
            case 17: {
                long value = (Long) object;
                ModelCompanion companion = Pager.COMPANION;
                return value >= 0;
            }
            case 18: {
                String text = (String) object;
                ModelCompanion companion = Patch.COMPANION;
                return text.length() >= 1;
            }
            case 25: {
                long value = (Long) object;
                ModelCompanion companion = Slider.COMPANION;
                return value >= 0;
            }
            case 27: {
                String text = (String) object;
                Value<Boolean> defaultValue = State.DEFAULT_VALUE;
                return text.length() >= 1;
            }
            case 28: {
                long value = (Long) object;
                ModelCompanion companion = Text.COMPANION;
                return value >= 0;
            }
        }
    }

    @Override
    public final String extractVersion(Context context) {
        // With no ApplicationInfo the result is an empty string. Otherwise targetSdkVersion
        // becomes its decimal text, so 33 gives "33".
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.type) {
            // Covers every type with no case of its own, such as 0. A list passes only with at
            // least one element, so an empty list fails and a null one throws
            // NullPointerException.
            default: {
                ModelCompanion companion = Transition.COMPANION;
                return list.size() >= 1;
            }
            case 8: {
                ModelCompanion companion = Gallery.COMPANION;
                return list.size() >= 1;
            }
            case 10: {
                ModelCompanion companion = Grid.COMPANION;
                return list.size() >= 1;
            }
            case 12: {
                com.applovin.exoplayer2.b.z_2 helper = Indicator.HELPER;
                return list.size() >= 1;
            }
            case 19: {
                ModelCompanion companion = Select.COMPANION;
                return list.size() >= 1;
            }
            case 20: {
                ModelCompanion companion = Separator.COMPANION;
                return list.size() >= 1;
            }
            case 21: {
                ModelCompanion companion = Container.COMPANION;
                return list.size() >= 1;
            }
            case 22: {
                ModelCompanion companion = Tabs.COMPANION;
                return list.size() >= 1;
            }
            case 23: {
                ModelCompanion companion = Video.COMPANION;
                return list.size() >= 1;
            }
            case 24: {
                ModelCompanion companion = Visibility.COMPANION;
                return list.size() >= 1;
            }
        }
    }

    /**
     * Stores the selector without a range check, so a value that matches no case falls to the
     * default branches.
     */
    public y_2(int debugName) {
        this.type = debugName;
    }

    /**
     * Builds a new DefaultLayout on each call, whatever type holds.
     */
    @Override
    public final layout.LayoutProvider.Layout create(ViewGroup viewGroup, com.applovin.exoplayer2.e.b.c_2 source, ViewPool viewPool) {
        return new layout.DefaultLayout(viewGroup, source, viewPool);
    }

    /**
     * Rethrows the exception to the caller, where the handler in z_2 leaves it unhandled.
     */
    @Override
    public final void handleError(errors.ParsingException error) {
        throw error;
    }

    /**
     * Has no effect for either value.
     */
    @Override
    public final void onStateChanged(boolean value) {
        return;
    }
}
