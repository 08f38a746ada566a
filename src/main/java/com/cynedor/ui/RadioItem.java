package com.cynedor.ui;

import com.codename1.q.aa;
import com.codename1.q.ai;
import com.codename1.q.e_2;
import com.codename1.q.q;
import com.cynedor.xware.AppResources;

/**
 * A row with a label and a radio button. Releasing the pointer on either
 * selects the radio button and briefly highlights the label.
 */
public class RadioItem extends com.codename1.q.n implements com.codename1.q.b.b {

    private e_2 owner;
    private RadioOption radio;
    private aa label;
    
    /**
     * One constraints object is reused for both children, so every field must be reassigned before
     * the second layout.a call.
     */
    public RadioItem(e_2 owner, String title) {
        super();
        this.owner = owner;
        com.codename1.q.e.e layout = new com.codename1.q.e.e();
        com.codename1.q.e.d constraints = new com.codename1.q.e.d();
        a(layout);
        radio =  new RadioOption();
        radio.a_("Label");
        radio.g(true);
        radio.e(AppResources.getResource("xw_rb.png"));
        radio.c( AppResources.getResource("xw_rb_sel.png"));
        radio.u(1);
        label = new aa(title);        

        constraints.g = 17;
        constraints.a = 0;
        constraints.b = 0;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 1;
        constraints.e = 0.1;
        constraints.f = 0;
        // A separate h instance per child, with 10 on opposite sides for the label and the radio.
        constraints.i = new com.codename1.q.e.h(0,10,0,0);
       
        layout.a(label, constraints);
        a(label);
        constraints.g = 17;
        constraints.a = 1;
        constraints.b = 0;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 0;
        constraints.e = 0;
        constraints.f = 0;
        constraints.i = new com.codename1.q.e.h(0,0,0,10);
        layout.a(radio, constraints);
        a(radio);
        // Both children report to this item, so a release on either one reaches a(obj).
        label.f(this);
        radio.f(this);
        // The label's o() and c() values are saved on the radio before any highlight, because
        // a(obj) restores them from there.
        com.codename1.q.g.f style = label.ba();       
        radio.setValue(style.o());
        radio.setIndex(style.c());
    }

    public ai getRadioButton(){
        return radio;
    }

    @Override
    public void a(final com.codename1.q.b.a obj) {
        if (obj.d() == com.codename1.q.b.a.a_2.PointerReleased) {
            com.codename1.q.g.f style = label.ba();
            // The highlight values are applied and aL() is called at once. The restore follows
            // later.
            style.h(100);
            style.a(com.codename1.c.a.a.a_4);
            label.aL();

            // Restores the label's original style values
            final Runnable r = new Runnable() {
                public void run() {
                    com.codename1.q.g.f style = label.ba();
                    style.b(radio.getValue());
                    style.a(radio.getIndex());
                    RadioItem.this.aL();
                }
            };

            // The sleeping thread hands r to q.c().a(...) instead of running it itself. If
            // interrupted, it hands r over sooner.
            new Thread() {
                public void run() {
                    try {
                        sleep(100);
                    } catch (InterruptedException ex) {
                    }
                    q.c().a(r);
                }
            }.start();

            // A release on the radio itself is not passed on. A release on the label passes the
            // radio to owner.b(...).
            if (obj.g() != radio) {
                owner.b(radio);
            }
        }
    }

    /**
     * Radio button that keeps the label's original style values so they can
     * be restored after the highlight.
     */
    public class RadioOption extends ai {

        /**
         * These hold the label's saved style values, not any state of the radio.
         */
        private int index;
        private byte value;

        public RadioOption() {
            super();            
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public byte getValue(){
            return value;
        }

        public void setValue(byte val){
            this.value = val;
        }


   }
}
