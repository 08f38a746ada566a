/*
 * Renders each row of a list of media items with one reused component: a picture label on the left
 * and a wrapping text label in the center, held in a container inside a layered layout.
 * setDatabase decides whether the picture column is shown and how wide it is. Each render call
 * then fills both labels from the item and recolors the unselected styles of all three panels for
 * hidden, selected, plain or alternating rows. The same instance is returned for every row, so
 * each call must overwrite whatever the previous row set.
 */
package com.cynedor.xware;

import com.cynedor.ui.OffsetLabel;
import com.cynedor.ui.WrappingLabel;

// list cell renderer with an optional picture on the left and the item text
public class DatabaseListRenderer extends com.codename1.ui.Container implements com.codename1.ui.list.ListCellRenderer
{
	/**
	 * Width passed to the picture label when a thumbnail is bound; it stays 0 until setDatabase
	 * finds an image column.
	 */
	private int        westSize;
	private DatabaseHandle  database;	
	private com.codename1.ui.Container      contentPanel;
	private OffsetLabel 	westPanel;	
	private WrappingLabel       listPanel;

	// colors
	private int bgColor;
	private int fgColor;
	private int altColor;
	/**
	 * Highlight and text colors for selected rows are set only on iOS, Android or Windows; on any
	 * other platform both keep the int default of 0.
	 */
	private int selectedColor;
	private int selectedTextColor;
	private boolean showWest;

	public DatabaseListRenderer()
    {
    	super( new com.codename1.ui.layouts.LayeredLayout() );
    	// The container and each child are marked as cell-renderer components, since one set of
    	// them is painted for every row.
    	setCellRenderer(true);
 	
    	// layout constraints for panels
    	contentPanel = new com.codename1.ui.Container( new com.codename1.ui.layouts.BorderLayout() );
    	contentPanel.setCellRenderer(true);
    	
    	westPanel = new OffsetLabel();
     	westPanel.setCellRenderer(true);
     	com.codename1.ui.plaf.Style west = westPanel.getUnselectedStyle();
    	// On iOS and Android the picture label's right margin is doubled, which widens the gap
    	// before the text.
    	if ( Platform.isIos() || Platform.isAndroid() ) west.setMargin(RIGHT, 2 * west.getMargin(RIGHT) );
     	
   		listPanel = new WrappingLabel(true);
     	listPanel.setCellRenderer(true);
     	// Text is laid out as a multi-line area of three rows instead of a single line.
     	listPanel.setRows(3);
     	listPanel.setSingleLineTextArea(false);
     	      
		// setup the styles        
        com.codename1.ui.plaf.Style listStyle = listPanel.getUnselectedStyle();
         
        // set defaults
		bgColor = listStyle.getBgColor();
        fgColor = listStyle.getFgColor();
        // The whole RGB int is compared, so a white 0xFFFFFF background gets 0xe0e0e0 and a black
        // 0 background gets 0x404040.
        if ( bgColor >= 0x777777 ) altColor = 0xe0e0e0; else altColor = 0x404040; // lightgray, darkgray
        
        // setup selected color on IOS
        if ( Platform.isIos() )
        {
        	// highlight
        	selectedColor = 0x0379EF;
            
            //Text colour
            selectedTextColor = 0xFFFFFF;

        }
        if ( Platform.isAndroid() )
        {
        	
        	// highlight
        	if ( bgColor >= 0x777777 )
        	{
	        	selectedColor = 0x2EA7D1;
	        	selectedTextColor = 0xFFFFFF;
        	}
        	else
        	{
	        	selectedColor = 0x3ABCFF;
	        	selectedTextColor = 0x000000;
        	}
        }
        if ( Platform.isWindows() )
        {
        	// highlight
        	selectedColor = 0x888888; 
            
            //Text colour
            selectedTextColor = 0xFFFFFF;

        }
       
        // The picture label is added here so that it matches showWest starting true; setDatabase
        // later removes it or re-adds it.
        contentPanel.addComponent("West", westPanel);
        contentPanel.addComponent("Center", listPanel);
        
        // finally add the main panel to us
       	addComponent(contentPanel);
       	
       	showWest = true;
     }
    
    
    public void setDatabase(DatabaseHandle table)
    {
    	database = table;
    	
    	// Whether an image column exists is asked of DatabaseHandle itself; only the thumbnail
    	// width comes from the table passed in.
    	boolean shouldShowWest = DatabaseHandle.hasImageColumn();
        // Removing first and re-adding only when needed keeps at most one picture label in the
        // West slot, however often this is called.
        if ( contentPanel.contains(westPanel) )
        {
        	contentPanel.removeComponent(westPanel);
        }
        westSize = 0;
       	if ( shouldShowWest )
       	{
	       contentPanel.addComponent("West", westPanel);
	       westSize = table.getThumbnailSize().getWidth();
       	}
        showWest = shouldShowWest;
    }
    
	@Override
	public com.codename1.ui.Component getListCellRendererComponent(com.codename1.ui.List list, Object value, int index, boolean isSelected)
	{		
		// A null value leaves the component exactly as the previous row left it.
		if ( value != null )
		{
			MediaItem item = (MediaItem) value;
			long mediaId = item.getMediaId();
      	
			// add the text
			listPanel.setWords( item.getTags() );
			      	
	    	// set picture
	    	if ( showWest ) westPanel.bindTo( item.loadImage(database), westSize );
							 
			com.codename1.ui.plaf.Style listStyle = listPanel.getUnselectedStyle();
	        com.codename1.ui.plaf.Style westStyle = westPanel.getUnselectedStyle();
	        com.codename1.ui.plaf.Style contentStyle = contentPanel.getUnselectedStyle();
			 
			// A negative media id makes all three panels fully transparent; the text color keeps
			// whatever the last row set.
			if ( mediaId < 0 ) 
			{
				// no background - don't show
				listStyle.setBgTransparency(0);
				westStyle.setBgTransparency(0);
				contentStyle.setBgTransparency(0);
			}
			else
			{
				// opaque background on all panels
				listStyle.setBgTransparency(255);
				westStyle.setBgTransparency(255);
				contentStyle.setBgTransparency(255);
				
				// Set colors
				if ( isSelected && list.getSelectedIndex() != -1 )
				 {
					listStyle.setFgColor(selectedTextColor);
					listStyle.setBgColor(selectedColor);
					westStyle.setBgColor(selectedColor);
 					contentStyle.setBgColor(selectedColor);
				 }
				 else
				 {
					listStyle.setFgColor(fgColor);
					// With this preference on, even rows use bgColor and odd rows use altColor:
					// index 4 gives 4 % 2 = 0 and so bgColor, while index 5 gives altColor.
					if ( AppResources.getBoolean("pf.ls.ar",false) )
					{
						if ( index % 2 ==  0 ) 
						{
							listStyle.setBgColor(bgColor);
	   						westStyle.setBgColor(bgColor);
	 						contentStyle.setBgColor(bgColor);
						}
						else
						{
							listStyle.setBgColor(altColor);
							westStyle.setBgColor(altColor);
	 						contentStyle.setBgColor(altColor);
						}
					}
					else
					{
						listStyle.setBgColor(bgColor);
						westStyle.setBgColor(bgColor);
 						contentStyle.setBgColor(bgColor);
					}
	
				 }
			}
		}
		return this;
	}
	
	// no empty-list component
	@Override
	public com.codename1.ui.Component getListFocusComponent(com.codename1.ui.List list)
	{
		// Null means no extra focus component is drawn for the list.
		return null;
	}

}
