package com.cynedor.xware;

import com.cynedor.ui.RowListener;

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
	 * mode is private and nothing here assigns it, so every handle uses CatalogDatabase. A value
	 * other than the two constants would leave impl null in the constructor.
	 */
	private static int mode = CATALOG_DATABASE;
		
	private DataSource impl;
	
	/**
	 * The handle passes itself so the implementation can call back into the abstract hooks below.
	 * StreamDatabase.sortItems uses loadPositions and joinValues this way.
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
	public void setFilter(String filter) {
		impl.setFilter(filter);
	}

	@Override
	public void setColumns(String sortIdentifier[]) {
		impl.setColumns(sortIdentifier);
	}

	@Override
	public void setKeyValues(String key, String values[]) {
		impl.setKeyValues(key,values);
	}

	@Override
	public void setKeyValue(String key, String value) {
		impl.setKeyValue(key,value);
	}

	@Override
	public void setDefaults(String defaults[]) {
		impl.setDefaults(defaults);
	}

	@Override
	public boolean open() {
		return impl.open();
	}

	@Override
	public boolean isReady() {
		return impl.isReady();
	}

	@Override
	public int size() {
		return impl.size();
	}

	@Override
	public com.codename1.ui.geom.Dimension getImageSource() {
		return impl.getImageSource();
	}

	protected abstract String pickValue(String values[], int quality);

	protected abstract boolean isFlagged(int quality);

	protected abstract boolean isVisible(int quality);

	/**
	 * The joined text is given to MediaItem.parseTags, which splits it on spaces and angle
	 * brackets.
	 */
	protected abstract String joinValues(String values[]);

	/**
	 * StreamDatabase.sortItems passes the sort order index read from the "pf.sr.ob" preference,
	 * which defaults to 0. The returned array becomes every item's sort keys.
	 */
	protected abstract int[] loadPositions(int qualityIndex);

	/**
	 * impl is dropped after closing, so any later call on this handle, isOpen included, throws
	 * NullPointerException. A closed handle cannot be reopened.
	 */
	@Override
	public void close() {
		impl.close();
		impl = null;
	}

	@Override
	public boolean isOpen() {
		return impl.isOpen();
	}

	protected abstract String[] getTagsAt(int row);

	@Override
	public byte[] loadImageBytes(long imageId) {
		return impl.loadImageBytes(imageId);
	}

	@Override
	public void attachHandler(String path, RowListener handler) {
		impl.attachHandler(path,handler);
	}

	/* static method passthroughs */
	
	public static boolean databaseExists(String path) {
		// The static passthroughs test only for CATALOG_DATABASE, so any other mode goes to
		// StreamDatabase.
		return mode == CATALOG_DATABASE ? CatalogDatabase.fileExists(path) : StreamDatabase.databaseExists(path); 
	}

	public static String formatLabel(String value, String defaultValue) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getLastUpdated(value,defaultValue) : StreamDatabase.formatLabel(value,defaultValue); 
	}

	public static String getLabel(String fileName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnList(fileName) : StreamDatabase.getLabel(fileName); 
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
	public RecordList queryRows(int offset, String sqlWhere, boolean add, int rowCount) {
		return impl.queryRows(offset,sqlWhere,add,rowCount);
	}

	@Override
	public RecordList queryColumns(int offset, int idList[], String idValueArray[], boolean compareIndexArray[], int charList[], int rowCount) {
		return impl.queryColumns(offset,idList,idValueArray,compareIndexArray,charList,rowCount);
	}

	@Override
	public String[] loadLabels(long id) {
		return impl.loadLabels(id);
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

	public static String findValue(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueOrEmpty(values,fieldName) : StreamDatabase.getValueOrEmpty(values,fieldName);
	}

	public static String getValueWithPrefix(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueWithSpace(values,fieldName) : StreamDatabase.getValueWithPrefix(values,fieldName);
	}

	public static String getValueWithSuffix(String values[], String fieldName) {
		return mode == CATALOG_DATABASE ? CatalogDatabase.getColumnValueWithSlash(values,fieldName) : StreamDatabase.getValueWithSuffix(values,fieldName);
	}
	
	private static String labels[];
	
	/**
	 * labels is static and shared by all handles. Each call clears it first, so a rejected list
	 * also wipes the previous labels.
	 */
	public static String[] setLabels(String labelList[]) {
		labels = null;
		
		// a missing list or a leading "KO" entry leaves no labels
		if (labelList == null || labelList.length == 0 || labelList[0].equals("KO"))
			return labels;
		
		// The caller's array is kept by reference, not copied.
		labels = labelList;
		return labels;
	}

	/**
	 * A blank value yields "" whatever the index. Otherwise a stored label is used when the index
	 * is in range, else a message built from the 1-based position, so index 0 formats with 1.
	 */
	public static String getLabelOrDefault(String o, int indexOfColumn) {
		if (Platform.isBlank(o))
			return "";
		
		String label = AppResources.formatMessage("rw.msg.uc.def", indexOfColumn+1);
		
		if (labels != null && indexOfColumn >= 0 && indexOfColumn < labels.length)
			label = labels[indexOfColumn];
		
		return label;
	}

	public static boolean hasImageColumn() {
		return mode == CATALOG_DATABASE ? CatalogDatabase.hasImageColumn() : StreamDatabase.hasImageColumn(); 
	}

	protected abstract String[] normalizeLabels(String values[]);

	protected abstract String[] expandValues(String values[]);

	protected abstract int countColumns();

	protected abstract int countRows();
	
}
