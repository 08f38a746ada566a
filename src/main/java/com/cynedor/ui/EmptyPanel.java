package com.cynedor.ui;

import com.codename1.q.c_2;

public class EmptyPanel extends c_2 {
    public EmptyPanel() {
        super();
    }
}
