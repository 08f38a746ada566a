/*
 * Collects ISBNs into an on-screen list and keeps that list in a document between visits; the
 * ISBNs are typed into a text field or delivered by the barcode scanner callback. The constructor
 * reloads the saved list when the pf.ca.ap preference is on, records the form that was showing,
 * and lays out the widgets. Typed and scanned input both pass through isValidNewIsbn, which writes
 * the cleaned value back into the field; the caller then reads the field and appends it, subject
 * to the size limit. The back command saves the list before returning to the earlier form, and the
 * upload command hands the items to a new UploadForm.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.BaseButton;
import com.cynedor.ui.FormToolbar;
import com.cynedor.ui.IconButton;
import com.cynedor.ui.InputField;
import com.cynedor.ui.Sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/** The ISBN input screen.
 * <p>
 * ISBNs are typed into the text field or read with the barcode scanner and collected
 * in a list.  The list can be kept between sessions, cleared with the trash button or
 * handed on to the upload form.
 */
public class CaptureForm extends com.codename1.ui.Form implements com.codename1.codescan.ScanResult, com.codename1.ui.events.ActionListener {

	private Command scanCommand;
	private Command uploadCommand;
	private Command listCommand;
	private Button trashButton;
	private InputField isbnField;
	private com.codename1.ui.Label statusLabel;
	private com.codename1.ui.List resultList;
	/**
	 * Mode 2 accepts free-form text that is canonicalized and reformatted; any other value keeps
	 * the field numeric and checks the text as typed.
	 */
	private int inputMode;
	/**
	 * The document the list is loaded from at construction and written back to by saveCaptureFile,
	 * read from the pf.cf preference.
	 */
	private String captureFilePath;
	private Button addButton;
	
	/**
	 * The form that was current when this one was built; the back command returns to it with
	 * showBack.
	 */
	private com.codename1.ui.Form previousForm;
	
	/** Maximum number of ISBN input items the user may enter before being asked
	 * to upload what they have.
	 */
	private static int maxIsbnCount=400;

    /**
     * Used only on Windows: it is set after a handled input event and cleared when the next one is
     * skipped.
     */
    private boolean ignoreNextInput;
	
	/** Construct a capture form to input an ISBN.
	 * <p>
	 * Input consists of a text field for the raw ISBN symbol, a button that adds it
	 * to the list and a button that scans the ISBN from the book.
	 * @param mode The capture mode to use
	 */
	public CaptureForm(int mode) {
		super(AppResources.getMessage("rw.msg.ca.tit"));
		setName("CaptureForm");
		
		ignoreNextInput=false;
		new FormToolbar(this,AppResources.getMessage("rw.msg.ca.tit"));
		
		this.inputMode=mode;
		// Each line of the saved document becomes one initial list item, in file order.
		Vector vlist=new Vector();
		try {
			captureFilePath=AppResources.getString("pf.cf",null);
			// When the keep-list preference is off nothing is loaded, but the file is not touched
			// here; the next back command overwrites or deletes it from the current list.
			if(AppResources.getBoolean("pf.ca.ap",true)) {
				InputStream is=DocumentStore.openDocument(captureFilePath);
				if(is!=null) {
					try {
						for(;;) {
							String line=DocumentStore.readLine(is);
							if(line==null) {
								break;
							}
							vlist.addElement(line);
						}
					} finally {
						// Closed even if a read fails; the IOException is then logged below and
						// the form is built with the lines read so far.
						is.close();
					}
				}
			}
		} catch(IOException e) {
			AppLog.logException(e);
		}	
		
		// This must run before this form is shown, so that getCurrent still returns the calling
		// form.
		previousForm=com.codename1.ui.Display.getInstance().getCurrent();
		listCommand=new Command(AppResources.getMessage("rw.msg.nv.lst"));
		// The list command serves as the back command; actionCommand saves the list and goes back
		// when it fires.
		getToolbar().setBackCommand(listCommand,Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
		
		com.codename1.ui.layouts.GridBagLayout layout=new com.codename1.ui.layouts.GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();

		setLayout(layout);
		setScrollable(false);
		
		// Grid rows: 0 intro text across the full width, 1 field and add button, 2 status line, 3
		// list and trash button, 4 button bar.
		TextArea introText=new TextArea(AppResources.getMessage("rw.msg.ca.itr"),3,40);
		introText.setRows(2);
		introText.setSingleLineTextArea(false);
		introText.setUIID("Label");
		introText.setFocusable(false);
		introText.setEditable(false);

		com.codename1.ui.plaf.Style style=introText.getUnselectedStyle();
		com.codename1.ui.plaf.Style focus=introText.getSelectedStyle();
		
		// The selected style drops its border and copies the unselected background, so the
		// read-only text looks the same when selected.
		focus.setBorder(null);
		focus.setBgColor(style.getBgColor());
		
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,5,0,5);
		layout.setConstraints(introText,gbc);
		addComponent(introText);

		
		isbnField=new InputField();
		isbnField.setColumns(16);
		isbnField.addActionListener(this);
		// Only mode 2 allows non-numeric characters, since its validation path canonicalizes
		// whatever is typed.
		if(inputMode!=2) {
			isbnField.setConstraint(com.codename1.ui.TextArea.NUMERIC);
		}
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,10,0,0);
		layout.setConstraints(isbnField,gbc);
		addComponent(isbnField);
		
