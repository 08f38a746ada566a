// Stand-in for the barcode scanner library's native interface (the library is not served).
package com.codename1.ext.codescan;

public interface NativeCodeScanner extends com.codename1.system.NativeInterface {
    boolean isSupported();
}
