/*
 * Wraps one DataSource implementation per handle and forwards each DataSource call to it, choosing
 * CatalogDatabase or StreamDatabase from the static mode when the handle is built. Most static
 * helpers make the same choice on every call, so path checks, column lookups and value formatting
 * reach the matching class without a handle. Subclasses supply the search and summary hooks, and
 * the implementation calls back into them through the handle it receives. A separate static table
 * of column labels, set by setLabels, is read by getLabelOrDefault.
 */
package com.cynedor.xware;

import com.cynedor.ui.ExportListener;

/*****************************************************************************
 *
 * DatabaseHandle delegates database access to an implementation chosen by
 * the static mode: a CatalogDatabase or a StreamDatabase.
 * 
 *****************************************************************************/
public abstract class DatabaseHandle implements DataSource {
	
	private static final int CATALOG_DATABASE = 1;
	private static final int STREAM_DATABASE = 2;
	/**
	 * Private and not assigned anywhere in this class after this line, so every handle and static
	 * helper here takes the CatalogDatabase branch.
	 */
	private static int mode = CATALOG_DATABASE;
		
	/**
	 * Set once in the constructor and cleared by close; every forwarding method reads it without a
	 * null check.
	 */
	private DataSource impl;
	
	/**
	 * The handle passes itself so the implementation can call back into the abstract hooks below.
	 * StreamDatabase.sortItems uses getSortColumns and buildDefaultSummary this way.
	 */
	public DatabaseHandle(String path) {
		if (mode == CATALOG_DATABASE)
			impl = new CatalogDatabase(path,this);
		else if (mode == STREAM_DATABASE)
			impl = new StreamDatabase(path,this);
	}

	@Override
	public String getPath() {
		return impl.getPath();
	}

	@Override
	public void setPath(String file) {
		impl.setPath(file);
	}

	@Override
	public void createDatabase(String path) {
		impl.createDatabase(path);
	}

	@Override
	public void insertRow(String values[]) {
		impl.insertRow(values);
	}

	@Override
	public void replaceRow(String rowKey, String values[]) {
		impl.replaceRow(rowKey,values);
	}

	@Override
	public void setCatalogInfo(String lastUpdated, String thumbnailSize) {
		impl.setCatalogInfo(lastUpdated,thumbnailSize);
	}

	@Override
	public void deleteRowsWithoutKeys(String rowKeys[]) {
		impl.deleteRowsWithoutKeys(rowKeys);
	}

	@Override
	public boolean open() {
		return impl.open();
	}

	@Override
	public boolean loadRecords() {
		return impl.loadRecords();
	}

	@Override
	public int size() {
		return impl.size();
	}

	@Override
	public com.codename1.ui.geom.Dimension getThumbnailSize() {
		return impl.getThumbnailSize();
	}

	protected abstract String buildSummary(String row[], int order);

	protected abstract boolean isStatusSearch(int searchType);

	protected abstract boolean isLastUsedChoice(int searchType);

	/**
	 * Produces the text that StreamDatabase.sortItems hands to MediaItem.parseTags, so its words,
	 * split on spaces and angle brackets, become the item's tags.
	 */
	protected abstract String buildDefaultSummary(String row[]);

	/**
	 * Returns the column indexes a MediaItem sorts by for the given order index;
	 * StreamDatabase.sortItems passes the value it reads from the "pf.sr.ob" preference.
	 */
	protected abstract int[] getSortColumns(int order);

	@Override
	public void close() {
		// After close the handle cannot be reopened: impl is null, so open and every other
		// forwarding call throw NullPointerException.
		impl.close();
		impl = null;
	}

	@Override
	public boolean isOpen() {
		return impl.isOpen();
	}

	protected abstract String[] getSearchColumns(int searchType);

	@Override
	public byte[] loadImageBytes(long imageId) {
		return impl.loadImageBytes(imageId);
	}

	@Override
	public void exportCsv(String csvPath, ExportListener listener) {
		impl.exportCsv(csvPath,listener);
	}

	/* static method passthroughs */
	
