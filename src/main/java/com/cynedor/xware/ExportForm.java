package com.cynedor.xware;

import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.ui.RowListener;
import com.cynedor.ui.RowState;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/**
 * Dialog that exports the database to a ".csv" file next to it and reports progress through
 * RowListener callbacks.
 */
public class ExportForm extends ThemedDialog implements RowListener {

    private String exportFileName;

    private DatabaseHandle database;
    private com.codename1.e.a busyIndicator;
    private com.codename1.q.aa statusLabel;
    private com.codename1.q.aa resultLabel;
    private k_2 cancelCommand;
    private d_2 cancelButton;
    private k_2 exportCommand;
    private k_2 doneCommand;
    private d_2 exportButton;
    private boolean exported;

    public ExportForm(DatabaseHandle handle) {
        super(AppResources.getMessage("rw.msg.ex.tit"));
        f("ExportForm");
        F(false);
        database = handle;

        com.codename1.q.e.e layout = new com.codename1.q.e.e();
        com.codename1.q.e.d constraints = new com.codename1.q.e.d();
        a(layout);
        WrappingLabel introLabel = new WrappingLabel(AppResources.getMessage("rw.msg.ex.itr"));
        introLabel.v(3);
        introLabel.g(false);
        introLabel.u(false);
        com.codename1.q.g.f style = introLabel.aY();
        style.e(foregroundFor(style));
        com.codename1.q.g.f selectedStyle = introLabel.bb();
        selectedStyle.e(foregroundFor(style));
        selectedStyle.a((com.codename1.q.g.a) null);
        selectedStyle.a(style.c());
        // The one constraints object is reused for every row, so each block sets every field
        // again; otherwise values from the row before would carry over.
        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 0;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 1;
        constraints.e = 0.0;
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h(5, 10, 0, 10);
        layout.a(introLabel, constraints);
        a(introLabel);

        busyIndicator = new com.codename1.e.a();
        // Hidden until an export starts, and hidden again when it finishes.
        busyIndicator.c(false);
        com.codename1.q.n topContainer = new com.codename1.q.n(new com.codename1.q.e.c());
        topContainer.a(busyIndicator);

        constraints.g = 11;
        constraints.a = 0;
        constraints.b = 1;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 0;
        constraints.e = 0.0;
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h(0, 10, 0, 10);
        layout.a(topContainer, constraints);
        a(topContainer);

        statusLabel = new com.codename1.q.aa(" ");
        style = statusLabel.aY();
        style.e(foregroundFor(style));
        style.b(4);
        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 2;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;
        constraints.e = 0.0;
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h(0, 10, 0, 10);
        layout.a(statusLabel, constraints);
        a(statusLabel);

        resultLabel = new com.codename1.q.aa(" ");
        style = resultLabel.aY();
        style.e(foregroundFor(style));
        style.b(4);
        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 3;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;
        constraints.e = 0.0;
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h(0, 10, 0, 10);
        layout.a(resultLabel, constraints);
        a(resultLabel);

        com.codename1.q.n buttonContainer = new com.codename1.q.n();
        buttonContainer.a(new com.codename1.q.e.c(4));

        cancelCommand = new k_2(AppResources.getMessage("cancel"), AppResources.getResource("xw_cancel.png"));
        cancelButton = new d_2(cancelCommand);
        cancelButton.u(2);
        buttonContainer.a(cancelButton);

        // exportButton starts with exportCommand and is switched to doneCommand when the export
        // completes, so one button starts the export and then closes the dialog.
        exportCommand = new k_2(AppResources.getMessage("rw.msg.ex.ex"), AppResources.getResource("xw_ex_exp.png"));
        doneCommand = new k_2(AppResources.getMessage("done"), AppResources.getResource("xw_done.png"));
        exportButton = new d_2(exportCommand);
        exportButton.u(2);
        buttonContainer.a(exportButton);

        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 4;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;
        constraints.e = 0.0;
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h(0, 10, 10, 10);
        layout.a(buttonContainer, constraints);
        a(buttonContainer);
        exported = false;
    }

    @Override
    public void a(k_2 command) {
        if (command == exportCommand) {
            applyStyle();
        } else if (command == cancelCommand) {
            statusLabel.b(AppResources.getMessage("rw.msg.cl"));
            ce();
        } else if (command == doneCommand) {
            ce();
        }
    }

    /**
     * Builds the target from the database path by dropping the text after the last dot, so
     * "/docs/books.db" becomes "/docs/books.csv". The button stays disabled until the completion
     * callback, so a second press cannot start another export.
     */
    public void applyStyle() {
        String fileName = database.getPath();
        AppLog.log("Exporting from database: " + fileName);
        exportFileName = DocumentStore.stripExtension(fileName) + ".csv";
        statusLabel.b(AppResources.formatMessage("rw.msg.ex.s1", fileName));
        busyIndicator.c(true);
        exportButton.x(false);
        database.attachHandler(exportFileName, this);
    }

    /**
     * Completion is detected when getRow() equals getColumn(); every other call only updates the
     * progress text. The row is copied to a final local so the Runnable can use it.
     */
    @Override
    public void onRowChanged(RowState rowState) {
        final int row = rowState.getRow();
        if (rowState.getRow() == rowState.getColumn()) {
            com.codename1.q.q.c().d(new Runnable() {
                @Override
                public void run() {
                    statusLabel.b(AppResources.getMessage("rw.msg.ex.s3"));
                    resultLabel.b(AppResources.formatMessage("rw.msg.ex.dn", exportFileName));
                    busyIndicator.c(false);
                    exportButton.x(true);
                    exportButton.a(doneCommand);
                    I();
                }
            });
            exported = true;
        } else {
            com.codename1.q.q.c().d(new Runnable() {
                @Override
                public void run() {
                    statusLabel.b(AppResources.formatMessage("rw.msg.ex.s2", row));
                    I();
                }
            });
        }
    }
}
