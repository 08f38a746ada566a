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

    protected Object[] items;
    protected int[] heights;
    protected Form parent;
    protected Command header;
    protected List list;

    // Top row
    protected com.codename1.ui.Container topRow;
    protected Label topCheck;
    protected TextArea topLabel;
    protected Label topIcon;
    // Bottom row
    protected com.codename1.ui.Container bottomRow;
    protected Label bottomCheck;
    protected TextArea bottomLabel;
    protected ColoredPanel bottomIcon;
    // Component returned by a(ab)
    protected Label emptyPane;

    /**
     * Acts as its own list renderer and listener. The two row templates are shared and refilled
     * for every item drawn.
     */
    public SettingsForm( String title,  String softButtonLabel) {

        super(title);
        
        parent = Display.getInstance().getCurrent();

        // BoundText attaches itself to this form in its constructor, so no reference is kept.
        new BoundText(this, title);

        header = new Command(softButtonLabel);
        getToolbar().setBackCommand(header, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
        addCommandListener(this);
        setLayout(new com.codename1.ui.layouts.BorderLayout());
        setScrollable(false);
        


        list = new List();
        
        // Only Android gets 10. iOS, Windows and all other platforms keep 0.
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
        topRow.setCellRenderer(true);
        com.codename1.ui.plaf.Style topRowStyle = topRow.getUnselectedStyle();
        com.codename1.ui.table.TableLayout layout  = new com.codename1.ui.table.TableLayout(2,1);
        com.codename1.ui.Container panel = new com.codename1.ui.Container(layout);
        panel.setCellRenderer(true);
        // LHS topCheck
        topCheck  = new Label(); 
        topCheck.setCellRenderer(true);
        com.codename1.ui.table.TableLayout.Constraint checkCell = layout.createConstraint(0,0);
        checkCell.widthPercentage(100);
        com.codename1.ui.plaf.Style topCheckStyle =  topCheck.getUnselectedStyle();
        // inset is set on both the check style and the label style of each row.
        topCheckStyle.setMargin(1, inset);
        topCheckStyle.setMarginTop(0);
        topCheck.getSelectedStyle();
        //Ditto the label
        topLabel = new TextArea();
        topLabel.setMaxSize(0);
        topLabel.setCellRenderer(true);
        topLabel.setUIID("Label");
        topLabel.setEditable(false);
        topLabel.setRows(3);
        topLabel.setGrowByContent(true);
        com.codename1.ui.table.TableLayout.Constraint labelCell = layout.createConstraint(1, 0);
        labelCell.widthPercentage(100);
        com.codename1.ui.plaf.Style topLabelStyle = topLabel.getAllStyles();
        topLabelStyle.setFont(Font.createSystemFont(64,0,0));
        topLabelStyle.setPaddingTop(0);
        topLabelStyle.setPaddingBottom(0);
        topLabelStyle.setMargin(1, inset);
        topLabelStyle.setFgColor(com.codename1.charts.util.ColorUtil.WHITE);
        // Add the components to the top row
        topIcon = new Label(AppResources.getResource("xw_pref_expand.png"));
        topIcon.setCellRenderer(true);
        com.codename1.ui.plaf.Style topIconStyle = topIcon.getUnselectedStyle();
        topIconStyle.setMargin(3, 10);
        panel.addComponent(checkCell, topCheck);
        panel.addComponent(labelCell, topLabel);
        // The casts select the (Object, l) overload of a.
        topRow.addComponent((Object) "Center", (com.codename1.ui.Component) panel);
        topRow.addComponent((Object) "East", (com.codename1.ui.Component) topIcon);
        topRow.setUIID("MultiButton");
        
        // Construct the bottom row
        bottomRow = new com.codename1.ui.Container(new com.codename1.ui.layouts.BorderLayout());
        bottomRow.setCellRenderer(true);
        // Each row needs its own layout and panel, so both are rebuilt rather than shared with the
        // top row.
        layout  = new com.codename1.ui.table.TableLayout(2,1);
        panel = new com.codename1.ui.Container(layout);
        panel.setCellRenderer(true);
        
        bottomCheck  = new Label();
        bottomCheck.setCellRenderer(true);
        checkCell = layout.createConstraint(0,0);
        checkCell.widthPercentage(100);
        com.codename1.ui.plaf.Style bottomCheckStyle =  bottomCheck.getUnselectedStyle();        
        bottomCheckStyle.setMarginTop(0);
        bottomCheckStyle.setMargin(1,inset); 
        bottomCheck.getSelectedStyle();

        bottomLabel = new TextArea();
        bottomLabel.setMaxSize(0);
        bottomLabel.setCellRenderer(true);
        bottomLabel.setUIID("Label");
        bottomLabel.setEditable(false);
        bottomLabel.setRows(3);
        bottomLabel.setGrowByContent(true);
        labelCell = layout.createConstraint(1, 0);
        labelCell.widthPercentage(100);
        com.codename1.ui.plaf.Style bottomLabelStyle = bottomLabel.getAllStyles();
        bottomLabelStyle.setFont(Font.createSystemFont(64,0,0));
        bottomLabelStyle.setPaddingTop(0);
        bottomLabelStyle.setPaddingBottom(0);
        bottomLabelStyle.setMargin(1, inset);
        bottomLabelStyle.setFgColor(com.codename1.charts.util.ColorUtil.WHITE);

        bottomIcon = new ColoredPanel();
        bottomIcon.setCellRenderer(true);        
        com.codename1.ui.plaf.Style bottomIconStyle = bottomIcon.getUnselectedStyle();
        bottomIconStyle.setMargin(3, 10);
        // Only the bottom row's icon gets this zero setting.
        bottomIconStyle.setPadding(0,0,0,0);
        panel.addComponent(checkCell, bottomCheck);
        panel.addComponent(labelCell, bottomLabel);
        bottomRow.addComponent((Object) "Center", (com.codename1.ui.Component) panel);
        bottomRow.addComponent((Object) "East", (com.codename1.ui.Component) bottomIcon);
        bottomRow.setUIID("MultiButton");    

        // Returned by a(ab). Its style is set below only on iOS and Android.
        emptyPane = new Label("");
        com.codename1.ui.plaf.Style s = emptyPane.getUnselectedStyle();
        if (Platform.isIos()) {
            if (Platform.isIos7Plus()){
                s.setBgTransparency(200);
                s.setBgColor(0x888888);
                // The check styles were kept in locals so this platform step can still change them
                // after both rows are built.
                topCheckStyle.setFgColor(0);
                bottomCheckStyle.setFgColor(0);
            } else {
                s.setBgTransparency(100);
                s.setBgColor(0x0000ff);
            }
        }else if (Platform.isAndroid()) {
            topCheckStyle.setBgTransparency(0);
            topLabelStyle.setBgTransparency(0);
            topIconStyle.setBgTransparency(0);
            bottomCheckStyle.setBgTransparency(0);
            bottomLabelStyle.setBgTransparency(0);
            bottomIconStyle.setBgTransparency(0);
            // Values of 0x777777 and above get 100 with a_4. Lower values get 200 with 0xbbbbff.
            if(topRowStyle.getBgColor() >= 0x777777) {
                s.setBgTransparency(100);
                s.setBgColor(com.codename1.charts.util.ColorUtil.BLACK);
            } else {
                s.setBgTransparency(200);
                s.setBgColor(0xbbbbff);
            }

        }
        list.setRenderer((com.codename1.ui.list.ListCellRenderer) this);
        list.addActionListener((com.codename1.ui.events.ActionListener) this);
        addComponent((Object) "Center", (com.codename1.ui.Component) list);

    }

    /**
     * Keeps the items for a(event) and shows them in the list.
     */
    public void setItems( Object[] items) {        
        this.items = items;
        list.setModel(new com.codename1.ui.list.DefaultListModel(items));
    }

    @Override
    public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
        if (event.getSource() == list) {
            list.getSelectedIndex();
            // Needs items to hold at least two entries, with the second a SettingsItem. Otherwise
            // this throws.
            if (((SettingsItem)items[1]).getId() == 2) {
                repaint();
            }
        }    
    }

    @Override
    public com.codename1.ui.Component getListCellRendererComponent(List list, Object itm, int id, boolean focused){

        // Every item must be a SettingsItem, or the cast throws. Ids other than 1 or 2 return
        // null.
        SettingsItem item = (SettingsItem)itm;
        com.codename1.ui.Component cell = null;
        // The shared row is refilled on each call, so a returned cell reflects only the latest
        // item.
        if (item.getId() == 1) {
            cell = topRow;
            topCheck.setText(item.getTitle());
            topLabel.setText(item.getSubtitle());
        }else if (item.getId() == 2) {
            cell = bottomRow;
            bottomCheck.setText(item.getTitle());
            bottomLabel.setText(item.getSubtitle());
            // Only id 2 rows show the expanded flag.
            bottomIcon.setValue(item.isExpanded());
        }       
        return cell;
    }

    @Override
    public com.codename1.ui.Component getListFocusComponent(List list){           
        return emptyPane;
    }

    /**
     * Class used to store information about each item in the list.
     */
    public class SettingsItem {

        private int id;
        private String title;
        private String subtitle;
        private boolean expanded;

        /**
         * expanded defaults to false. Being an inner class, it needs a SettingsForm instance to
         * construct.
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

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

}
