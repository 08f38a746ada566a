package com.cynedor.ui;

import com.codename1.q.aa;
import com.codename1.q.ab;
import com.codename1.q.am;
import com.codename1.q.ao;
import com.codename1.q.k_2;
import com.codename1.q.q;
import com.codename1.q.t;
import com.codename1.q.v;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.Platform;

/**
 * Form with a list whose items are drawn with one of two row templates,
 * chosen by the item's id.
 */
public class SettingsForm extends v implements com.codename1.q.b.b, com.codename1.q.f.c {

    protected Object[] items;
    protected int[] heights;
    protected v parent;
    protected k_2 header;
    protected ab list;

    // Top row
    protected com.codename1.q.n topRow;
    protected aa topCheck;
    protected am topLabel;
    protected aa topIcon;
    // Bottom row
    protected com.codename1.q.n bottomRow;
    protected aa bottomCheck;
    protected am bottomLabel;
    protected ColoredPanel bottomIcon;
    // Component returned by a(ab)
    protected aa emptyPane;

    /**
     * Acts as its own list renderer and listener. The two row templates are shared and refilled
     * for every item drawn.
     */
    public SettingsForm( String title,  String softButtonLabel) {

        super(title);
        
        parent = q.c().A();

        // BoundText attaches itself to this form in its constructor, so no reference is kept.
        new BoundText(this, title);

        header = new k_2(softButtonLabel);
        da().a(header, ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);
        m(this);
        a(new com.codename1.q.e.a());
        c_(false);
        


        list = new ab();
        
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
        topRow = new com.codename1.q.n(new com.codename1.q.e.a());
        topRow.t(true);
        com.codename1.q.g.f topRowStyle = topRow.aY();
        com.codename1.q.j.a layout  = new com.codename1.q.j.a(2,1);
        com.codename1.q.n panel = new com.codename1.q.n(layout);
        panel.t(true);
        // LHS topCheck
        topCheck  = new aa(); 
        topCheck.t(true);
        com.codename1.q.j.a.a_2 checkCell = layout.a(0,0);
        checkCell.a(100);
        com.codename1.q.g.f topCheckStyle =  topCheck.aY();
        // inset is set on both the check style and the label style of each row.
        topCheckStyle.b(1, inset);
        topCheckStyle.j(0);
        topCheck.bb();
        //Ditto the label
        topLabel = new am();
        topLabel.A(0);
        topLabel.t(true);
        topLabel.a_("Label");
        topLabel.d(false);
        topLabel.v(3);
        topLabel.i(true);
        com.codename1.q.j.a.a_2 labelCell = layout.a(1, 0);
        labelCell.a(100);
        com.codename1.q.g.f topLabelStyle = topLabel.P();
        topLabelStyle.a(t.a(64,0,0));
        topLabelStyle.i(0);
        topLabelStyle.k(0);
        topLabelStyle.b(1, inset);
        topLabelStyle.e(com.codename1.c.a.a.i);
        // Add the components to the top row
        topIcon = new aa(AppResources.getResource("xw_pref_expand.png"));
        topIcon.t(true);
        com.codename1.q.g.f topIconStyle = topIcon.aY();
        topIconStyle.b(3, 10);
        panel.a(checkCell, topCheck);
        panel.a(labelCell, topLabel);
        // The casts select the (Object, l) overload of a.
        topRow.a((Object) "Center", (com.codename1.q.l) panel);
        topRow.a((Object) "East", (com.codename1.q.l) topIcon);
        topRow.a_("MultiButton");
        
        // Construct the bottom row
        bottomRow = new com.codename1.q.n(new com.codename1.q.e.a());
        bottomRow.t(true);
        // Each row needs its own layout and panel, so both are rebuilt rather than shared with the
        // top row.
        layout  = new com.codename1.q.j.a(2,1);
        panel = new com.codename1.q.n(layout);
        panel.t(true);
        
        bottomCheck  = new aa();
        bottomCheck.t(true);
        checkCell = layout.a(0,0);
        checkCell.a(100);
        com.codename1.q.g.f bottomCheckStyle =  bottomCheck.aY();        
        bottomCheckStyle.j(0);
        bottomCheckStyle.b(1,inset); 
        bottomCheck.bb();

        bottomLabel = new am();
        bottomLabel.A(0);
        bottomLabel.t(true);
        bottomLabel.a_("Label");
        bottomLabel.d(false);
        bottomLabel.v(3);
        bottomLabel.i(true);
        labelCell = layout.a(1, 0);
        labelCell.a(100);
        com.codename1.q.g.f bottomLabelStyle = bottomLabel.P();
        bottomLabelStyle.a(t.a(64,0,0));
        bottomLabelStyle.i(0);
        bottomLabelStyle.k(0);
        bottomLabelStyle.b(1, inset);
        bottomLabelStyle.e(com.codename1.c.a.a.i);

        bottomIcon = new ColoredPanel();
        bottomIcon.t(true);        
        com.codename1.q.g.f bottomIconStyle = bottomIcon.aY();
        bottomIconStyle.b(3, 10);
        // Only the bottom row's icon gets this zero setting.
        bottomIconStyle.a(0,0,0,0);
        panel.a(checkCell, bottomCheck);
        panel.a(labelCell, bottomLabel);
        bottomRow.a((Object) "Center", (com.codename1.q.l) panel);
        bottomRow.a((Object) "East", (com.codename1.q.l) bottomIcon);
        bottomRow.a_("MultiButton");    

        // Returned by a(ab). Its style is set below only on iOS and Android.
        emptyPane = new aa("");
        com.codename1.q.g.f s = emptyPane.aY();
        if (Platform.isIos()) {
            if (Platform.isIos7Plus()){
                s.h(200);
                s.a(0x888888);
                // The check styles were kept in locals so this platform step can still change them
                // after both rows are built.
                topCheckStyle.e(0);
                bottomCheckStyle.e(0);
            } else {
                s.h(100);
                s.a(0x0000ff);
            }
        }else if (Platform.isAndroid()) {
            topCheckStyle.h(0);
            topLabelStyle.h(0);
            topIconStyle.h(0);
            bottomCheckStyle.h(0);
            bottomLabelStyle.h(0);
            bottomIconStyle.h(0);
            // Values of 0x777777 and above get 100 with a_4. Lower values get 200 with 0xbbbbff.
            if(topRowStyle.c() >= 0x777777) {
                s.h(100);
                s.a(com.codename1.c.a.a.a_4);
            } else {
                s.h(200);
                s.a(0xbbbbff);
            }

        }
        list.a((com.codename1.q.f.c) this);
        list.a((com.codename1.q.b.b) this);
        a((Object) "Center", (com.codename1.q.l) list);

    }

