package com.cynedor.ui;

import com.codename1.q.an;
import com.cynedor.xware.Platform;

/**
 * On iOS, repaints before the default f(int, int) handling.
 */
public class ScrollForm extends an {

    public ScrollForm(){
        super();
        initialize();
    }


    private void initialize() {                

    }


    @Override
    public void f(int x, int y) {
        // On iOS, aL() runs before super.f(x, y). Other platforms go straight to the superclass.
        if (Platform.isIos()) {
            aL();
        }
        super.f(x,y);
    }    
}
