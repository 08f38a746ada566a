// Stand-in for the Codename One Android port's implementation (the port is not served). It hands
// the port's job, running Codename One inside the activity, to the served JavaSE port (its JavaFX
// variant), and reports the platform as Android.
package com.codename1.impl.android;

import android.content.Context;

import com.codename1.impl.ImplementationFactory;
import com.codename1.impl.javase.fx.JavaFXSEPort;
import com.codename1.q.q;

import java.io.IOException;

public class e extends JavaFXSEPort {
    private static Context context;

    /** Starts Codename One for the activity, or gives it the new activity. */
    public static void a(Context ctx) {
        context = ctx;
        if (!q.b()) {
            ImplementationFactory.setInstance(new ImplementationFactory() {
                @Override
                public Object createImplementation() {
                    return new e();
                }
            });
            q.a((Object) null);
        }
    }

    /** The activity leaves the screen. */
    public static void e(Context ctx) {
    }

    /** The activity is gone. */
    public static void b(Context ctx) {
        if (context == ctx) {
            context = null;
        }
    }

    /** Push notifications: this host receives none. */
    public static void a(com.codename1.o.d callback, Context ctx) {
    }

    public static void a(com.codename1.o.c provider) throws IOException {
    }

    @Override
    public String getPlatformName() {
        return "and";
    }
}
