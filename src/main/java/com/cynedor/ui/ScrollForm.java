package com.cynedor.ui;

import com.codename1.ui.TextField;
import com.cynedor.xware.Platform;

/**
 * On iOS, repaints before the default f(int, int) handling.
 */
public class ScrollForm extends TextField {

    public ScrollForm(){
        super();
        initialize();
    }


    private void initialize() {                

    }


    @Override
    public void longPointerPress(int x, int y) {
        // On iOS, aL() runs before super.f(x, y). Other platforms go straight to the superclass.
        if (Platform.isIos()) {
            repaint();
        }
        super.longPointerPress(x,y);
    }    
}
