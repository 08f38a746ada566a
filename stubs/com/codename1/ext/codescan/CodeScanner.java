// Stand-in for the barcode scanner library (not served): the host has no camera, so a person
// types the code that the camera would read, and it is reported through the scan-result callback.
package com.codename1.ext.codescan;

import com.codename1.codescan.ScanResult;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Command;
import com.codename1.ui.Dialog;
import com.codename1.ui.TextField;

public class CodeScanner {
    private static CodeScanner instance;

    /** The scanner, or null where the platform has none. */
    public static CodeScanner getInstance() {
        if (instance == null) {
            NativeCodeScanner nativeScanner = NativeLookup.create(NativeCodeScanner.class);
            if (nativeScanner == null || !nativeScanner.isSupported()) {
                return null;
            }
            instance = new CodeScanner();
        }
        return instance;
    }

    /** Asks for the code and reports it; cancel reports a cancel. */
    public void scanBarCode(ScanResult callback) {
        TextField field = new TextField();
        Command ok = new Command("OK");
        Command cancel = new Command("Cancel");
        Command answer = Dialog.show("Scan", field, new Command[] {ok, cancel});
        if (answer == ok) {
            callback.scanCompleted(field.getText(), "TYPED", null);
        } else {
            callback.scanCanceled();
        }
    }
}
