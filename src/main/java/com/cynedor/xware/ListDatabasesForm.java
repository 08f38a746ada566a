package com.cynedor.xware;

import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.ui.BorderlessForm;
import com.cynedor.ui.StringListBase;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

import java.util.Arrays;

/**
 * Dialog listing the imported databases from pf.db.list in sorted order. It can make one the
 * active database or delete it.
 */
public class ListDatabasesForm extends ThemedDialog implements com.codename1.q.b.b, com.codename1.q.f.c
{
	private com.codename1.q.aa itemLabel;
	private com.codename1.q.aa emptyComponent;
	private StringListBase databaseList;
	
	private d_2 trashButton;
	private com.codename1.q.aa spacer;
	private k_2 doneButton;
	private d_2 doneCommand;
	private k_2 openButton;
	private d_2 openCommand;
	/**
	 * Set only when Open succeeds. Closing with Done leaves it false.
	 */
	private boolean opened;
	
    public ListDatabasesForm( )
    {
    	super(AppResources.getMessage("rw.msg.ld.tit"));
    	f("ListDatabasesForm");
    	F(false);
    	
       	// renderer components
        itemLabel = new com.codename1.q.aa();
    	itemLabel.aY().a(1,10);
        emptyComponent = new com.codename1.q.aa("");
        com.codename1.q.g.f emptyComponentStyle = emptyComponent.aY();
        emptyComponentStyle.h(100);
        emptyComponentStyle.a(255);
    	
    	// layout
    	com.codename1.q.e.e layout = new com.codename1.q.e.e();
    	com.codename1.q.e.d constraints = new com.codename1.q.e.d();
    	a(layout);
    	
    	WrappingLabel titleLabel = new WrappingLabel( AppResources.getMessage("rw.msg.ld.itr") );
        titleLabel.v(3);
        titleLabel.g(false);
        titleLabel.u(false);
    	com.codename1.q.g.f titleStyle = titleLabel.aY();
    	titleStyle.e( foregroundFor( titleStyle ) );
		com.codename1.q.g.f titleSelectedStyle = titleLabel.bb();
		titleSelectedStyle.e( foregroundFor( titleStyle ) );
		titleSelectedStyle.a( (com.codename1.q.g.a) null );
		titleSelectedStyle.a( titleStyle.c() ); // make selected background same as normal background
        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 0;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 1;
        constraints.e = .1;
       	constraints.f = .1;
        constraints.i = new com.codename1.q.e.h(5, 10, 0, 10);
    	layout.a(titleLabel,constraints);
    	a(titleLabel);
        
        //----------------------------------------------------------------------
        // list of imported databases
    	String[] databases = AppResources.getStringArray( "pf.db.list", null );
		if ( databases == null )
		{
			databaseList = new StringListBase();
		}
		else
		{
			// Sorts the array returned from preferences in place, so names appear alphabetically
			// rather than in import order.
			Arrays.sort(databases);
		   	databaseList = new StringListBase(databases);
		}
		
		// show the last-loaded item as the current selection first
		String lastDatabaseTitle = AppResources.getString( "pf.db.name", null );
		// A null or blank last name skips the preselection, leaving the list's default selection.
		if ( ! Platform.isBlank( lastDatabaseTitle ) )
		{
	    	databaseList.a( lastDatabaseTitle );
		}
		
	    constraints.g = 18;
        constraints.a = 0;
        constraints.b = 2;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 2;
        constraints.e = .1;
       	constraints.f = 0;
        constraints.i = new com.codename1.q.e.h(3, 10, 20, 5);
    	layout.a(databaseList,constraints);
    	a( (com.codename1.q.l) databaseList);
    	
        // add trash can
        trashButton = (new BorderlessForm(AppResources.getResource("xw_trash.png")));
        trashButton.a( this );
        constraints.g = 18;
        constraints.a = 1;
        constraints.b = 2;
        constraints.c = 1;
        constraints.d = 1;
        constraints.h = 3;
        constraints.e = 0;
       	constraints.f = 0;
        constraints.i = new com.codename1.q.e.h(3, 10, 100, 5);
        layout.a(trashButton,constraints);
    	a(trashButton);
    	
    	// spacer
        spacer = new com.codename1.q.aa(" ");
        com.codename1.q.g.f spacerStyle = spacer.aY();
        spacerStyle.e( foregroundFor( spacerStyle ));
    	spacerStyle.b(4);
        constraints.g = 18;
        constraints.a = 0;
        constraints.b = 3;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;
        constraints.e = 0;
       	constraints.f = 0;
        constraints.i = new com.codename1.q.e.h(0, 10, 0, 10);
    	layout.a( spacer,constraints);
    	a( spacer);
    	
        // add the buttons
        com.codename1.q.n buttonHolder = new com.codename1.q.n(); 
        buttonHolder.a( new com.codename1.q.e.c(4) );

        doneButton = new k_2( AppResources.getMessage("done"),AppResources.getResource("xw_done.png") );
        doneCommand = new d_2(doneButton);
        doneCommand.u(2);
        buttonHolder.a(doneCommand);
        
        openButton = new k_2( AppResources.getMessage("rw.msg.ld.op"),AppResources.getResource("xw_ld_op.png") );
        openCommand = new d_2(openButton);
        openCommand.u(2);
        buttonHolder.a(openCommand);
        
        // position
	    constraints.g = 18;
     	constraints.a = 0;
        constraints.b = 4;
        constraints.c = 0;
        constraints.d = 1;
        constraints.h = 2;
       	constraints.e = 0;
      	constraints.f = 0;
        constraints.i = new com.codename1.q.e.h(0, 10, 10, 10);
   		layout.a(buttonHolder,constraints);
   		a(buttonHolder);
	    
   		opened = false;
    }

