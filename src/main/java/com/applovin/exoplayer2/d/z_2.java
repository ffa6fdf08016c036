/*
 * Packs several unrelated callbacks into one final class, where the int field type picks the
 * behaviour of validate, isValid and fromBundle. Depending on type, the validators accept a
 * non-negative long, a double in the closed range 0 to 1, a non-empty string or a non-empty list.
 * fromBundle builds a wf from a Bundle through one of two static factories. The other methods
 * ignore type: accept calls a(), extractVersion reports the minimum SDK level, create builds an
 * AlternateLayout, handleError does nothing and a passes its argument to pg.e.
 */
package com.applovin.exoplayer2.d;

import model.Action;
import model.Container;
import model.Font;
import model.Gallery;
import model.Grid;
import model.Image;
import model.Input;
import model.Line;
import model.MediaSessionController;
import model.MediaViewHolder;
import model.ModelCompanion;
import model.Pager;
import model.Patch;
import model.Select;
import model.Separator;
import model.Shadow;
import model.Slider;
import model.State;
import model.Tabs;
import model.Timer;
import model.Tooltip;
import model.Transition;
import model.Video;
import model.Visibility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.exoplayer2.O_2;
import com.yandex.mobile.ads.impl.c4_2;
import com.yandex.mobile.ads.impl.o61;
import com.yandex.mobile.ads.impl.pg;
import com.yandex.mobile.ads.impl.pm;
import com.yandex.mobile.ads.impl.wf;

import java.util.List;

import values.Value;
import views.ViewPool;

/**
 * The final type is the only state, so an instance never changes behaviour after construction.
 */
public final class z_2 implements com.applovin.exoplayer2.l.h_2, version.VersionComponent.VersionExtractor, layout.LayoutFactory, validation.Parser.ErrorHandler, validation.ValueValidator, validation.ListValidator, wf.a_2, pg {

    // Selects which behaviour the shared callbacks of this instance provide.
    public final int type;

    /**
     * Passes the argument to the static method e of pg and returns its string unchanged. type
     * plays no part here.
     */
    @Override
    public final String a(pm value) {
        return pg.e(value);
    }

    /**
     * Casts to g_2.a_2 and calls a(), where y_2 calls c(). An object of another type raises
     * ClassCastException.
     */
    @Override
    public final void accept(Object object) {
        ((g_2.a_2) object).a();
    }

    /**
     * The body is empty, so a ParsingException passed here is neither rethrown nor recorded.
     */
    @Override
    public final void handleError(errors.ParsingException error) {

    }

    @Override
    public final boolean validate(Object object) {
        // Every branch reads a static member of the related model class before checking the value.
        switch (this.type) {
            // Handles every type with no case of its own, such as 0 to 3. The Double must lie
            // within 0 to 1 inclusive, so 0.0 and 1.0 pass while 1.5 and -0.1 fail. NaN fails both
            // comparisons and is rejected.
            default: {
                double value = (Double) object;
                // Reading the static field makes the JVM initialize Tooltip first, if it has not
                // already done so.
                ModelCompanion companion = Tooltip.COMPANION;
                return value >= 0 && value <= 1;
            }
            case 4: {
                long value = (Long) object;
                Value<Long> defaultValue = Action.DEFAULT_VALUE;
                return value >= 0;
            }
            case 6: {
                long value = (Long) object;
                Value<Long> defaultValue = Font.DEFAULT_VALUE;
                return value >= 0;
            }
            case 8: {
                long value = (Long) object;
                // MediaViewHolder.VALIDATOR is itself typed z_2. Only the field is read; the check
                // below does not use it.
                z_2 validator = MediaViewHolder.VALIDATOR;
                return value >= 0;
            }
            case 10: {
                long value = (Long) object;
                ModelCompanion companion = MediaSessionController.COMPANION;
                return value >= 0;
            }
            case 12: {
                long value = (Long) object;
                Value<Double> defaultValue = Shadow.DEFAULT_VALUE;
                return value >= 0;
            }
            case 13: {
                String text = (String) object;
                Value<String> defaultValue = Image.Source.DEFAULT_VALUE;
                return text.length() >= 1;
            }
            case 14: {
                String text = (String) object;
                O_2 helper = Input.Mask.HELPER;
                return text.length() >= 1;
            }
            // Pager has two cases. Case 15 takes a Double fraction such as 0.25 and needs it
            // within 0 to 1. Case 16 takes a Long and only needs it to be non-negative.
            case 15: {
                double value = (Double) object;
                ModelCompanion companion = Pager.COMPANION;
                return value >= 0 && value <= 1;
            }
            case 16: {
                long value = (Long) object;
                ModelCompanion companion = Pager.COMPANION;
                return value >= 0;
            }
            // A String is required, so a Long passed under this type raises ClassCastException
            // before the length check runs.
            case 17: {
                String text = (String) object;
                ModelCompanion companion = Patch.COMPANION;
                return text.length() >= 1;
            }
            case 23: {
                double value = (Double) object;
                ModelCompanion companion = Visibility.COMPANION;
                return value >= 0 && value <= 1;
            }
            case 26: {
                String text = (String) object;
                Value<Boolean> defaultValue = State.DEFAULT_VALUE;
                return text.length() >= 1;
            }
        }
    }

