/*
 * Shows one record of a result list as an HTML page, with previous and next buttons along the
 * bottom and a list command that returns to the form it was opened from. openRecord stores the
 * list, remembers the calling form and starts a PageLoader thread. The loader reads the row and
 * its image from the database, has the subclass's buildHtml fill the shared template, and posts
 * the page back to the UI thread. Navigation commands move currentIndex within 0..lastIndex and
 * start a new loader, and a result is shown only while its item is still the current one. On iOS
 * devices the page view joins the layout only when a loader started by openRecord finishes.
 */
package com.cynedor.xware;

import com.codename1.ui.Command;
import com.codename1.ui.Toolbar;
import com.cynedor.ui.FormToolbar;
import com.cynedor.ui.PageView;
import com.cynedor.ui.PlainButton;
import com.cynedor.ui.PlatformCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class DetailForm extends com.codename1.ui.Form implements com.codename1.ui.events.ActionListener {

    /**
     * PNG bytes of the noc.png resource, shared by all instances and loaded by the first
     * constructor; it stays null if encoding throws, and then the next constructor tries again.
     */
    protected static byte[] placeholderImage;
    /**
     * Text of detail.html, read in the same block as placeholderImage and passed to buildHtml by
     * every PageLoader.
     */
    protected static String htmlTemplate;
    protected DatabaseHandle database;
    protected RecordList records;
    /**
     * Position of the record on show. The navigation commands keep it in 0..lastIndex, and each
     * loader checks it before showing its page.
     */
    protected int currentIndex;
    /**
     * Value of records.getSize()-1 taken when openRecord ran.
     */
    protected int lastIndex;
    /**
     * Form that was current when openRecord ran; the list command shows it again.
     */
    private com.codename1.ui.Form previousForm;
    /**
     * True on iOS outside the desktop. In that case the page view stays out of the layout until a
     * non-silent loader adds it, and the content is cleared again on leaving.
     */
    protected boolean inlineText;
    /**
     * Back command with id 1, handled in actionPerformed by returning to previousForm.
     */
    private Command listCommand;

    protected PageView pageView;

    public DetailForm() {
        super(AppResources.getMessage("rw.msg.dt.tit"));
        setName("DetailForm");
        new FormToolbar(this, AppResources.getMessage("rw.msg.dt.tit"));
        inlineText = false;
        if (!Platform.isDesktop() && Platform.isIos()) inlineText = true;

        // Command ids drive actionPerformed: 1 returns to the list, 2 moves to the next record and
        // 3 to the previous one.
        listCommand = new Command(AppResources.getMessage("rw.msg.nv.lst"), 1);
        getToolbar().setBackCommand(listCommand, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
        addCommandListener(this);
        setScrollable(false);

        // The template is read only inside this check, so both statics load together on first
        // construction. If the PNG save throws, placeholderImage stays null and the whole block,
        // template included, runs again for the next instance.
        if (placeholderImage == null) {
            try {
                com.codename1.ui.Image img = AppResources.getResource("noc.png");
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                // Encodes the resource image as PNG into the in-memory stream.
                com.codename1.ui.util.ImageIO.getImageIO().save(img, pngStream, "png", 0.0F);
                placeholderImage = pngStream.toByteArray();
            } catch (IOException ex) {
                AppLog.logException(ex);
            }
            htmlTemplate = AppResources.readText("detail.html");
        }

        setLayout(new com.codename1.ui.layouts.BorderLayout());
        com.codename1.ui.Container navigationButtons = new com.codename1.ui.Container(new com.codename1.ui.layouts.FlowLayout(CENTER, CENTER));

        PlatformCommand prev;
        PlatformCommand next;
        com.codename1.ui.plaf.Style s = navigationButtons.getUnselectedStyle();
        if (Platform.isIos()) {
            prev = new PlatformCommand("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformCommand("", AppResources.getResource("xw_next.png"), 2);
        } else if (Platform.isAndroid()) {
            if (s.getBgColor() >= 7829367) {
                prev = new PlatformCommand("", AppResources.getResource("xw_prev.png"), 3);
                next = new PlatformCommand("", AppResources.getResource("xw_next.png"), 2);
            } else {
                prev = new PlatformCommand("", AppResources.getResource("xw_prev.png"), 3);
                next = new PlatformCommand("", AppResources.getResource("xw_next.png"), 2);
            }
        } else if (Platform.isWindows()) {
            prev = new PlatformCommand("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformCommand("", AppResources.getResource("xw_next.png"), 2);
        } else {
            prev = new PlatformCommand("", AppResources.getResource("xw_prev.png"), 3);
            next = new PlatformCommand("", AppResources.getResource("xw_next.png"), 2);
        }
        navigationButtons.addComponent(new PlainButton(prev));
        navigationButtons.addComponent(new PlainButton(next));
        addComponent("South", navigationButtons);
        pageView = new PageView();
        // With inlineText the view is not placed here; a non-silent PageLoader adds it once its
        // page is ready.
        if (!inlineText) addComponent("Center", pageView);
        // Empty transitions make the form appear and leave without animation.
        setTransitionInAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());
        setTransitionOutAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());

    }

    /**
     * The index must lie in 0..records.getSize()-1. lastIndex is fixed here, so records added or
     * removed afterwards are not seen until the next openRecord. The page is blanked first so the
     * previous record never shows while the new one loads.
     */
    public void openRecord(DatabaseHandle database, RecordList records, int index) {
        // Must be read before show(), since afterwards the current form is this one.
        previousForm = com.codename1.ui.Display.getInstance().getCurrent();
        this.database = database;
        this.records = records;
        currentIndex = index;
        lastIndex = this.records.getSize() - 1;
        pageView.setPage("<html></html>", null);

        // The loader is not silent, so on iOS it also inserts the page view into the layout.
        MediaItem item = (MediaItem) this.records.getItemAt(index);
        (new PageLoader(this.database, item, false)).start();

        // show this form without an exit transition on the previous one
        com.codename1.ui.animations.Transition transition = previousForm.getTransitionOutAnimator();
        // The empty transition is used only for this show() call, and the previous form's own
        // animator is put back right after.
        previousForm.setTransitionOutAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());
        show();
        previousForm.setTransitionOutAnimator(transition);

    }

    /**
     * Blanks the page and starts a silent loader for the record at index. It is silent because the
     * page view is already in the layout by then. Callers keep index in 0..lastIndex.
     */
    private void loadPageAt(int index) {
        pageView.setPage("<html></html>", null);
        MediaItem item = (MediaItem) records.getItemAt(index);
        (new PageLoader(database, item, true)).start();

    }

    @Override
    public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
        Command command = event.getCommand();
        // Events that carry no command are ignored.
        if (command == null) return;
        switch (command.getId()) {

            case 1:
                // On iOS the page is blanked and the content removed before going back, so the
                // next openRecord starts from an empty form and its loader inserts the view again.
                if (inlineText) {
                    pageView.setPage("<html></html>", null);
                    removeAll();
                    revalidate();
                }
                // Once the previous form is back, a ResultsForm is asked to select the row at
                // currentIndex, and then its selected index is set to -1.
                previousForm.showBack();
                if (previousForm instanceof ResultsForm) {
                    ((ResultsForm) previousForm).selectRow(currentIndex, true);
                    ((ResultsForm) previousForm).setSelectedIndex(-1);

                }
                break;
            case 2:
                // Bounds check: with lastIndex 4, next at index 4 does nothing, and previous at
                // index 0 does nothing. Each real move blanks the page and reloads it.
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
     * Expects the text after an opening "[[" and returns the index of the "]]" that closes it, or
     * -1. Each "[[" found before the current "]]" is paired with it, and both are overwritten with
     * "XX"; this keeps the length, so indexes stay valid. The next "]]" is then tried. For
     * "a[[b]]c]]" the "]]" at 4 has a "[[" before it, so both become XX and the result is 7. Only
     * the local copy is rebuilt.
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
     * Blank values and the exact string "false" give an empty string; any other value, "False" or
     * "no" included, gives "Yes".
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
     * Subclasses turn the row labels and the image bytes, null when the item has none, into a page
     * based on template. It is called on the loader thread, not the UI thread.
     */
    protected abstract String buildHtml(String[] labels, byte[] image, String template);

    /**
     * Builds one record's page off the UI thread and hands it back through callSerially.
     */
    private class PageLoader extends Thread {

        private String html;
        private DatabaseHandle database;
        private MediaItem item;
        /**
         * False only for loaders started by openRecord; then, on iOS, the page view is added to
         * the layout once the page is set.
         */
        private boolean silent;

        public PageLoader(DatabaseHandle database, MediaItem item, boolean silent) {
            this.database = database;
            this.item = item;
            this.silent = silent;
        }

        @Override
        public void run() {
            String[] labels = database.loadRow(item.getMediaId());
            long imageId = item.getImageId();
            byte[] image = null;
            // An image id of -1 means the item has no image, and null goes to buildHtml.
            if (imageId != -1L) image = database.loadImageBytes(imageId);
            html = buildHtml(labels, image, htmlTemplate);
            // Rewrites the two spellings "<bR>" and "<BR>" to "<br>"; other mixes of case are left
            // as they are.
            html = com.codename1.util.StringUtil.replaceAll(html, "<bR>", "<br>");
            html = com.codename1.util.StringUtil.replaceAll(html, "<BR>", "<br>");

            // Page and layout changes run on the UI thread. records and currentIndex are read
            // there too, so the check sees the latest navigation.
            com.codename1.ui.Display.getInstance().callSerially(new Runnable() {
                @Override
                public void run() {
                    // a page that arrives after the user has moved on to another record is dropped
                    if (item == records.getItemAt(currentIndex)) pageView.setPage(html, null);
                    // Runs even when the check above dropped the page, so an iOS opening still
                    // gets its view.
                    if (!silent && inlineText) {
                        DetailForm.this.addComponent("Center", pageView);
                        DetailForm.this.revalidate();
                    }
                }
            });
        }
    }
}
