package com.cynedor.ui;

import com.codename1.q.c_2;

public class EmptyPanel extends c_2 {
    public EmptyPanel() {
        super();
    }

    /** The bytes as a data URI of the given type, for use in a page. */
    public static String toDataUri(byte[] data, String mimeType) {
        return "data:" + mimeType + ";base64," + com.codename1.r.Base64.encodeNoNewline(data);
    }
}