    /**
     * Same shape as in y_2 but reads minSdkVersion, so a minimum level of 21 yields "21". With no
     * ApplicationInfo the result is an empty string.
     */
    @Override
    public final String extractVersion(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.type) {
            // Every type with no case of its own lands here, such as 0 to 6. Only the size
            // matters: a one-element list passes and an empty list fails.
            default: {
                ModelCompanion companion = Timer.COMPANION;
                return list.size() >= 1;
            }
            case 7: {
                ModelCompanion companion = Gallery.COMPANION;
                return list.size() >= 1;
            }
            case 9: {
                ModelCompanion companion = Grid.COMPANION;
                return list.size() >= 1;
            }
            case 11: {
                // Line.VALIDATOR is also typed z_2. Its value takes no part in the size check.
                z_2 validator = Line.VALIDATOR;
                return list.size() >= 1;
            }
            case 18: {
                ModelCompanion companion = Select.COMPANION;
                return list.size() >= 1;
            }
            case 19: {
                ModelCompanion companion = Separator.COMPANION;
                return list.size() >= 1;
            }
            case 20: {
                ModelCompanion companion = Container.COMPANION;
                return list.size() >= 1;
            }
            case 21: {
                ModelCompanion companion = Tabs.COMPANION;
                return list.size() >= 1;
            }
            case 22: {
                ModelCompanion companion = Video.COMPANION;
                return list.size() >= 1;
            }
            case 24: {
                ModelCompanion companion = Slider.COMPANION;
                return list.size() >= 1;
            }
            case 25: {
                ModelCompanion companion = Transition.COMPANION;
                return list.size() >= 1;
            }
        }
    }

    @Override
    public final wf fromBundle(Bundle bundle) {
        // Only type 0 uses c4_2.a_2.b. Every other value, including those meant for the
        // validators, goes to o61.d, and the bundle is handed over as received.
        switch (this.type) {
            default:
                return o61.d(bundle);
            case 0:
                return c4_2.a_2.b(bundle);
        }
    }

    /**
     * Keeps the selector as given. Any int is accepted, and a value with no matching case takes
     * each switch's default branch.
     */
    public z_2(int valueOfExtremeDate) {
        this.type = valueOfExtremeDate;
    }

    /**
     * Returns a new AlternateLayout on each call, built from the same three arguments that y_2
     * passes to DefaultLayout.
     */
    @Override
    public final layout.LayoutProvider.Layout create(ViewGroup viewGroup, com.applovin.exoplayer2.e.b.c_2 source, ViewPool viewPool) {
        return new layout.AlternateLayout(viewGroup, source, viewPool);
    }
}