		addButton=new IconButton(AppResources.getResource("xw_add.png"));
		addButton.addActionListener(this);
		gbc.anchor=GridBagConstraints.SOUTHWEST;
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,0,0,10);
		layout.setConstraints(addButton,gbc);
		addComponent(addButton);
		
		com.codename1.ui.Label blank;
		blank=new com.codename1.ui.Label();
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=2;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.5;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,0,0,0);
		layout.setConstraints(blank,gbc);
		
		statusLabel=new com.codename1.ui.Label(" ");
		
		style=statusLabel.getUnselectedStyle();
		style.setAlignment(CENTER);
		// Red text for the messages set by isValidNewIsbn and openScanner.
		style.setFgColor(0xFF0000);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,10,0,10);
		layout.setConstraints(statusLabel,gbc);
		addComponent(statusLabel);
		
		resultList=new com.codename1.ui.List(new com.codename1.ui.list.DefaultListModel(vlist));
		resultList.setFixedSelection(0);
		int size=vlist.size();
		if(size>1) {
			resultList.setSelectedIndex(size);
		}
		
		com.codename1.ui.list.DefaultListCellRenderer renderer;
		renderer=(com.codename1.ui.list.DefaultListCellRenderer)resultList.getRenderer();
		// Both renderer styles get the same padding and no margin or border, so a row keeps its
		// size when it becomes selected.
		style=renderer.getUnselectedStyle();
		style.setBorder(null);
		style.setMarginUnit((byte[])null);
		style.setMargin(0,0,0,0);
		style.setPaddingUnit((byte[])null);
		style.setPadding(3,3,3,3);
		
		style=renderer.getSelectedStyle();
		style.setBorder(null);
		style.setMarginUnit((byte[])null);
		style.setMargin(0,0,0,0);
		style.setPaddingUnit((byte[])null);
		style.setPadding(3,3,3,3);
		
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=3;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		// Among the added components only the list has non-zero weights, so it takes the spare
		// space of the form.
		gbc.weightx=0.1;
		gbc.weighty=0.1;
		gbc.insets=new com.codename1.ui.layouts.Insets(3, 10,5,5);
		layout.setConstraints(resultList,gbc);
		addComponent(resultList);
		
		trashButton=new IconButton(AppResources.getResource("xw_trash.png"));
		trashButton.addActionListener(this);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=1;
		gbc.gridy=3;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(15,0,0,10);
		layout.setConstraints(trashButton,gbc);
		addComponent(trashButton);
		
		//  Now build the button bar with the upload and scan buttons.
		
		scanCommand=new Command(AppResources.getMessage("rw.msg.ca.sc"),AppResources.getResource("xw_capture.png"));
		Button scanButton=new BaseButton(this.scanCommand);
		scanButton.setTextPosition(BOTTOM);
		uploadCommand=new Command(AppResources.getMessage("rw.msg.ca.ul"),AppResources.getResource("xw_cap_upl.png"));
		Button uploadButton=new BaseButton(this.uploadCommand);
		uploadButton.setTextPosition(BOTTOM);

		com.codename1.ui.Container buttonBar=new com.codename1.ui.Container();
		buttonBar.setLayout(new com.codename1.ui.layouts.FlowLayout(CENTER));
		buttonBar.addComponent(uploadButton);
		buttonBar.addComponent(scanButton);
		
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=4;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,0,15,0);
		layout.setConstraints(buttonBar,gbc);
		addComponent(buttonBar);
	}
	
	/** Handles the scan, upload and list commands.
	 * @param command The command that was invoked
	 */
	@Override
	public void actionCommand(Command command) {	

		// Commands are matched by identity against the fields created in the constructor.
		if(command==scanCommand) {
			// On Windows an information dialog is shown in place of the scanner.
			if(Platform.isWindows()) {
				com.codename1.ui.Dialog.show("Shelfbook Info", 
						"Scanning is not currently implemented.\n \n You can enter ISBNs manually and transfer them to Shelfbook.",
						com.codename1.ui.Dialog.TYPE_INFO, null, "OK", null);
			} else {
				this.openScanner();
			}
		} else if(command==this.uploadCommand) {
			showCaptureResults();
		} else if(command==this.listCommand) {
			// Saving before showBack makes the document match the list, including deleting it when
			// the list was emptied with the trash button.
			saveCaptureFile();
			previousForm.showBack();
		}
	}
	

	/**
	 * Checks possibleIsbn and, as a side effect, clears the status line and writes the cleaned
	 * form back into isbnField; callers read the field afterwards to get the value to store.
	 * Malformed input returns false with a message and a beep, and a duplicate returns false with
	 * a message but no beep.
	 */
	private boolean isValidNewIsbn(String possibleIsbn) {
		boolean isValid=false;
		statusLabel.setText("");
		if(inputMode==2) {
	   		String i10=Isbn.toCanonicalIsbn(possibleIsbn);
   			i10=Isbn.normalizeIsbn(i10);
   			// A blank result means the text could not be turned into an ISBN; the raw input is put
   			// back so it can be edited.
   			if(Platform.isBlank(i10)) {
   				isbnField.setText(possibleIsbn);
				statusLabel.setText(AppResources.getMessage("rw.msg.ca.e1"));
				Sounds.playBeep();
				return isValid;
   			}
   			possibleIsbn=Isbn.formatIsbn(i10);
   			isbnField.setText(possibleIsbn);
		}	else {
			
			
			if(!Isbn.isValidIsbn(possibleIsbn)) {
				isbnField.setText(possibleIsbn);
				statusLabel.setText(AppResources.getMessage("rw.msg.ca.e1"));
				Sounds.playBeep();
				return isValid;
			}
			
			//  Strip a leading zero from a 13 character code
			
			if(possibleIsbn.length()==13 && possibleIsbn.substring(0, 1).equals("0")) {
				possibleIsbn=possibleIsbn.substring(1);		//  Remove the extraneous leading zero
			}
			isbnField.setText(possibleIsbn);
		}
		// Duplicates are rejected unless pf.ca.du is true; with the preference unset the check
		// runs. Matching is exact string equality against the cleaned value.
		if(!AppResources.getBoolean("pf.ca.du",false)) {
	
			//  Check for duplicates and notify accordingly
			
			com.codename1.ui.list.ListModel model=resultList.getModel();
			int size=model.getSize();
			for(int i=0;i<size;i++) {
				if(possibleIsbn.equals(model.getItemAt(i))) {
					statusLabel.setText(AppResources.getMessage("rw.msg.ca.e2"));
					return isValid;
				}
			}
		}
		
		isValid=true;
		return isValid;
	}

	/** Passes the captured ISBNs, without dashes, to a new upload form and shows it.
	 * <p>
	 * Nothing happens if the list is empty.
	 */
	private void showCaptureResults() {
		// The list is not cleared: the upload form gets dash-free copies while the list keeps its
		// entries as shown.
		com.codename1.ui.list.DefaultListModel model=(com.codename1.ui.list.DefaultListModel)resultList.getModel();
		
		int size=model.getSize();
		if(size==0) {
			return;
		}
		String [] probableIsbns=new String[size];
		for(int i=0;i<size;i++) {
			probableIsbns[i]=Platform.removeDashes((String)model.getItemAt(i));
		}
		UploadForm uploadForm=new UploadForm(probableIsbns);
		uploadForm.show();

	}
	
	/**
	 * Writes the list to captureFilePath, one item per line in list order, which is the format the
	 * constructor reads back; an empty list deletes the document instead. IO failures are logged,
	 * not thrown.
	 */
	private void saveCaptureFile() {
		com.codename1.ui.list.ListModel model=resultList.getModel();
		int size=model.getSize();

		try {
			if(size==0) {
				DocumentStore.deleteDocument(captureFilePath);
			} else {
				OutputStream os=DocumentStore.createOutputStream(captureFilePath);
				try {
					for(int i=0;i<size;i++) {
						String s=(String)model.getItemAt(i);
						DocumentStore.writeLine(os, s);
					}
				} finally {
					os.close();
				}
			}
		} catch(IOException e) {
			AppLog.logException(e);
		}
	}
	
	@Override
	public void scanError(int type, String data) {

	}

	@Override
	public void scanCompleted(String data, String contentType, byte[] auxData) {
    	
    	AppLog.log("Scan completed="+data);
        // Blank scan data is swapped for a fixed text, so validation and the field always receive
        // a non-empty value.
        if(Platform.isBlank(data)) {
            data="No Barcode";
        }
		if(!this.isValidNewIsbn(data)) {
			AppLog.log("Invalid input");
			return;
		}
		
		// The field is read rather than data, because isValidNewIsbn has left the cleaned form
		// there.
		String possibleIsbn=isbnField.getText();
		com.codename1.ui.list.ListModel model=resultList.getModel();
		int size=model.getSize();
		
		// Below the limit the item is appended and selected. At exactly 400 items, confirming the
		// dialog adds the new item as the 401st and opens the upload form. With more than 400, as
		// a loaded file can give, confirming only opens the upload form. Cancelling stores nothing
		// and leaves the text in the field.
		if(size<CaptureForm.maxIsbnCount) {
			model.addItem(possibleIsbn);
			resultList.setSelectedIndex(size, true);
			isbnField.clear();
		} else {
			String title=AppResources.getMessage("rw.msg.ca.mx.wt");
			String message=AppResources.getMessage("rw.msg.ca.mx.wm");
			String okButton=AppResources.getMessage("ok");
			String cancelButton=AppResources.getMessage("cancel");
			
			if(com.codename1.ui.Dialog.show(title,message,com.codename1.ui.Dialog.TYPE_WARNING,null,okButton,cancelButton)) {
				if(size==CaptureForm.maxIsbnCount) {
					model.addItem(possibleIsbn);
					resultList.setSelectedIndex(size, true);
					isbnField.clear();
				}
				showCaptureResults();
			}
		}
	}

	@Override
	public void scanCanceled() {

	}
	
	/**
	 * With no scanner available the status line says so; otherwise the scanner reports back
	 * through the ScanResult methods of this form.
	 */
	public void openScanner() {
		com.codename1.ext.codescan.CodeScanner reader = com.codename1.ext.codescan.CodeScanner.getInstance();
		if(reader==null) {
			statusLabel.setText(AppResources.getMessage("rw.msg.ca.e4"));
		} else {
			reader.scanBarCode(this);
		}
	}
	

	
	/** Handles the text field, the add button and the trash button.
	 * @param event
	 */
	@Override
	public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
		String title;
		String message;
		String okButton;
		String cancelButton;
	
		// Enter in the field and a tap on the add button share one path.
		com.codename1.ui.Component source=(com.codename1.ui.Component)event.getSource();
		if(source==isbnField || source==addButton) {
			String possibleIsbn=isbnField.getText();
			AppLog.log("ISBN Input: " + possibleIsbn);
			
			//  On Windows every second action event is ignored.
			
			if(Platform.isWindows()) {
				if(ignoreNextInput) {
					ignoreNextInput=false;
					return;
				}
				ignoreNextInput=true;
			}
			
			if(!this.isValidNewIsbn(possibleIsbn)) {
				// On failure the text stays in the field as the validator rewrote it, and focus
				// returns there.
				isbnField.requestFocus();
			} else {
			
				possibleIsbn=isbnField.getText();
				com.codename1.ui.list.ListModel model=resultList.getModel();
				int size=model.getSize();
				
				// Same limit handling as in scanCompleted.
				if(size<CaptureForm.maxIsbnCount) {
					model.addItem(possibleIsbn);
					resultList.setSelectedIndex(size, true);
					isbnField.clear();
				} else {
					title=AppResources.getMessage("rw.msg.ca.mx.wt");
					message=AppResources.getMessage("rw.msg.ca.mx.wm");
					okButton=AppResources.getMessage("ok");
					cancelButton=AppResources.getMessage("cancel");
					
					if(com.codename1.ui.Dialog.show(title,message,com.codename1.ui.Dialog.TYPE_WARNING,null,okButton,cancelButton)) {
						if(size==CaptureForm.maxIsbnCount) {
							model.addItem(possibleIsbn);
							resultList.setSelectedIndex(size, true);
							isbnField.clear();
						}
						showCaptureResults();
					}
				}
			}
		} else if(source==trashButton) {
			// An empty list returns without asking.
			com.codename1.ui.list.DefaultListModel model=(com.codename1.ui.list.DefaultListModel)resultList.getModel();
			if(model.getSize()==0) {
				return;
			}

			title=AppResources.getMessage("rw.msg.ca.cl.wt");
			message=AppResources.getMessage("rw.msg.ca.cl.wm");
			okButton=AppResources.getMessage("ok");
			cancelButton=AppResources.getMessage("cancel");

			if(com.codename1.ui.Dialog.show(title,message,com.codename1.ui.Dialog.TYPE_WARNING,null,okButton,cancelButton)) {
				// Only the in-memory list is cleared here; the saved document follows on the next
				// back command, which deletes it because the list is empty.
				model.removeAll();
				isbnField.setText("");
				statusLabel.setText("");
			}
		}
	}
	
}
