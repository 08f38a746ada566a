/*
 * Declares the operations a record store offers: opening and closing, loading records and images,
 * writing rows, searching, CSV export, and mapping between record ids, list positions and column
 * indexes. DatabaseHandle implements it by forwarding each call to a CatalogDatabase or
 * StreamDatabase, and StreamDatabase implements it over an in-memory list.
 */
package com.cynedor.xware;

import com.cynedor.ui.ExportListener;

public interface DataSource 
{
	public abstract boolean loadRecords();
	public abstract boolean open();
	public abstract boolean isOpen();
	public abstract void close();
	public abstract byte[] loadImageBytes(long imageId);
	public abstract void exportCsv(String csvPath, ExportListener listener);
	public abstract void createDatabase(String path);
	public abstract void insertRow(String values[]);
	public abstract void replaceRow(String rowKey, String values[]);
	public abstract void setCatalogInfo(String lastUpdated, String thumbnailSize);
	public abstract void deleteRowsWithoutKeys(String rowKeys[]);
	public abstract RecordList getRecords();
	public abstract String[] getColumns();
	public abstract com.codename1.ui.geom.Dimension getThumbnailSize();
	public abstract String getPath();
	public abstract void setPath(String path);
	/**
	 * StreamDatabase returns null from both search methods and from loadRow, so callers must
	 * allow a null result.
	 */
	public abstract RecordList search(int searchType, String value, boolean like, int order);
	public abstract RecordList searchCriteria(int criteriaCount, int searchTypes[], String values[], boolean likeFlags[], int joins[], int order);
	public abstract String[] loadRow(long id);
	public abstract void setColumnNames(String columns[]);
	public abstract int size();
	/**
	 * In StreamDatabase, indexOfId and indexOfPosition return -1 when nothing matches, while idAt
	 * and matchesId index the array set by setIds directly.
	 */
	public abstract int indexOfId(int id);
	public abstract int idAt(int position);
	public abstract void setIds(int idList[]);
	public abstract boolean matchesId(int position, int id);
	/**
	 * In StreamDatabase, compactNonNull also replaces the position table that indexOfPosition
	 * reads.
	 */
	public abstract String[] compactNonNull(String values[]);
	public abstract int indexOfPosition(int position);
	public abstract void setPositions(int positionList[]);
	public abstract String formatValue(int fieldIndex, String value);
}
