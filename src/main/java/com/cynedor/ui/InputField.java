package com.cynedor.ui;

import com.codename1.ui.TextField;
import com.cynedor.xware.Platform;

/**
 * A text field that, on iOS, repaints before the default long-press handling.
 */
public class InputField extends TextField {

    public InputField(){
        super();
        initialize();
    }


    private void initialize() {                

    }


    @Override
    public void longPointerPress(int x, int y) {
        // On iOS, repaint() runs before super.longPointerPress(x, y). Other platforms go straight to the superclass.
        if (Platform.isIos()) {
            repaint();
        }
        super.longPointerPress(x,y);
    }    
}
