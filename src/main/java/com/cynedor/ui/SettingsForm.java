/*
 * Shows a settings list in a form whose toolbar back button carries the given label. The form
 * renders the list itself. Two row containers are built once in the constructor and reused, and
 * getListCellRendererComponent picks one by the item's id and fills it with that item's text.
 * setItems gives the list its SettingsItem entries. The form also listens to the list's actions
 * and repaints on some of them. Platform checks in the constructor set margins and the focus
 * highlight colors.
 */
package com.cynedor.ui;

import com.codename1.ui.Command;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.List;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.Platform;

/**
 * Form with a list whose items are drawn with one of two row templates,
 * chosen by the item's id.
 */
public class SettingsForm extends Form implements com.codename1.ui.events.ActionListener, com.codename1.ui.list.ListCellRenderer {

    /**
     * Kept by setItems. Every element must be a SettingsItem, because the renderer and
     * actionPerformed cast to it.
     */
    protected Object[] items;
    protected int[] actions;
    /**
     * The form that was current when this one was constructed.
     */
    protected Form parent;
    protected Command backCommand;
    /**
     * Draws through this form's renderer methods and reports its actions to this form. It fills
     * the Center of the BorderLayout.
     */
    protected List list;

    // Top row
    protected com.codename1.ui.Container topRow;
    /**
     * Children of the top row template. Their text is overwritten for each id-1 item the list
     * draws.
     */
    protected Label topTitle;
    protected TextArea topSubtitle;
    protected Label topIcon;
    // Bottom row
    protected com.codename1.ui.Container bottomRow;
    /**
     * Children of the bottom row template, refilled for each id-2 item. The switch shows
     * isExpanded().
     */
    protected Label bottomTitle;
    protected TextArea bottomSubtitle;
    protected ColoredSwitch bottomSwitch;
    // Component returned by getListFocusComponent(List)
    protected Label emptyPane;

