// Stand-in for the barcode scanner library's native implementation: this host has no camera,
// so a person types the code (see a.a(e)).
package com.codename1.g.a;

public class d implements b {
    public boolean isSupported() {
        return true;
    }
}
