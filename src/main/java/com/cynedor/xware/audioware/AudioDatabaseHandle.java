/*
 * Adapts the shared database handle to an audio collection. It maps numbered search slots to
 * column names and drops the slots whose columns the open database lacks, passing the kept slot
 * numbers to setIds. It also builds one-line summaries of a row in HTML bold, in one of three
 * layouts. Slot numbers such as 6 (UPC), 12 (STATUS) and 15 are written as literals in several
 * methods, so getSearchColumns, filterSearchTypes and the slot lookups must keep the same
 * numbering. Whether a slot, a summary layout or a sort order is used depends on which columns
 * columnIndex finds.
 */
package com.cynedor.xware.audioware;

import com.cynedor.xware.AppResources;
import com.cynedor.xware.DatabaseHandle;
import com.cynedor.xware.Platform;

import java.util.Vector;

public class AudioDatabaseHandle extends DatabaseHandle {
   public AudioDatabaseHandle(String path) {
      super(path);
   }
   /**
    * Returns the column names searched for the given slot number. Slots 0 to 13 name fixed
    * columns, slot 7 gathers whichever category columns exist, and slot 14 collects a broad set of
    * columns. Any other index, such as 15, returns an empty array.
    */
   @Override
   protected  String[] getSearchColumns(int index) {
      // Only slots 7 and 14 fill this vector; every other case returns directly.
      Vector tags = new Vector();

      // get the vector of fields to show in this column
      switch(index) {
         case 0:
            return new String[]{ "ARTIST" };
         case 1:
            return new String[]{"TITLE"};
         case 2:
            return new String[]{"COMPOSER"};
         case 3:
            return new String[]{"CONDUCTOR"};
         case 4:
            return new String[]{"ORCHESTRA"};
         case 5:
            return new String[]{"SOLOIST"};
         case 6:
            return new String[]{"UPC"};
         case 7:
            // Each category column is added only if the database has it, so slot 7 yields an empty
            // array when none of the three exist.
            if( columnIndex("CATEGORY1") != -1 ) {
               tags.addElement("CATEGORY1");
            }
            if( columnIndex("CATEGORY2") != -1 ) {
               tags.addElement("CATEGORY2");
            }
            if( columnIndex("CATEGORY3") != -1 ) {
               tags.addElement("CATEGORY3");
            }
            break;
         case 8:
            return new String[]{"KEYWORDS"};
         case 9:
            return new String[]{"FORMAT"};
         case 10:
            return new String[]{"LOCATION"};
         case 11:
            return new String[]{"TRACKS"};
         case 12:
            return new String[]{"STATUS"};
         // Slots 12 and 13 both search STATUS, which is why filterSearchTypes removes them
         // together.
         case 13:
            return new String[]{"STATUS"};
         case 14:
            // Searches every column except the listed dates, prices, counts, flags, image data and
            // key columns.
            String[] names = getColumns();
            for( int i = 0; i < names.length; i++ ) {
               String name = names[i];
               if( !name.equals("RUNNING_TIME") &&
                  !name.equals("PLAYED_COUNT") &&
                  !name.equals("DATE_LAST_PLAYED") &&
                  !name.equals("RECORDING_DATE") &&
                  !name.equals("_id") &&
                  !name.equals("RELEASE_DATE") &&
                  !name.equals("COPYRIGHT_DATE") &&
                  !name.equals("COPIES") &&
                  !name.equals("DATE_ENTERED") &&
                  !name.equals("DATE_LAST_UPDATED") &&
                  !name.equals("PURCHASE_PRICE") &&
                  !name.equals("PURCHASE_DATE") &&
                  !name.equals("LIST_PRICE") &&
                  !name.equals("ITEM_VALUE") &&
                  !name.equals("VALUATION_DATE") &&
                  !name.equals("CURRENCY_SYMBOL") &&
                  !name.equals("FAVORITE") &&
                  !name.equals("OUT_OF_PRINT") &&
                  !name.equals("INVENTORY") &&
                  !name.equals("IN_LAST_BATCH") &&
                  !name.equals("SALE_PRICE") &&
                  !name.equals("SALE_DATE") &&
                  !name.equals("NEW_VALUE") &&
                  !name.equals("NEW_COUNT") &&
                  !name.equals("USED_VALUE") &&
                  !name.equals("USED_COUNT") &&
                  !name.equals("COLLECTIBLE_VALUE") &&
                  !name.equals("COLLECTIBLE_COUNT") &&
                  !name.equals("BUYER_WAITING") &&
                  !name.equals("WEIGHT") &&
                  !name.equals("SALES_RANK") &&
                  !name.equals("IMAGE1_DATA") &&
                  !name.equals("IMAGE2_DATA") &&
                  !name.equals("IMAGE1_LARGE_DATA") &&
                  !name.equals("IMAGE2_LARGE_DATA") &&
                  !name.equals("DISK_COUNT") &&
                  !name.equals("ROWKEY") ) {
                  tags.addElement(name);
               }
            }
            break;
      }

      // Copies the gathered names into a String array. An unmatched index leaves the vector empty,
      // so the result has length zero.
      String[] tagsArray = new String[tags.size()];
      for( int tag = 0; tag < tagsArray.length; tag++ ) {
         tagsArray[tag] = (String) tags.elementAt(tag);
      }

      return tagsArray;
   }
   /**
    * Removes the labels of slots whose backing column is missing, compacts the rest in order, and
    * passes their original slot numbers to setIds. The caller's array is changed in place and must
    * have at least 16 entries, indexed by the same slot numbers as getSearchColumns. For example,
    * with every optional column missing, slots 2 to 13 and 15 are removed, leaving 3 labels with
    * slot ids {0, 1, 14}.
    */
   @Override
   public String[] filterSearchTypes(String[] labels) {
      int[] slotIds;// allocate the array of columns to view and calculate its size
      int length = labels.length;

      // The length is decremented once per nulled slot, so filteredLabels ends up exactly as long
      // as the number of labels that remain non-null.
      if( columnIndex("COMPOSER") < 0 ) {
         length--;
         labels[2] = null;
      }

      if( columnIndex("CONDUCTOR") < 0 ) {
         length--;
         labels[3] = null;
      }

      if( columnIndex("ORCHESTRA") < 0 ) {
         length--;
         labels[4] = null;
      }

      if( columnIndex("SOLOIST") < 0 ) {
         length--;
         labels[5] = null;
      }

      // Only CATEGORY1 decides whether the category slot is kept, even though getSearchColumns also
      // gathers CATEGORY2 and CATEGORY3.
      if( columnIndex("CATEGORY1") < 0 ) {
         length--;
         labels[7] = null;
      }

      if( columnIndex("KEYWORDS") < 0 ) {
         length--;
         labels[8] = null;
      }

      if( columnIndex("FORMAT") < 0 ) {
         length--;
         labels[9] = null;
      }

      if( columnIndex("LOCATION") < 0 ) {
         length--;
         labels[10] = null;
      }

      if( columnIndex("TRACKS") < 0 ) {
         length--;
         labels[11] = null;
      }

      // STATUS backs two slots, so both are removed and the length drops by two.
      if( columnIndex("STATUS") < 0 ) {
         length -= 2;
         labels[12] = null;
         labels[13] = null;
      }

      if( columnIndex("UPC") < 0 ) {
         length--;
         labels[6] = null;
      }

      // Slot 15 is always dropped, whatever columns exist; isLastUsedChoice tests for that same
      // number.
      labels[15] = null;
      length--;
      // slotIds maps each kept label back to its original slot. For example, with 16 labels and
      // only COMPOSER missing, 14 labels remain and slotIds is {0, 1, 3, 4, ..., 14}.
      slotIds = new int[length];
      String[] filteredLabels = new String[length];

      for( int i = 0, cnt = 0; i < labels.length; i++ ) {
         if( labels[i] != null ) {
            filteredLabels[cnt] = labels[i];
            slotIds[cnt++] = i;
         }
      }

      // Records the original slot numbers so that later lookups such as indexOfId can translate
      // them.
      setIds(slotIds);
      return filteredLabels;
   }
   /**
    * Nulls index 2 when there is no COMPOSER column and packs the remaining values to the front,
    * recording each value's original index through setPositions. For example, values {a, b, c, d}
    * without a composer become {a, b, d} with positions {0, 1, 3}.
    */
   @Override
   public String[] compactNonNull(String[] values) {
      int[] positions;
      // allocate the array of columns to view and calculate its size
      int length = values.length;

      if( columnIndex("COMPOSER") < 0 ) {
         length--;
         values[2] = null;  // remove the composer column from values
      }

      // The size accounts only for the composer removal, so every other entry is expected to be
      // non-null.
      positions = new int[length];
      String[] compacted = new String[length];

      // fill the value array with only non-null elements from the tag array
      for( int i = 0, cnt = 0; i < values.length; i++ ) {
         if( values[i] != null ) {
            compacted[cnt] = values[i];
            positions[cnt++] = i;
         }
      }

      // set the array of positions into the tags
      setPositions(positions);
      return compacted;
   }
   /**
    * Passes the original status slot, 12, to matchesId rather than comparing the number directly.
    */
   @Override
   protected boolean isStatusSearch(int searchType) {
      return matchesId(searchType, 12);
   }
   /**
    * Compares the raw number with 15, the slot that filterSearchTypes always removes.
    */
   @Override
   protected boolean isLastUsedChoice(int searchType) {
      return searchType == 15;
   }
   /**
    * Looks up the compacted position of slot 6, the UPC search.
    */
   @Override
   protected int barcodeSearchIndex() {
      return indexOfId(6);
   }
   @Override
   protected int statusSearchIndex() {
      return indexOfId(12);
   }
   /**
    * Uses the integer setting read from AppResources, with 0 passed as the default argument, as
    * the layout set.
    */
   @Override
   protected String buildDefaultSummary(String[] row) {
      return buildSummary(row, AppResources.getInt("pf.sr.ob", 0));
   }
   /**
    * Builds the summary as a bold heading followed by optional parts, each introduced by " - ".
    * Set 0 shows artist / title, set 1 shows title / artist, and any other set shows composer /
    * title. Values come from DatabaseHandle helpers.
    */
   @Override
   protected String buildSummary(String[] row, int set) {

      // values needed for any order...
      String title = DatabaseHandle.findValue(row, "TITLE");
      String artist = DatabaseHandle.findValue(row, "ARTIST");
      String composer = DatabaseHandle.findValue(row, "COMPOSER");
      String format = DatabaseHandle.getValueWithPrefix(row, "FORMAT");
      String publisher = DatabaseHandle.getValueWithPrefix(row, "PUBLISHER");
      String myRating = DatabaseHandle.findValue(row, "MY_RATING");
      String releaseDate = DatabaseHandle.getValueWithPrefix(row, "RELEASE_DATE");
      String status = DatabaseHandle.findValue(row, "STATUS");

      StringBuilder summary = new StringBuilder(500);

      // figure out what order we are using
      if( set == 2 && DatabaseHandle.columnIndex("COMPOSER") == -1 ) {
         set = 0;    // force classic setting if no composer is available
      }

      // 1: since this includes the title, we need it first and foremost.
      if( set == 0 ) {
         // set 0: artist first if there is one.
         if( !Platform.isBlank(artist) ) {
            summary.append("<b>");
            summary.append(artist);
            summary.append(" / ");
            summary.append(title);
            summary.append("</b>");
         } else {
            summary.append("<b>");
            summary.append(title);
            summary.append("</b>");
         }
      } else if( set == 1 ) {
         // set 1: append the artist if there is one.
         if( !Platform.isBlank(artist) ) {
            summary.append("<b>");
            summary.append(title);
            summary.append(" / ");
            summary.append(artist);
            summary.append("</b>");
         } else {
            summary.append("<b>");
            summary.append(title);
            summary.append("</b>");
         }
      } else {
         // set 2: a composer is available
         summary.append("<b>");
         summary.append(composer);
         summary.append(" / ");
         summary.append(title);
         summary.append("</b>");
      }

      // 2: now tack on the remaining elements as they are available.
      if(
         !Platform.isBlank(format) ||
         !Platform.isBlank(publisher) ||
         !Platform.isBlank(releaseDate) ) {

         // The separator is written once when any of the three values is present. The values
         // themselves come from getValueWithPrefix and are appended with no spacing added here.
         summary.append(" -");
      }
      summary.append(format);
      summary.append(publisher);
      summary.append(releaseDate);

      if( !Platform.isBlank(myRating) ) {
         summary.append(" - ").append(myRating);
      }

      // A status is shown, in bold, only when it equals WANT, ignoring case.
      if( !Platform.isBlank(status) && status.equalsIgnoreCase("WANT") ) {
         summary.append(" - <b>").append(status).append("</b>");
      }

      // These credit values come from getValueWithSuffix. The blocks below remove the last two
      // characters after the final one is appended, treating them as the trailing separator.
      String composerLabel = DatabaseHandle.getValueWithSuffix(row, "COMPOSER");
      String artistLabel = DatabaseHandle.getValueWithSuffix(row, "ARTIST");
      String conductorLabel = DatabaseHandle.getValueWithSuffix(row, "CONDUCTOR");
      String orchestraLabel = DatabaseHandle.getValueWithSuffix(row, "ORCHESTRA");
      String soloistLabel = DatabaseHandle.getValueWithSuffix(row, "SOLOIST");

      // Set 0 and set 1 list the composer in the credits. In the other layouts the composer is
      // already in the heading, so the artist is listed instead.
      if( set != 2 ) {

         if( !Platform.isBlank(composerLabel) ||
            !Platform.isBlank(conductorLabel) ||
            !Platform.isBlank(orchestraLabel) ||
            !Platform.isBlank(soloistLabel) ) {

            summary.append(" - ");
            summary.append(composerLabel);
            summary.append(conductorLabel);
            summary.append(orchestraLabel);
            summary.append(soloistLabel);

            // strip off the last two characters
            summary.delete(summary.length() - 2, summary.length());
         }
      } else {
         if( !Platform.isBlank(artistLabel) ||
            !Platform.isBlank(conductorLabel) ||
            !Platform.isBlank(orchestraLabel) ||
            !Platform.isBlank(soloistLabel) ) {

            summary.append(" - ");
            summary.append(artistLabel);
            summary.append(conductorLabel);
            summary.append(orchestraLabel);
            summary.append(soloistLabel);

            // strip off the last two characters
            summary.delete(summary.length() - 2, summary.length());
         }
      }

      return summary.toString();
   }
   /**
    * Returns the fixed list of summary columns, limited to those in the argument. The result keeps
    * the fixed list's order, not the argument's, and holds each name at most once.
    */
   @Override
   protected String[] getSummaryColumns(String[] columns) {
      // the columns the summary may use
      String[] tag = new String[]{
         "_id", "TITLE", "ARTIST", "COMPOSER", "FORMAT",
         "PUBLISHER", "MY_RATING", "RELEASE_DATE", "STATUS",
         "CONDUCTOR", "ORCHESTRA", "SOLOIST", "IMAGE1_DATA"

      };
      Vector found = new Vector(tag.length);


      // keep only the names that are present in the argument array
      for( int i = 0; i < tag.length; i++ ) {
         String name = tag[i];

         // find the name in the argument array...
         for( int x = 0; x < columns.length; x++ ) {

            // Stops at the first match so that a name repeated in columns is still added only
            // once.
            if( name.equals(columns[x]) ) {
               found.addElement(name);
               break;
            }
         }
      }

      String[] values = new String[found.size()];
      return (String[]) found.toArray(values);
   }
   /**
    * Returns the two sort keys for a mode. In the full tag list of getSummaryColumns, positions 1,
    * 2 and 3 are TITLE, ARTIST and COMPOSER, which matches the heading order of each buildSummary
    * set.
    */
   @Override
   protected int[] getSortColumns(int mode) {
      switch( mode ) {
         case 0:
            return new int[]{2, 1};
         case 1:
            return new int[]{ 1, 2};
         // Without a COMPOSER column, this case falls through to the default artist-then-title
         // order.
         case 2: {
            if( DatabaseHandle.columnIndex("COMPOSER") != -1 ) {
               return new int[]{3, 1};
            }
         }
         default:
            return new int[]{2, 1};
      }
   }
}
