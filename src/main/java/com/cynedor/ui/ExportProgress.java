/*
 * Holds a row and a total as plain int fields, each with a getter and setter; the constructor
 * ignores its argument.
 */
package com.cynedor.ui;

public class ExportProgress {
    
    private int row;
    private int total;
    private boolean dirty =false;

    public ExportProgress(Object owner){

    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getRow() {
        return this.row;
    }

    public void setTotal(int column) {

        this.total = column;
    }

    public int getTotal() {

        return this.total;
    }

}
