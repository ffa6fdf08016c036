/*
 * Bundles eight styling and content values for a MessagingLayout and pushes each through its
 * matching setter when applied to a view. The values are fixed at construction, so every layout
 * this instance is applied to receives the same eight arguments.
 */
package settings;

import android.os.Bundle;
import android.view.View;

import com.welvelia.shades.config.Icon;
import com.welvelia.shades.config.ViewActions;
import com.welvelia.shades.stack.messaging.MessagingLayout;

public final class MessagingLayoutBinder implements ViewActions.Action {
    
    public final int layoutColor;
    public final int senderTextColor;
    public final int messageTextColor;
    public final boolean displayImagesAtEnd;
    public final Icon avatarReplacement;
    public final CharSequence nameReplacement;
    public final boolean isOneToOne;
    /**
     * Stored by reference; the constructor makes no copy, so changes the caller makes to this
     * Bundle before apply runs reach the layout.
     */
    public final Bundle data;
    
    public MessagingLayoutBinder(int layoutColor,
                          int senderTextColor,
                          int messageTextColor,
                          boolean displayImagesAtEnd,
                          Icon avatarReplacement,
                          CharSequence nameReplacement,
                          boolean isOneToOne,
                          Bundle data) {
        this.layoutColor = layoutColor;
        this.senderTextColor = senderTextColor;
        this.messageTextColor = messageTextColor;
        this.displayImagesAtEnd = displayImagesAtEnd;
        this.avatarReplacement = avatarReplacement;
        this.nameReplacement = nameReplacement;
        this.isOneToOne = isOneToOne;
        this.data = data;
    }
    
    @Override
    public final void apply(View view) {
        // A view that is not a MessagingLayout makes this cast throw ClassCastException, so no
        // setter runs.
        MessagingLayout messagingLayout = (MessagingLayout) view;
        messagingLayout.setLayoutColor(layoutColor);
        messagingLayout.setSenderTextColor(senderTextColor);
        messagingLayout.setMessageTextColor(messageTextColor);
        messagingLayout.setDisplayImagesAtEnd(displayImagesAtEnd);
        // Null avatar or name replacements are passed on unchanged; this method does no null
        // checks.
        messagingLayout.setAvatarReplacement(avatarReplacement);
        messagingLayout.setNameReplacement(nameReplacement);
        messagingLayout.setIsOneToOne(isOneToOne);
        messagingLayout.setData(data);
    }
}
