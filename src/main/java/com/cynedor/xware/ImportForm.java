/*
 * Finds an exported CSV database and imports it on a background thread into a new database,
 * showing progress in a dialog. Pressing Import starts an ImportThread. The thread looks first in
 * app storage and then on the device file system. It reads the column rows and the data rows into
 * the table, records the result in preferences and deletes the source file. The thread touches
 * widgets only through callSerially runnables. Cancel sets a volatile flag that the thread polls
 * at fixed checkpoints. Afterwards a shared done command is swapped onto one of the buttons so
 * that its next press closes the dialog.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportForm extends ThemedDialog
{
	/**
	 * Target of the import: it receives the column names and sort columns, creates the new
	 * database, takes each row and is closed at the end.
	 */
	private DatabaseHandle table;
	private com.codename1.components.InfiniteProgress progress;
	private com.codename1.ui.Label status;
	/**
	 * doneCommand starts on no button; it replaces the import button's command after a success and
	 * the cancel button's command after a cancel.
	 */
	private Command importCommand, cancelCommand, doneCommand;
	private Button importButton, cancelButton;
	/**
	 * Stays null until Import is first pressed; each press creates a new thread.
	 */
	private ImportThread importThread;
	private boolean importDone;
    
    public ImportForm(DatabaseHandle table)
    {
    	super(AppResources.getMessage("rw.msg.im.tit"));
    	setName("ImportForm");
    	setCyclicFocus(false);
    	
    	this.table = table;
    	
    	// layout
    	com.codename1.ui.layouts.GridBagLayout layout = new com.codename1.ui.layouts.GridBagLayout();
    	GridBagConstraints constraints = new GridBagConstraints();
    	setLayout(layout);
    	
    	// top label
        WrappingLabel titleLabel = new WrappingLabel(AppResources.getMessage("rw.msg.im.itr") );
        titleLabel.setRows(3);
        titleLabel.setSingleLineTextArea(false);
        titleLabel.setFocusable(false);
    	com.codename1.ui.plaf.Style titleStyle = titleLabel.getUnselectedStyle();
    	// The selected style copies the unselected foreground and background and drops the border,
    	// so the non-focusable title looks the same either way.
    	titleStyle.setFgColor( foregroundFor( titleStyle ) );
		com.codename1.ui.plaf.Style titleSelectedStyle = titleLabel.getSelectedStyle();
		titleSelectedStyle.setFgColor( foregroundFor( titleStyle ) );
		titleSelectedStyle.setBorder(null);
		titleSelectedStyle.setBgColor( titleStyle.getBgColor() ); // make selected background same as normal background
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        // Every row spans all columns; gridy 0 to 3 stacks the title, progress, status and buttons
        // from top to bottom.
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = .1;
       	// Only the title has weight, so any extra dialog space goes to it.
       	constraints.weighty = .1;
        constraints.insets = new com.codename1.ui.layouts.Insets(5, 10, 0, 10);
    	layout.setConstraints(titleLabel,constraints);
    	addComponent(titleLabel);

    	// progress indicator
    	progress = new com.codename1.components.InfiniteProgress();
    	// Hidden until an import starts.
    	progress.setVisible(false);
    	com.codename1.ui.Container progressHolder = new com.codename1.ui.Container( new com.codename1.ui.layouts.FlowLayout() );
    	progressHolder.addComponent(progress);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
       	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
    	layout.setConstraints(progressHolder,constraints);
    	addComponent(progressHolder);
    	
    	// status display
        status = new com.codename1.ui.Label(" ");
    	com.codename1.ui.plaf.Style statusStyle = status.getUnselectedStyle();
    	statusStyle.setFgColor( foregroundFor( statusStyle ));
    	statusStyle.setAlignment(CENTER);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
       	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
     	layout.setConstraints(status,constraints);
    	addComponent(status);
    	
    	// add the buttons
        com.codename1.ui.Container buttonHolder = new com.codename1.ui.Container(); 
        buttonHolder.setLayout( new com.codename1.ui.layouts.FlowLayout(CENTER) );
        cancelCommand = new Command( AppResources.getMessage("cancel"),AppResources.getResource("xw_cancel.png") );
        cancelButton = new Button(cancelCommand);
        cancelButton.setTextPosition(BOTTOM);
        buttonHolder.addComponent(cancelButton);

        importCommand = new Command( AppResources.getMessage("rw.msg.im.imp"),AppResources.getResource("xw_im.imp.png") );
        // Created now but not placed on a button; the thread swaps it in later.
        doneCommand = new Command( AppResources.getMessage("done"),AppResources.getResource("xw_done.png") );
        importButton = new Button(importCommand);
        importButton.setTextPosition(BOTTOM);
        buttonHolder.addComponent(importButton);
        
        // position
	    constraints.anchor = GridBagConstraints.NORTHWEST;
     	constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
       	constraints.weightx = 0;
      	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 10, 10);
   		layout.setConstraints(buttonHolder,constraints);
   		addComponent(buttonHolder);
   		
	    // no import running yet
	    importThread = null;
 	    importDone = false;
    }

    //-----------------------------------------------------------------------
    @Override public void actionCommand(Command command) {
    	// Import shows the spinner and disables its own button so that no second thread starts
    	// while one is running, then starts the background work.
    	if ( command == importCommand )
    	{
    		progress.setVisible(true);
    		status.setText( AppResources.getMessage("rw.msg.im.s1"));
    		importButton.setEnabled(false);
    		importThread = new ImportThread();
    		importThread.start();
    	}
    	else if ( command == cancelCommand )
    	{
    		// While an import thread is alive, Cancel only raises its flag and the dialog stays
    		// open until the thread reaches a checkpoint; with no thread or a finished one, Cancel
    		// closes the dialog.
    		if ( importThread != null && importThread.isAlive() )
    		{
    			status.setText( AppResources.getMessage("rw.msg.cl"));
    			importThread.cancel();
    		}
    		else
    		{
    			dispose();
    		}
	    }
    	else if ( command == doneCommand )
    	{
    		dispose();
    	}
    }

    
    //-----------------------------------------------------------------------
    // imports the database in the background
    //-----------------------------------------------------------------------
    private class ImportThread extends Thread
    {
    	/**
    	 * volatile so that a flag set on the UI thread by cancel is seen by the import thread at
    	 * its next check.
    	 */
    	private volatile boolean cancelled;
    	
    	@Override public void run()
    	{
    		AppLog.log("Importing database");
    		cancelled = false;
    		// The source may sit in the app's private storage or on the device file system, and at
    		// the end it is deleted from whichever one holds it.
    		com.codename1.io.Storage fs = com.codename1.io.Storage.getInstance();
    		com.codename1.io.FileSystemStorage afs = com.codename1.io.FileSystemStorage.getInstance();
    		try
    		{
    			InputStream is = null;
    			String databaseName = null;
    			// App storage is searched first; the file system is tried only if storage yields
    			// no name or no stream.
    			databaseName = findStorageDatabase();
    			if ( checkCancelled() ) return;
    			if ( databaseName != null ) is = fs.createInputStream( databaseName );
    			if ( is == null )
    			{
    				databaseName = findFileSystemDatabase();
					if ( checkCancelled() ) return;
    				if ( databaseName != null ) is = afs.openInputStream( databaseName );
    			}
    			if ( is == null )
    			{
    				// With no source found, the message is immediate, so the spinner is hidden and
    				// Import is enabled again for a retry.
    				showMessage( AppResources.getMessage("rw.msg.im.s2"), true );
    			}
    			else
    			{
    				// fileTitle is used as the new database's name, the active database name, the
    				// database list entry and the key for the saved column labels.
    				String fileTitle = DocumentStore.baseName( databaseName );
    				// Every CSV row is read through this buffered stream, and closing it also
    				// closes the wrapped stream.
    				com.codename1.io.BufferedInputStream audit = new com.codename1.io.BufferedInputStream(is);
    				
    				// display
    				showMessage( AppResources.formatMessage("rw.msg.im.s3", fileTitle), false );
 		
    				if ( checkCancelled() )
    				{
   						audit.close(); // release any file pointers associated with the file
        				return;    					
    				}
    				
    				int rowKey = 0;
    				String[] userFieldNames = null;

    				// read the column labels
     				String[] columnNames = DocumentStore.readCsvRow(audit,"UTF-8");
    				// If the first line does not begin with the TITLE column, it is taken as user
    				// column labels, and the column names are on the following line.
    				if ( ! columnNames[0].equals("TITLE")  ) 
    				{
	    				// assume the records used the column labels
	    				userFieldNames = DatabaseHandle.setLabels( columnNames );
	    				// Example: if the first row holds user labels, userFieldNames comes from
	    				// setLabels and the second row becomes columnNames.
	    				columnNames = DocumentStore.readCsvRow(audit,"UTF-8"); // read the column names
    				}
    				
    				// prepare for inserts
    				table.setColumnNames( columnNames );

    				// sort order, then the new database
    				table.getSortColumns( AppResources.getInt( "pf.sr.ob", 0 ) );
    				// Column names and the saved sort choice, 0 if unset, are handed to the table
    				// before createDatabase is called with the file's base name.
    				table.createDatabase(fileTitle);
    				
    				if ( checkCancelled() )
    				{
   						audit.close(); // release any file pointers associated with the file
        				return;    					
    				}
    				
    				// read all the records
    				int commentsColumn = DatabaseHandle.columnIndex("MY_COMMENTS");
    				// Indexes of the three multi-line columns; a negative index makes the newline
    				// restore below skip that column.
    				int productColumn = DatabaseHandle.columnIndex("PRODUCT_INFO");
    				int extrasColumn = DatabaseHandle.columnIndex("EXTRAS_INFO");
    				String auditId = null;
    				// Set before the first insert and cleared only after the table is closed and
    				// the title is added to the list.
    				AppResources.setBoolean( "pf.db.load", true );
					while( true )
    				{
    					// get the next row
    					String[] csvRow = DocumentStore.readCsvRow(audit,"UTF-8");
    					// End of file ends the loop without a summary, which leaves auditId null.
    					if ( csvRow == null ) break;
    					// Any row with exactly one field is read as the summary and ends the data
    					// rows; a SIZE= prefix is stripped, so SIZE=250 gives 250.
    					if ( csvRow.length == 1 ) // audit summary record
    					{
    						auditId = csvRow[0];
    						if ( auditId.startsWith("SIZE=") ) auditId = auditId.substring(5);
    						break;
    					}
    					
    					// Add the row
    					rowKey++;
    					
        				if ( checkCancelled() )
        				{
       						audit.close(); // release any file pointers associated with the file
            				return;    					
        				}  					
    					
    					// Progress is posted and logged at rows 100, 200 and so on; a final
    					// partial batch gets no message.
    					if ( (rowKey % 100) == 0 )
    					{
    						showMessage( AppResources.formatMessage("rw.msg.im.s4",""+rowKey), false );
    						AppLog.log( "Adding rowKey="+rowKey );
    					}

    					// restore newlines in the multi-line fields
    					if ( commentsColumn >= 0 && commentsColumn < csvRow.length )
    					{
    						// Each two-character backslash-n sequence in the field becomes a real
    						// newline; the bounds check skips rows too short to have the column.
    						csvRow[commentsColumn] = com.codename1.util.StringUtil.replaceAll(csvRow[commentsColumn], "\\n", "\n");
    					}
    					if ( productColumn >= 0 && productColumn < csvRow.length )
    					{
    						csvRow[productColumn] = com.codename1.util.StringUtil.replaceAll(csvRow[productColumn], "\\n", "\n");
    					}
    					if ( extrasColumn >= 0 && extrasColumn < csvRow.length )
    					{
    						csvRow[extrasColumn] = com.codename1.util.StringUtil.replaceAll(csvRow[extrasColumn], "\\n", "\n");
    					}
    					
    					// add it
    					table.insertRow(csvRow);
    				}
  					audit.close();

    				// add audit summary record
    				table.setCatalogInfo( new SimpleDateFormat("yyyy-MM-dd").format( new Date() ), auditId );

    				// close the table
    				table.close();
					
					// set the active table
					AppResources.setString( "pf.db.name", fileTitle );
					
					// and add it to the list
					AppResources.addToList( "pf.db.list", fileTitle );
					
					AppResources.setBoolean( "pf.db.load", false );
					
					// save the user column labels
					if ( userFieldNames != null )
					{
						// Labels are stored under a key built from the file title; with no label
						// row, any labels saved earlier under that title are removed.
						AppResources.setStringArray( "pf.db.ucol." + fileTitle, userFieldNames );
					}
					else
					{
						AppResources.remove( "pf.db.ucol." + fileTitle );
					}
 					
					// Preferences are saved before the source file is deleted.
					AppResources.savePrefs();
					
					// dispose of the source file
					if ( fs.exists( databaseName ) ) fs.deleteStorageFile( databaseName );
					else afs.delete(databaseName);
					
    				// done
    				AppLog.log("Import complete");
    				// The widget changes run on the UI thread; the import button now carries
    				// doneCommand, so its next press closes the dialog.
    				com.codename1.ui.Display.getInstance().callSerially( new Runnable() {
    					@Override
    					public void run() {
    						status.setText( AppResources.formatMessage("rw.msg.co.dn", fileTitle ) );
    						progress.setVisible(false);
    						importButton.setCommand(doneCommand);
    				    	revalidate();   						
    					}});
    				importDone = true;
    			}
    		}
    		catch( IOException e) 
    		{
    			// Both catch blocks log the exception and show the same failure message as an
    			// immediate one, which hides the spinner and enables Import again.
    			AppLog.logException(e); 
    			showMessage( AppResources.getMessage("rw.msg.xw.ld"), true );
    		}
    		catch( Exception e ) 
    		{
    			AppLog.logException(e); 
    			showMessage( AppResources.getMessage("rw.msg.xw.ld"), true );
    		}
    	}
    	public void cancel()
    	{
    		// Only sets the flag; the thread acts on it at its next checkCancelled call.
    		cancelled = true;
    	}
    	public boolean checkCancelled()
    	{
    		// When the flag is set, this posts a UI reset that re-enables Import and swaps
    		// doneCommand onto the cancel button; callers return as soon as it gives true.
    		if ( cancelled )
    		{
    			com.codename1.ui.Display.getInstance().callSerially( new Runnable() {
    				@Override
	    			public void run() {
	    				progress.setVisible(false);
	    				status.setText( AppResources.getMessage("rw.msg.oc")); // cancelled by user
	    				importButton.setEnabled(true);
	    				cancelButton.setCommand(doneCommand);
	    			}});
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	
    	/**
    	 * immediate is true for the messages that end the import outside the cancel and completion
    	 * paths: no database found, or a failed import.
    	 */
    	public void showMessage( final String message, final boolean immediate )
    	{
    		// display mid-stream import status message
    		com.codename1.ui.Display.getInstance().callSerially( new Runnable() {
    			@Override
    			public void run() {
    				// Immediate messages also hide the spinner and enable Import; the others only
    				// change the status text.
    				if ( immediate )
    				{
    					progress.setVisible(false);
    					importButton.setEnabled(true);
    				}
    				status.setText( message );
    			}});    		
    	}
    	private String findStorageDatabase()
    	{
    		String databaseName = null;
        	com.codename1.io.Storage fs = com.codename1.io.Storage.getInstance();
			String rw4Match = AppResources.getString("pf.ift4",null);
			AppLog.log("Searching storage...");
			String[] fileNames = fs.listEntries();
			// A null listing skips both passes and returns null.
			if ( fileNames != null )
			{
				AppLog.log("Searching storage for Cynedor 4 databases...");
				int i = 0;
				// The first entry in listing order whose name ends with the pf.ift4 suffix wins;
				// the pf.ift3 suffix is tried only if no entry matches.
				for( i=0; i<fileNames.length; i++ )
				{
					String fileName = fileNames[i];
					if ( fileName.endsWith(rw4Match) )
					{
						AppLog.log("FOUND: " + fileName );
						return fileName;
					}
				}		
				
				String rw3Match = AppResources.getString("pf.ift3",null);
				AppLog.log("Searching storage for Cynedor 3 databases...");
				for( i=0; i<fileNames.length; i++ )
				{			
					String fileName = fileNames[i];
					if ( fileName.endsWith(rw3Match) )
					{
						AppLog.log("FOUND: " + fileName );
						return fileName;
					}
				}
			}
				
			return databaseName;
    	}
    	/**
    	 * For each root it checks the root and then its Cynedor subfolder. All roots are tried
    	 * for version 4 before any for version 3. Returns a full path, or null.
    	 */
    	private String findFileSystemDatabase()
    	{
    		String databaseName = null;
	   		try
	    	{
	    		com.codename1.io.FileSystemStorage fs = com.codename1.io.FileSystemStorage.getInstance();
	    		String rw4Match = AppResources.getString("pf.ift4",null); // matches on file extension
	    		String separator = ""+fs.getFileSystemSeparator();
        		String[] roots = fs.getRoots();
        		AppLog.log("Searching file system...");
        		if ( roots != null )
        		{ 
        			// let's try as RW4db files first
              		AppLog.log("Searching file system for Cynedor 4 databases...");
               		for( int i=0; i<roots.length; i++)
    				{
    					String path = roots[i];
    					// Roots without a trailing separator get one, so a root such as /sdcard
    					// becomes /sdcard/ before file names are joined to it.
    					if ( ! path.endsWith(separator) ) path += separator;
    					AppLog.log("Searching: " + path);
    					String[] fileNames = fs.listFiles(path);
    					if ( fileNames != null )
    					{
    						for( int f=0; f<fileNames.length; f++ )
    						{
    							String fileName = fileNames[f];
    							if ( fileName.endsWith(rw4Match) )
    							{
    								databaseName = path + fileName;
    								AppLog.log("FOUND: " + fileName );
    								return databaseName;
    							}
    						}
    					}
    					else
    					{
    						// A root whose listing is null ends the whole search with null,
    						// skipping the later roots and the second pass.
    						return databaseName;
    					}
     					
     					// as a last ditch effort see if they put them in the Cynedor directory
    					String cynedorPath = path + "Cynedor" + separator; 
    					AppLog.log("Searching: " + cynedorPath );
    					// For each root, the fixed subfolder is searched after the root itself,
    					// and only if it is a directory.
    					if ( fs.isDirectory(cynedorPath) )
    					{
    						String[] cynedorFileNames = fs.listFiles(cynedorPath);
    						if ( cynedorFileNames != null )
    						{
    							for( int j=0; j<cynedorFileNames.length; j++)
    							{
    								String fileName = cynedorFileNames[j];
    								if ( fileName.endsWith(rw4Match) )
    								{
    									databaseName = cynedorPath + fileName;
    									AppLog.log("FOUND: " + fileName );
    									return databaseName;
    								}
    							}
    						}
    						else
        					{
        						// A Cynedor folder whose listing is null likewise ends the
        						// whole search with null.
        						return databaseName;
        					}
    					}
    				}
        			
        			//--------------------------------------------------------------------------
        			
	    			String rw3Match = AppResources.getString("pf.ift3",null);
               		AppLog.log("Searching file system for Cynedor 3 databases...");
               		// Same walk as the first pass, but matching the pf.ift3 suffix.
               		for( int i=0; i<roots.length; i++)
    				{
    					String path = roots[i];
    					if ( ! path.endsWith(separator) ) path += separator;
    					AppLog.log("Searching: " + path);
    					String[] fileNames = fs.listFiles(path);
    					if ( fileNames != null )
    					{
    						for( int f=0; f<fileNames.length; f++ )
    						{
    							String fileName = fileNames[f];
    							if ( fileName.endsWith(rw3Match) )
    							{
    								databaseName = path + fileName;
    								AppLog.log("FOUND: " + fileName );
    								return databaseName;
    							}
    						}
    					}
    					else
    					{
    						return databaseName;
    					}
     					
     					// as a last ditch effort see if they put them in the Cynedor directory
    					String cynedorPath = path + "Cynedor" + separator; 
    					AppLog.log("Searching: " + cynedorPath );
    					if ( fs.isDirectory(cynedorPath) )
    					{
    						String[] cynedorFileNames = fs.listFiles(cynedorPath);
    						if ( cynedorFileNames != null )
    						{
    							for( int j=0; j<cynedorFileNames.length; j++)
    							{
    								String fileName = cynedorFileNames[j];
    								if ( fileName.endsWith(rw3Match) )
    								{
    									databaseName = cynedorPath + fileName;
    									AppLog.log("FOUND: " + fileName );
    									return databaseName;
    								}
    							}
    						}
    						else
        					{
        						return databaseName;
        					}
    					}
    				}
    				
    			}
	    	}
	    	catch( IOException e)
	    	{
				// log this
				AppLog.logException(e);
	   		}
	   		
	   		// Null when nothing matched, when there were no roots, or when listing threw an
	   		// IOException, which is logged.
	   		return databaseName;
    	}
	}
}
