// Stand-in for the barcode scanner library (not served): the host has no camera, so a person
// types the code that the camera would read, and it is reported through the scan-result callback.
package com.codename1.g.a;

import com.codename1.p.d;
import com.codename1.q.an;
import com.codename1.q.k_2;
import com.codename1.q.p;

public class a {
    private static a instance;

    /** The scanner, or null where the platform has none. */
    public static a a() {
        if (instance == null) {
            b nativeScanner = (b) d.a(b.class);
            if (nativeScanner == null || !nativeScanner.isSupported()) {
                return null;
            }
            instance = new a();
        }
        return instance;
    }

    /** Asks for the code and reports it; cancel reports a cancel. */
    public void a(e callback) {
        an field = new an();
        k_2 ok = new k_2("OK");
        k_2 cancel = new k_2("Cancel");
        k_2 answer = p.a("Scan", field, new k_2[] {ok, cancel});
        if (answer == ok) {
            callback.a(field.s(), "TYPED", null);
        } else {
            callback.a();
        }
    }
}
