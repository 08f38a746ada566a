package com.cynedor.xware;

import com.codename1.q.aa;
import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.codename1.q.n;
import com.codename1.q.e.c;
import com.codename1.q.e.d;
import com.codename1.q.e.e;
import com.codename1.q.e.h;
import com.codename1.q.g.f;
import com.cynedor.ui.ScrollForm;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/**
 * Dialog allowing upload of database entries to the desktop server.
 * 
 */
public class UploadForm extends ThemedDialog {

	// User interface
	private ScrollForm hostField;
	private ScrollForm portField;
	private com.codename1.e.a busyIndicator;
	private aa statusLabel;
	private aa doneLabel;
	private k_2 cancelButton;
	private d_2 cancelWrapper;
	private k_2 uploadButton;
	private k_2 doneButton;
	private d_2 uploadWrapper;

	// Properties
	private String[] chunks;
	protected String host;
	protected int port;
	private String resultText;

	protected UploadThread uploader;

	/**
	 * Constructor
	 * 
	 * @param buffer Entries to upload, sent joined by commas
	 */
	public UploadForm(String[] buffer) {
		super(AppResources.getMessage("rw.msg.ul.tit")); //$NON-NLS-1$
		f("UploadForm");
		F(false);
		chunks = buffer;

		e layout = new e();
		d constraints = new d();
		a(layout);

		host = AppResources.getString("pf.ul.host", null); //$NON-NLS-1$
		// -1 marks an unset port here and in the fallback below, and the field stays empty while
		// it is -1.
		port = AppResources.getInt("pf.ul.port", -1); //$NON-NLS-1$

		// Fall back to the database connection settings
		if (Platform.isBlank(host)) {
			host = AppResources.getString("pf.db.host", null); //$NON-NLS-1$
		}
		if (port == -1) {
			port = AppResources.getInt("pf.db.port", -1); //$NON-NLS-1$
		}

		WrappingLabel instructionsLabel = new WrappingLabel(AppResources.getMessage("rw.msg.ul.itr")); //$NON-NLS-1$
		instructionsLabel.v(3);
		instructionsLabel.g(false);
		instructionsLabel.u(false);

		f style = instructionsLabel.aY();
		style.e(foregroundFor(style));
		f selStyle = instructionsLabel.bb();
		selStyle.e(foregroundFor(style));
		selStyle.a((com.codename1.q.g.a) null);
		selStyle.a(style.c());

		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 0;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 1;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(5, 10, 0, 10);
		layout.a(instructionsLabel, constraints);
		a(instructionsLabel);

		aa hostLabel = new aa(AppResources.getMessage("rw.msg.co.ht")); //$NON-NLS-1$
		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 1;
		constraints.c = 1;
		constraints.d = 1;
		constraints.h = 1;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 10, 0);
		layout.a(hostLabel, constraints);
		a(hostLabel);

