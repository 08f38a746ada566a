/*
 * A ComboBox subclass whose two constructors both call initialize(), which has an empty body.
 */
package com.cynedor.ui;

import com.codename1.ui.ComboBox;

public class StringListBase extends ComboBox {
    public StringListBase() {
        super();
        initialize();
    }

    public StringListBase(String[] data) {
        super(data);
        initialize();
    }

    private void initialize() {

    }
}
