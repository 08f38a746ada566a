/*
 * Shows the imported databases as a list where the user can make one active or delete one. Titles
 * come from the pf.db.list preference, sorted, with the active title from pf.db.name preselected.
 * Open writes the selected title back as the active one and closes the dialog only if the
 * selection is not blank. The trash button asks for confirmation, then removes the title from
 * preferences and the list model and deletes the stored database. The class also provides list
 * cell renderer methods built on two reused labels.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.IconButton;
import com.cynedor.ui.StringListBase;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

import java.util.Arrays;

public class ListDatabasesForm extends ThemedDialog implements com.codename1.ui.events.ActionListener, com.codename1.ui.list.ListCellRenderer
{
	/**
	 * One label is reused for every row by the renderer method, with a left padding of 10.
	 */
	private com.codename1.ui.Label itemLabel;
	private com.codename1.ui.Label emptyComponent;
	private StringListBase databaseList;
	
	private Button trashButton;
	private com.codename1.ui.Label spacer;
	private Command doneCommand;
	private Button doneButton;
	private Command openCommand;
	private Button openButton;
	private boolean opened;
	
    public ListDatabasesForm( )
    {
    	super(AppResources.getMessage("rw.msg.ld.tit"));
    	setName("ListDatabasesForm");
    	setCyclicFocus(false);
    	
       	// renderer components
        itemLabel = new com.codename1.ui.Label();
    	itemLabel.getUnselectedStyle().setPadding(LEFT,10);
        emptyComponent = new com.codename1.ui.Label("");
        com.codename1.ui.plaf.Style emptyComponentStyle = emptyComponent.getUnselectedStyle();
        // A background alpha of 100 out of 255 makes this component partly see-through.
        emptyComponentStyle.setBgTransparency(100);
        emptyComponentStyle.setBgColor(255);
    	
    	// layout
    	com.codename1.ui.layouts.GridBagLayout layout = new com.codename1.ui.layouts.GridBagLayout();
    	GridBagConstraints constraints = new GridBagConstraints();
    	setLayout(layout);
    	
    	WrappingLabel titleLabel = new WrappingLabel( AppResources.getMessage("rw.msg.ld.itr") );
        titleLabel.setRows(3);
        titleLabel.setSingleLineTextArea(false);
        titleLabel.setFocusable(false);
    	com.codename1.ui.plaf.Style titleStyle = titleLabel.getUnselectedStyle();
    	titleStyle.setFgColor( foregroundFor( titleStyle ) );
		com.codename1.ui.plaf.Style titleSelectedStyle = titleLabel.getSelectedStyle();
		titleSelectedStyle.setFgColor( foregroundFor( titleStyle ) );
		titleSelectedStyle.setBorder( null );
		titleSelectedStyle.setBgColor( titleStyle.getBgColor() ); // make selected background same as normal background
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = .1;
       	constraints.weighty = .1;
        constraints.insets = new com.codename1.ui.layouts.Insets(5, 10, 0, 10);
    	layout.setConstraints(titleLabel,constraints);
    	addComponent(titleLabel);
        
        //----------------------------------------------------------------------
        // list of imported databases
    	String[] databases = AppResources.getStringArray( "pf.db.list", null );
		if ( databases == null )
		{
			databaseList = new StringListBase();
		}
		else
		{
			Arrays.sort(databases);
		   	databaseList = new StringListBase(databases);
		}
		
		// show the last-loaded item as the current selection first
		String lastDatabaseTitle = AppResources.getString( "pf.db.name", null );
		// A blank active name leaves the list's default selection.
		if ( ! Platform.isBlank( lastDatabaseTitle ) )
		{
	    	databaseList.setSelectedItem( lastDatabaseTitle );
		}
		
	    constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        // Rows 0, 2, 3 and 4 are used; the list sits in column 0 and the trash button sits beside
        // it in column 1.
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = .1;
       	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(3, 10, 20, 5);
    	layout.setConstraints(databaseList,constraints);
    	addComponent( databaseList);
    	
        // add trash can
        trashButton = new IconButton(AppResources.getResource("xw_trash.png"));
        // The trash button reports through this form's actionPerformed, not through a Command.
        trashButton.addActionListener( this );
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0;
       	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(3, 10, 100, 5);
        layout.setConstraints(trashButton,constraints);
    	addComponent(trashButton);
    	
    	// spacer
        spacer = new com.codename1.ui.Label(" ");
        com.codename1.ui.plaf.Style spacerStyle = spacer.getUnselectedStyle();
        spacerStyle.setFgColor( foregroundFor( spacerStyle ));
    	spacerStyle.setAlignment(CENTER);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
       	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
    	layout.setConstraints( spacer,constraints);
    	addComponent( spacer);
    	
        // add the buttons
        com.codename1.ui.Container buttonHolder = new com.codename1.ui.Container(); 
        buttonHolder.setLayout( new com.codename1.ui.layouts.FlowLayout(CENTER) );

        doneCommand = new Command( AppResources.getMessage("done"),AppResources.getResource("xw_done.png") );
        doneButton = new Button(doneCommand);
        doneButton.setTextPosition(BOTTOM);
        buttonHolder.addComponent(doneButton);
        
        openCommand = new Command( AppResources.getMessage("rw.msg.ld.op"),AppResources.getResource("xw_ld_op.png") );
        openButton = new Button(openCommand);
        openButton.setTextPosition(BOTTOM);
        buttonHolder.addComponent(openButton);
        
        // position
	    constraints.anchor = GridBagConstraints.NORTHWEST;
     	constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
       	constraints.weightx = 0;
      	constraints.weighty = 0;
        constraints.insets = new com.codename1.ui.layouts.Insets(0, 10, 10, 10);
   		layout.setConstraints(buttonHolder,constraints);
   		addComponent(buttonHolder);
	    
   		opened = false;
    }

	//-----------------------------------------------------------------------

    // makes the selected database the active one
	public boolean openSelectedDatabase()
	{
		// Returns false and changes nothing for a blank selection; otherwise it writes the title
		// as the active database and returns true.
		String databaseTitle = (String) databaseList.getSelectedItem();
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
	
    public void confirmRemoveDatabase()
    {
		String databaseTitle = (String) databaseList.getSelectedItem();
		// Title and index are both read before the confirm dialog; the row is later removed by
		// index, and the preference entry and stored database by title.
		int selectedIndex = databaseList.getSelectedIndex();
		if ( ! Platform.isBlank(databaseTitle) )
		{
	    	// warn that this can't be reversed
			if ( com.codename1.ui.Dialog.show( AppResources.getMessage("rw.msg.ld.cl.wt"), 
					AppResources.getMessage("rw.msg.ld.cl.wm") , 
					com.codename1.ui.Dialog.TYPE_WARNING, null, 
					AppResources.getMessage("ok") ,
					AppResources.getMessage("cancel")) )
			{
				// remove from preferences
				AppResources.removeFromList( "pf.db.list", databaseTitle );
				
				// remove from UI
				databaseList.getModel().removeItem(selectedIndex);
	    
				// remove database
				DatabaseHandle.deleteDatabase( databaseTitle );
			
				// save the changes
				AppResources.savePrefs();
			}
		}
    }
    
    //-----------------------------------------------------------------------
    @Override
    public void actionCommand(Command command)
    {
    	// The dialog closes on Open only after openSelectedDatabase accepts the selection. A blank selection
    	// keeps it open.
    	if (command == openCommand )
    	{
    		if ( openSelectedDatabase() )
    		{
	    		opened = true;
    			// opened records that the dialog closed through Open rather than Done.
    			dispose();
    		}
    	}
    	else if ( command == doneCommand )
    	{
    		dispose();
    	}
    }

    @Override
    public void actionPerformed(com.codename1.ui.events.ActionEvent e)
    { 	
    	// Only the trash button's events are handled here; the buttons built from Commands go
    	// through actionCommand.
    	if ( e.getSource() == trashButton )
    	{
    		// confirm
    		confirmRemoveDatabase();
    	}
    }


    @Override public com.codename1.ui.Component getListCellRendererComponent(com.codename1.ui.List component, Object value, int index, boolean highlighted) 
    {
		// The index and highlighted flag are not used, so rows differ only in their text.
		itemLabel.setText((String)value);
        return itemLabel;
    }
      
    // if list is empty
    @Override public com.codename1.ui.Component getListFocusComponent(com.codename1.ui.List component) { return emptyComponent;}

}
