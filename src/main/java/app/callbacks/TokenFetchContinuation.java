/*
 * Serves two callback interfaces from three untyped captured values. As a success continuation,
 * then() takes a new token string and stores it for the captured sender id. It passes the token to
 * BroadcastProcessor when the token differs from the captured previous one and the app is the
 * default one. It returns an already-completed task holding the token. As an r80.a_2 callback,
 * invoke() forwards the captured values and the response to kn.D.
 */
package app.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yandex.mobile.ads.impl.cn;
import com.yandex.mobile.ads.impl.kn;
import com.yandex.mobile.ads.impl.r80;
import com.yandex.mobile.ads.impl.x8;
import com.yandex.mobile.ads.impl.yv;

import firebase.AppInstance;

public final class TokenFetchContinuation implements SuccessContinuation, r80.a_2 {
    public final Object messaging;
    public final Object topic;
    public final Object pendingToken;

    public TokenFetchContinuation(Object messaging, Object topic, Object pendingToken) {
        this.messaging = messaging;
        this.topic = topic;
        this.pendingToken = pendingToken;
    }

    @Override
    public final void invoke(Object response) {
        kn.D((x8.a_2) messaging, (yv) topic, (cn) pendingToken, (x8) response);
    }

    @Override
    public final Task then(Object result) {
        FirebaseMessaging messaging = (FirebaseMessaging) this.messaging;
        String senderId = (String) topic;
        com.google.firebase.messaging.a_2.a_3 previousToken = (com.google.firebase.messaging.a_2.a_3) pendingToken;
        String newToken = (String) result;
        com.google.firebase.messaging.a_2 firebaseMessagingStore = FirebaseMessaging.c(messaging.d);
        AppInstance firebaseApp = messaging.a;
        firebaseApp.ensureActive();
        // The default app uses an empty prefix, so the key written below becomes |T|<senderId>|*;
        // other apps are prefixed with their persistence key.
        String firebaseAppName = "[DEFAULT]".equals(firebaseApp.name) ? "" : firebaseApp.persistenceKey();
        String subtype = messaging.k.a();
        // The store object is the lock, so building the value and the synchronous commit do not
        // interleave with any other code that locks the same store; a null value skips the write.
        synchronized (firebaseMessagingStore) {
            String value =
                    com.google.firebase.messaging.a_2.a_3.a(
                            newToken,
                            subtype,
                            System.currentTimeMillis());
            if (value != null) {
                SharedPreferences.Editor editor =
                        firebaseMessagingStore.a.edit();
                editor.putString(firebaseAppName + "|T|" + senderId + "|*", value);
                editor.commit();
            }
        }
        // With no previous token, or a previous one whose a field differs, the token counts as
        // new; an unchanged token skips the broadcast.
        if (previousToken == null
                || !newToken.equals(previousToken.a)) {
            AppInstance app = messaging.a;
            app.ensureActive();
            if ("[DEFAULT]".equals(app.name)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    app.ensureActive();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + app.name);
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", newToken);
                new BroadcastProcessor(messaging.d).process(intent);
            }
        }
        return Tasks.forResult(newToken);
    }
}
