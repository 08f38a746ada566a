// Stand-in for the barcode scanner library's native interface (the library is not served).
package com.codename1.g.a;

public interface b extends com.codename1.system.NativeInterface {
    boolean isSupported();
}
