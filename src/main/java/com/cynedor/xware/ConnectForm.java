package com.cynedor.xware;

import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.ui.ScrollForm;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

import java.io.IOException;
import java.io.InputStream;

public class ConnectForm extends ThemedDialog
{
    // variables
    private String statusText;
    private DatabaseHandle database;
    protected String host;
    protected int port;
    private ScrollForm hostField;
    private ScrollForm portField;
    private com.codename1.e.a progress;
    private com.codename1.q.aa statusLabel;
    private com.codename1.q.aa dbLabel;
    private k_2 cancelButton;
    private d_2 cancelCommand;
    private k_2 connectButton;
    private k_2 doneButton;
    private d_2 connectCommand;
    private static int rowCount;
    private static int currentRow;
    protected ConnectThread connectThread;
    private boolean connected;
    
    public ConnectForm( final DatabaseHandle database )
    {
        super( AppResources.getMessage( "rw.msg.co.tit" ) );
        f( "ConnectForm" );
        F( false );
        this.database = database;
        com.codename1.q.e.e gridBag = new com.codename1.q.e.e();
        com.codename1.q.e.d constraints = new com.codename1.q.e.d();
        a( gridBag );
        
        // read host and port from preferences
        host = AppResources.getString( "pf.db.host", null );
        port = AppResources.getInt( "pf.db.port", -1 );
        
        // explanatory label
        WrappingLabel label = new WrappingLabel( AppResources.getMessage( "rw.msg.co.itr" ) );
        label.v(3);	// set max lines to 3
        label.g( false );
        label.u( false );
        com.codename1.q.g.f style = label.aY();
        style.e( foregroundFor( style ) );
        com.codename1.q.g.f selectedStyle = label.bb();
        selectedStyle.e( foregroundFor( style ) );
        selectedStyle.a( ( com.codename1.q.g.a )null );
        selectedStyle.a( style.c() );
        // add label at row 0, column 0
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;        // default is RELATIVE
        constraints.b = 0;        // default is RELATIVE
        constraints.c = 0;        // default is 1
        constraints.d = 1;        // default is 1
        constraints.h = 1;    // default is NONE
        constraints.e = 0.0;      // default is 0
        constraints.f = 0.0;    // default is 0
        constraints.i = new com.codename1.q.e.h( 5, 10, 0, 10);
        gridBag.a( label, constraints );
        a( label );
        
        // host:
        com.codename1.q.aa hostCaption = new com.codename1.q.aa( AppResources.getMessage( "rw.msg.co.ht" ) );
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 1;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 1;    // default is NONE
        constraints.e = 0.0;      // default is 0
        constraints.f = 0.0;      // default is 0 
        constraints.i = new com.codename1.q.e.h( 0, 10, 10, 0);
        gridBag.a( hostCaption, constraints );
        a( hostCaption );
        
        // host field:
        hostField = new ScrollForm();
        hostField.h( AppResources.getMessage( "rw.msg.co.hh" ) );
        if ( host != null )
        {
            // trim
            host = host.trim();
            hostField.b( host );
        }
        constraints.g = 18;    // default position is CENTER
        constraints.a = 1;
        constraints.b = 1;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;    // default is NONE
        constraints.e = 0.1;      // default is 0
        constraints.f = 0.0;      // default is 0
        constraints.i = new com.codename1.q.e.h( 0, 10, 10, 10);
        gridBag.a( hostField, constraints );
        a( hostField );

        // port:
        com.codename1.q.aa portCaption = new com.codename1.q.aa( AppResources.getMessage( "rw.msg.co.pt" ) );
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 2;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 1;    // default is NONE
        constraints.e = 0.0;    // default is 0
        constraints.f = 0.0;    // default is 0
        constraints.i = new com.codename1.q.e.h( 0, 10, 0, 0);
        gridBag.a( portCaption, constraints );
        a( portCaption );
        
        // port field:
        portField = new ScrollForm();
        portField.h( AppResources.getMessage( "rw.msg.co.ph" ) );
        portField.g( 2 );
        if ( port != -1 )
        {
            portField.b( "" + port );
        }
        constraints.g = 18;    // default position is CENTER
        constraints.a = 1;
        constraints.b = 2;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;    // default is NONE
        constraints.e = 0.1;      // default is 0
        constraints.f = 0.0;      // default is 0
        constraints.i = new com.codename1.q.e.h( 0, 10, 0, 10);
        gridBag.a( portField, constraints );
        a( portField );

        // progress bar
        progress = new com.codename1.e.a();
        progress.c( false );
        com.codename1.q.n progressPane = new com.codename1.q.n( new com.codename1.q.e.c() );
        progressPane.a( progress );
        constraints.g = 11;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 3;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 0;    // default is NONE
        constraints.e = 0;      // default is 0
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h( 0, 10, 0, 10);
        gridBag.a( progressPane, constraints );
        a( progressPane );

        // status label
        statusLabel = new com.codename1.q.aa( " " );
        style = statusLabel.aY();
        style.e( foregroundFor( style ) );
        style.b( 4 );
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 4;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;    // default is NONE
        constraints.e = 0;      // default is 0
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h( 0, 10, 0, 10);
        gridBag.a( statusLabel, constraints );
        a( statusLabel );
            
        // db label
        dbLabel = new com.codename1.q.aa( " " );
        style = dbLabel.aY();
        style.e( foregroundFor( style ) );
        style.b( 4 );
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 5;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;    // default is NONE
        constraints.e = 0;      // default is 0
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h( 0, 10, 0, 10);
        gridBag.a( dbLabel, constraints );
        a( dbLabel );
                
        // buttons
        com.codename1.q.n buttonPane = new com.codename1.q.n();
        buttonPane.a( new com.codename1.q.e.c( 4 ) );
        // cancel button
        cancelButton = new k_2( AppResources.getMessage( "cancel" ), AppResources.getResource( "xw_cancel.png" ) );
        cancelCommand = new d_2( cancelButton );
        cancelCommand.u( 2 );
        buttonPane.a( cancelCommand );
        // connect or done button
        connectButton = new k_2( AppResources.getMessage( "rw.msg.co.co" ), AppResources.getResource( "xw_connect_co.png" ) );
        doneButton = new k_2( AppResources.getMessage( "done" ), AppResources.getResource( "xw_done.png" ) );
        connectCommand = new d_2( connectButton );
        connectCommand.u( 2 );
        buttonPane.a( connectCommand );
        constraints.g = 18;    // default position is CENTER
        constraints.a = 0;
        constraints.b = 6;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;    // default is NONE
        constraints.e = 0;      // default is 0
        constraints.f = 0.0;
        constraints.i = new com.codename1.q.e.h( 0, 10, 10, 10);
        gridBag.a( buttonPane, constraints );
        a( buttonPane );
        
        // connect thread
        connectThread = null;
        connected = false;
    }
    
