package com.cynedor.ui;

import com.codename1.q.j_2;

public class StringListBase extends j_2 {
    public StringListBase() {
        super();
        initialize();
    }

    public StringListBase(String[] data) {
        super(data);
        initialize();
    }

    /**
     * Runs after super in both constructors and has an empty body.
     */
    private void initialize() {

    }
}
