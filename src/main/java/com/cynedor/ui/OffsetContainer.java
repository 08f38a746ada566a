package com.cynedor.ui;

import com.codename1.ui.Image;
import com.codename1.ui.Label;

/**
 * An aa that stores an offset, set together with its x through bindTo,
 * and passes it on to the object built by e().
 */
public class OffsetContainer extends Label {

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
    public void bindTo(Image comp, int extra) {
        // Set before super.e(comp), so the object built by e() carries it. For example, extra 5
        // stores 15.
        offset = extra + 10;
        super.setIcon(comp);
    }

    /**
     * offset stays 0 until bindTo has been called.
     */
    @Override
    protected com.codename1.ui.geom.Dimension calcPreferredSize() {
        com.codename1.ui.geom.Dimension style= super.calcPreferredSize();
        style.setWidth(offset);
        return style;
    }
    
}