	//-----------------------------------------------------------------------

    // makes the selected database the active one
	public boolean applyStyle()
	{
		String databaseTitle = (String) databaseList.F();
		if ( Platform.isBlank(databaseTitle) )
		{
			// do nothing
			return false;
		}
		else
		{
			AppLog.log( "Open=" + databaseTitle ); 
			
    		// set the active table
    		AppResources.setString( "pf.db.name", databaseTitle );
    		
    		// make sure the database list is complete
    		AppResources.addToList( "pf.db.list", databaseTitle );
    		return true;
		}
	}
	
    /**
     * The index is read before the confirmation so that the removed row matches the title. Nothing
     * happens when the selection is blank.
     */
    public void confirmRemoveDatabase()
    {
		String databaseTitle = (String) databaseList.F();
		int selectedIndex = databaseList.E();
		if ( ! Platform.isBlank(databaseTitle) )
		{
	    	// warn that this can't be reversed
			if ( com.codename1.q.p.a( AppResources.getMessage("rw.msg.ld.cl.wt"), 
					AppResources.getMessage("rw.msg.ld.cl.wm") , 
					5, null, 
					AppResources.getMessage("ok") ,
					AppResources.getMessage("cancel")) )
			{
				// remove from preferences
				AppResources.removeFromList( "pf.db.list", databaseTitle );
				
				// remove from UI
				databaseList.G().b(selectedIndex);
	    
				// remove database
				DatabaseHandle.deleteDatabase( databaseTitle );
			
				// save the changes
				AppResources.savePrefs();
			}
		}
    }
    
    //-----------------------------------------------------------------------
    @Override
    public void a(k_2 command)
    {
    	// The dialog closes on Open only after applyStyle accepts the selection. A blank selection
    	// keeps it open.
    	if (command == openButton )
    	{
    		if ( applyStyle() )
    		{
	    		opened = true;
    			ce();
    		}
    	}
    	else if ( command == doneButton )
    	{
    		ce();
    	}
    }

    @Override
    public void a(com.codename1.q.b.a e)
    { 	
    	// Only the trash button is handled here. Events from other sources are ignored.
    	if ( (com.codename1.q.l)e.e() == trashButton )
    	{
    		// confirm
    		confirmRemoveDatabase();
    	}
    }


    /**
     * One label is reused for every row, and each value is cast to String, so list entries must be
     * strings.
     */
    @Override public com.codename1.q.l a(com.codename1.q.ab component, Object value, int index, boolean highlighted) 
    {
		itemLabel.b((String)value);
        return itemLabel;
    }
      
    // if list is empty
    @Override public com.codename1.q.l a(com.codename1.q.ab component) { return emptyComponent;}

}
