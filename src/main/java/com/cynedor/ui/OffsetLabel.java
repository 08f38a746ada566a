package com.cynedor.ui;

import com.codename1.ui.Image;
import com.codename1.ui.Label;

/**
 * A label whose preferred width is an offset, set together with its icon
 * through bindTo.
 */
public class OffsetLabel extends Label {

    private int offset;
    
    public OffsetLabel() {      
        super();
        initialize();
    }

    

    private void initialize() {                

    }

    /**
     * Set the icon and store the extra offset plus 10 as the preferred width.
     */
    public void bindTo(Image icon, int extra) {
        // Set before super.setIcon(icon), so the size computed for the new icon carries it. For
        // example, extra 5 stores 15.
        offset = extra + 10;
        super.setIcon(icon);
    }

    /**
     * offset stays 0 until bindTo has been called.
     */
    @Override
    protected com.codename1.ui.geom.Dimension calcPreferredSize() {
        com.codename1.ui.geom.Dimension size= super.calcPreferredSize();
        size.setWidth(offset);
        return size;
    }
    
}
