package com.cynedor.ui;

import com.codename1.q.aa;
import com.codename1.q.x;

/**
 * An aa that stores an offset, set together with its x through bindTo,
 * and passes it on to the object built by e().
 */
public class OffsetContainer extends aa {

    private int offset;
    
    public OffsetContainer() {      
        super();
        initialize();
    }

    

    private void initialize() {                

    }

    /**
     * Pass the given x to e(x) and store the extra offset plus 10.
     */
    public void bindTo(x comp, int extra) {
        // Set before super.e(comp), so the object built by e() carries it. For example, extra 5
        // stores 15.
        offset = extra + 10;
        super.e(comp);
    }

    /**
     * offset stays 0 until bindTo has been called.
     */
    @Override
    protected com.codename1.q.c.a e() {
        com.codename1.q.c.a style= super.e();
        style.a(offset);
        return style;
    }
    
}
