package com.cynedor.ui;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.xware.AppResources;

/**
 * A row with a label and a radio button. Releasing the pointer on either
 * selects the radio button and briefly highlights the label.
 */
public class RadioItem extends com.codename1.ui.Container implements com.codename1.ui.events.ActionListener {

    private ButtonGroup owner;
    private RadioOption radio;
    private Label label;
    
    /**
     * One constraints object is reused for both children, so every field must be reassigned before
     * the second layout.setConstraints call.
     */
    public RadioItem(ButtonGroup owner, String title) {
        super();
        this.owner = owner;
        com.codename1.ui.layouts.GridBagLayout layout = new com.codename1.ui.layouts.GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        radio =  new RadioOption();
        radio.setUIID("Label");
        radio.setToggle(true);
        radio.setIcon(AppResources.getResource("xw_rb.png"));
        radio.setPressedIcon( AppResources.getResource("xw_rb_sel.png"));
        radio.setTextPosition(LEFT);
        label = new Label(title);        

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.1;
        constraints.weighty = 0;
        // A separate Insets instance per child, with 10 on opposite sides for the label and the radio.
        constraints.insets = new com.codename1.ui.layouts.Insets(0,10,0,0);
       
        layout.setConstraints(label, constraints);
        addComponent(label);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0,0,0,10);
        layout.setConstraints(radio, constraints);
        addComponent(radio);
        // Both children report to this item, so a release on either one reaches actionPerformed.
        label.addPointerReleasedListener(this);
        radio.addPointerReleasedListener(this);
        // The label's background transparency and colour are saved on the radio before any
        // highlight, because actionPerformed restores them from there.
        com.codename1.ui.plaf.Style style = label.getStyle();       
        radio.setSavedBgTransparency(style.getBgTransparency());
        radio.setSavedBgColor(style.getBgColor());
    }

    public RadioButton getRadioButton(){
        return radio;
    }

    @Override
    public void actionPerformed(final com.codename1.ui.events.ActionEvent obj) {
        if (obj.getEventType() == com.codename1.ui.events.ActionEvent.Type.PointerReleased) {
            com.codename1.ui.plaf.Style style = label.getStyle();
            // The highlight values are applied and repaint() is called at once. The restore follows
            // later.
            style.setBgTransparency(100);
            style.setBgColor(com.codename1.charts.util.ColorUtil.BLACK);
            label.repaint();

            // Restores the label's original style values
            final Runnable r = new Runnable() {
                public void run() {
                    com.codename1.ui.plaf.Style style = label.getStyle();
                    style.setBgTransparency(radio.getSavedBgTransparency());
                    style.setBgColor(radio.getSavedBgColor());
                    RadioItem.this.repaint();
                }
            };

            // The sleeping thread hands r to callSerially instead of running it itself. If
            // interrupted, it hands r over sooner.
            new Thread() {
                public void run() {
                    try {
                        sleep(100);
                    } catch (InterruptedException ex) {
                    }
                    Display.getInstance().callSerially(r);
                }
            }.start();

            // A release on the radio itself is not passed on. A release on the label passes the
            // radio to owner.setSelected(...).
            if (obj.getComponent() != radio) {
                owner.setSelected(radio);
            }
        }
    }

    /**
     * Radio button that keeps the label's original style values so they can
     * be restored after the highlight.
     */
    public class RadioOption extends RadioButton {

        /**
         * These hold the label's saved style values, not any state of the radio.
         */
        private int savedBgColor;
        private byte savedBgTransparency;

        public RadioOption() {
            super();            
        }

        public int getSavedBgColor() {
            return savedBgColor;
        }

        public void setSavedBgColor(int savedBgColor) {
            this.savedBgColor = savedBgColor;
        }

        public byte getSavedBgTransparency(){
            return savedBgTransparency;
        }

        public void setSavedBgTransparency(byte val){
            this.savedBgTransparency = val;
        }


   }
}