    /**
     * Keeps the items for a(event) and shows them in the list.
     */
    public void setItems( Object[] items) {        
        this.items = items;
        list.a(new com.codename1.q.f.b(items));
    }

    @Override
    public void a(com.codename1.q.b.a event) {
        if (event.e() == list) {
            list.E();
            // Needs items to hold at least two entries, with the second a SettingsItem. Otherwise
            // this throws.
            if (((SettingsItem)items[1]).getId() == 2) {
                aL();
            }
        }    
    }

    @Override
    public com.codename1.q.l a(ab list, Object itm, int id, boolean focused){

        // Every item must be a SettingsItem, or the cast throws. Ids other than 1 or 2 return
        // null.
        SettingsItem item = (SettingsItem)itm;
        com.codename1.q.l cell = null;
        // The shared row is refilled on each call, so a returned cell reflects only the latest
        // item.
        if (item.getId() == 1) {
            cell = topRow;
            topCheck.b(item.getTitle());
            topLabel.b(item.getSubtitle());
        }else if (item.getId() == 2) {
            cell = bottomRow;
            bottomCheck.b(item.getTitle());
            bottomLabel.b(item.getSubtitle());
            // Only id 2 rows show the expanded flag.
            bottomIcon.b(item.isExpanded());
        }       
        return cell;
    }

    @Override
    public com.codename1.q.l a(ab list){           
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