    @Override
    public void a( k_2 src )
    {
        if ( src == connectButton )
        {
            // validate host address
            host = hostField.s().trim();
            if ( Platform.isBlank( host ) )
            {
                statusLabel.b( AppResources.getMessage( "rw.msg.co.e11" ) );
                hostField.bd();
                return;
            }
            // validate port 
            String value = portField.s().trim();
            if ( Platform.isBlank( value ) )
            {
                statusLabel.b( AppResources.getMessage( "rw.msg.co.e12" ) );
                portField.bd();
                return;
            }
            if ( !Platform.isValidPort( value ) )
            {
                statusLabel.b( AppResources.getMessage( "rw.msg.co.e13" ) );
                portField.bd();
                return;
            }
            try
            {
                port = Integer.parseInt( value );
            }
            catch ( NumberFormatException ex )
            {
                statusLabel.b( AppResources.getMessage( "rw.msg.co.e13" ) );
                portField.bd();
                return;
            }
            
            // start the operation...
            progress.c( true );
            statusLabel.b( AppResources.formatMessage( "rw.msg.co.s1", host ) );
            connectCommand.x( false );
            connectThread = new ConnectThread();
            connectThread.start();                        
        }
        else if ( src == cancelButton )
        {
            if ( connectThread == null || !connectThread.isAlive() )
            {
                ce();
            }
            else
            {
                statusLabel.b( AppResources.getMessage( "rw.msg.cl" ) );
                connectThread.cancel();
            }
        }
        else if ( src == doneButton )
        {
            ce();
        }
    }    
    
