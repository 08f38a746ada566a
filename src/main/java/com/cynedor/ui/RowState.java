package com.cynedor.ui;

public class RowState {
    
    private int row;
    private int column;
    private boolean dirty =false;

    /**
     * owner is not stored, and row and column both start at 0.
     */
    public RowState(Object owner){

    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getRow() {
        return this.row;
    }

    public void setColumn(int column) {

        this.column = column;
    }

    public int getColumn() {

        return this.column;
    }

}
