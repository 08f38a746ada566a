// Stand-in for the barcode scanner library's native implementation: this host has no camera,
// so a person types the code (see CodeScanner.scanBarCode).
package com.codename1.ext.codescan;

public class NativeCodeScannerImpl implements NativeCodeScanner {
    public boolean isSupported() {
        return true;
    }
}
