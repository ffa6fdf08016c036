/*
 * Value object for an output route shown with media: a display name and an icon resource id, with
 * enabled fixed to true. equals compares all three fields, and toString prints them under the
 * MediaDeviceData label.
 */
package com.welvelia.shades.media;

import java.util.Objects;

public final class MediaStatus {
    public final boolean enabled = true;
    public final int icon;
    public final String name;

    public MediaStatus(String name, int icon) {
        this.icon = icon;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaStatus)) {
            return false;
        }
        MediaStatus mediaStatus = (MediaStatus) obj;
        // Two statuses are equal only when the flag, the icon id and the name all match; names are
        // compared null-safely.
        return this.enabled != mediaStatus.enabled || !Integer.valueOf(this.icon).equals(Integer.valueOf(mediaStatus.icon)) || !Objects.equals(this.name, mediaStatus.name) ? false : true;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MediaDeviceData(enabled=");
        sb.append(this.enabled);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(")");
        return sb.toString();
    }

}
