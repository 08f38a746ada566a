// Stand-in for the app's decoder of hidden strings (g, which AWMainStub calls): it hands back what
// it is given, undecoded.
package com.codename1.h;

public class v {
    public static String g(String encoded) {
        return encoded;
    }
}
