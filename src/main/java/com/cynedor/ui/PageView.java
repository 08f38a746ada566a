package com.cynedor.ui;

import com.codename1.ui.BrowserComponent;

public class PageView extends BrowserComponent {
    public PageView() {
        super();
    }

    /** The bytes as a data URI of the given type, for use in a page. */
    public static String toDataUri(byte[] data, String mimeType) {
        return "data:" + mimeType + ";base64," + com.codename1.util.Base64.encodeNoNewline(data);
    }
}
