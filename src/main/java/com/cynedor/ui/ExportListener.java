package com.cynedor.ui;

/**
 * Listener that receives a ExportProgress.
 */
public interface ExportListener {
    /**
     * The ExportProgress itself is passed, so its current row and column can be read.
     */
    public void onExportProgress(ExportProgress source);
}
