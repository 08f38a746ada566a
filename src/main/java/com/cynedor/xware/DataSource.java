package com.cynedor.xware;

import com.cynedor.ui.RowListener;

/**
 * This is the contract shared by CatalogDatabase and StreamDatabase. DatabaseHandle forwards each
 * instance call to whichever one the mode selects.
 */
public interface DataSource 
{
	public abstract boolean isReady();
	public abstract boolean open();
	public abstract boolean isOpen();
	public abstract void close();
	public abstract byte[] loadImageBytes(long imageId);
	public abstract void attachHandler(String path, RowListener handler);
	public abstract void setFilter(String filter);
	public abstract void setColumns(String sortIdentifier[]);
	public abstract void setKeyValues(String key, String values[]);
	public abstract void setKeyValue(String key, String value);
	public abstract void setDefaults(String defaults[]);
	public abstract RecordList getRecords();
	public abstract String[] getColumns();
	public abstract com.codename1.ui.geom.Dimension getImageSource();
	public abstract String getPath();
	public abstract void setPath(String path);
	/**
	 * StreamDatabase returns null from both query methods and from loadLabels, so callers must
	 * allow a null result.
	 */
	public abstract RecordList queryRows(int offset, String sqlWhere, boolean add, int rowCount);
	public abstract RecordList queryColumns(int offset, int idList[], String idValueArray[], boolean compareIndexArray[], int charList[], int rowCount);
	public abstract String[] loadLabels(long id);
	public abstract void setColumnNames(String columns[]);
	public abstract int size();
	public abstract int indexOfId(int id);
	public abstract int idAt(int position);
	public abstract void setIds(int idList[]);
	public abstract boolean matchesId(int position, int id);
	/**
	 * The returned array keeps the input length. Kept values are packed at the front.
	 */
	public abstract String[] compactNonNull(String values[]);
	public abstract int indexOfPosition(int position);
	public abstract void setPositions(int positionList[]);
	public abstract String formatValue(int fieldIndex, String value);
}
