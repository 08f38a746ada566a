/*
 * Keeps a media catalog in an SQLite file through the Codename One Database API. A DBCATALOG row
 * holds a last-update key and a stored thumbnail width and height. A main table, whose name comes
 * from resources, holds one row per item, and an IMAGES table holds image data that main rows
 * point to by id in IMAGE1_DATA. createDatabase builds a fresh file, insertRow, replaceRow and
 * deleteRowsWithoutKeys keep rows in step by ROWKEY, and open followed by loadRecords fills a
 * RecordList on the event dispatch thread. The table name and column arrays are static, so every
 * instance and the static helpers share them.
 */
package com.cynedor.xware;

import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.db.Row;
import com.cynedor.ui.ExportListener;
import com.cynedor.ui.ExportProgress;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Catalog data source stored in an sqlite database.
 */
public class CatalogDatabase implements DataSource {

  /**
   * Set by each constructor from resources and read by the static getColumnList, so the most
   * recent instance decides the table name for all.
   */
  protected static String tableName;

  /**
   * Main table columns in table order, shared by all instances. After open it is read back from
   * the table, so _id comes first, as buildTableSql creates it. insertRow pairs values with these
   * names by position.
   */
  protected static String[] columnNames;

  /**
   * Columns chosen by impl.getSummaryColumns. loadRecords and both searches select these, and the
   * positions returned by getSortColumns index into this array.
   */
  protected static String[] activeColumnNames;

  /**
   * Holds up to 100 items that loadRecords collects before handing them to the list model.
   */
  protected MediaItem[] mediaBuffer;

  protected boolean isOpen;

  /**
   * Opened by createDatabase or open and used by every instance query; close sets it back to null.
   */
  protected Database connection;

  /**
   * Built by buildTableSql from the column names and run by createDatabase.
   */
  protected String createTableSql;

  /**
   * Filled by open through computeThumbnailSize.
   */
  protected com.codename1.ui.geom.Dimension thumbnailSize;

  /**
   * Set by setIds and read by idAt, indexOfId and matchesId, so setIds must come first.
   */
  protected int[] columnIndexes;

  /**
   * Set by setPositions, or rebuilt by compactNonNull, and searched by indexOfPosition.
   */
  protected int[] activeIndexes;

  /**
   * The export fields are set by exportCsv before the thread starts, so the thread reads them from
   * this object.
   */
  private CsvExportThread csvExporter;

  private String csvPath;

  private ExportListener progressListener;

  /**
   * Schema statements for a database catalog.
   */
  protected String catalogSchemaSql = "CREATE TABLE DBCATALOG (LASTUPD TEXT,IMGW INTEGER,IMGH INTEGER);";

  /**
   * Main rows keep the _id of their IMAGES row in IMAGE1_DATA, not the data itself.
   */
  protected String imagesSchemaSql = "CREATE TABLE IMAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, IMAGE1_DATA TEXT);";

  protected String path;

  /**
   * Supplies summary, sort and search columns and builds summary text for each row.
   */
  protected DatabaseHandle impl;

  /**
   * Filled by loadRecords, returned by getRecords and counted by size.
   */
  protected RecordList mediaListModel;

  /**
   * Writes the table name into the static field, so creating an instance changes it for every
   * instance.
   */
  public CatalogDatabase (String path, DatabaseHandle impl) {
    this.path = path;
    this.impl = impl;
    tableName = AppResources.getString("pf.db.tn", null);
    this.mediaListModel = new RecordList();
  }

  @Override
  public String getPath () {
    return path;
  }

  @Override
  public void setPath (String path) {
    this.path = path;
  }

  public static boolean fileExists (String path) {
    return Database.exists(path);
  }

  public static void deleteFile (String path) {
    try {
      Database.delete(path);
    } catch (IOException e) {
      AppLog.logException(e);
    }
  }

  /**
   * Any existing file is deleted first, so the schema is always built on an empty database.
   * Failures are logged, not thrown, so callers get no signal.
   */
  @Override
  public void createDatabase (String path) {
    try {
      if (Database.exists(path)) {
        Database.delete(path);
      }
      // Needs columnNames already set through setColumnNames, because the main table is built from
      // them.
      buildTableSql(columnNames);
      connection = Database.openOrCreate(path);
      executeSql(connection, catalogSchemaSql);
      // The first catalog row gets an empty LASTUPD and -1 for width and height, which
      // computeThumbnailSize reads as no stored size.
      String initSql = "INSERT INTO DBCATALOG (LASTUPD,IMGW,IMGH) VALUES (''," 
          + Platform.quote("-1") + "," + Platform.quote("-1") + ");";
      executeSql(connection, initSql);
      executeSql(connection, createTableSql);
      executeSql(connection, imagesSchemaSql);
      // The connection stays open after creation for the inserts that follow.
      activeColumnNames = impl.getSummaryColumns(columnNames);
      setPath(path);
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }

  }