		// Get the host name to connect to (usually a desktop machine)
		hostField = new ScrollForm();
		hostField.h(AppResources.getMessage("rw.msg.ul.hh")); //$NON-NLS-1$
		if (host != null) {
			host = host.trim();
			hostField.b(host);
		}
		constraints.g = 18;
		constraints.a = 1;
		constraints.b = 1;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 2;
		constraints.e = 0.1;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 10, 10);
		layout.a(hostField, constraints);
		a(hostField);

		// Get the port number for the desktop server
		aa portLabel = new aa(AppResources.getMessage("rw.msg.co.pt")); //$NON-NLS-1$
		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 2;
		constraints.c = 1;
		constraints.d = 1;
		constraints.h = 1;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 0, 0);
		layout.a(portLabel, constraints);
		a(portLabel);

		portField = new ScrollForm();
		portField.h(AppResources.getMessage("rw.msg.ul.ph")); //$NON-NLS-1$
		portField.g(2);
		if (port != -1) {
			portField.b("" + port); //$NON-NLS-1$
		}
		constraints.g = 18;
		constraints.a = 1;
		constraints.b = 2;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 2;
		constraints.e = 0.1;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 0, 10);
		layout.a(portField, constraints);
		a(portField);

		// Display the busy indicator
		busyIndicator = new com.codename1.e.a();
		busyIndicator.c(false);
		n busyContainer = new n(new c());
		busyContainer.a(busyIndicator);

		constraints.g = 11;
		constraints.a = 0;
		constraints.b = 3;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 0;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 0, 10);
		layout.a(busyContainer, constraints);
		a(busyContainer);

		statusLabel = new aa(" "); //$NON-NLS-1$
		f style1 = statusLabel.aY();
		style1.e(foregroundFor(style1));
		style1.b(4);
		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 4;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 2;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 0, 10);
		layout.a(statusLabel, constraints);
		a(statusLabel);

		doneLabel = new aa(" "); //$NON-NLS-1$
		f style2 = doneLabel.aY();
		style2.e(foregroundFor(style2));
		style2.b(4);
		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 5;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 2;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 0, 10);
		layout.a(doneLabel, constraints);
		a(doneLabel);

		n buttonPanel = new n();
		buttonPanel.a(new c(4));
		cancelButton = new k_2(AppResources.getMessage("cancel"), AppResources.getResource("xw_cancel.png")); //$NON-NLS-1$ //$NON-NLS-2$
		cancelWrapper = new d_2(cancelButton);
		buttonPanel.a(cancelWrapper);
		uploadButton = new k_2(AppResources.getMessage("rw.msg.ul.ul"), AppResources.getResource("xw_cap_upl.png")); //$NON-NLS-1$ //$NON-NLS-2$
		// doneButton is not added here; a successful upload puts it into uploadWrapper in place of
		// the upload button.
		doneButton = new k_2(AppResources.getMessage("done")); //$NON-NLS-1$
		uploadWrapper = new d_2(uploadButton);
		buttonPanel.a(uploadWrapper);

		constraints.g = 18;
		constraints.a = 0;
		constraints.b = 6;
		constraints.c = 0;
		constraints.d = 1;
		constraints.h = 2;
		constraints.e = 0.0;
		constraints.f = 0.0;
		constraints.i = new h(0, 10, 10, 10);
		layout.a(buttonPanel, constraints);
		a(buttonPanel);

		// While uploader is null, cancel closes the dialog.
		uploader = null;
	}

	/**
	 * Handle the upload, cancel and done commands.
	 */
	@Override
	public void a(k_2 command) {
		if (command == uploadButton) {
			// Validate the host name
			host = hostField.s().trim();
			if (Platform.isBlank(host)) {
				statusLabel.b(AppResources.getMessage("rw.msg.co.e11")); //$NON-NLS-1$
				hostField.bd();
				return;
			}
			// Validate the port number for the desktop server
			String portField_ = portField.s().trim();
			if (Platform.isBlank(portField_)) {
				statusLabel.b(AppResources.getMessage("rw.msg.co.e12")); //$NON-NLS-1$
				portField.bd();
				return;
			} else if (!Platform.isValidPort(portField_)) {
				statusLabel.b(AppResources.getMessage("rw.msg.co.e13")); //$NON-NLS-1$
				portField.bd();
				return;
			}
			try {
				// isValidPort has already accepted the text, so the catch only matters if it
				// passes something parseInt rejects.
				port = Integer.parseInt(portField_);
			} catch (NumberFormatException e) {
				// Shouldn't happen
				statusLabel.b(AppResources.getMessage("rw.msg.co.e13")); //$NON-NLS-1$
				portField.bd();
				return;
			}

			// Ready to start uploading
			busyIndicator.c(true);
			statusLabel.b(AppResources.formatMessage("rw.msg.ul.s1", host)); //$NON-NLS-1$
			// Reversed with x(true) when an error is reported or the upload finishes.
			uploadWrapper.x(false);
			uploader = new UploadThread();
			uploader.start();

		} else if (command == cancelButton) {
			// User wants to cancel immediately
			if ((uploader != null) && uploader.isAlive()) {
				// Cancelling only sets a flag. The thread reads it once, after the PING reply, so
				// a cancel after that point does not stop the upload.
				statusLabel.b(AppResources.getMessage("rw.msg.cl")); //$NON-NLS-1$
				uploader.cancel();
			} else {
				ce();
			}
		} else if (command == doneButton) {
			// Dismiss the upload window
			ce();
		}
	}

	/**
	 * Thread that performs the upload and updates the status label.
	 */
	private class UploadThread extends Thread {

		private volatile boolean cancelled;

		@Override
		public void run() {
			// A cancel() that lands before this line is discarded.
			cancelled = false;
			try {
				// Host and port are saved before connecting, so they are kept even when the server
				// cannot be reached.
				AppResources.setString("pf.ul.host", host); //$NON-NLS-1$
				AppResources.setInt("pf.ul.port", port); //$NON-NLS-1$
				AppResources.savePrefs();

				AppLog.log("Connecting to " + host + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				// Any non-blank PING reply counts as success, while QACR and QUPL must each answer
				// exactly OK.
				String pong = sendQuery("PING"); //$NON-NLS-1$
				if (checkCancelled()) {
					return;
				} else if (Platform.isBlank(pong)) {
					reportStatus(AppResources.formatMessage("rw.msg.ul.e1", host), true); //$NON-NLS-1$
				} else {
					reportStatus(AppResources.formatMessage("rw.msg.ul.s2", host), false); //$NON-NLS-1$
					String got = sendQuery("QACR"); //$NON-NLS-1$
					if (Platform.isBlank(got) || !got.equals("OK")) { //$NON-NLS-1$
						reportStatus(AppResources.getMessage("rw.msg.ul.e3"), true); //$NON-NLS-1$
					} else {
						StringBuilder buffer = new StringBuilder();
						for (int i = 0; i < chunks.length; i++) {
							buffer.append(chunks[i]);
							buffer.append(","); //$NON-NLS-1$
						}
						// Drops the trailing comma, so chunks a and b build "a,b," and then "a,b".
						// chunks must hold at least one entry, since an empty array makes this
						// setLength(-1), which throws.
						buffer.setLength(buffer.length() - 1);
						AppLog.log("Sending buffer length=" + buffer.length()); //$NON-NLS-1$
						reportStatus(AppResources.getMessage("rw.msg.ul.s3"), false); //$NON-NLS-1$
						got = sendQuery("QUPL=" + buffer.toString()); //$NON-NLS-1$
						if (Platform.isBlank(got) || !got.equals("OK")) { //$NON-NLS-1$
							reportStatus(AppResources.getMessage("rw.msg.ul.e2"), true); //$NON-NLS-1$
						} else {
							resultText = AppResources.getMessage("rw.msg.ul.s3"); //$NON-NLS-1$
							// This thread hands every UI change to com.codename1.q.q.c().d rather
							// than making it directly.
							com.codename1.q.q.c().d(new Runnable() {

								public void run() {
									statusLabel.b(resultText);
									doneLabel.b(AppResources.getMessage("rw.msg.ul.dn")); //$NON-NLS-1$
									busyIndicator.c(false);
									uploadWrapper.x(true);
									uploadWrapper.a(doneButton);
									I();
								}
							});
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are only logged here; the status label and busy indicator keep
				// whatever they last showed.
				AppLog.logException(e);
			}
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean checkCancelled() {
			if (cancelled) {
				com.codename1.q.q.c().d(new Runnable() {

					public void run() {
						busyIndicator.c(false);
						statusLabel.b(AppResources.getMessage("rw.msg.oc")); //$NON-NLS-1$
					}
				});
				return true;
			}
			return false;
		}

		/**
		 * Update the progress message
		 * 
		 * @param message Progress message
		 * @param error True if an error occurred and processing has stopped
		 */
		public void reportStatus(final String message, final boolean error) {
			com.codename1.q.q.c().d(new Runnable() {

				public void run() {
					if (error) {
						busyIndicator.c(false);
						uploadWrapper.x(true);
					}
					statusLabel.b(message);
				}
			});
		}

		/**
		 * Connect to the desktop web server and send a query, returning the result value. On entry
		 * we are not on the event dispatch thread.
		 * 
		 * @param query Query to send to the server e.g. "PING", "QACR".
		 * @return Query result, or null if a network error or exception occurred
		 */
		protected String sendQuery(String query) {
			com.codename1.h.r connMgr;
			com.codename1.h.f connReq;
			try {
				connMgr = com.codename1.h.r.e();
				connReq = new com.codename1.h.f();
				// The query is appended after REQ= without any encoding, so the commas in a QUPL
				// buffer go out as they are.
				connReq.e("http://" + host + ":" + port + "/Query?REQ=" + query); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				connReq.a(false);
				connReq.c("text/html"); //$NON-NLS-1$
				connReq.a((byte) 80);
				connReq.b(10000); // Don't hang if the host does not exist
				connReq.c(true);
				AppLog.log("SENT: " + query); //$NON-NLS-1$
				connMgr.a(10000);
				connMgr.a(connReq);
				byte[] bytes = connReq.a();
				if (bytes != null) {
					// Decoded with the platform default charset.
					String response = new String(bytes);
					AppLog.log("RECEIVED: " + response); //$NON-NLS-1$
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null both when an exception occurs and when no response bytes are available.
			return null;
		}
	}
}
