/*
 * Runs a dialog where the user enters a server host and port, and then copies a database from that
 * server onto the device. Pressing Connect validates both fields and starts a ConnectThread, which
 * sends plain GET queries of the form Query?REQ=... to the server. From the replies it decides
 * between a full reload and a keyed update, and writes rows in batches into the shared
 * DatabaseHandle. The thread and the dialog share host, port, statusText and the static row
 * counters. The thread changes widgets only through callSeriallyAndWait, so each UI step runs on
 * the EDT before the thread continues. Cancel is cooperative: it sets a flag that the thread reads
 * only between queries and rows.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.InputField;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

import java.io.IOException;
import java.io.InputStream;

public class ConnectForm extends ThemedDialog
{
    // variables
    private String statusText;
    /**
     * Handle supplied by the caller; the worker thread creates or opens the local database on it,
     * fills it, and closes it after a successful transfer.
     */
    private DatabaseHandle database;
    /**
     * Starts as the saved preference, is replaced by the trimmed field text on each Connect, and
     * is read by the worker thread to build every query URL.
     */
    protected String host;
    /**
     * -1 means no port was saved, so the port field starts empty.
     */
    protected int port;
    private InputField hostField;
    private InputField portField;
    private com.codename1.components.InfiniteProgress progress;
    private com.codename1.ui.Label statusLabel;
    private com.codename1.ui.Label dbLabel;
    private Command cancelCommand;
    private Button cancelButton;
    private Command connectCommand;
    private Command doneCommand;
    private Button connectButton;
    /**
     * Static, so the counters are shared by every ConnectForm instance; run resets them at the
     * start of each transfer.
     */
    private static int rowCount;
    private static int currentRow;
    /**
     * Stays null until the first valid Connect; the Cancel handler uses it and isAlive to choose
     * between closing the dialog and cancelling.
     */
    protected ConnectThread connectThread;
    /**
     * Set to true only at the end of a transfer that fully succeeds.
     */
    private boolean connected;
    
    public ConnectForm( final DatabaseHandle database )
    {
        super( AppResources.getMessage( "rw.msg.co.tit" ) );
        setName( "ConnectForm" );
        setCyclicFocus( false );
        this.database = database;
        com.codename1.ui.layouts.GridBagLayout gridBag = new com.codename1.ui.layouts.GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout( gridBag );
        
        // read host and port from preferences
        host = AppResources.getString( "pf.db.host", null );
        // -1 is the fallback when the preference is absent and is tested below to leave the field
        // blank.
        port = AppResources.getInt( "pf.db.port", -1 );
        
        // explanatory label
        WrappingLabel label = new WrappingLabel( AppResources.getMessage( "rw.msg.co.itr" ) );
        label.setRows(3);	// set max lines to 3
        label.setSingleLineTextArea( false );
        label.setFocusable( false );
        com.codename1.ui.plaf.Style style = label.getUnselectedStyle();
        // The selected style takes the unselected foreground and background and loses its border,
        // so the label looks the same whether or not it has focus.
        style.setFgColor( foregroundFor( style ) );
        com.codename1.ui.plaf.Style selectedStyle = label.getSelectedStyle();
        selectedStyle.setFgColor( foregroundFor( style ) );
        selectedStyle.setBorder( null );
        selectedStyle.setBgColor( style.getBgColor() );
        // add label at row 0, column 0
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;        // default is RELATIVE
        constraints.gridy = 0;        // default is RELATIVE
        // The layout has one row per item: 0 intro, 1 host, 2 port, 3 progress, 4 status, 5
        // database name, 6 buttons. REMAINDER makes a component span both columns.
        constraints.gridwidth = GridBagConstraints.REMAINDER;        // default is 1
        constraints.gridheight = 1;        // default is 1
        constraints.fill = GridBagConstraints.BOTH;    // default is NONE
        constraints.weightx = 0.0;      // default is 0
        constraints.weighty = 0.0;    // default is 0
        constraints.insets = new com.codename1.ui.layouts.Insets( 5, 10, 0, 10);
        gridBag.setConstraints( label, constraints );
        addComponent( label );
        
        // host:
        com.codename1.ui.Label hostCaption = new com.codename1.ui.Label( AppResources.getMessage( "rw.msg.co.ht" ) );
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;    // default is NONE
        constraints.weightx = 0.0;      // default is 0
        constraints.weighty = 0.0;      // default is 0 
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 10, 0);
        gridBag.setConstraints( hostCaption, constraints );
        addComponent( hostCaption );
        
        // host field:
        hostField = new InputField();
        hostField.setHint( AppResources.getMessage( "rw.msg.co.hh" ) );
        if ( host != null )
        {
            // trim
            host = host.trim();
            hostField.setText( host );
        }
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;    // default is NONE
        // Only the field column has a non-zero weight, so it takes all extra width and the caption
        // column stays at its preferred width.
        constraints.weightx = 0.1;      // default is 0
        constraints.weighty = 0.0;      // default is 0
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 10, 10);
        gridBag.setConstraints( hostField, constraints );
        addComponent( hostField );

        // port:
        com.codename1.ui.Label portCaption = new com.codename1.ui.Label( AppResources.getMessage( "rw.msg.co.pt" ) );
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;    // default is NONE
        constraints.weightx = 0.0;    // default is 0
        constraints.weighty = 0.0;    // default is 0
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 0, 0);
        gridBag.setConstraints( portCaption, constraints );
        addComponent( portCaption );
        
        // port field:
        portField = new InputField();
        portField.setHint( AppResources.getMessage( "rw.msg.co.ph" ) );
        // Limits input to digits on platforms that honour the constraint; actionCommand still
        // validates and parses the text.
        portField.setConstraint( com.codename1.ui.TextArea.NUMERIC );
        if ( port != -1 )
        {
            portField.setText( "" + port );
        }
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;    // default is NONE
        constraints.weightx = 0.1;      // default is 0
        constraints.weighty = 0.0;      // default is 0
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 0, 10);
        gridBag.setConstraints( portField, constraints );
        addComponent( portField );

        // progress bar
        progress = new com.codename1.components.InfiniteProgress();
        // Hidden until a transfer starts; showMessage with finished=true and checkCancelled hide
        // it again.
        progress.setVisible( false );
        com.codename1.ui.Container progressPane = new com.codename1.ui.Container( new com.codename1.ui.layouts.FlowLayout() );
        progressPane.addComponent( progress );
        constraints.anchor = GridBagConstraints.NORTH;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;    // default is NONE
        constraints.weightx = 0;      // default is 0
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 0, 10);
        gridBag.setConstraints( progressPane, constraints );
        addComponent( progressPane );

        // status label
        statusLabel = new com.codename1.ui.Label( " " );
        style = statusLabel.getUnselectedStyle();
        style.setFgColor( foregroundFor( style ) );
        style.setAlignment( CENTER );
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;    // default is NONE
        constraints.weightx = 0;      // default is 0
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 0, 10);
        gridBag.setConstraints( statusLabel, constraints );
        addComponent( statusLabel );
            
        // db label
        dbLabel = new com.codename1.ui.Label( " " );
        style = dbLabel.getUnselectedStyle();
        style.setFgColor( foregroundFor( style ) );
        style.setAlignment( CENTER );
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;    // default is NONE
        constraints.weightx = 0;      // default is 0
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 0, 10);
        gridBag.setConstraints( dbLabel, constraints );
        addComponent( dbLabel );
                
        // buttons
        com.codename1.ui.Container buttonPane = new com.codename1.ui.Container();
        buttonPane.setLayout( new com.codename1.ui.layouts.FlowLayout( CENTER ) );
        // cancel button
        cancelCommand = new Command( AppResources.getMessage( "cancel" ), AppResources.getResource( "xw_cancel.png" ) );
        cancelButton = new Button( cancelCommand );
        cancelButton.setTextPosition( BOTTOM );
        buttonPane.addComponent( cancelButton );
        // connect or done button
        connectCommand = new Command( AppResources.getMessage( "rw.msg.co.co" ), AppResources.getResource( "xw_connect_co.png" ) );
        // Not placed on a button yet; after a successful transfer run puts it on connectButton in
        // place of connectCommand, so the same button then closes the dialog.
        doneCommand = new Command( AppResources.getMessage( "done" ), AppResources.getResource( "xw_done.png" ) );
        connectButton = new Button( connectCommand );
        connectButton.setTextPosition( BOTTOM );
        buttonPane.addComponent( connectButton );
        constraints.anchor = GridBagConstraints.NORTHWEST;    // default position is CENTER
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;    // default is NONE
        constraints.weightx = 0;      // default is 0
        constraints.weighty = 0.0;
        constraints.insets = new com.codename1.ui.layouts.Insets( 0, 10, 10, 10);
        gridBag.setConstraints( buttonPane, constraints );
        addComponent( buttonPane );
        
        // connect thread
        connectThread = null;
        connected = false;
    }
    
    @Override
    public void actionCommand( Command src )
    {
        // Validation runs in order: empty host (e11), empty port (e12), invalid port (e13). A
        // parse failure also gives e13. Each failure shows its message, moves focus to the bad
        // field, and starts nothing.
        if ( src == connectCommand )
        {
            // validate host address
            host = hostField.getText().trim();
            if ( Platform.isBlank( host ) )
            {
                statusLabel.setText( AppResources.getMessage( "rw.msg.co.e11" ) );
                hostField.requestFocus();
                return;
            }
            // validate port 
            String value = portField.getText().trim();
            if ( Platform.isBlank( value ) )
            {
                statusLabel.setText( AppResources.getMessage( "rw.msg.co.e12" ) );
                portField.requestFocus();
                return;
            }
            if ( !Platform.isValidPort( value ) )
            {
                statusLabel.setText( AppResources.getMessage( "rw.msg.co.e13" ) );
                portField.requestFocus();
                return;
            }
            try
            {
                port = Integer.parseInt( value );
            }
            catch ( NumberFormatException ex )
            {
                statusLabel.setText( AppResources.getMessage( "rw.msg.co.e13" ) );
                portField.requestFocus();
                return;
            }
            
            // start the operation...
            progress.setVisible( true );
            statusLabel.setText( AppResources.formatMessage( "rw.msg.co.s1", host ) );
            // Disabling Connect stops a second thread from starting; only showMessage with
            // finished=true or a successful run enables it again.
            connectButton.setEnabled( false );
            connectThread = new ConnectThread();
            connectThread.start();                        
        }
        else if ( src == cancelCommand )
        {
            // With no worker, or one that has ended, Cancel closes the dialog. Otherwise it only
            // sets the flag, and the dialog stays open until the user presses Cancel again after
            // the thread stops.
            if ( connectThread == null || !connectThread.isAlive() )
            {
                dispose();
            }
            else
            {
                statusLabel.setText( AppResources.getMessage( "rw.msg.cl" ) );
                connectThread.cancel();
            }
        }
        else if ( src == doneCommand )
        {
            dispose();
        }
    }    
    
    // private ResponseBuffer class
    private class ResponseBuffer extends com.codename1.io.ConnectionRequest
    {
        /**
         * Allocated on first read with a fixed size of capacity bytes. At most that many bytes are
         * kept: once position reaches capacity, read is asked for zero bytes, returns 0, and the
         * loop ends.
         */
        private byte[] buffer;
        private int length;
        private int position;
        private int capacity = 100000;
        
        /**
         * Zeroes the counters but keeps the buffer, so the next readResponse writes from the start
         * of the array.
         */
        public void reset()
        {
            length = 0;
            position = 0;
        }
        
        @Override
        protected void readResponse( InputStream source ) throws IOException
        {
            if ( buffer == null )
            {
                buffer = new byte[capacity];
            }                
            int count;
            while ( ( count = source.read( buffer, position, capacity - position ) ) != -1 )
            {
                // A zero-length read also ends the loop, which covers the case where the buffer is
                // full.
                if ( count == 0 )
                {
                    break;
                }
                length += count;
                position += count;
            }
        }
        
        @Override
        public byte[] getResponseData()
        {
            // Returns the whole array, including unused bytes past getLength, so callers must pass
            // the length along with the data.
            return buffer;
        }
        
        public int getLength()
        {
            return length;
        }
        
        public void clear()
        {
            buffer = null;
        }
    }
    
    // private ConnectThread class
    private class ConnectThread extends Thread
    {
        /**
         * Volatile because the UI thread writes it through cancel and this worker thread reads it.
         */
        private volatile boolean cancelled;
        private ResponseBuffer bufferStream;
        private int lastProgress;
        
        @Override
        public void run()
        {
            // The order of queries matters: PING, QDBNAME, QDBDATE, QDEVRES, an optional QUPDDBOK,
            // GETUCOL, the load or update sequence, then DONE. Any failure returns early after a
            // message, and an unexpected exception is reported through the catch at the end.
            rowCount = 0;
            currentRow = 1;
            cancelled = false;
            try
            {
                // Host and port are saved before any network traffic, so they persist even if the
                // connection fails.
                AppResources.setString( "pf.db.host", host );
                AppResources.setInt( "pf.db.port", port );
                AppResources.savePrefs();
                AppLog.log( "Connection to " + host + "..." );
                // do we have a valid connection?...
                String reply = sendQuery( "PING" );
                if ( checkCancelled() )
                {
                    return;
                }
                if ( Platform.isBlank( reply ) )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.e1", host ), true );
                    return;
                }
                showMessage( AppResources.formatMessage( "rw.msg.co.s2", host ), false );
                // get the db name and date...
                reply = sendQuery( "QDBNAME=" + AppResources.getString( "sv.dbt", "" ) );
                // If QDBNAME got no response, reply is null and this call throws; the outer catch
                // then logs the exception and shows the generic load error.
                if ( reply.startsWith( "ERR=" ) )
                {
                    showMessage( reply.substring( 4 ), true );
                    return;
                }
                String dbName = DocumentStore.baseName( reply );
                String dbDate = sendQuery( "QDBDATE" );
                // determine the device resolution
                int devRes = 3;
                int value = AppResources.getInt( "pf.cn.is", 0 );
                if ( value != 0 )
                {
                    devRes = value + 1;
                }
                else
                {
                    int currentDpi = com.codename1.ui.Display.getInstance().getDeviceDensity();
                    switch ( currentDpi )
                    {
                        case com.codename1.ui.Display.DENSITY_VERY_LOW:
                            devRes = 1;
                            break;
                        case com.codename1.ui.Display.DENSITY_LOW:
                            devRes = 2;
                            break;
                        case com.codename1.ui.Display.DENSITY_HIGH:
                            devRes = 4;
                            break;
                        case com.codename1.ui.Display.DENSITY_VERY_HIGH:
                            devRes = 5;
                            break;
                        case com.codename1.ui.Display.DENSITY_HD:
                            devRes = 6;
                            break;
                    }
                }
                // The QDEVRES reply is kept in reply. It is used as the catalog key for
                // getLastUpdated, and later passed to setCatalogInfo on a full reload.
                reply = sendQuery( "QDEVRES=" + devRes );
                // update mode: do we have to update?...
                String updDbKey;
                int updMode = 1;    // 0: update, 1: replace
                // An incremental update needs three things: the local database exists, it has a
                // non-blank last-updated key, and the server answers exactly "OK" to QUPDDBOK with
                // that key and the local column list. Anything else keeps a full replace.
                if ( DatabaseHandle.databaseExists( dbName ) &&
                     !Platform.isBlank( updDbKey = DatabaseHandle.getLastUpdated( dbName, reply ) ) )
                {
                    if ( sendQuery( "QUPDDBOK=" + updDbKey + "=" + DatabaseHandle.getColumnList( dbName ) ).equals( "OK" ) )
                    {
                        updMode = 0;
                    }
                }
                if ( checkCancelled() )
                {
                    return;
                }
                
                // retrieve user columns
                String[] userColumns = queryRows( "GETUCOL" )[0];
                userColumns = DatabaseHandle.setLabels( userColumns );
                // Builds a comma-separated list for the log only, for example "A, B, C".
                String text = ""; 
                if ( userColumns != null )
                {
                    for ( int i = 0; i < userColumns.length; ++i )
                    {
                        if ( i != 0 )
                        {
                            text = text.concat( ", " );
                        }
                        text = text.concat( userColumns[i] );
                    }
                    AppLog.log( "RECEIVED: " + text );
                }
                if ( checkCancelled() )
                {
                    return;
                }
                
                // load the database
                if ( updMode == 1 )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.s3", dbName ), false );
                    if ( !loadDatabase( dbName ) )
                    {
                        return;
                    }
                }
                else
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.s5", dbName ), false );
                    if ( !updateDatabase( dbName ) )
                    {
                        return;
                    }
                }
                // On an update the catalog reply is passed as null; only a full reload stores the
                // QDEVRES reply.
                database.setCatalogInfo( dbDate, updMode == 1 ? reply : null );
                if ( updMode == 1 )
                {
                    // Stored in the outer field so the EDT runnable below can read it; rowCount is
                    // the total the server announced in its OK= reply.
                    statusText = AppResources.formatMessage( "rw.msg.co.sc", rowCount );
                }
                else
                {
                    statusText = AppResources.formatMessage( "rw.msg.co.su", rowCount );
                }
                if ( checkCancelled() )
                {
                    return;
                }
                // close database and ...
                database.close();
                // tell server that we are done
                sendQuery( "DONE" );
                // deallocate the buffer stream
                if ( bufferStream != null )
                {
                    bufferStream.clear();
                }
                // remember the database name
                AppResources.setString( "pf.db.name", dbName );
                AppResources.addToList( "pf.db.list", dbName );
                // loadDatabase and updateDatabase set this flag to true before writing rows, and
                // only this line clears it. A cancelled or failed transfer therefore leaves it
                // true.
                AppResources.setBoolean( "pf.db.load", false );
                // store the user columns
                if ( userColumns != null )
                {
                    // User columns are stored per database name; a null from setLabels removes any
                    // stale entry for that name.
                    AppResources.setStringArray( "pf.db.ucol." + dbName, userColumns );
                }
                else
                {
                    AppResources.remove( "pf.db.ucol." + dbName );
                }
                AppResources.savePrefs();

                // The final UI switch runs on the EDT and waits for it. It shows the totals and
                // the database name, hides the progress bar, and turns the Connect button into
                // Done.
                com.codename1.ui.Display.getInstance().callSeriallyAndWait( new Runnable() {
                    @Override
                    public void run()
                    {
                        statusLabel.setText( statusText );
                        dbLabel.setText( AppResources.formatMessage( "rw.msg.co.dn", dbName ) );
                        progress.setVisible( false );
                        connectButton.setEnabled( true );
                        connectButton.setCommand( doneCommand );
                        revalidate();
                    }
                } );
                connected = true;
            }
            catch ( Exception ex )
            {
                AppLog.logException( ex );
                showMessage( AppResources.getMessage( "rw.msg.xw.ld" ), true );
            }
        }
        
        public void cancel()
        {
            // Only sets the flag; the thread notices it at its next checkCancelled call, so a
            // query already in progress still runs until it ends or times out.
            cancelled = true;
        }
        
        public boolean checkCancelled()
        {
            // Callers must return as soon as this is true. It hides the progress bar but leaves
            // Connect disabled, so a later Cancel press finds the thread dead and closes the
            // dialog.
            if ( cancelled )
            {
                com.codename1.ui.Display.getInstance().callSeriallyAndWait( new Runnable() {
                    @Override
                    public void run()
                    {
                        progress.setVisible( false );
                        statusLabel.setText( AppResources.getMessage( "rw.msg.oc" ) );
                    }
                } );
                return true;
            }
            return false;
        }
        
        public void showMessage( final String message, final boolean finished )
        {
            com.codename1.ui.Display.getInstance().callSeriallyAndWait( new Runnable() {
                @Override
                public void run()
                {
                    // finished=true marks a terminal error: the progress bar is hidden and Connect
                    // is enabled again so the user can retry.
                    if ( finished )
                    {
                        progress.setVisible( false );
                        connectButton.setEnabled( true );
                    }
                    statusLabel.setText( message );
                }
            } );
        }
        
        protected boolean loadDatabase( String dbName )
        {
            // send GETDB request to server
            String reply = sendQuery( "GETDB" );
            // The server answers "OK=<rows>" or "ERR=<message>". For example, "OK=250" gives
            // rowCount 250, and "ERR=busy" shows "busy". Any other reply shows the generic load
            // error.
            if ( !reply.startsWith( "OK=") )
            {
                showMessage( reply.startsWith( "ERR=" ) ? reply.substring( 4 ) : AppResources.getMessage( "rw.msg.xw.ld" ), true );
                return false;
            }
            if ( checkCancelled() )
            {
                return false;
            }
            
            // create database...
            rowCount = Integer.parseInt( reply.substring( "OK=".length() ) );
            // The first parsed GETROW row holds the column names used to create the database
            // schema.
            String[][] rows = queryRows( "GETROW" );
            if ( checkCancelled() )
            {
                return false;
            }
            
            database.setColumnNames( rows[0] );
            database.createDatabase( dbName );
            
            // get required column indices
            int commentsCol = DatabaseHandle.columnIndex( "MY_COMMENTS" );
            int productCol = DatabaseHandle.columnIndex( "PRODUCT_INFO" );
            int extrasCol = DatabaseHandle.columnIndex( "EXTRAS_INFO" );
            
            // produce progress updates every 20 rows
            lastProgress = -1;
            
            int numRows;
            AppResources.setBoolean( "pf.db.load", true );
            // Each pass fetches one GETROWS batch. currentRow counts stored rows plus one. Empty
            // rows are undone by a decrement, so they do not count. The decrement after the inner
            // loop cancels the for loop's increment. For example, a batch of 20 starting at 1
            // leaves currentRow at 21 after the loop, 20 after the decrement, and 21 again at the
            // next pass.
            for ( currentRow = 1; currentRow <= rowCount; ++currentRow )
            {
                rows = queryRows( "GETROWS" );
                if ( rows == null )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.e3", host ), true );
                    return false;
                }
                // read one row at a time...
                numRows = 0;
                while ( currentRow <= rowCount )
                {
                    if ( checkCancelled() )
                    {
                        return false;
                    }
                    // The batch is used up, so the outer loop fetches the next one.
                    if ( numRows >= rows.length )
                    {
                        break;
                    }
                    if ( rows[numRows].length == 0 )
                    {
                        --currentRow;
                    }
                    else
                    {
                        // unescape the newlines sent by the server
                        if ( commentsCol != -1 )
                        {
                            String value = rows[numRows][commentsCol];
                            // The server sends line breaks as a backslash followed by n; they are
                            // turned back into real newlines only in these three columns.
                            rows[numRows][commentsCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        if ( productCol != -1 )
                        {
                            String value = rows[numRows][productCol];
                            rows[numRows][productCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        if ( extrasCol != -1 )
                        {
                            String value = rows[numRows][extrasCol];
                            rows[numRows][extrasCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        database.insertRow( rows[numRows] );
                    }
                    ++currentRow;
                    ++numRows;
                }
                --currentRow;
                // With lastProgress starting at -1, the first report comes once currentRow reaches
                // 20. After a report at 20, the next one needs at least 41.
                if ( currentRow > lastProgress + 20 )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.s4", "" + currentRow, "" + rowCount ), false );
                    lastProgress = currentRow;
                }
            }
            return true;
        }
        
        protected boolean updateDatabase( String dbName )
        {
            // send UPDDB request to server
            String reply = sendQuery( "UPDDB" );
            // Same reply format as GETDB: "OK=<rows>" or "ERR=<message>".
            if ( !reply.startsWith( "OK=") )
            {
                showMessage( reply.startsWith( "ERR=" ) ? reply.substring( 4 ) : AppResources.getMessage( "rw.msg.xw.ld" ), true );
                return false;
            }
            if ( checkCancelled() )
            {
                return false;
            }
            
            // open database...
            rowCount = Integer.parseInt( reply.substring( "OK=".length() ) );
            String[][] rows = queryRows( "GETROW" );
            if ( checkCancelled() )
            {
                return false;
            }
            
            database.setPath( dbName );
            database.open();
            database.setColumnNames( rows[0] );
            // The check comes after setColumnNames, so the column names are set even when opening
            // failed.
            if ( !database.isOpen() )
            {
                showMessage( AppResources.getMessage( "rw.msg.xw.ld" ), true );
                return false;
            }
            
            // get required column indices
            int keyCol = DatabaseHandle.columnIndex( "ROWKEY" );
            int commentsCol = DatabaseHandle.columnIndex( "MY_COMMENTS" );
            int productCol = DatabaseHandle.columnIndex( "PRODUCT_INFO" );
            int extrasCol = DatabaseHandle.columnIndex( "EXTRAS_INFO" );
            String rowKey;
            
            // produce progress updates every 20 rows
            lastProgress = -1;
            
            int numRows;
            AppResources.setBoolean( "pf.db.load", true );
            for ( currentRow = 1; currentRow <= rowCount; ++currentRow )
            {
                rows = queryRows( "GETROWS" );
                if ( rows == null )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.e3", host ), true );
                    return false;
                }
                // read one row at a time...
                numRows = 0;
                while ( currentRow <= rowCount )
                {
                    if ( checkCancelled() )
                    {
                        return false;
                    }
                    if ( numRows >= rows.length )
                    {
                        break;
                    }
                    if ( rows[numRows].length == 0 )
                    {
                        --currentRow;
                    }
                    else
                    {
                        rowKey = rows[numRows][keyCol];
                        // unescape the newlines sent by the server
                        if ( commentsCol != -1 )
                        {
                            String value = rows[numRows][commentsCol];
                            rows[numRows][commentsCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        if ( productCol != -1 )
                        {
                            String value = rows[numRows][productCol];
                            rows[numRows][productCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        if ( extrasCol != -1 )
                        {
                            String value = rows[numRows][extrasCol];
                            rows[numRows][extrasCol] = com.codename1.util.StringUtil.replaceAll( value, "\\n", "\n" );
                        }
                        // Rows are matched by their ROWKEY value instead of being appended, so the
                        // server's changes replace the existing local rows.
                        database.replaceRow( rowKey, rows[numRows] );
                    }
                    ++currentRow;
                    ++numRows;
                }
                --currentRow;
                if ( currentRow > lastProgress + 20 )
                {
                    showMessage( AppResources.formatMessage( "rw.msg.co.s4", "" + currentRow, "" + rowCount ), false );
                    lastProgress = currentRow;
                }
            }
            // After the changes, the server sends one row listing every key it holds; local rows
            // whose keys are absent from it are deleted. The deletion is skipped if the reply is
            // missing or has more than one row.
            rows = queryRows( "QROWKEYS" );
            if ( rows != null && rows.length == 1 )
            {
                database.deleteRowsWithoutKeys( rows[0] );
            }
            return true;
        }
        
        protected String sendQuery( String request )
        {
            String reply = null;
            try
            {
                com.codename1.io.NetworkManager networkManager = com.codename1.io.NetworkManager.getInstance();
                com.codename1.io.ConnectionRequest httpConnection = new com.codename1.io.ConnectionRequest();
                // The request is added to the URL as given, with no encoding, so requests built
                // from preferences or column lists go to the server as they stand.
                httpConnection.setUrl( "http://" + host + ":" + port + "/" + "Query?REQ=" + request );
                httpConnection.setPost( false );
                httpConnection.setContentType( "text/html" );
                httpConnection.setPriority( com.codename1.io.ConnectionRequest.PRIORITY_HIGH );
                httpConnection.setTimeout( 10000 );
                // With fail-silently on, a network failure leaves the response null, and this
                // method returns null without a platform error dialog.
                httpConnection.setFailSilently( true );
                AppLog.log( "SENT: " + request );
                networkManager.setTimeout( 10000 );    // set timeout
                // Blocks the worker thread until the request finishes or the 10-second timeout
                // runs out.
                networkManager.addToQueueAndWait( httpConnection );
                byte[] response = httpConnection.getResponseData();
                if ( response != null )
                {
                    // Decoded with the platform default charset, unlike queryRows, which parses
                    // its data as UTF-8.
                    String text = new String( response );
                    AppLog.log( "RECEIVED: " + text );
                    reply = text;
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            return reply;
        }
        
        protected String[][] queryRows( String request )
        {
            String[][] rows = null;
            try
            {
                com.codename1.io.NetworkManager networkManager = com.codename1.io.NetworkManager.getInstance();
                // A completed request is not sent again, so each query gets a new one.
                bufferStream = new ResponseBuffer();
                bufferStream.setPost( false );
                bufferStream.setContentType( "text/html" );
                bufferStream.setPriority( com.codename1.io.ConnectionRequest.PRIORITY_HIGH );
                bufferStream.setTimeout( 10000 );
                // Unlike sendQuery, errors here are not silenced.
                bufferStream.setFailSilently( false );
                bufferStream.setUrl( "http://" + host + ":" + port + "/" + "Query?REQ=" + request );
                bufferStream.reset();
                AppLog.log( "SENT: " + request );
                networkManager.setTimeout( 10000 );    // set timeout
                networkManager.addToQueueAndWait( bufferStream );
                byte[] response = bufferStream.getResponseData();
                int count = bufferStream.getLength();
                // count is needed because the buffer is longer than the data. An empty or missing
                // response makes this method return null, and callers treat that as a failed
                // batch.
                if ( response != null && count > 0 )
                {
                    TextResultParser parser = new TextResultParser();
                    rows = parser.parseBytes( response, count, "UTF-8" );
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            return rows;
        }
    } 
}