	public static boolean databaseExists(String path) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.fileExists(path) : StreamDatabase.databaseExists(path); 
	}

	public static String getLastUpdated(String path, String sizePreference) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getLastUpdated(path,sizePreference) : StreamDatabase.getLastUpdated(path,sizePreference); 
	}

	public static String getColumnList(String fileName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnList(fileName) : StreamDatabase.getColumnList(fileName); 
	}

	public static void deleteDatabase(String fileName) {
		if (mode == CATALOG_DATABASE)
			CatalogDatabase.deleteFile(fileName);
		else
			StreamDatabase.deleteDatabase(fileName); 
	}

	@Override
	public RecordList getRecords() {
		return impl.getRecords();
	}

	@Override
	public RecordList search(int searchType, String value, boolean like, int order) {
		return impl.search(searchType,value,like,order);
	}

	@Override
	public RecordList searchCriteria(int criteriaCount, int searchTypes[], String values[], boolean likeFlags[], int joins[], int order) {
		return impl.searchCriteria(criteriaCount,searchTypes,values,likeFlags,joins,order);
	}

	@Override
	public String[] loadRow(long id) {
		return impl.loadRow(id);
	}

	@Override
	public String[] getColumns() {
		return impl.getColumns();
	}
	
	@Override
	public void setColumnNames(String columns[]) {
		impl.setColumnNames(columns);
	}

	public static int columnIndex(String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.columnIndexOf(fieldName) : StreamDatabase.columnIndex(fieldName); 
	}

	@Override
	public int indexOfId(int id) {
		return impl.indexOfId(id);
	}

	@Override
	public void setIds(int idList[]) {
		impl.setIds(idList);
	}

	@Override
	public boolean matchesId(int position, int id) {
		return impl.matchesId(position,id);
	}

	@Override
	public int idAt(int position) {
		return impl.idAt(position);
	}

	@Override
	public String formatValue(int fieldIndex, String value) {
		return impl.formatValue(fieldIndex, value);
	}

	@Override
	public int indexOfPosition(int position) {
		return impl.indexOfPosition(position);
	}

	@Override
	public void setPositions(int positionList[]) {
		impl.setPositions(positionList);
	}

	@Override
	public String[] compactNonNull(String values[]) {
		return impl.compactNonNull(values);
	}

	/**
	 * findValue and the two formatters differ only in what they add around a non-blank value;
	 * StreamDatabase's versions return "" for a blank or missing field, and otherwise add " / "
	 * after the value or a space before it.
	 */
	public static String findValue(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueOrEmpty(values,fieldName) : StreamDatabase.getValueOrEmpty(values,fieldName);
	}

	public static String getValueWithPrefix(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueWithSpace(values,fieldName) : StreamDatabase.getValueWithPrefix(values,fieldName);
	}

	public static String getValueWithSuffix(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueWithSlash(values,fieldName) : StreamDatabase.getValueWithSuffix(values,fieldName);
	}
	
	/**
	 * Shared by all handles; null means no custom labels, in which case getLabelOrDefault falls
	 * back to the numbered default.
	 */
	private static String labels[];
	
	public static String[] setLabels(String labelList[]) {
		labels = null;
		
		// a missing list or a leading "KO" entry leaves no labels
		if (labelList == null || labelList.length == 0 || labelList[0].equals("KO"))
			return labels;
		
		// The caller's array is kept, not copied, so later changes to it show through here.
		labels = labelList;
		return labels;
	}

	public static String getLabelOrDefault(String o, int indexOfColumn) {
		// A blank value yields an empty label whatever the column.
		if (Platform.isBlank(o))
			return "";
		
		// The default is the numbered message with a 1-based column number; for indexOfColumn 2 it
		// is formatted with 3.
		String label = AppResources.formatMessage("rw.msg.uc.def", indexOfColumn+1);
		
		// A label replaces the default only when the index falls inside the stored array; a
		// negative index or one past the end keeps the numbered default.
		if (labels != null && indexOfColumn >= 0 && indexOfColumn < labels.length)
			label = labels[indexOfColumn];
		
		return label;
	}

	public static boolean hasImageColumn() {
		return mode == CATALOG_DATABASE ? CatalogDatabase.hasImageColumn() : StreamDatabase.hasImageColumn(); 
	}

	protected abstract String[] filterSearchTypes(String labels[]);

	protected abstract String[] getSummaryColumns(String columns[]);

	protected abstract int statusSearchIndex();

	protected abstract int barcodeSearchIndex();
	
}
