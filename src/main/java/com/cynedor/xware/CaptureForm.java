package com.cynedor.xware;

import com.codename1.q.am;
import com.codename1.q.ao;
import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.ui.BaseForm;
import com.cynedor.ui.BorderlessForm;
import com.cynedor.ui.BoundText;
import com.cynedor.ui.ScrollForm;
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
public class CaptureForm extends com.codename1.q.v implements com.codename1.g.a.e, com.codename1.q.b.b {

	private k_2 scanButton;
	private k_2 uploadButton;
	private k_2 listButton;
	private d_2 trashButton;
	private ScrollForm isbnField;
	private com.codename1.q.aa statusLabel;
	private com.codename1.q.ab resultList;
	/**
	 * Mode 2 runs input through canonicalise, normalise and format; every other mode only checks
	 * validity and may strip one leading zero.
	 */
	private int inputMode;
	private String captureFilePath;
	private d_2 addButton;
	
	private com.codename1.q.v previousForm;
	
	/** Maximum number of ISBN input items the user may enter before being asked
	 * to upload what they have.
	 */
	private static int maxIsbnCount=400;

    /**
     * Despite its name this flag is never set by the scanner callback. It only guards text field
     * and add button events on Windows, flipping on each one.
     */
    private boolean ignoreNextScan;
	
