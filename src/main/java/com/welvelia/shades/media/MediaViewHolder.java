package com.welvelia.shades.media;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelia.shades.R;
import com.welvelia.shades.util.animation.TransitionLayout;

/**
 * The views of one player, found once in its media_ctrl layout.
 */
public final class MediaViewHolder {
    public final TransitionLayout player;
    public final ImageView albumView;
    public final ImageView iconView;
    public final TextView appNameView;
    public final TextView titleView;
    public final TextView artistView;
    public final SeekBar seekBar;
    public final View seamlessButton;
    public final ImageView seamlessIcon;
    public final TextView seamlessText;
    public final ImageButton action0;
    public final ImageButton action1;
    public final ImageButton action2;
    public final ImageButton action3;
    public final ImageButton action4;

    public MediaViewHolder(View view) {
        player = (TransitionLayout) view;
        albumView = view.findViewById(R.id.album_art);
        iconView = view.findViewById(R.id.icon);
        appNameView = view.findViewById(R.id.app_name);
        titleView = view.findViewById(R.id.header_title);
        artistView = view.findViewById(R.id.header_artist);
        seekBar = view.findViewById(R.id.media_progress_bar);
        seamlessButton = view.findViewById(R.id.media_seamless);
        seamlessIcon = view.findViewById(R.id.media_seamless_image);
        seamlessText = view.findViewById(R.id.media_seamless_text);
        action0 = view.findViewById(R.id.action0);
        action1 = view.findViewById(R.id.action1);
        action2 = view.findViewById(R.id.action2);
        action3 = view.findViewById(R.id.action3);
        action4 = view.findViewById(R.id.action4);
    }
}
