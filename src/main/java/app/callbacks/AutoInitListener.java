/*
 * On each completed change event, calls e() on the owner's enclosing FirebaseMessaging, but only
 * when the owner's b() returns true; the event itself is ignored.
 */
package app.callbacks;

import com.google.firebase.messaging.FirebaseMessaging;

import events.ChangeEvent;
import events.ChangeListener;

public final class AutoInitListener implements ChangeListener {
    public final FirebaseMessaging.a_2 owner;

    public AutoInitListener(FirebaseMessaging.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(ChangeEvent event) {
        FirebaseMessaging.a_2 owner = this.owner;
        if (owner.b()) {
            owner.this$0.e();
        }
    }
}
