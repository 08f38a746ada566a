package com.cynedor.xware;

import com.cynedor.ui.OffsetContainer;
import com.cynedor.ui.WrappingLabel;

// list cell renderer with an optional picture on the left and the item text
public class DatabaseListRenderer extends com.codename1.q.n implements com.codename1.q.f.c
{
	private int        westSize;
	private DatabaseHandle  currentTable;	
	private com.codename1.q.n      contentPanel;
	private OffsetContainer 	westPanel;	
	private WrappingLabel       listPanel;

	// colors
	private int bgColor;
	private int fgColor;
	private int altColor;
	private int selectedColor;
	private int selectedTextColor;
	private boolean showWest;

	public DatabaseListRenderer()
    {
    	super( new com.codename1.q.e.i() );
    	t(true);
 	
    	// layout constraints for panels
    	contentPanel = new com.codename1.q.n( new com.codename1.q.e.a() );
    	contentPanel.t(true);
    	
    	westPanel = new OffsetContainer();
     	westPanel.t(true);
     	com.codename1.q.g.f west = westPanel.aY();
    	if ( Platform.isIos() || Platform.isAndroid() ) west.b(3, 2 * west.o(3) );
     	
   		listPanel = new WrappingLabel(true);
     	listPanel.t(true);
     	listPanel.v(3);
     	listPanel.g(false);
     	      
		// setup the styles        
        com.codename1.q.g.f listStyle = listPanel.aY();
         
        // set defaults
		bgColor = listStyle.c();
        fgColor = listStyle.k();
        // Compares the packed RGB value, so the red byte dominates. Both 0x780000 and 0x777777
        // count as light backgrounds, while 0x76FFFF counts as dark.
        if ( bgColor >= 0x777777 ) altColor = 0xe0e0e0; else altColor = 0x404040; // lightgray, darkgray
        
        // setup selected color on IOS
        if ( Platform.isIos() )
        {
        	// highlight
        	selectedColor = 0x0379EF;
            
            //Text colour
            selectedTextColor = 0xFFFFFF;

        }
        // On a platform matched by none of these checks, selectedColor and selectedTextColor stay
        // 0.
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
       
        contentPanel.a( (Object) "West", (com.codename1.q.l) westPanel );
        contentPanel.a( (Object) "Center", (com.codename1.q.l) listPanel );
        
        // finally add the main panel to us
       	a(contentPanel);
       	
       	showWest = true;
     }
    
    
    /**
     * The west panel is removed first so it is never added twice. It is added back only when an
     * image column exists, and westSize stays 0 when it is hidden.
     */
    public void setTable(DatabaseHandle table)
    {
    	currentTable = table;
    	
    	boolean shouldShowWest = DatabaseHandle.hasImageColumn();
        if ( contentPanel.v(westPanel) )
        {
        	contentPanel.b(westPanel);
        }
        westSize = 0;
       	if ( shouldShowWest )
       	{
	       contentPanel.a( (Object) "West", (com.codename1.q.l) westPanel );
	       westSize = table.getImageSource().a();
       	}
        showWest = shouldShowWest;
    }
    
	@Override
	public com.codename1.q.l a(com.codename1.q.ab list, Object value, int index, boolean isSelected)
	{		
		// A null value returns the renderer unchanged, still showing the previous row's content.
		if ( value != null )
		{
			MediaItem item = (MediaItem) value;
			long mediaId = item.getMediaId();
      	
			// add the text
			listPanel.setWords( item.getTags() );
			      	
	    	// set picture
	    	if ( showWest ) westPanel.bindTo( item.loadImage(currentTable), westSize );
							 
			com.codename1.q.g.f listStyle = listPanel.aY();
	        com.codename1.q.g.f westStyle = westPanel.aY();
	        com.codename1.q.g.f contentStyle = contentPanel.aY();
			 
			// Negative ids skip the color choice, so the previous row's colors stay set on the
			// reused panels.
			if ( mediaId < 0 ) 
			{
				// no background - don't show
				listStyle.h(0);
				westStyle.h(0);
				contentStyle.h(0);
			}
			else
			{
				// opaque background on all panels
				listStyle.h(255);
				westStyle.h(255);
				contentStyle.h(255);
				
				// Set colors
				if ( isSelected && list.E() != -1 )
				 {
					listStyle.e(selectedTextColor);
					listStyle.a(selectedColor);
					westStyle.a(selectedColor);
 					contentStyle.a(selectedColor);
				 }
				 else
				 {
					listStyle.e(fgColor);
					// Read for every row, so a change made in ListPrefsForm shows on the next
					// repaint.
					if ( AppResources.getBoolean("pf.ls.ar",false) )
					{
						// Even rows use bgColor and odd rows altColor, so row 0 has the base color
						// and row 1 the alternate.
						if ( index % 2 ==  0 ) 
						{
							listStyle.a(bgColor);
	   						westStyle.a(bgColor);
	 						contentStyle.a(bgColor);
						}
						else
						{
							listStyle.a(altColor);
							westStyle.a(altColor);
	 						contentStyle.a(altColor);
						}
					}
					else
					{
						listStyle.a(bgColor);
						westStyle.a(bgColor);
 						contentStyle.a(bgColor);
					}
	
				 }
			}
		}
		return this;
	}
	
	// no empty-list component
	@Override
	public com.codename1.q.l a(com.codename1.q.ab list)
	{
		return null;
	}

}
