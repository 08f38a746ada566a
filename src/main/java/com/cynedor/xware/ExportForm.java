/*
 * Builds a dialog with five rows: an intro text, a busy indicator, a status line, a result line
 * and a button row. From it, one CSV export of the given database is run. The export command
 * disables its button, shows the indicator and passes this dialog to the database as the progress
 * listener. Each progress report updates the status text on the UI thread. The report whose row
 * equals the total fills the result line and turns the export button into a done button. Cancel
 * and done both close the dialog.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.ExportListener;
import com.cynedor.ui.ExportProgress;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/**
 * Dialog that exports the database to a ".csv" file next to it and reports progress through
 * ExportListener callbacks.
 */
public class ExportForm extends ThemedDialog implements ExportListener {

    /**
     * Target file: the database path with its extension replaced by ".csv"; set by startExport.
     */
    private String exportFileName;

    private DatabaseHandle database;
    private com.codename1.components.InfiniteProgress busyIndicator;
    private com.codename1.ui.Label statusLabel;
    private com.codename1.ui.Label resultLabel;
    private Command cancelCommand;
    private Button cancelButton;
    private Command exportCommand;
    private Command doneCommand;
    private Button exportButton;
    /**
     * Set to true once the final progress report has been handled.
     */
    private boolean exported;

    public ExportForm(DatabaseHandle handle) {
        super(AppResources.getMessage("rw.msg.ex.tit"));
        setName("ExportForm");
        setCyclicFocus(false);
        database = handle;

        com.codename1.ui.layouts.GridBagLayout layout = new com.codename1.ui.layouts.GridBagLayout();
        // One constraints object serves every row, and each of its fields is set again before each
        // setConstraints call.
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        WrappingLabel introLabel = new WrappingLabel(AppResources.getMessage("rw.msg.ex.itr"));
        introLabel.setRows(3);
        introLabel.setSingleLineTextArea(false);
        introLabel.setFocusable(false);
        com.codename1.ui.plaf.Style style = introLabel.getUnselectedStyle();
        style.setFgColor(foregroundFor(style));
        // The selected style gets the unselected colours and no border, so selection does not
        // change how the text looks.
        com.codename1.ui.plaf.Style selectedStyle = introLabel.getSelectedStyle();
        selectedStyle.setFgColor(foregroundFor(style));
        selectedStyle.setBorder(null);
        selectedStyle.setBgColor(style.getBgColor());
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // REMAINDER makes each row span the full width, and gridy 0 to 4 stacks the rows from top
        // to bottom.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets(5, 10, 0, 10);
        layout.setConstraints(introLabel, constraints);
        addComponent(introLabel);

        busyIndicator = new com.codename1.components.InfiniteProgress();
        // Hidden until startExport, and hidden again by the final progress report.
        busyIndicator.setVisible(false);
        com.codename1.ui.Container topContainer = new com.codename1.ui.Container(new com.codename1.ui.layouts.FlowLayout());
        topContainer.addComponent(busyIndicator);

        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
        layout.setConstraints(topContainer, constraints);
        addComponent(topContainer);

        statusLabel = new com.codename1.ui.Label(" ");
        style = statusLabel.getUnselectedStyle();
        style.setFgColor(foregroundFor(style));
        style.setAlignment(CENTER);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
        layout.setConstraints(statusLabel, constraints);
        addComponent(statusLabel);

        resultLabel = new com.codename1.ui.Label(" ");
        style = resultLabel.getUnselectedStyle();
        style.setFgColor(foregroundFor(style));
        style.setAlignment(CENTER);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
        layout.setConstraints(resultLabel, constraints);
        addComponent(resultLabel);

        com.codename1.ui.Container buttonContainer = new com.codename1.ui.Container();
        buttonContainer.setLayout(new com.codename1.ui.layouts.FlowLayout(CENTER));

        cancelCommand = new Command(AppResources.getMessage("cancel"), AppResources.getResource("xw_cancel.png"));
        cancelButton = new Button(cancelCommand);
        cancelButton.setTextPosition(BOTTOM);
        buttonContainer.addComponent(cancelButton);

        exportCommand = new Command(AppResources.getMessage("rw.msg.ex.ex"), AppResources.getResource("xw_ex_exp.png"));
        // doneCommand has no button of its own. On completion it is put on exportButton, which
        // then closes the dialog.
        doneCommand = new Command(AppResources.getMessage("done"), AppResources.getResource("xw_done.png"));
        exportButton = new Button(exportCommand);
        exportButton.setTextPosition(BOTTOM);
        buttonContainer.addComponent(exportButton);

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 10, 10);
        layout.setConstraints(buttonContainer, constraints);
        addComponent(buttonContainer);
        exported = false;
    }

    @Override
    public void actionCommand(Command command) {
        // Commands are matched by identity against the fields created in the constructor.
        if (command == exportCommand) {
            startExport();
        } else if (command == cancelCommand) {
            // The cancel text is set just before the dialog is disposed.
            statusLabel.setText(AppResources.getMessage("rw.msg.cl"));
            dispose();
        } else if (command == doneCommand) {
            dispose();
        }
    }

    public void startExport() {
        // For "/sdcard/Cynedor/books.db" the export goes to "/sdcard/Cynedor/books.csv"; a path
        // without an extension simply gains ".csv".
        String fileName = database.getPath();
        AppLog.log("Exporting from database: " + fileName);
        exportFileName = DocumentStore.stripExtension(fileName) + ".csv";
        statusLabel.setText(AppResources.formatMessage("rw.msg.ex.s1", fileName));
        busyIndicator.setVisible(true);
        // Disabling the button stops a second export from being started from it; the final
        // progress report enables it again.
        exportButton.setEnabled(false);
        // Progress reports come back to onExportProgress on this listener.
        database.exportCsv(exportFileName, this);
    }

    /**
     * Completion is detected when getRow() equals getTotal(); every other call only updates the
     * progress text. The row is copied to a final local so the Runnable can use it.
     */
    @Override
    public void onExportProgress(ExportProgress rowState) {
        final int row = rowState.getRow();
        if (rowState.getRow() == rowState.getTotal()) {
            com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {
                @Override
                public void run() {
                    statusLabel.setText(AppResources.getMessage("rw.msg.ex.s3"));
                    resultLabel.setText(AppResources.formatMessage("rw.msg.ex.dn", exportFileName));
                    busyIndicator.setVisible(false);
                    exportButton.setEnabled(true);
                    exportButton.setCommand(doneCommand);
                    revalidate();
                }
            });
            // Set after the UI update above has finished.
            exported = true;
        } else {
            com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {
                @Override
                public void run() {
                    // Only the row is passed to the message; the total is not shown.
                    statusLabel.setText(AppResources.formatMessage("rw.msg.ex.s2", row));
                    revalidate();
                }
            });
        }
    }
}