  /**
   * Value i goes into columnNames[i], so the values must follow the table's column order. An empty
   * array inserts nothing.
   */
  @Override
  public void insertRow (String[] columns) {
    if (columns.length == 0) {
      return;
    }
    try {
      StringBuilder insertSql = new StringBuilder("INSERT INTO " + tableName
          + " (");
      for (int i = 0; i < columns.length; ++i) {
        insertSql.append(columnNames[i]).append(", ");
      }
      boolean imageEmpty = true;
      // When the table has IMAGE1_DATA but the values stop before it, the column name is appended
      // here and paired with -1 below. For names [ROWKEY, TITLE, IMAGE1_DATA] and two values, the
      // statement lists all three columns with -1 as the last value.
      if (hasImageColumn() && insertSql.toString().indexOf("IMAGE1_DATA") == -1) {
        insertSql.append("IMAGE1_DATA").append(", ");
        imageEmpty = false;
      }
      // Removes the trailing comma and space after the last column name.
      insertSql.setLength(insertSql.length() - 2);
      insertSql.append(") VALUES (");
      for (int i = 0; i < columns.length; ++i) {
        String value = columns[i];
        // A non-blank image value is stored in IMAGES through insertImage, and the row gets the
        // returned id unquoted. A blank value stores -1.
        if (columnNames[i].equals("IMAGE1_DATA")) {
          if (!Platform.isBlank(value)) {
            // the image data goes to the IMAGES table, the row keeps its id
            insertSql.append(insertImage(connection, value));
            insertSql.append(", ");
          } else {
            insertSql.append(Platform.quote("-1")).append(", ");
          }
        } else {
          insertSql.append(Platform.quote(value)).append(", ");
        }
      }
      // Matches the IMAGE1_DATA name appended above, so names and values stay the same count.
      if (hasImageColumn() && !imageEmpty) {
        insertSql.append(Platform.quote("-1")).append(", ");
      }
      // Removes the trailing comma and space after the last value.
      insertSql.setLength(insertSql.length() - 2);
      insertSql.append(");");
      executeSql(connection, insertSql.toString());
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  /**
   * Replacement is a delete followed by an insert, so the row gets a new _id and any old image row
   * is removed. When no row has this key, the values are simply inserted.
   */
  @Override
  public void replaceRow (String rowKey, String[] values) {
    try {
      String query = hasImageColumn() ? "SELECT _id,IMAGE1_DATA FROM " + tableName
          + " WHERE (ROWKEY = " + Platform.quote(rowKey) + ");" : "SELECT _id FROM "
          + tableName + " WHERE (ROWKEY = " + Platform.quote(rowKey) + ");";
      Cursor cursor = runQuery(connection, query, null);
      if (cursor.next()) {
        Row row = cursor.getRow();
        long id = row.getLong(cursor.getColumnIndex("_id"));
        // -1 when the table has no image column, so deleteRow leaves IMAGES alone.
        long imageId = hasImageColumn() ? row.getLong(cursor.getColumnIndex("IMAGE1_DATA")) : -1;
        // The cursor is closed before deleteRow runs further statements on the same connection.
        closeCursor(cursor);
        deleteRow(id, imageId);
      } else {
        closeCursor(cursor);
      }
      insertRow(values);
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  /**
   * Deletes the main row by _id and, unless imageId is -1, the IMAGES row it points to.
   */
  private void deleteRow (long id, long imageId) {
    try {
      String delQuery = "DELETE FROM " + tableName + " WHERE (_id = "
          + Platform.quote(id + "") + ");";
      executeSql(connection, delQuery);
      if (imageId != -1) {
        delQuery = "DELETE FROM IMAGES WHERE (_id = " + Platform.quote(imageId + "")
            + ");";
        executeSql(connection, delQuery);
      }
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  @Override
  public void setCatalogInfo (String keyname, String value) {
    try {
      String keyQuery = "UPDATE DBCATALOG SET LASTUPD = " + Platform.quote(keyname)
          + ";";
      executeSql(connection, keyQuery);
      if (value != null) {
        int thumbnailSize = Integer.parseInt(value);
        keyQuery = "UPDATE DBCATALOG SET IMGW = " + thumbnailSize + ",IMGH = "
            + thumbnailSize + ";";
        executeSql(connection, keyQuery);
      }
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  /**
   * Walks the table sorted by ROWKEY alongside rowKeys, which must be in ascending numeric order,
   * deleting rows whose key is absent. For table keys 1,2,4,5 and rowKeys [2,4], row 1 is deleted
   * (2 > 1), 2 and 4 match, and 5 is deleted because the keys are used up.
   */
  @Override
  public void deleteRowsWithoutKeys (String[] rowKeys) {
    int j = 0;
    try {
      String query = hasImageColumn() ? "SELECT _id,ROWKEY,IMAGE1_DATA FROM "
          + tableName + " ORDER BY ROWKEY;" : "SELECT _id,ROWKEY FROM " + tableName
          + " ORDER BY ROWKEY;";
      Cursor cursor = runQuery(connection, query, null);
      while (cursor.next()) {
        Row row = cursor.getRow();
        // Read by position as selected: 0 is _id, 1 is ROWKEY, 2 is IMAGE1_DATA.
        long id = row.getLong(0);
        long rowKey = row.getLong(1);
        long imageID = -1;
        if (hasImageColumn()) {
          imageID = row.getLong(2);
        }
        if (j == rowKeys.length) {
          // Delete any trailing (deleted) items...
          deleteRow(id, imageID);
          continue;
        }
        // j never moves backwards. Keys smaller than the current row are skipped for good, and a
        // matching key is consumed. A larger key, or no key left, means the row has no key, so the
        // row is deleted and j stays put for the next row.
        for (; j < rowKeys.length; ++j) {
          long k = Long.parseLong(rowKeys[j]);
          if (k == rowKey) {
            j++;
            break;
          } else if (k > rowKey) {
            // Delete this (deleted) item
            deleteRow(id, imageID);
            break;
          }
        }
        // Covers a loop that ran out of keys without a match, meaning every remaining key was
        // smaller. A row that matched the last key leaves rowKeys[j - 1] equal to its key and is
        // kept.
        if (j == rowKeys.length && Long.parseLong(rowKeys[j - 1]) != rowKey) {
          deleteRow(id, imageID);
        }
      }
      closeCursor(cursor);
    } catch (IOException e) {
      AppLog.logException(e);
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  @Override
  public boolean isOpen () {
    return isOpen;
  }

  @Override
  public String[] getColumns () {
    return columnNames;
  }

  @Override
  public void setColumnNames (String[] columns) {
    columnNames = columns;
  }

  /**
   * isOpen is reset first, so a missing file, a table without summary columns, or an IOException
   * all return false.
   */
  @Override
  public boolean open () {
    isOpen = false;
    if (!Database.exists(this.path)) {
      AppLog.log("Database open failure: " + this.path + " not found");
      return isOpen;
    }
    try {
      connection = Database.openOrCreate(this.path);
      // Replaces the shared static column list with the columns read from the table.
      columnNames = readColumnNames();
      activeColumnNames = impl.getSummaryColumns(columnNames);
      if (activeColumnNames == null) {
        AppLog.log("No database columns");
        return isOpen;
      }
      thumbnailSize = computeThumbnailSize();
      isOpen = true;
    } catch (IOException e) {
      AppLog.log("Database open failure...");
      AppLog.logException(e);
    }
    return isOpen;
  }

  /**
   * Both the query order and the sort ids given to each MediaItem come from the same resource
   * value. Returns false when queryOrdered returns null after a failed query.
   */
  @Override
  public boolean loadRecords () {
    // populate the table
    AppLog.log("Loading database...");
    try {
      Cursor rows = queryOrdered(activeColumnNames,
          AppResources.getInt("pf.sr.ob", 0));
      if (rows == null) {
        return false;
      }
      int[] ids = impl.getSortColumns(AppResources.getInt("pf.sr.ob", 0));
      int j = 0;
      // buffer the values, handing them to the list model in blocks of 100
      mediaBuffer = new MediaItem[100];
      int i = 0;
      while (rows.next()) {
        Row row = rows.getRow();
        String[] parts = new String[activeColumnNames.length];
        long id = -1;
        long image1ID = -1;
        ++i;
        for (int k = 0; k < activeColumnNames.length; ++k) {
          String data = row.getString(k);
          // _id becomes the item id, and a non-blank IMAGE1_DATA becomes the image id. Otherwise
          // both stay -1.
          if (activeColumnNames[k].equals("_id")) {
            id = Long.parseLong(data);
          } else if (activeColumnNames[k].equals("IMAGE1_DATA")) {
            if (!Platform.isBlank(data)) {
              image1ID = Long.parseLong(data);
            }
          }
          parts[k] = data;
        }
        String value = impl.buildDefaultSummary(parts);
        // j wraps at 100. Each full block is handed to the list model on the event dispatch thread
        // through callSerially, which runs later, not during this loop, so each block keeps its
        // own buffer.
        mediaBuffer[j++] = new MediaItem(id, image1ID, parts, value, ids);
        if (j == 100) {
          j = 0;
          final MediaItem[] block = mediaBuffer;
          mediaBuffer = new MediaItem[100];
          com.codename1.ui.Display.getInstance().callSerially(new Runnable() {

            @Override
            public void run () {
              if (mediaListModel == null) {
                AppLog.log("_mediaListModel == null");
              }
              // Only full blocks reach this loop, so all 100 slots are filled.
              for (int i = 0; i < 100; i++) {
                mediaListModel.addItem(block[i]);
              }
            }
          });
        }
      }
      // Index of the last filled slot in the final partial block. With 250 rows, two full blocks
      // are posted, j ends at 50 and 50 items follow. With exactly 200 rows, j is 0, last is -1
      // and nothing more is posted.
      final int last = j - 1;
      final MediaItem[] block = mediaBuffer;
      if (last >= 0) {
        com.codename1.ui.Display.getInstance().callSerially(new Runnable() {

          @Override
          public void run () {
            for (int i = 0; i <= last; i++) {
              mediaListModel.addItem(block[i]);
            }
          }
        });
      }
      closeCursor(rows);
      AppLog.log("Loaded database.");
      return true;
    } catch (IOException e) {
      AppLog.log("Database load failure...");
      AppLog.logException(e);
      return false;
    }
  }

  /**
   * Clears the shared static columnNames as well as this instance's fields, which affects every
   * instance and the static helpers.
   */
  @Override
  public void close () {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
      AppLog.logException(e);
    }
    impl = null;
    mediaListModel = null;
    mediaBuffer = null;
    connection = null;
    columnNames = null;
    isOpen = false;

  }

  @Override
  public int size () {
    return mediaListModel.getSize();
  }

  /**
   * Uses the width and height stored in DBCATALOG unless either is -1. Returns null when DBCATALOG
   * has no row. On -1 or an IOException, the size comes from screen density, for example 72 by 72
   * at DENSITY_HIGH and 48 by 48 for any density without its own case.
   */
  private com.codename1.ui.geom.Dimension computeThumbnailSize () {
    int size = 48;
    try {
      Cursor cursor = runQuery(connection, "SELECT IMGW,IMGH FROM DBCATALOG;",
          null);
      if (!cursor.next()) {
        closeCursor(cursor);
        return null;
      }
      Row row = cursor.getRow();
      int width = row.getInteger(0);
      int height = row.getInteger(1);
      closeCursor(cursor);
      if (width != -1 && height != -1) {
        return new com.codename1.ui.geom.Dimension(width, height);
      }
    } catch (IOException e) {
      AppLog.logException(e);
    }
    // no stored size: pick one from the screen density
    switch (com.codename1.ui.Display.getInstance().getDeviceDensity()) {
      case com.codename1.ui.Display.DENSITY_VERY_LOW:
        size = 28;
        break;
      case com.codename1.ui.Display.DENSITY_LOW:
        size = 36;
        break;
      case com.codename1.ui.Display.DENSITY_HIGH:
        size = 72;
        break;
      case com.codename1.ui.Display.DENSITY_VERY_HIGH:
        size = 96;
        break;
      case com.codename1.ui.Display.DENSITY_HD:
        size = 196;
        break;
      default:
        size = 48;
        break;
    }
    return new com.codename1.ui.geom.Dimension(size, size);
  }

  @Override
  public com.codename1.ui.geom.Dimension getThumbnailSize () {
    return thumbnailSize;
  }

  @Override
  public RecordList getRecords () {
    return mediaListModel;
  }

  /**
   * Builds a SELECT of the given columns and an ORDER BY from sort positions that index into the
   * same array. For columns [_id, TITLE, AUTHOR] and sort positions [2, 1], it orders by AUTHOR,
   * TITLE. Returns null on IOException.
   */
  private Cursor queryOrdered (String[] columns, int order) {
    Cursor cursor = null;
    try {
      String cols = "SELECT ";
      for (int i = 0; i < columns.length; ++i) {
        cols += columns[i] + ",";
      }
      // Removes the trailing comma after the last column.
      cols = cols.substring(0, cols.length() - 1);
      int[] sortOrder = impl.getSortColumns(order);
      String orderBy = " ORDER BY ";
      for (int i = 0; i < sortOrder.length; ++i) {
        orderBy += columns[sortOrder[i]] + ",";
      }
      orderBy = orderBy.substring(0, orderBy.length() - 1);
      cursor = runQuery(connection, cols + " FROM " + tableName + orderBy + ";", null);
    } catch (IOException e) {
      AppLog.logException(e);
    }
    return cursor;
  }

  /**
   * SELECT * returns columns in table order, and the copy takes columnNames.length of them, which
   * matches once open has read the names from the same table. Returns null when no row has this id
   * or the query fails.
   */
  @Override
  public String[] loadRow (long id) {
    String query = "SELECT * FROM " + tableName + " WHERE (_id = " + id + ");";
    try {
      Cursor cursor = runQuery(connection, query, null);
      if (!cursor.next()) {
        closeCursor(cursor);
        return null;
      }
      Row row = cursor.getRow();
      String[] parts = new String[columnNames.length];
      for (int i = 0; i < columnNames.length; ++i) {
        parts[i] = row.getString(i);
      }
      closeCursor(cursor);
      return parts;
    } catch (IOException e) {
      AppLog.logException(e);
    }
    return null;
  }

  @Override
  public RecordList search (int searchType, String value, boolean like, int order) {
    AppLog.log("searchBy(" + searchType + "," + value + "," + like + "," + order + ")");
    try {
      // A query failure returns null, while a search with no matches returns an empty list.
      RecordList searchModel = new RecordList();
      String cols = "SELECT ";
      for (int i = 0; i < activeColumnNames.length; ++i) {
        cols += activeColumnNames[i] + ",";
      }
      cols = cols.substring(0, cols.length() - 1);
      String where = " WHERE (";
      // The value matches as a substring in any of the search type's columns, the tests joined by
      // OR. For tags TITLE and AUTHOR and value cat, this tests TITLE and AUTHOR against the
      // quoted pattern %cat%. With like false, the NOT LIKE tests are joined by AND, so a row
      // matches only when no such column holds the value.
      String[] columns = impl.getSearchColumns(searchType);
      for (int i = 0; i < columns.length; ++i) {
        where += " " + columns[i];
        where += like ? " LIKE " : " NOT LIKE ";
        where += Platform.quote("%" + value + "%") + (like ? " OR" : " AND");
      }
      where = where.substring(0, where.length() - (like ? 2 : 3)) + ") ";
      // Each position from getSortColumns indexes activeColumnNames, so it must be below that
      // array's length.
      int[] sortOrder = impl.getSortColumns(order);
      String orderBy = " ORDER BY ";
      for (int i = 0; i < sortOrder.length; ++i) {
        orderBy += activeColumnNames[sortOrder[i]] + ",";
      }
      orderBy = orderBy.substring(0, orderBy.length() - 1);
      Cursor cursor = runQuery(connection, cols + " FROM " + tableName + where
          + orderBy + ";", null);
      AppLog.log("Loading search results...");
      while (cursor.next()) {
        Row row = cursor.getRow();
        String[] parts = new String[activeColumnNames.length];
        long id = -1;
        long imageID = -1;
        for (int i = 0; i < activeColumnNames.length; ++i) {
          String data = row.getString(i);
          if (activeColumnNames[i].equals("_id")) {
            id = Long.parseLong(data);
          } else if (activeColumnNames[i].equals("IMAGE1_DATA")) {
            if (!Platform.isBlank(data)) {
              imageID = Long.parseLong(data);
            }
          }
          parts[i] = data;
        }
        // Labels use buildSummary with the chosen order, where loadRecords uses
        // buildDefaultSummary.
        String label = impl.buildSummary(parts, order);
        searchModel.addItem(new MediaItem(id, imageID, parts, label, sortOrder));
      }
      closeCursor(cursor);
      AppLog.log("Loaded search results");
      return searchModel;
    } catch (IOException e) {
      AppLog.logException(e);
    }
    return null;
  }

  /**
   * Each criterion i becomes a parenthesized group built the same way as in search, from
   * searchTypes[i], values[i] and likeFlags[i]. The groups are joined by joins[i], and the whole
   * condition is wrapped in one more pair of parentheses. For two criteria with joins[0] = 1, the
   * condition reads (group one) AND (group two). criteriaCount bounds every array, and joins needs
   * criteriaCount - 1 entries.
   */
  @Override
  public RecordList searchCriteria (int criteriaCount, int[] searchTypes, String[] values,
      boolean[] likeFlags, int[] joins, int order) {
    try {
      RecordList searchModel = new RecordList();
      String cols = "SELECT ";
      for (int i = 0; i < activeColumnNames.length; ++i) {
        cols += activeColumnNames[i] + ",";
      }
      cols = cols.substring(0, cols.length() - 1);
      String where = " WHERE (";
      for (int i = 0; i < criteriaCount; ++i) {
        AppLog.log("searchBy(" + searchTypes[i] + "," + values[i] + "," + likeFlags[i]
            + "," + order + ")");
        where += " (";
        String[] columns = impl.getSearchColumns(searchTypes[i]);
        for (int j = 0; j < columns.length; ++j) {
          where += " " + columns[j];
          where += likeFlags[i] ? " LIKE " : " NOT LIKE ";
          where += Platform.quote("%" + values[i] + "%") + (likeFlags[i] ? " OR" : " AND");
        }
        where = where.substring(0, where.length() - (likeFlags[i] ? 2 : 3)) + ") ";
        if (i < criteriaCount - 1) {
          // 1 joins with AND, 2 with OR
          if (joins[i] == 1)
            where += " AND ";
          else if (joins[i] == 2) where += " OR ";
        }
      }
      where += ") ";
      // As in search, these positions index activeColumnNames and are given to every MediaItem.
      int[] sortOrder = impl.getSortColumns(order);
      String orderBy = " ORDER BY ";
      for (int i = 0; i < sortOrder.length; ++i) {
        orderBy += activeColumnNames[sortOrder[i]] + ",";
      }
      orderBy = orderBy.substring(0, orderBy.length() - 1);
      Cursor cursor = runQuery(connection, cols + " FROM " + tableName + where
          + orderBy + ";", null);
      AppLog.log("Loading search results...");
      while (cursor.next()) {
        Row row = cursor.getRow();
        String[] parts = new String[activeColumnNames.length];
        long id = -1;
        long imageID = -1;
        for (int i = 0; i < activeColumnNames.length; ++i) {
          String data = row.getString(i);
          if (activeColumnNames[i].equals("_id")) {
            id = Long.parseLong(data);
          } else if (activeColumnNames[i].equals("IMAGE1_DATA")) {
            if (!Platform.isBlank(data)) {
              imageID = Long.parseLong(data);
            }
          }
          parts[i] = data;
        }
        String label = impl.buildSummary(parts, order);
        searchModel.addItem(new MediaItem(id, imageID, parts, label, sortOrder));
      }
      closeCursor(cursor);
      AppLog.log("Loaded search results");
      return searchModel;
    } catch (IOException e) {
      AppLog.logException(e);
    }
    return null;
  }

  /**
   * Stores the image data in the IMAGES table.
   *
   * @return the id of the new IMAGES row
   */
  protected long insertImage (Database database, String image1Data)
      throws IOException {
    executeSql(database, "INSERT INTO IMAGES (IMAGE1_DATA) VALUES ("
        + Platform.quote(image1Data) + ")");
    Cursor cursor = database.executeQuery("SELECT MAX(_id) FROM IMAGES;");
    cursor.next();
    long imageID = cursor.getRow().getLong(0);
    closeCursor(cursor);
    return imageID;
  }

  /**
   * Returns null when not open, when no IMAGES row has this id, or on error. Otherwise the stored
   * text is decoded through Platform.decodeHex.
   */
  @Override
  public byte[] loadImageBytes (long imageID) {
    if (!isOpen) {
      return null;
    }
    String query = "SELECT IMAGE1_DATA FROM IMAGES WHERE _id = " + imageID + ";";
    try {
      Cursor cursor = runQuery(connection, query, null);
      if (cursor.next()) {
        Row row = cursor.getRow();
        byte[] blob = Platform.decodeHex(row.getString(0));
        closeCursor(cursor);
        return blob;
      }
      closeCursor(cursor);
    } catch (IOException e) {
      AppLog.logException(e);
    }
    return null;
  }

  /**
   * Opens and closes its own connection, so it works without an instance. LASTUPD is returned only
   * when sizePreference parses to the stored IMGW. With IMGW 72, "72" returns the value, while
   * "96" or a non-number returns null.
   */
  public static String getLastUpdated (String path, String sizePreference) {
    if (!Database.exists(path)) {
      return null;
    }
    int width = -1;
    try {
      Database database = Database.openOrCreate(path);
      Cursor cursor = database.executeQuery("SELECT LASTUPD,IMGW FROM DBCATALOG;");
      if (!cursor.next()) {
        cursor.close();
        database.close();
        return null;
      }
      Row row = cursor.getRow();
      String value = row.getString(0);
      width = row.getInteger(1);
      cursor.close();
      database.close();
      boolean valid = false;
      try {
        valid = Integer.parseInt(sizePreference) == width;
      } catch (NumberFormatException x) {
        AppLog.logException(x);
      }
      return valid ? value : null;
    } catch (IOException e) {
      AppLog.logException(e);
      return null;
    }
  }

  /**
   * Reads column names from the static tableName, so a constructor must have set it first. For
   * columns _id, ROWKEY, TITLE it returns "ROWKEY,TITLE". It returns null when the file is
   * missing, no columns come back, or the query fails.
   */
  public static String getColumnList (String path) {
    if (!Database.exists(path)) {
      return null;
    }
    try {
      Database database = Database.openOrCreate(path);
      Cursor cursor = database.executeQuery("SELECT * FROM " + tableName + " LIMIT 1;");
      int count = cursor.getColumnCount();
      if (count == 0) {
        cursor.close();
        database.close();
        return null;
      }
      StringBuilder columnList = new StringBuilder();
      for (int i = 0; i < count; ++i) {
        String columnName = cursor.getColumnName(i);
        if (!columnName.equals("_id")) {
          columnList.append(columnName).append(",");
        }
      }
      columnList.setLength(columnList.length() - 1);
      cursor.close();
      database.close();
      return columnList.toString();
    } catch (IOException e) {
      AppLog.logException(e);
      return null;
    }
  }

  /**
   * Exports the table to a CSV file on a background thread.
   */
  @Override
  public void exportCsv (String csvFilename, ExportListener listener) {
    // Another call while an export runs overwrites the path and listener that the running thread
    // reads.
    csvPath = csvFilename;
    progressListener = listener;
    csvExporter = new CsvExportThread();
    csvExporter.start();
  }

  protected void executeSql (Database connection, String sql)
      throws IOException {
    connection.execute(sql);
  }

  /**
   * Logs every query text before it runs, and passes parms through to the database.
   */
  private Cursor runQuery (Database connection, String query,
      String[] parms) throws IOException {
    AppLog.log("SQL: " + query);
    return connection.executeQuery(query, parms);
  }

  private void closeCursor (Cursor cursor) throws IOException {
    cursor.close();
  }

  /**
   * IMAGE1_DATA and ROWKEY are INTEGER, the latter so that ORDER BY ROWKEY in deleteRowsWithoutKeys sorts
   * numerically. All other columns are text compared without case.
   */
  protected void buildTableSql (String[] columns) {
    // _id always comes first. For [ROWKEY, TITLE] the statement is CREATE TABLE name (_id INTEGER
    // PRIMARY KEY AUTOINCREMENT, ROWKEY INTEGER, TITLE TEXT COLLATE NOCASE);.
    String sql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT";
    for (int i = 0; i < columns.length; ++i) {
      sql += ", " + columns[i];
      if (columns[i].equals("IMAGE1_DATA") || columns[i].equals("ROWKEY")) {
        sql += " INTEGER";
      } else {
        sql += " TEXT COLLATE NOCASE";
      }
    }
    sql += ");";
    createTableSql = sql;
  }

  /**
   * LIMIT 1 is used only to get the column metadata from the cursor. Returns null when no columns
   * come back, or when an exception happens before the array is made. Any exception is logged, not
   * thrown.
   */
  private String[] readColumnNames () {
    String[] columns = null;
    try {
      String query = "SELECT * FROM " + tableName + " LIMIT 1;";
      Cursor cursor = connection.executeQuery(query);
      int count = cursor.getColumnCount();
      if (count == 0) {
        cursor.close();
        return null;
      }
      columns = new String[count];
      for (int i = 0; i < count; ++i) {
        columns[i] = cursor.getColumnName(i);
      }
      cursor.close();
    } catch (Exception e) {
      AppLog.logException(e);
    }
    return columns;
  }

  /**
   * Maps a position to the id stored by setIds. An index outside that array throws.
   */
  @Override
  public int idAt (int index) {
    return columnIndexes[index];
  }

  @Override
  public int indexOfId (int id) {
    for (int i = 0; i < columnIndexes.length; ++i) {
      if (columnIndexes[i] == id) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void setIds (int[] indexes) {
    this.columnIndexes = indexes;
  }

  /**
   * -1 never matches. Otherwise columnIndexes[value] is compared with index, so with [3, 1],
   * matchesId(1, 1) is true.
   */
  @Override
  public boolean matchesId (int value, int index) {
    if (value == -1) {
      return false;
    }
    return columnIndexes[value] == index;
  }

  @Override
  public int indexOfPosition (int position) {
    for (int i = 0; i < activeIndexes.length; ++i) {
      if (activeIndexes[i] == position) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void setPositions (int[] positions) {
    this.activeIndexes = positions;
  }

  /**
   * Moves the non-null entries to the front and records each one's original position in
   * activeIndexes, keeping the array length. For [a, null, b] the result is [a, b, null], and
   * activeIndexes becomes [0, 2, 0].
   */
  @Override
  public String[] compactNonNull (String[] rawParts) {
    int count = rawParts.length;
    activeIndexes = new int[count];
    String[] parts = new String[count];
    count = 0;
    for (int i = 0; i < rawParts.length; ++i) {
      if (rawParts[i] != null) {
        parts[count] = rawParts[i];
        activeIndexes[count] = i;
        ++count;
      }
    }
    return parts;
  }

  @Override
  public String formatValue (int column, String value) {
    return value;
  }

  /**
   * A row no longer than activeColumnNames is treated as a summary row and looked up by those
   * names, and a longer row by the full columnNames. With active names [_id, TITLE, AUTHOR] and
   * row ["7", "Cat", "Bob"], AUTHOR gives "Bob". _id always gives "". A missing column or a row
   * too short gives null.
   */
  public static String getColumnValue (String[] rowValue, String column) {
    if (column.equals("_id")) {
      return "";
    }
    String[] values = columnNames;
    if (rowValue.length <= activeColumnNames.length) {
      values = activeColumnNames;
    }
    for (int i = 0; i < values.length; ++i) {
      if (values[i].equals(column)) {
        return rowValue.length > i ? rowValue[i] : null;
      }
    }
    return null;
  }

  /**
   * Index in the shared columnNames. Both _id and an absent name give -1.
   */
  public static int columnIndexOf (String column) {
    if (column.equals("_id")) {
      return -1;
    }
    for (int i = 0; i < columnNames.length; ++i) {
      if (columnNames[i].equals(column)) {
        return i;
      }
    }
    return -1;
  }

  public static String getColumnValueOrEmpty (String[] rowValue, String column) {
    String value = getColumnValue(rowValue, column);
    return Platform.isBlank(value) ? "" : value;
  }

  /**
   * "Cat" becomes "Cat / ". A blank or missing value gives "".
   */
  public static String getColumnValueWithSlash (String[] rowValue, String column) {
    String result = getColumnValueOrEmpty(rowValue, column);
    if (!Platform.isBlank(result)) {
      result += " / ";
    }
    return result;
  }

  /**
   * "Bob" becomes " Bob". A blank or missing value gives "".
   */
  public static String getColumnValueWithSpace (String[] rowValue, String column) {
    String result = getColumnValueOrEmpty(rowValue, column);
    if (!Platform.isBlank(result)) {
      result = " " + result;
    }
    return result;
  }

  /**
   * Reads the static columnNames, so it reflects whichever column list was set last.
   */
  public static boolean hasImageColumn () {
    return columnIndexOf("IMAGE1_DATA") != -1;
  }

  /**
   * Runs the export off the calling thread, using the outer object's connection, path and
   * listener.
   */
  private class CsvExportThread extends Thread {

    private boolean cancelled;

    @Override
    public void run () {
      OutputStream out = null;
      try {
        AppLog.log("Creating CSV file: " + csvPath);
        // An existing file is deleted first, so each export starts from an empty file.
        if (DocumentStore.documentExists(csvPath)) {
          DocumentStore.deleteDocument(csvPath);
        }
        out = DocumentStore.createOutputStream(csvPath);
        if (!checkCancelled()) {
          String cols = "SELECT ";
          String[] columns = readColumnNames();
          int colcount = 0;
          String csvLine = "";
          // _id and IMAGE1_DATA are left out of both the SELECT and the header, whose names are
          // each wrapped in double quotes.
          for (int i = 0; i < columns.length; ++i) {
            if (columns[i].equals("_id") || columns[i].equals("IMAGE1_DATA")) {
              continue;
            }
            cols += columns[i] + ",";
            csvLine += "\"" + columns[i] + "\",";
            ++colcount;
          }
          cols = cols.substring(0, cols.length() - 1);
          csvLine = csvLine.substring(0, csvLine.length() - 1);
          out.write((csvLine + "\r\n").getBytes());
          final String sql = cols + " FROM " + tableName + ";";
          Cursor cursor = connection.executeQuery(sql);
          int rowIndex = 0;
          while (cursor.next()) {
            Row row = cursor.getRow();
            String record = "";
            int colIndex = 0;
            // The SELECT lists exactly the kept columns in header order, so reading colcount
            // fields by position lines each value up with its header.
            for (int j = 0; j < colcount; ++j) {
              String value = row.getString(colIndex++);
              // A NULL field is written as an empty one.
              value = value == null ? "" : escapeCsv(value);
              record += "\"" + value + "\",";
            }
            out.write((record.substring(0, record.length() - 1) + "\r\n").getBytes());
            ++rowIndex;
            // Progress is reported every 100 rows and once at the end with the total set to the
            // rows written. With 250 rows, the reports come at 100, 200 and then 250 of 250.
            if (rowIndex % 100 == 0) {
              ExportProgress state = new ExportProgress(this);
              state.setRow(rowIndex);
              progressListener.onExportProgress(state);
            }
          }
          closeCursor(cursor);
          out.close();
          ExportProgress state = new ExportProgress(this);
          state.setRow(rowIndex);
          state.setTotal(rowIndex);
          progressListener.onExportProgress(state);
        }
      } catch (Exception e) {
        AppLog.logException(e);
      } finally {
        // a failed or cancelled export still releases the file
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            AppLog.logException(e);
          }
        }
      }
    }

    /**
     * Doubles every double quote in the value; other characters are kept as they are.
     */
    public String escapeCsv (String value) {
      // from moves past the inserted pair, so a quote just doubled is not found again. For a"b,
      // the quote at index 1 becomes a""b and the search resumes at 3.
      int from = 0;
      for (;;) {
        int index = value.indexOf('"', from);
        if (index == -1) {
          return value;
        }
        value = value.substring(0, index) + "\"\"" + value.substring(index + 1);
        from = index + 2;
      }
    }

    /**
     * Checks whether the export has been cancelled; if so, schedules a call on the
     * event dispatch thread.
     * 
     * @return <code>true</code> if the export has been cancelled
     */
    public boolean checkCancelled () {
      if (cancelled) {
        com.codename1.ui.Display.getInstance().callSerially(new Runnable() {

          @Override
          public void run () {
          }
        });
        return true;
      }
      return false;
    }
  }
}
