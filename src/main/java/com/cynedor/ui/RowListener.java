package com.cynedor.ui;

/**
 * Listener that receives a RowState.
 */
public interface RowListener {
    /**
     * The RowState itself is passed, so its current row and column can be read.
     */
    public void onRowChanged(RowState source);
}
