/*
 * Takes a context and optional kits, and in a() fills every still-null dependency with a default
 * before constructing f. The defaults are written back into the fields, so a second a() call
 * reuses the same w, Handler, e and package name instead of creating new ones. Kits can be set
 * only once, and only kits set before a() is called are included.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.fabric.sdk.android.services.b.z;
import io.fabric.sdk.android.services.concurrency.w;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds {@link io.fabric.sdk.android.f} instances, filling in defaults for every component that was not set.
 */
public class i {
    private final Context a;
    private p[] b;
    private w c;
    private Handler d;
    private String g;
    private s e;
    private String h;
    private l<f> i;
    private boolean f_2;

    /**
     * A null context is rejected at once because a() later calls getPackageName and
     * getApplicationContext on it.
     */
    public i(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        } else {
            this.a = context;
        }
    }

    /**
     * A second call throws even if the first passed an empty array, and the method returns this
     * for chaining.
     */
    public i a(p... kits) {
        if (this.b != null) {
            throw new IllegalStateException("Kits already set.");
        } else {
            this.b = kits;
            return this;
        }
    }

    public f a() {
        if (this.c == null) {
            this.c = w.a();
        }

        if (this.d == null) {
            this.d = new Handler(Looper.getMainLooper());
        }

        if (this.e == null) {
            if (this.f_2) {
                this.e = new e(3);
            } else {
                this.e = new e();
            }
        }

        if (this.h == null) {
            this.h = this.a.getPackageName();
        }

        if (this.i == null) {
            this.i = l.d;
        }

        Map kitsMap;
        // With no kits set an empty map is used, so z and f receive an empty collection of values
        // rather than null.
        if (this.b == null) {
            kitsMap = new HashMap();
        } else {
            kitsMap = f.access$3000(Arrays.asList(this.b));
        }

        // z and f get the application context, while f.d is given the context passed to the
        // constructor.
        Context appContext = this.a.getApplicationContext();
        z appData = new z(appContext, this.h, this.g, kitsMap.values());
        return new f(appContext, kitsMap, this.c, this.d, this.e, this.f_2, this.i, appData, f.d(this.a));
    }
}