    public SettingsForm( String title,  String softButtonLabel) {

        super(title);
        
        // Read before this form is shown, so it holds the previously current form, not this one.
        parent = Display.getInstance().getCurrent();

        // FormToolbar attaches itself to this form in its constructor, so no reference is kept.
        new FormToolbar(this, title);

        // Registered as the toolbar's back command. addCommandListener also routes command events
        // to actionPerformed, which ignores any event whose source is not the list.
        backCommand = new Command(softButtonLabel);
        getToolbar().setBackCommand(backCommand, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
        addCommandListener(this);
        setLayout(new com.codename1.ui.layouts.BorderLayout());
        setScrollable(false);
        


        list = new List();
        
        // Left margin for titles and subtitles: 10 on Android, and 0 on every other platform,
        // including those that match none of the checks.
        int inset = 0;
        if (Platform.isIos()) {
            inset = 0;
        }else if (Platform.isAndroid()) {
            inset = 10;
        }else if (Platform.isWindows()) {
            inset = 0;
        }
        // Construct the top row template
        topRow = new com.codename1.ui.Container(new com.codename1.ui.layouts.BorderLayout());
        // Marked as a cell renderer, as is each child below, because these components are only
        // drawn into list cells and never added to the form.
        topRow.setCellRenderer(true);
        com.codename1.ui.plaf.Style topRowStyle = topRow.getUnselectedStyle();
        // Two rows and one column: the title in cell (0,0) sits above the subtitle in cell (1,0),
        // each at full width.
        com.codename1.ui.table.TableLayout layout  = new com.codename1.ui.table.TableLayout(2,1);
        com.codename1.ui.Container panel = new com.codename1.ui.Container(layout);
        panel.setCellRenderer(true);
        // LHS topTitle
        topTitle  = new Label(); 
        topTitle.setCellRenderer(true);
        com.codename1.ui.table.TableLayout.Constraint checkCell = layout.createConstraint(0,0);
        checkCell.widthPercentage(100);
        com.codename1.ui.plaf.Style topTitleStyle =  topTitle.getUnselectedStyle();
        topTitleStyle.setMargin(LEFT, inset);
        topTitleStyle.setMarginTop(0);
        topTitle.getSelectedStyle();
        //Ditto the label
        topSubtitle = new TextArea();
        topSubtitle.setMaxSize(0);
        topSubtitle.setCellRenderer(true);
        topSubtitle.setUIID("Label");
        topSubtitle.setEditable(false);
        // Read-only multi-line subtitle styled as a Label. It starts at three rows and can grow
        // with its content.
        topSubtitle.setRows(3);
        topSubtitle.setGrowByContent(true);
        com.codename1.ui.table.TableLayout.Constraint labelCell = layout.createConstraint(1, 0);
        labelCell.widthPercentage(100);
        // getAllStyles applies the font, padding, margin and white text to every state of the
        // subtitle.
        com.codename1.ui.plaf.Style topSubtitleStyle = topSubtitle.getAllStyles();
        topSubtitleStyle.setFont(Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        topSubtitleStyle.setPaddingTop(0);
        topSubtitleStyle.setPaddingBottom(0);
        topSubtitleStyle.setMargin(LEFT, inset);
        topSubtitleStyle.setFgColor(com.codename1.charts.util.ColorUtil.WHITE);
        // Add the components to the top row
        topIcon = new Label(AppResources.getResource("xw_pref_expand.png"));
        topIcon.setCellRenderer(true);
        com.codename1.ui.plaf.Style topIconStyle = topIcon.getUnselectedStyle();
        topIconStyle.setMargin(RIGHT, 10);
        panel.addComponent(checkCell, topTitle);
        panel.addComponent(labelCell, topSubtitle);
        topRow.addComponent("Center", panel);
        topRow.addComponent("East", topIcon);
        topRow.setUIID("MultiButton");
        
        // Construct the bottom row
        bottomRow = new com.codename1.ui.Container(new com.codename1.ui.layouts.BorderLayout());
        bottomRow.setCellRenderer(true);
        // A new layout and panel are built for the bottom row, because the earlier ones stay
        // attached to topRow.
        layout  = new com.codename1.ui.table.TableLayout(2,1);
        panel = new com.codename1.ui.Container(layout);
        panel.setCellRenderer(true);
        
        bottomTitle  = new Label();
        bottomTitle.setCellRenderer(true);
        checkCell = layout.createConstraint(0,0);
        checkCell.widthPercentage(100);
        com.codename1.ui.plaf.Style bottomTitleStyle =  bottomTitle.getUnselectedStyle();        
        bottomTitleStyle.setMarginTop(0);
        bottomTitleStyle.setMargin(LEFT, inset); 
        bottomTitle.getSelectedStyle();

        bottomSubtitle = new TextArea();
        bottomSubtitle.setMaxSize(0);
        bottomSubtitle.setCellRenderer(true);
        bottomSubtitle.setUIID("Label");
        bottomSubtitle.setEditable(false);
        bottomSubtitle.setRows(3);
        bottomSubtitle.setGrowByContent(true);
        labelCell = layout.createConstraint(1, 0);
        labelCell.widthPercentage(100);
        com.codename1.ui.plaf.Style bottomSubtitleStyle = bottomSubtitle.getAllStyles();
        bottomSubtitleStyle.setFont(Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        bottomSubtitleStyle.setPaddingTop(0);
        bottomSubtitleStyle.setPaddingBottom(0);
        bottomSubtitleStyle.setMargin(LEFT, inset);
        bottomSubtitleStyle.setFgColor(com.codename1.charts.util.ColorUtil.WHITE);

        // Takes the East slot that the icon holds in the top row. Its value is set per item from
        // isExpanded().
        bottomSwitch = new ColoredSwitch();
        bottomSwitch.setCellRenderer(true);        
        com.codename1.ui.plaf.Style bottomSwitchStyle = bottomSwitch.getUnselectedStyle();
        bottomSwitchStyle.setMargin(RIGHT, 10);
        bottomSwitchStyle.setPadding(0,0,0,0);
        panel.addComponent(checkCell, bottomTitle);
        panel.addComponent(labelCell, bottomSubtitle);
        bottomRow.addComponent("Center", panel);
        bottomRow.addComponent("East", bottomSwitch);
        bottomRow.setUIID("MultiButton");    

        // Returned by getListFocusComponent. Its style is set below only on iOS and Android.
        emptyPane = new Label("");
        com.codename1.ui.plaf.Style s = emptyPane.getUnselectedStyle();
        // iOS 7 and later get a gray highlight at transparency 200 and black title text. Older iOS
        // gets a blue highlight at 100.
        if (Platform.isIos()) {
            if (Platform.isIos7Plus()){
                s.setBgTransparency(200);
                s.setBgColor(0x888888);
                topTitleStyle.setFgColor(0);
                bottomTitleStyle.setFgColor(0);
            } else {
                s.setBgTransparency(100);
                s.setBgColor(0x0000ff);
            }
        }else if (Platform.isAndroid()) {
            // On Android the row children's backgrounds are made fully transparent, so only the
            // row container's background shows through.
            topTitleStyle.setBgTransparency(0);
            topSubtitleStyle.setBgTransparency(0);
            topIconStyle.setBgTransparency(0);
            bottomTitleStyle.setBgTransparency(0);
            bottomSubtitleStyle.setBgTransparency(0);
            bottomSwitchStyle.setBgTransparency(0);
            // Values of 0x777777 and above get 100 with black. Lower values get 200 with 0xbbbbff.
            if(topRowStyle.getBgColor() >= 0x777777) {
                s.setBgTransparency(100);
                s.setBgColor(com.codename1.charts.util.ColorUtil.BLACK);
            } else {
                s.setBgTransparency(200);
                s.setBgColor(0xbbbbff);
            }

        }
        // The list draws through getListCellRendererComponent and getListFocusComponent and sends
        // its action events to actionPerformed.
        list.setRenderer(this);
        list.addActionListener(this);
        addComponent("Center", list);

    }

    /**
     * Keeps the items for actionPerformed and shows them in the list.
     */
    public void setItems( Object[] items) {        
        // The same array backs the model and actionPerformed, so both see the same elements.
        this.items = items;
        list.setModel(new com.codename1.ui.list.DefaultListModel(items));
    }

    @Override
    public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
        // Here items must hold at least two entries, the second a SettingsItem. A repaint follows
        // only when that entry's id is 2.
        if (event.getSource() == list) {
            list.getSelectedIndex();
            if (((SettingsItem)items[1]).getId() == 2) {
                repaint();
            }
        }    
    }

    @Override
    public com.codename1.ui.Component getListCellRendererComponent(List list, Object itm, int id, boolean focused){

        // Every list element must be a SettingsItem. The same topRow or bottomRow object is
        // returned for every item of that id, refilled with this item's text. Ids other than 1 and
        // 2 give null.
        SettingsItem item = (SettingsItem)itm;
        com.codename1.ui.Component cell = null;
        if (item.getId() == 1) {
            cell = topRow;
            topTitle.setText(item.getTitle());
            topSubtitle.setText(item.getSubtitle());
        }else if (item.getId() == 2) {
            cell = bottomRow;
            bottomTitle.setText(item.getTitle());
            bottomSubtitle.setText(item.getSubtitle());
            bottomSwitch.setValue(item.isExpanded());
        }       
        return cell;
    }

    @Override
    public com.codename1.ui.Component getListFocusComponent(List list){           
        // The same label for every list. Its highlight colors come from the platform checks in the
        // constructor; other platforms leave its default style.
        return emptyPane;
    }

    /**
     * Class used to store information about each item in the list.
     */
    public class SettingsItem {

        /**
         * An id of 1 selects the top row template and an id of 2 the bottom one. Other values
         * render as null.
         */
        private int id;
        private String title;
        private String subtitle;
        private boolean expanded;

        /**
         * Defaults expanded to false, so an id-2 item made this way shows its switch off. As a
         * non-static inner class, it is created through a form, for example form.new
         * SettingsItem(1, title, subtitle).
         */
        public SettingsItem(int id, String title, String subtitle) {

            this(id, title, subtitle, false);

        }

        public SettingsItem(int id, String title, String subtitle, boolean expand){

            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.expanded = expand;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Changes only this field. The switch shows the new value the next time the list renders
         * the item.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

}
