/*
 * Serves several callback roles from one class, chosen by the case number c. Some values make
 * validate check a string, long or double, and others make isValid check a list's size. read
 * parses one JSON object with name, importance and frames into a ThreadRecord and fails if any of
 * the three is missing. fromBundle and release delegate to static helpers and ignore c.
 */
package com.applovin.exoplayer2.validation;

import android.os.Bundle;
import android.util.JsonReader;

import com.applovin.exoplayer2.A_2;
import com.google.android.gms.internal.play_billing.v0_2;

import encoding.ReportEncoder;
import expression.Expression;
import json.JsonField;
import json.ReportJsonTransform;
import report.ListWrapper;
import report.ThreadRecord;
import ui.ActionListProperties;
import ui.ChildListProperties;
import ui.ChoiceProperties;
import ui.CountProperties;
import ui.DurationProperties;
import ui.ElementListProperties;
import ui.IdProperties;
import ui.ItemGroupProperties;
import ui.ItemListProperties;
import ui.LabelProperties;
import ui.MediaSessionController;
import ui.NameProperties;
import ui.OffsetProperties;
import ui.Option;
import ui.PropertySpec;
import ui.RangeProperties;
import ui.RippleData;
import ui.SizeProperties;
import ui.SpacingProperties;
import ui.StateListProperties;
import ui.TabListProperties;
import ui.TextProperties;
import ui.VariantListProperties;
import util.NullChecks;
import validation.ListValidator;
import validation.ValueValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class H implements h_2.a_2, com.applovin.exoplayer2.g_2.a_2, ReportJsonTransform.ObjectReader, ListValidator, ValueValidator {

    /**
     * Picks the rule used by validate and isValid; read, fromBundle and release never read it.
     */
    public final int c;

    public H(int i) {
        this.c = i;
    }

    @Override // json.ReportJsonTransform.ObjectReader
    public final Object read(JsonReader jsonReader) throws IOException {
        ReportEncoder encoder = ReportJsonTransform.ENCODER;
        jsonReader.beginObject();
        String str = null;
        Integer num = null;
        ListWrapper frames = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            // Throws a NullPointerException here if nextName returned null, before hashing.
            nextName.getClass();
            // 65535 matches no branch below, so a name with one of these hash codes but different
            // text is still skipped.
            char c = 65535;
            switch (nextName.hashCode()) {
                case 3373707:
                    if (nextName.equals("name")) {
                        c = 0;
                        break;
                    }
                    break;
                case -1266514778:
                    if (nextName.equals("frames")) {
                        c = 1;
                        break;
                    }
                    break;
                case 2125650548:
                    if (nextName.equals("importance")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                String nextString = jsonReader.nextString();
                if (nextString == null) {
                    throw new NullPointerException("Null name");
                }
                str = nextString;
            } else if (c == 1) {
                // Each array element is parsed by parseFrame. An empty array still yields a
                // ListWrapper, so frames counts as present.
                ArrayList arrayList = new ArrayList();
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    arrayList.add(ReportJsonTransform.parseFrame(jsonReader));
                }
                jsonReader.endArray();
                frames = new ListWrapper(arrayList);
            } else if (c != 2) {
                jsonReader.skipValue();
            } else {
                num = Integer.valueOf(jsonReader.nextInt());
            }
        }
        jsonReader.endObject();
        // Collects the names of missing fields. For example, with name and importance absent, the
        // message is "Missing required properties: name importance".
        String str2 = str == null ? " name" : "";
        if (num == null) {
            str2 = str2.concat(" importance");
        }
        if (frames == null) {
            str2 = v0_2.b(str2, " frames");
        }
        // An empty list means all three fields were set, so num is non-null when it is unboxed.
        if (str2.isEmpty()) {
            return new ThreadRecord(str, num.intValue(), frames);
        }
        throw new IllegalStateException("Missing required properties:".concat(str2));
    }

    @Override // validation.ValueValidator
    public final boolean validate(Object obj) {
        // Cases 3, 4, 14 and 24 require a string of at least one character. Case 9 requires a
        // double from 0 to 1. Cases 5, 7, 8, 12 and 15 and the default require a long of at least
        // 0.
        switch (this.c) {
            case 3:
                String str = (String) obj;
                A_2 value = TextProperties.VALUE;
                NullChecks.checkParameterNotNull(str, "it");
                return str.length() >= 1;
            case 4:
                String str2 = (String) obj;
                Expression<PropertySpec.Mode> expression = LabelProperties.EXPRESSION;
                NullChecks.checkParameterNotNull(str2, "it");
                return str2.length() >= 1;
            case 5:
                long longValue = ((Long) obj).longValue();
                Expression<Long> expression2 = DurationProperties.EXPRESSION;
                return longValue >= 0;
            case 7:
                long longValue2 = ((Long) obj).longValue();
                PropertySpec spec = SizeProperties.SPEC;
                return longValue2 >= 0;
            case 8:
                long longValue3 = ((Long) obj).longValue();
                JsonField field = RippleData.FIELD;
                return longValue3 >= 0;
            case 9:
                double doubleValue = ((Double) obj).doubleValue();
                PropertySpec spec2 = MediaSessionController.SPEC;
                // Both ends are included: 0.0 and 1.0 pass, 1.01 fails, and NaN fails because both
                // comparisons are false.
                return 0.0d <= doubleValue && doubleValue <= 1.0d;
            case 12:
                long longValue4 = ((Long) obj).longValue();
                com.applovin.exoplayer2.i.n_2 value2 = CountProperties.VALUE;
                return longValue4 >= 0;
            case 14:
                String str3 = (String) obj;
                PropertySpec spec3 = IdProperties.SPEC;
                NullChecks.checkParameterNotNull(str3, "it");
                return str3.length() >= 1;
            case 15:
                long longValue5 = ((Long) obj).longValue();
                PropertySpec spec4 = OffsetProperties.SPEC;
                return longValue5 >= 0;
            case 24:
                String str4 = (String) obj;
                PropertySpec spec5 = NameProperties.SPEC;
                NullChecks.checkParameterNotNull(str4, "it");
                return str4.length() >= 1;
            // Any c not listed above lands here, including values meant for isValid, so a non-Long
            // argument throws ClassCastException, and a null one throws NullPointerException when
            // unboxed.
            default:
                long longValue6 = ((Long) obj).longValue();
                Expression<Long> expression3 = SpacingProperties.EXPRESSION;
                return longValue6 >= 0;
        }
    }

    @Override // com.applovin.exoplayer2.g_2.a_2
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Builds the result through m.b_2.b; c plays no part.
        return com.applovin.exoplayer2.m.b_2.b(bundle);
    }

    @Override // validation.ListValidator
    public final boolean isValid(List list) {
        // Every case here except 26 requires a non-empty list; 26 requires at least two elements.
        // For example, a one-element list fails case 26 but passes case 6.
        switch (this.c) {
            case 6:
                PropertySpec spec = ItemListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 10:
                Expression<Option> expression = ChoiceProperties.EXPRESSION;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 16:
                PropertySpec spec2 = ChildListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 17:
                PropertySpec spec3 = ActionListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 19:
                PropertySpec spec4 = ItemGroupProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 20:
                PropertySpec spec5 = TabListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 21:
                PropertySpec spec6 = StateListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            case 26:
                Expression<Long> expression2 = RangeProperties.EXPRESSION;
                NullChecks.checkParameterNotNull(list, "it");
                return list.size() >= 2;
            case 27:
                PropertySpec spec7 = VariantListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
            default:
                PropertySpec spec8 = ElementListProperties.SPEC;
                NullChecks.checkParameterNotNull(list, "it");
                return !list.isEmpty();
        }
    }

    @Override // h_2.a_2
    public final void release() {
        // Calls the static h_2.a_2.c() whatever c holds.
        h_2.a_2.c();
    }
}
