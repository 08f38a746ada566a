package com.cynedor.xware;

import com.codename1.q.ao;
import com.codename1.q.k_2;
import com.cynedor.ui.BoundText;
import com.cynedor.ui.EmptyPanel;
import com.cynedor.ui.PlainForm;
import com.cynedor.ui.PlatformButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Shows one record of a RecordList as HTML, with previous and next buttons and a list command that
 * goes back to the form that was showing before. Subclasses build the page in buildHtml.
 */
public abstract class DetailForm extends com.codename1.q.v implements com.codename1.q.b.b {

    protected static byte[] placeholderImage;
    protected static String htmlTemplate;
    protected DatabaseHandle database;
    protected RecordList records;
    protected int currentIndex;
    protected int lastIndex;
    private com.codename1.q.v previousForm;
    protected boolean inlineText;
    private k_2 listCommand;

    protected EmptyPanel pageView;

    public DetailForm() {
        super(AppResources.getMessage("rw.msg.dt.tit"));
        f("DetailForm");
        new BoundText(this, AppResources.getMessage("rw.msg.dt.tit"));
        inlineText = false;
        // On iOS (not desktop) the page view is left out of the form until the first page has
        // loaded; PageLoader adds it when the load is not silent.
        if (!Platform.isDesktop() && Platform.isIos()) inlineText = true;

        listCommand = new k_2(AppResources.getMessage("rw.msg.nv.lst"), 1);
        da().a(listCommand, ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);
        m(this);
        c_(false);

        // Both statics are loaded only once. If the PNG encoding throws, placeholderImage stays
        // null, so the next form built tries again and reads the template again.
        if (placeholderImage == null) {
            try {
                com.codename1.q.x img = AppResources.getResource("noc.png");
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                com.codename1.q.k.c.a().b(img, pngStream, "png", 0.0F);
                placeholderImage = pngStream.toByteArray();
            } catch (IOException ex) {
                AppLog.logException(ex);
            }
            htmlTemplate = AppResources.readText("detail.html");
        }

        a(new com.codename1.q.e.a());
        com.codename1.q.n navigationButtons = new com.codename1.q.n(new com.codename1.q.e.c(4, 4));

        PlatformButton prev;
        PlatformButton next;
        com.codename1.q.g.f s = navigationButtons.aY();
        if (Platform.isIos()) {
            prev = new PlatformButton("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformButton("", AppResources.getResource("xw_next.png"), 2);
        } else if (Platform.isAndroid()) {
            if (s.c() >= 7829367) {
                prev = new PlatformButton("", AppResources.getResource("xw_prev.png"), 3);
                next = new PlatformButton("", AppResources.getResource("xw_next.png"), 2);
            } else {
                prev = new PlatformButton("", AppResources.getResource("xw_prev.png"), 3);
                next = new PlatformButton("", AppResources.getResource("xw_next.png"), 2);
            }
        } else if (Platform.isWindows()) {
            prev = new PlatformButton("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformButton("", AppResources.getResource("xw_next.png"), 2);
        } else {
            prev = new PlatformButton("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformButton("", AppResources.getResource("xw_next.png"), 2);
        }
        navigationButtons.a(new PlainForm(prev));
        navigationButtons.a(new PlainForm(next));
        a((Object) "South", (com.codename1.q.l) navigationButtons);
        pageView = new EmptyPanel();
        // In inline-text mode, PageLoader places the page view once the first page is ready.
        if (!inlineText) a((Object) "Center", (com.codename1.q.l) pageView);
        a(com.codename1.q.a.d.c());
        b(com.codename1.q.a.d.c());

    }

    /**
     * The index must lie in 0..records.a()-1. lastIndex is fixed here, so records added or
     * removed afterwards are not seen until the next openRecord. The page is blanked first so the
     * previous record never shows while the new one loads.
     */
    public void openRecord(DatabaseHandle database, RecordList records, int index) {
        previousForm = com.codename1.q.q.c().A();
        this.database = database;
        this.records = records;
        currentIndex = index;
        lastIndex = this.records.a() - 1;
        pageView.a("<html></html>", (String) null);

        MediaItem item = (MediaItem) this.records.a(index);
        (new PageLoader(this.database, item, false)).start();

        // show this form without an exit transition on the previous one
        com.codename1.q.a.h transition = previousForm.cI();
        previousForm.b(com.codename1.q.a.d.c());
        cc();
        // Putting the old transition back means it is switched off only for this one show.
        previousForm.b(transition);

    }

    /**
     * This load is silent because the page view is already placed when moving between records.
     */
    private void loadPageAt(int index) {
        pageView.a("<html></html>", (String) null);
        MediaItem item = (MediaItem) records.a(index);
        (new PageLoader(database, item, true)).start();

    }

    @Override
    public void a(com.codename1.q.b.a event) {
        k_2 command = event.f();
        if (command == null) return;
        switch (command.a()) {

            // In inline-text mode the page is blanked before going back. If the previous form is a
            // ResultsForm, its selection follows the record last viewed here.
            case 1:
                if (inlineText) {
                    pageView.a("<html></html>", (String) null);
                    d_();
                    I();
                }
                previousForm.cb();
                if (previousForm instanceof ResultsForm) {
                    ((ResultsForm) previousForm).selectRow(currentIndex, true);
                    ((ResultsForm) previousForm).setSelectedIndex(-1);

                }
                break;
            case 2:
                // There is no wrap-around: at the last record a press on next does nothing, and
                // the same holds at index 0 for previous.
                if (currentIndex < lastIndex) {
                    currentIndex++;
                    loadPageAt(currentIndex);
                }
                break;
            case 3:
                if (currentIndex > 0) {
                    currentIndex--;
                    loadPageAt(currentIndex);
                }
        }
    }

    /**
     * Gives the index of the "]]" that has no matching "[[" before it, or -1 if there is none.
     * Each nested pair is overwritten with "XX" of the same length, so indices stay valid in the
     * caller's string. For example, "a[[b]]c]]d" gives 7.
     */
    public int findMatchingEnd(String inputString) {
        int result = -1;
        result = inputString.indexOf("]]");
        if (result != -1) {
            String test = inputString.substring(0, result);
            int beginCount = test.indexOf("[[");
            while (beginCount != -1) {
                int x = inputString.indexOf("[[");
                inputString = inputString.substring(0, x) + "XX" + inputString.substring(x + 2);
                test = inputString.substring(0, result);
                inputString = test + "XX" + inputString.substring(result + 2);
                result = inputString.indexOf("]]");
                if (result != -1) {
                    test = inputString.substring(0, result);
                    beginCount = test.indexOf("[[");
                } else {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Case-sensitive: only blank text or exactly "false" gives ""; "FALSE", "0" or any other text
     * gives "Yes".
     */
    protected String formatYesNo(String value) {
        String result = null;
        if (Platform.isBlank(value)) {
            result = "";
        } else if (value.equals("false")) {
            result = "";
        } else {
            result = "Yes";
        }
        return result;
    }

    /**
     * Called on a PageLoader thread. image is null when the item's image id is -1.
     */
    protected abstract String buildHtml(String[] labels, byte[] image, String template);

    /**
     * Reads labels and image bytes off the form, then hands the finished HTML back in a Runnable.
     */
    private class PageLoader extends Thread {

        private String html;
        private DatabaseHandle database;
        private MediaItem item;
        private boolean silent;

        public PageLoader(DatabaseHandle database, MediaItem item, boolean silent) {
            this.database = database;
            this.item = item;
            this.silent = silent;
        }

        @Override
        public void run() {
            String[] labels = database.loadLabels(item.getMediaId());
            long imageId = item.getImageId();
            byte[] image = null;
            if (imageId != -1L) image = database.loadImageBytes(imageId);
            html = buildHtml(labels, image, htmlTemplate);
            // Only "<bR>" and "<BR>" are changed to "<br>"; other spellings pass through as they
            // are.
            html = com.codename1.r.j.a(html, "<bR>", "<br>");
            html = com.codename1.r.j.a(html, "<BR>", "<br>");

            com.codename1.q.q.c().a(new Runnable() {
                @Override
                public void run() {
                    // a page that arrives after the user has moved on to another record is dropped
                    if (item == records.a(currentIndex)) pageView.a(html, (String) null);
                    // Only the first, non-silent load after openRecord attaches the page view in
                    // inline mode; later navigation reuses it.
                    if (!silent && inlineText) {
                        DetailForm.this.a((Object) "Center", (com.codename1.q.l) pageView);
                        DetailForm.this.I();
                    }
                }
            });
        }
    }
}
