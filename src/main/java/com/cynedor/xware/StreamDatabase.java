/*
 * Serves records from a stored document. open reads a count, then a header item whose values
 * become the column names, then the entries, adding them to its RecordList in batches on the UI
 * thread; sortItems then reorders them by the owner's sort columns. Column names are held in a
 * static array, so every instance and the static helpers see whatever the last open or
 * setColumnNames stored, and close clears it for all of them. The id and position tables are set
 * by callers or by compactNonNull and are read by the lookup methods.
 */
package com.cynedor.xware;

import com.cynedor.ui.ExportListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

/**
 * Reads the whole document into memory on open. Creating a database and writing rows or catalog
 * information do nothing, and the search methods return null.
 */
public class StreamDatabase
implements DataSource
{
	protected boolean open;
	protected String path;
	protected RecordList records;
	protected MediaItem items[];
	protected static String columns[];
	protected int ids[], positions[];
	protected DatabaseHandle owner;
	
	/**
	 * The list exists from construction, so getRecords never returns null, even before open.
	 */
	public StreamDatabase(String path, DatabaseHandle handle) {
		this.path = path;
		this.owner = handle;
		records = new RecordList();
	}
	
	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void createDatabase(String path) {
	}

	@Override
	public void insertRow(String values[]) {
	}

	@Override
	public void replaceRow(String rowKey, String values[]) {
	}

	@Override
	public void setCatalogInfo(String lastUpdated, String thumbnailSize) {
	}

	@Override
	public void deleteRowsWithoutKeys(String rowKeys[]) {
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
	
	@Override
	public void setColumnNames(String columns[]) {
		// Static: this replaces the names for every instance and for columnIndex and findValue.
		StreamDatabase.columns = columns;
	}


	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public boolean open() {
		open = false;
		// an open after a close starts from an empty list
		records = new RecordList();
		DataInputStream in = null;
		
		try {
			String fqn = DocumentStore.resolvePath(path);

			if (!DocumentStore.documentExists(fqn)) {
				AppLog.log("Database open failure: " + path + " not found");
				return open;
			}
			
			AppLog.log("Loading database");
			
			in = DocumentStore.openDataInput(fqn);
			// The count includes the header item, so count - 1 entries follow; a count of 251
			// yields 250 records.
			int count = in.readInt();
			if (count == 0) {
				AppLog.log("Database open failure: " + path + " no data");
				return open;
			}
			
			// The first object is a MediaItem used only for its values, which name the columns in
			// field order.
			columns = ((MediaItem)com.codename1.io.Util.readObject(in)).getValues();
			
			int index = 0, batchSize = 100;
			// One 100-slot buffer is reused for every batch; this works because
			// callSeriallyAndWait does not return until the UI thread has copied the batch into
			// records.
			items = new MediaItem[batchSize];
			open = true;
			// With 250 entries the loop hands two full batches to the UI thread and leaves index
			// at 50 for the final partial batch.
			for( int i = 1; i < count; i++ ) {
				items[index++] = (MediaItem)com.codename1.io.Util.readObject(in);
				
				if( index != batchSize )
					continue;
				
				final int last = index;
								
				// submit full batch
				com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable(){
					@Override
					public void run() {
						for( int i = 0; i < last; i++ )
							records.addItem(items[i]);
					}});
				
				index = 0;
			}
			
			in.close();
			
			// submit partial batch
			final int end = index - 1;
			if( end >=0 ) {
				com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable(){
					@Override
					public void run() {
						for( int i = 0; i <= end; i++ )
							records.addItem(items[i]);
					}});
			}
			// Runs on the thread that called open, after every entry has been added.
			sortItems();
		} catch( IOException e ) {
			AppLog.logException(e);
			return false;
		} catch (Exception e) {
			AppLog.logException(e);
			return false;
		} finally {
			// closes the stream also after an empty document or a failed read
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				AppLog.logException(e);
			}
		}
		
		return open;
	}
	
	@Override
	public boolean loadRecords() {
		return true;
	}

	@Override
	public void close() {
		AppLog.log("Closing database: " + path);
		
		// Clearing the static names affects every instance; records and the id tables are kept.
		columns = null;
		open = false;
	}

	@Override
	public int size() {
		if (!open)
			return 0; 
		return records.getSize();
	}

	@Override
	public com.codename1.ui.geom.Dimension getThumbnailSize() {
		return null;
	}

	@Override
	public byte[] loadImageBytes(long imageId) {
		return null;
	}

	@Override
	public RecordList getRecords() {
		return records;
	}
	
	public void sortItems() {
		int sortColumns[];
		
		if (records.getSize() == 0)
			return;
		
		MediaItem item = (MediaItem)records.getItemAt(0);
		
		int index = AppResources.getInt("pf.sr.ob",0);
		sortColumns = owner.getSortColumns(index);
		
		// sort list if new sort order
		if (item.differsFrom(sortColumns)) {
			int size = records.getSize();
			Vector oldList = new Vector(size); 
			
			// refresh tags and apply new sort keys; prepare temp list
			for (int k = 0; k < size; k++) {
				item = (MediaItem) records.getItemAt(k);
				// Tags are rebuilt from the owner's summary text, and the new keys also reset each
				// label to the first character of its first sort field.
				item.parseTags(owner.buildDefaultSummary(item.getValues()));
				item.setSortKeys(sortColumns);
				oldList.addElement(item);
			}
			
			// sort
			Collections.sort(oldList);
			
			// reset list in sorted order
			records.removeAll();
			for( int i = 0; i < size; i++ ) {
				item = (MediaItem)oldList.elementAt(i);
				records.addItem(item);
			}
		}
	}

	@Override
	public RecordList search(int searchType, String value, boolean like, int order) {
		return null;
	}

	@Override
	public RecordList searchCriteria(int criteriaCount, int searchTypes[], String values[], boolean likeFlags[], int joins[], int order) {
		return null;
	}

	@Override
	public String[] loadRow(long id) {
		return null;
	}
	
	public static String findValue(String[] values, String fieldName) {
		// The _id field never maps to a column; a name missing from columns, or a column past the
		// end of values, also gives null. columns must be set first.
		if( fieldName.equals("_id") )
			return null;
		
		for( int i = 0; i < columns.length; i++ ) {
			if( columns[i].equals(fieldName) )
				return values.length > i ? values[i] : null;
		}
		
		return null;
	}
	
	public static int columnIndex( String fieldName ) {
		if( fieldName.equals("_id") )
			return -1;
		
		for( int i = 0; i < columns.length; i++ ) {
			if( columns[i].equals(fieldName) )
				return i;
		}
		
		return -1;
	}
	@Override
	public void exportCsv(String csvPath, ExportListener listener) {
	}

	public static boolean databaseExists(String path) {
		boolean result = false;
		
		try {
			String fqn = DocumentStore.resolvePath(path); 
			result = DocumentStore.documentExists(fqn);
		} catch (IOException e) {
			AppLog.logException(e);
		}
		return result;
	}
	
	public static String getLastUpdated(String path, String sizePreference) {
		return null;
	}
	
	public static String getColumnList(String fileName) {
		return null;
	}
	
	public static void deleteDatabase(String fileName) {
		String fqn;
		try {
			fqn = DocumentStore.resolvePath(fileName);
			DocumentStore.deleteDocument(fqn);
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}
	
	public static String getValueOrEmpty(String values[], String fieldName) {
		String value = findValue(values, fieldName);
		if (Platform.isBlank(value))
			value = "";
		return value;
	}
	
	// Return "field / " or "" if blank 
	public static String getValueWithSuffix(String values[], String fieldName) {
			String value = getValueOrEmpty(values,fieldName);
			
			if (!Platform.isBlank(value))
				value += " / ";
		
			return value;
		}

	public static String getValueWithPrefix(String values[], String fieldName) {
			// Return " field" or "" if blank 
				String value = getValueOrEmpty(values,fieldName);
				
				if (!Platform.isBlank(value))
					value = " " + value;
			
				return value;
			}

	@Override
	public int idAt(int position) {
		return ids[position];
	}

	@Override
	public int indexOfId(int id) {
		for (int i = 0; i < ids.length; i++) {
			if( ids[i] == id )
				return i;
		}
		return -1;
	}

	@Override
	public void setIds(int idList[]) {
		this.ids = idList;
	}

	@Override
	public boolean matchesId(int position, int id) {
		return ids[position] == id;
	}

	@Override
	public int indexOfPosition(int position) {
		for( int i = 0; i < positions.length; i++ ) {
			if( positions[i] == position )
				return i;
		}
		return -1;
	}

	@Override
	public void setPositions(int positionList[]) {
		this.positions = positionList;
	}

	@Override
	public String[] compactNonNull(String values[]) {
		// Non-null values move to the front and positions records where each came from: {"a",
		// null, "c"} packs to {"a", "c", null} with positions {0, 2, 0}, so indexOfPosition(2)
		// returns 1.
		int index = 0, length = values.length;
		positions = new int[length];
		String packed[] = new String[length];
		
		for( int i = 0; i < values.length; i++ ) {
			if( values[i] != null ) {
				packed[index] = values[i];
				positions[index] = i;
				index++;
			}
		}
		
		return packed;
	}

	@Override
	public String formatValue(int fieldIndex, String value) {
		return value;
	}

	public static boolean hasImageColumn() {
		return columnIndex("IMAGE1_DATA") != -1;
	}
}