	/** Construct a capture form to input an ISBN.
	 * <p>
	 * Input consists of a text field for the raw ISBN symbol, a button that adds it
	 * to the list and a button that scans the ISBN from the book.
	 * @param mode The capture mode to use
	 */
	public CaptureForm(int mode) {
		super(AppResources.getMessage("rw.msg.ca.tit"));
		String baseCls="CaptureForm";
		f(baseCls);
		
		ignoreNextScan=false;
		new BoundText(this,AppResources.getMessage("rw.msg.ca.tit"));
		
		this.inputMode=mode;
		Vector vlist=new Vector();
		try {
			captureFilePath=AppResources.getString("pf.cf",null);
			// The saved list is reloaded only when pf.ca.ap is set (default true), one entry per
			// line until readLine returns null. If the read fails, the lines read so far are kept
			// and the form still builds.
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
						is.close();
					}
				}
			}
		} catch(IOException e) {
			AppLog.logException(e);
		}	
		
		previousForm=com.codename1.q.q.c().A();
		listButton=new k_2(AppResources.getMessage("rw.msg.nv.lst"));
		da().a(listButton,ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);
		
		com.codename1.q.e.e layout=new com.codename1.q.e.e();
		com.codename1.q.e.d gbc=new com.codename1.q.e.d();

		a(layout);
		c_(false);
		
		am andEnter=new am(AppResources.getMessage("rw.msg.ca.itr"),3,40);
		andEnter.v(2);
		andEnter.g(false);
		andEnter.a_("Label");
		andEnter.u(false);
		andEnter.d(false);

		com.codename1.q.g.f style=andEnter.aY();
		com.codename1.q.g.f focus=andEnter.bb();
		
		focus.a((com.codename1.q.g.a)null);
		focus.a(style.c());
		
		gbc.g=18;
		gbc.a=0;
		gbc.b=0;
		gbc.c=0;
		gbc.d=1;
		gbc.h=0;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,5,0,5);
		layout.a(andEnter,gbc);
		a(andEnter);

		
		isbnField=new ScrollForm();
		isbnField.u(16);
		isbnField.a(this);
		if(inputMode!=2) {
			isbnField.g(2);
		}
		gbc.g=18;
		gbc.a=0;
		gbc.b=1;
		gbc.c=1;
		gbc.d=1;
		gbc.h=1;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,10,0,0);
		layout.a(isbnField,gbc);
		a(isbnField);
		
		addButton=new BorderlessForm(AppResources.getResource("xw_add.png"));
		addButton.a(this);
		gbc.g=16;
		gbc.a=1;
		gbc.b=1;
		gbc.c=1;
		gbc.d=1;
		gbc.h=0;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,0,0,10);
		layout.a(addButton,gbc);
		a(addButton);
		
		com.codename1.q.aa blank;
		blank=new com.codename1.q.aa();
		gbc.g=18;
		gbc.a=2;
		gbc.b=1;
		gbc.c=1;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.5;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,0,0,0);
		layout.a(blank,gbc);
		
		statusLabel=new com.codename1.q.aa(" ");
		
		style=statusLabel.aY();
		style.b(4);
		style.e(0xFF0000);
		gbc.g=18;
		gbc.a=0;
		gbc.b=2;
		gbc.c=1;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,10,0,10);
		layout.a(statusLabel,gbc);
		a(statusLabel);
		
		// The list starts with the entries restored above, so a kept list reappears in order.
		resultList=new com.codename1.q.ab(new com.codename1.q.f.b(vlist));
		resultList.x(0);
		int size=vlist.size();
		if(size>1) {
			resultList.c(size);
		}
		
		com.codename1.q.f.a listItem;
		listItem=(com.codename1.q.f.a)resultList.bN();
		style=listItem.aY();
		style.a((com.codename1.q.g.a)null);
		style.b((byte[])null);
		style.b(0,0,0,0);
		style.a((byte[])null);
		style.a(3,3,3,3);
		
		style=listItem.bb();
		style.a((com.codename1.q.g.a)null);
		style.b((byte[])null);
		style.b(0,0,0,0);
		style.a((byte[])null);
		style.a(3,3,3,3);
		
		gbc.g=18;
		gbc.a=0;
		gbc.b=3;
		gbc.c=1;
		gbc.d=1;
		gbc.h=1;
		gbc.e=0.1;
		gbc.f=0.1;
		gbc.i=new com.codename1.q.e.h(3, 10,5,5);
		layout.a(resultList,gbc);
		a(resultList);
		
		trashButton=new BorderlessForm(AppResources.getResource("xw_trash.png"));
		trashButton.a(this);
		gbc.g=18;
		gbc.a=1;
		gbc.b=3;
		gbc.c=1;
		gbc.d=1;
		gbc.h=0;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(15,0,0,10);
		layout.a(trashButton,gbc);
		a(trashButton);
		
		//  Now build the button bar with the upload and scan buttons.
		
		scanButton=new k_2(AppResources.getMessage("rw.msg.ca.sc"),AppResources.getResource("xw_capture.png"));
		d_2 scanWrapper=new BaseForm(this.scanButton);
		scanWrapper.u(2);
		uploadButton=new k_2(AppResources.getMessage("rw.msg.ca.ul"),AppResources.getResource("xw_cap_upl.png"));
		d_2 uploadWrapper=new BaseForm(this.uploadButton);
		uploadWrapper.u(2);

		com.codename1.q.n buttonBar=new com.codename1.q.n();
		buttonBar.a(new com.codename1.q.e.c(4));
		buttonBar.a(uploadWrapper);
		buttonBar.a(scanWrapper);
		
		gbc.g=18;
		gbc.a=0;
		gbc.b=4;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,0,15,0);
		layout.a(buttonBar,gbc);
		a(buttonBar);
	}
	
	/** Handles the scan, upload and list commands.
	 * @param b The command that was invoked
	 */
	@Override
	public void a(k_2 b) {	

		if(b==scanButton) {
			if(Platform.isWindows()) {
				com.codename1.q.p.a("Shelfbook Info", 
						"Scanning is not currently implemented.\n \n You can enter ISBNs manually and transfer them to Shelfbook.",
						4, null, "OK", null);
			} else {
				this.openScanner();
			}
		} else if(b==this.uploadButton) {
			showCaptureResults();
		} else if(b==this.listButton) {
			// Saving before leaving lets the next CaptureForm reload the list from the same path.
			saveCaptureFile();
			previousForm.cb();
		}
	}
	

	/**
	 * Returns true when the input may be added. It always clears the status first and writes the
	 * input back to the field, reformatted when accepted, so callers must read the field
	 * afterwards rather than reuse their argument. Invalid input beeps; a duplicate only shows a
	 * message.
	 */
	private boolean isValidNewIsbn(String possibleIsbn) {
		boolean isValid=false;
		statusLabel.b("");
		if(inputMode==2) {
	   		String i10=Isbn.toCanonicalIsbn(possibleIsbn);
   			i10=Isbn.normalizeIsbn(i10);
   			// A blank result after normalising means the input is rejected, and the raw text is
   			// left in the field.
   			if(Platform.isBlank(i10)) {
   				isbnField.b(possibleIsbn);
				statusLabel.b(AppResources.getMessage("rw.msg.ca.e1"));
				Sounds.playBeep();
				return isValid;
   			}
   			possibleIsbn=Isbn.formatIsbn(i10);
   			isbnField.b(possibleIsbn);
		}	else {
			
			
			if(!Isbn.isValidIsbn(possibleIsbn)) {
				isbnField.b(possibleIsbn);
				statusLabel.b(AppResources.getMessage("rw.msg.ca.e1"));
				Sounds.playBeep();
				return isValid;
			}
			
			//  Strip a leading zero from a 13 character code
			
			if(possibleIsbn.length()==13 && possibleIsbn.substring(0, 1).equals("0")) {
				possibleIsbn=possibleIsbn.substring(1);		//  Remove the extraneous leading zero
			}
			isbnField.b(possibleIsbn);
		}
		// Duplicates are checked only when pf.ca.du is false, which is its default here. The
		// comparison is an exact string match against the stored, already formatted entries.
		if(!AppResources.getBoolean("pf.ca.du",false)) {
	
			//  Check for duplicates and notify accordingly
			
			com.codename1.q.f.d model=resultList.G();
			int size=model.a();
			for(int i=0;i<size;i++) {
				if(possibleIsbn.equals(model.a(i))) {
					statusLabel.b(AppResources.getMessage("rw.msg.ca.e2"));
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
		com.codename1.q.f.b model=(com.codename1.q.f.b)resultList.G();
		
		int size=model.a();
		if(size==0) {
			return;
		}
		String [] probableIsbns=new String[size];
		for(int i=0;i<size;i++) {
			probableIsbns[i]=Platform.removeDashes((String)model.a(i));
		}
		UploadForm uploadForm=new UploadForm(probableIsbns);
		uploadForm.cc();

	}
	
	private void saveCaptureFile() {
		com.codename1.q.f.d model=resultList.G();
		int size=model.a();

		try {
			// An empty list deletes the file instead of writing an empty one. Otherwise one entry
			// is written per line, matching the reader in the constructor.
			if(size==0) {
				DocumentStore.deleteDocument(captureFilePath);
			} else {
				OutputStream os=DocumentStore.createOutputStream(captureFilePath);
				try {
					for(int i=0;i<size;i++) {
						String s=(String)model.a(i);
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
	public void a(int type, String data) {

	}

	/**
	 * This receives scanner results, per the log below.
	 */
	@Override
	public void a(String data, String contentType, byte[] auxData) {
    	
    	AppLog.log("Scan completed="+data);
        // Blank scan data becomes placeholder text, so it goes through the same validation as
        // typed input and ends up in the field.
        if(Platform.isBlank(data)) {
            data="No Barcode";
        }
		if(!this.isValidNewIsbn(data)) {
			AppLog.log("Invalid input");
			return;
		}
		
		// The field is read back because validation may have reformatted the value.
		String possibleIsbn=isbnField.s();
		com.codename1.q.f.d model=resultList.G();
		int size=model.a();
		
		// This cap handling is the same as in the event handler, so both must change together.
		if(size<CaptureForm.maxIsbnCount) {
			model.a(possibleIsbn);
			resultList.a(size, true);
			isbnField.ck();
		} else {
			String title=AppResources.getMessage("rw.msg.ca.mx.wt");
			String message=AppResources.getMessage("rw.msg.ca.mx.wm");
			String okButton=AppResources.getMessage("ok");
			String cancelButton=AppResources.getMessage("cancel");
			
			if(com.codename1.q.p.a(title,message,5,null,okButton,cancelButton)) {
				if(size==CaptureForm.maxIsbnCount) {
					model.a(possibleIsbn);
					resultList.a(size, true);
					isbnField.ck();
				}
				showCaptureResults();
			}
		}
	}

	@Override
	public void a() {

	}
	
	public void openScanner() {
		com.codename1.g.a.a reader = com.codename1.g.a.a.a();
		if(reader==null) {
			statusLabel.b(AppResources.getMessage("rw.msg.ca.e4"));
		} else {
			reader.a(this);
		}
	}
	

	
	/** Handles the text field, the add button and the trash button.
	 * @param event
	 */
	@Override
	public void a(com.codename1.q.b.a event) {
		String title;
		String message;
		String okButton;
		String cancelButton;
	
		com.codename1.q.l source=(com.codename1.q.l)event.e();
		if(source==isbnField || source==addButton) {
			String possibleIsbn=isbnField.s();
			AppLog.log("ISBN Input: " + possibleIsbn);
			
			//  On Windows every second action event is ignored.
			
			if(Platform.isWindows()) {
				if(ignoreNextScan) {
					ignoreNextScan=false;
					return;
				}
				ignoreNextScan=true;
			}
			
			if(!this.isValidNewIsbn(possibleIsbn)) {
				isbnField.bd();
			} else {
			
				possibleIsbn=isbnField.s();
				com.codename1.q.f.d model=resultList.G();
				int size=model.a();
				
				if(size<CaptureForm.maxIsbnCount) {
					model.a(possibleIsbn);
					resultList.a(size, true);
					isbnField.ck();
				} else {
					title=AppResources.getMessage("rw.msg.ca.mx.wt");
					message=AppResources.getMessage("rw.msg.ca.mx.wm");
					okButton=AppResources.getMessage("ok");
					cancelButton=AppResources.getMessage("cancel");
					
					if(com.codename1.q.p.a(title,message,5,null,okButton,cancelButton)) {
						if(size==CaptureForm.maxIsbnCount) {
							model.a(possibleIsbn);
							resultList.a(size, true);
							isbnField.ck();
						}
						showCaptureResults();
					}
				}
			}
		} else if(source==trashButton) {
			com.codename1.q.f.b model=(com.codename1.q.f.b)resultList.G();
			// Clearing an empty list does nothing and shows no prompt.
			if(model.a()==0) {
				return;
			}

			title=AppResources.getMessage("rw.msg.ca.cl.wt");
			message=AppResources.getMessage("rw.msg.ca.cl.wm");
			okButton=AppResources.getMessage("ok");
			cancelButton=AppResources.getMessage("cancel");

			// Clearing empties only the in-memory list. The saved file changes only when the list
			// button saves it.
			if(com.codename1.q.p.a(title,message,5,null,okButton,cancelButton)) {
				model.c();
				isbnField.b("");
				statusLabel.b("");
			}
		}
	}
	
}