    // private ResponseBuffer class
    private class ResponseBuffer extends com.codename1.h.f
    {
        private byte[] buffer;
        private int length;
        private int position;
        private int capacity = 100000;
        
        public void reset()
        {
            length = 0;
            position = 0;
        }
        
        @Override
        protected void a( InputStream source ) throws IOException
        {
            if ( buffer == null )
            {
                buffer = new byte[capacity];
            }                
            int count;
            while ( ( count = source.read( buffer, position, capacity - position ) ) != -1 )
            {
                if ( count == 0 )
                {
                    break;
                }
                length += count;
                position += count;
            }
        }
        
        @Override
        public byte[] a()
        {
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
        private volatile boolean cancelled;
        private ResponseBuffer bufferStream;
        private int lastProgress;
        
        @Override
        public void run()
        {
            rowCount = 0;
            currentRow = 1;
            cancelled = false;
            try
            {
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
                if ( reply.startsWith( "ERR=" ) )
                {
                    showMessage( reply.substring( 4 ), true );
                    return;
                }
                String dbName = DocumentStore.baseName( reply );
                String dbKey = "QDBDATE";
                String dbDate = sendQuery( dbKey );
                // determine the device resolution
                int devRes = 3;
                int value = AppResources.getInt( "pf.cn.is", 0 );
                if ( value != 0 )
                {
                    devRes = value + 1;
                }
                else
                {
                    int currentDpi = com.codename1.q.q.c().P();
                    switch ( currentDpi )
                    {
                        case 10:
                            devRes = 1;
                            break;
                        case 20:
                            devRes = 2;
                            break;
                        case 40:
                            devRes = 4;
                            break;
                        case 50:
                            devRes = 5;
                            break;
                        case 60:
                            devRes = 6;
                            break;
                    }
                }
                reply = sendQuery( "QDEVRES=" + devRes );
                // update mode: do we have to update?...
                String updDbKey;
                int updMode = 1;    // 0: update, 1: replace
                if ( DatabaseHandle.databaseExists( dbName ) &&
                     !Platform.isBlank( updDbKey = DatabaseHandle.formatLabel( dbName, reply ) ) )
                {
                    if ( sendQuery( "QUPDDBOK=" + updDbKey + "=" + DatabaseHandle.getLabel( dbName ) ).equals( "OK" ) )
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
                DatabaseHandle handle = database;
                userColumns = handle.setLabels( userColumns );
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
                database.setKeyValue( dbDate, updMode == 1 ? reply : null );
                if ( updMode == 1 )
                {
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
                AppResources.setBoolean( "pf.db.load", false );
                // store the user columns
                if ( userColumns != null )
                {
                    AppResources.setStringArray( "pf.db.ucol." + dbName, userColumns );
                }
                else
                {
                    AppResources.remove( "pf.db.ucol." + dbName );
                }
                AppResources.savePrefs();

                com.codename1.q.q.c().d( new Runnable() {
                    @Override
                    public void run()
                    {
                        statusLabel.b( statusText );
                        dbLabel.b( AppResources.formatMessage( "rw.msg.co.dn", dbName ) );
                        progress.c( false );
                        connectCommand.x( true );
                        connectCommand.a( doneButton );
                        I();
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
            cancelled = true;
        }
        
        public boolean checkCancelled()
        {
            if ( cancelled )
            {
                com.codename1.q.q.c().d( new Runnable() {
                    @Override
                    public void run()
                    {
                        progress.c( false );
                        statusLabel.b( AppResources.getMessage( "rw.msg.oc" ) );
                    }
                } );
                return true;
            }
            return false;
        }
        
        public void showMessage( final String message, final boolean finished )
        {
            com.codename1.q.q.c().d( new Runnable() {
                @Override
                public void run()
                {
                    if ( finished )
                    {
                        progress.c( false );
                        connectCommand.x( true );
                    }
                    statusLabel.b( message );
                }
            } );
        }
        
        protected boolean loadDatabase( String dbName )
        {
            // send GETDB request to server
            String reply = sendQuery( "GETDB" );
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
            String[][] rows = queryRows( "GETROW" );
            if ( checkCancelled() )
            {
                return false;
            }
            
            database.setColumnNames( rows[0] );
            database.setFilter( dbName );
            
            // get required column indices
            int commentsCol = DatabaseHandle.columnIndex( "MY_COMMENTS" );
            int productCol = DatabaseHandle.columnIndex( "PRODUCT_INFO" );
            int extrasCol = DatabaseHandle.columnIndex( "EXTRAS_INFO" );
            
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
                        // unescape the newlines sent by the server
                        if ( commentsCol != -1 )
                        {
                            String value = rows[numRows][commentsCol];
                            rows[numRows][commentsCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        if ( productCol != -1 )
                        {
                            String value = rows[numRows][productCol];
                            rows[numRows][productCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        if ( extrasCol != -1 )
                        {
                            String value = rows[numRows][extrasCol];
                            rows[numRows][extrasCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        database.setColumns( rows[numRows] );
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
            return true;
        }
        
        protected boolean updateDatabase( String dbName )
        {
            // send UPDDB request to server
            String reply = sendQuery( "UPDDB" );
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
                            rows[numRows][commentsCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        if ( productCol != -1 )
                        {
                            String value = rows[numRows][productCol];
                            rows[numRows][productCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        if ( extrasCol != -1 )
                        {
                            String value = rows[numRows][extrasCol];
                            rows[numRows][extrasCol] = com.codename1.r.j.a( value, "\\n", "\n" );
                        }
                        database.setKeyValues( rowKey, rows[numRows] );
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
            rows = queryRows( "QROWKEYS" );
            if ( rows != null && rows.length == 1 )
            {
                database.setDefaults( rows[0] );
            }
            return true;
        }
        
        protected String sendQuery( String request )
        {
            String reply = null;
            try
            {
                com.codename1.h.r networkManager = com.codename1.h.r.e();
                com.codename1.h.f httpConnection = new com.codename1.h.f();
                httpConnection.e( "http://" + host + ":" + port + "/" + "Query?REQ=" + request );
                httpConnection.a( false );
                httpConnection.c( "text/html" );
                httpConnection.a( ( byte )80 );
                httpConnection.b( 10000 );
                httpConnection.c( true );
                AppLog.log( "SENT: " + request );
                networkManager.a( 10000 );    // set timeout
                networkManager.a( httpConnection );
                byte[] response = httpConnection.a();
                if ( response != null )
                {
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
                com.codename1.h.r networkManager = com.codename1.h.r.e();
                // A completed request is not sent again, so each query gets a new one.
                bufferStream = new ResponseBuffer();
                bufferStream.a( false );
                bufferStream.c( "text/html" );
                bufferStream.a( ( byte )80 );
                bufferStream.b( 10000 );
                bufferStream.c( false );
                bufferStream.e( "http://" + host + ":" + port + "/" + "Query?REQ=" + request );
                bufferStream.reset();
                AppLog.log( "SENT: " + request );
                networkManager.a( 10000 );    // set timeout
                networkManager.a( bufferStream );
                byte[] response = bufferStream.a();
                int count = bufferStream.getLength();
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
