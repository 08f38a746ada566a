// Stand-in for the short-named Util members that the app calls. The Codename One Util itself is
// served (com.codename1.h.Util after the renaming); these members hand on to it. g is the app's
// decoder of hidden strings: it hands back what it is given, undecoded.
package com.codename1.h;

import java.io.DataInputStream;
import java.io.IOException;

public class v {
    public static String g(String encoded) {
        return encoded;
    }

    public static void a(String id, Class type) {
        Util.register(id, type);
    }

    public static Object a(DataInputStream in) throws IOException {
        return Util.readObject(in);
    }
}
