// Stand-in for the barcode scanner library's scan-result callback (the library is not served).
package com.codename1.g.a;

public interface e {
    /** A code was read: its text, its format name and its raw bytes (none when typed). */
    void a(String contents, String formatName, byte[] rawBytes);

    /** The person cancelled the scan. */
    void a();

    /** The scan failed. */
    void a(int errorCode, String message);
}
