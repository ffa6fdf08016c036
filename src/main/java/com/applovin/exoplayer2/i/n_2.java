/*
 * Holds several callbacks in one class: turning a JSON object into a FileContents, rebuilding a
 * Bundleable from a Bundle, and checking single values or lists against simple rules. The integer
 * c, fixed at construction, picks which rule d and isValid apply, while b and fromBundle behave
 * the same for every c. Scalar rules accept non-negative longs, non-empty strings, doubles from 0
 * to 1, or longs from 0 to 360. List rules accept any list with at least one element.
 */
package com.applovin.exoplayer2.i;

import model.ConstantsD;
import model.ConstantsI;
import model.ConstantsJ;
import model.ConstantsK;
import model.ConstantsL;
import model.ConstantsM;
import model.ConstantsN;
import model.ConstantsR;
import model.ConstantsS0;
import model.ConstantsS;
import model.ConstantsT;
import model.RippleData;
import model.ConstantsY0;
import model.ConstantsY1;
import model.ConstantsC0;
import model.ConstantsC1;
import model.ConstantsE0;
import model.ConstantsE2;
import model.ConstantsM1;
import model.ConstantsP0;
import model.ConstantsP3;
import model.ConstantsT2;
import model.MediaControlHolder;
import model.ConstantsY;
import model.ConstantsZ;
import model.Property;
import model.PropertyHolder;
import keys.Key;
import files.FileContents;
import json.JsonAdapters;
import json.ValueHolder;
import encoding.JsonSource;
import validation.ValueValidator;
import validation.JsonReadable;
import com.applovin.exoplayer2.Bundleable;

import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.List;

public final class n_2 implements Bundleable.Creator, JsonAdapters.JsonAdapter, ValueValidator, JsonReadable {

    /**
     * Selects the branch in d and isValid. Values with no case of their own fall to the default
     * branch of each switch.
     */
    public final int c;

    public n_2(int c) {
        this.c = c;
    }

    // Reads a JSON object holding a filename and its Base64-encoded contents.
    @Override
    public final Object b(JsonReader reader) throws IOException {
        JsonSource adapter = JsonAdapters.source;
        // JsonReader throws if the next token is not the start of an object, so the reader must be
        // positioned on one.
        reader.beginObject();
        String filename = null;
        byte[] contents = null;
        // Each name/value pair is read in turn. If a key appears twice, the later value replaces
        // the earlier one.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "filename":
                    filename = reader.nextString();
                    if (filename == null) {
                        throw new NullPointerException("Null filename");
                    }
                    break;
                case "contents":
                    // Flag 2 is Base64.NO_WRAP. Base64.decode throws IllegalArgumentException on
                    // malformed input rather than returning partial bytes.
                    contents = Base64.decode(reader.nextString(), 2);
                    if (contents == null) {
                        throw new NullPointerException("Null contents");
                    }
                    break;
                default:
                    // Keys other than the two expected are skipped, so extra fields in the object
                    // do not cause an error.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Collects the names of absent fields so that one exception can report all of them. For
        // example, {"contents":"..."} gives "Missing required properties: filename", and {} gives
        // "Missing required properties: filename contents".
        String missing = "";
        if (filename == null) {
            missing += " filename";
        }
        if (contents == null) {
            missing += " contents";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        // Reached only when both fields were present and non-null.
        return new FileContents(filename, contents);
    }

    // The rule checked depends on c.
    @Override
    public final boolean d(Object o) {
        switch (c) {
            default:
                // The default branch covers every c without its own case, such as 1 or 13. The
                // cast unboxes a Long, so a value of another type throws ClassCastException.
                long l = (long) o;
                Key<Long> key = ConstantsY1.longKey;
                return l >= 0;
            case 2:
                String s2 = (String) o;
                // Only the empty string is rejected. A single space has length 1 and passes.
                return s2.length() >= 1;
            case 3:
                String s3 = (String) o;
                Key<Property.Entry> key3 = PropertyHolder.keyG;
                return s3.length() >= 1;
            case 4:
                long l4 = (long) o;
                Key<Long> key4 = MediaControlHolder.keyI;
                return l4 >= 0;
            case 5:
                String s5 = (String) o;
                Property property5 = ConstantsS.property;
                return s5.length() >= 1;
            case 7:
                long l7 = (long) o;
                ValueHolder propertyE = RippleData.valueHolder;
                return l7 >= 0;
            case 10:
                long l10 = (long) o;
                Key<Long> key10 = ConstantsP0.longKey;
                return l10 >= 0;
            case 11:
                long l11 = (long) o;
                n_2 key11 = ConstantsY.validator;
                return l11 >= 0;
            case 12:
                String s12 = (String) o;
                n_2 property12 = ConstantsD.Nested.validator;
                return s12.length() >= 1;
            case 14:
                long l14 = (long) o;
                Property property14 = ConstantsI.property;
                return l14 >= 0;
            case 15:
                long l15 = (long) o;
                Property property15 = ConstantsJ.property;
                return l15 >= 0;
            case 18:
                double d18 = (double) o;
                Property property18 = ConstantsM.property;
                // Both ends are inclusive: 0.0, 0.5 and 1.0 pass, while 1.01 and -0.1 fail.
                return d18 >= 0 && d18 <= 1;
            case 22:
                String s22 = (String) o;
                Property property22 = ConstantsY0.property;
                return s22.length() >= 1;
            case 23:
                String s23 = (String) o;
                Property property23 = ConstantsC1.property;
                return s23.length() >= 1;
            case 25:
                long l25 = (long) o;
                Key<Long> key25 = ConstantsM1.longKey;
                // Inclusive range, so 0 and 360 pass, while 361 and -1 fail.
                return l25 >= 0 && l25 <= 360;
            case 26:
                String s26 = (String) o;
                Property property26 = ConstantsZ.property;
                return s26.length() >= 1;
        }
    }

    @Override
    public final com.applovin.exoplayer2.Bundleable fromBundle(Bundle bundle) {
        // Delegates entirely to a_2.b, and c plays no part in the result.
        return a_2.b(bundle);
    }

    @Override
    public final boolean isValid(List list) {
        // Every branch applies the same rule: an empty list returns false and any list with at
        // least one element returns true. Any c without its own case, such as 27, uses the default
        // branch. A null list throws NullPointerException when size is called.
        switch (c) {
            case 6:
                Property property6 = ConstantsT.property;
                return list.size() >= 1;
            case 8:
                Property property8 = ConstantsC0.property;
                return list.size() >= 1;
            case 9:
                Key<ConstantsP3> key9 = ConstantsE0.key;
                return list.size() >= 1;
            case 16:
                Property property16 = ConstantsK.property;
                return list.size() >= 1;
            case 17:
                Property property17 = ConstantsL.property;
                return list.size() >= 1;
            case 19:
                Property property19 = ConstantsN.property;
                return list.size() >= 1;
            case 20:
                Property property20 = ConstantsR.property;
                return list.size() >= 1;
            case 21:
                Property property21 = ConstantsS0.property;
                return list.size() >= 1;
            case 24:
                Property property24 = ConstantsC1.property;
                return list.size() >= 1;
            default:
                Property property27 = ConstantsT2.property;
                return list.size() >= 1;
            case 28:
                Property property28 = ConstantsE2.property;
                return list.size() >= 1;
        }
    }
}
