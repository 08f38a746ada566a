package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.layouts.FlowLayout;
import com.codename1.ui.layouts.GridBagConstraints;
import com.codename1.ui.layouts.GridBagLayout;
import com.codename1.ui.layouts.Insets;
import com.codename1.ui.plaf.Style;
import com.cynedor.ui.InputField;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/**
 * Dialog allowing upload of database entries to the desktop server.
 * 
 */
public class UploadForm extends ThemedDialog {

	// User interface
	private InputField hostField;
	private InputField portField;
	private com.codename1.components.InfiniteProgress busyIndicator;
	private Label statusLabel;
	private Label doneLabel;
	private Command cancelCommand;
	private Button cancelButton;
	private Command uploadCommand;
	private Command doneCommand;
	private Button uploadButton;

	// Properties
	private String[] codes;
	protected String host;
	protected int port;
	private String resultText;

	protected UploadThread uploader;

	/**
	 * Constructor
	 * 
	 * @param codes Entries to upload, sent joined by commas
	 */
	public UploadForm(String[] codes) {
		super(AppResources.getMessage("rw.msg.ul.tit")); //$NON-NLS-1$
		setName("UploadForm");
		setCyclicFocus(false);
		this.codes = codes;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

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
		instructionsLabel.setRows(3);
		instructionsLabel.setSingleLineTextArea(false);
		instructionsLabel.setFocusable(false);

		Style style = instructionsLabel.getUnselectedStyle();
		style.setFgColor(foregroundFor(style));
		Style selStyle = instructionsLabel.getSelectedStyle();
		selStyle.setFgColor(foregroundFor(style));
		selStyle.setBorder(null);
		selStyle.setBgColor(style.getBgColor());

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(instructionsLabel, constraints);
		addComponent(instructionsLabel);

		Label hostLabel = new Label(AppResources.getMessage("rw.msg.co.ht")); //$NON-NLS-1$
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 10, 0);
		layout.setConstraints(hostLabel, constraints);
		addComponent(hostLabel);

		// Get the host name to connect to (usually a desktop machine)
		hostField = new InputField();
		hostField.setHint(AppResources.getMessage("rw.msg.ul.hh")); //$NON-NLS-1$
		if (host != null) {
			host = host.trim();
			hostField.setText(host);
		}
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 10, 10);
		layout.setConstraints(hostField, constraints);
		addComponent(hostField);

		// Get the port number for the desktop server
		Label portLabel = new Label(AppResources.getMessage("rw.msg.co.pt")); //$NON-NLS-1$
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(portLabel, constraints);
		addComponent(portLabel);

		portField = new InputField();
		portField.setHint(AppResources.getMessage("rw.msg.ul.ph")); //$NON-NLS-1$
		portField.setConstraint(com.codename1.ui.TextArea.NUMERIC);
		if (port != -1) {
			portField.setText("" + port); //$NON-NLS-1$
		}
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(portField, constraints);
		addComponent(portField);

		// Display the busy indicator
		busyIndicator = new com.codename1.components.InfiniteProgress();
		busyIndicator.setVisible(false);
		Container busyContainer = new Container(new FlowLayout());
		busyContainer.addComponent(busyIndicator);

		constraints.anchor = GridBagConstraints.NORTH;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(busyContainer, constraints);
		addComponent(busyContainer);

		statusLabel = new Label(" "); //$NON-NLS-1$
		Style style1 = statusLabel.getUnselectedStyle();
		style1.setFgColor(foregroundFor(style1));
		style1.setAlignment(CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(statusLabel, constraints);
		addComponent(statusLabel);

		doneLabel = new Label(" "); //$NON-NLS-1$
		Style style2 = doneLabel.getUnselectedStyle();
		style2.setFgColor(foregroundFor(style2));
		style2.setAlignment(CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(doneLabel, constraints);
		addComponent(doneLabel);

		Container buttonPanel = new Container();
		buttonPanel.setLayout(new FlowLayout(CENTER));
		cancelCommand = new Command(AppResources.getMessage("cancel"), AppResources.getResource("xw_cancel.png")); //$NON-NLS-1$ //$NON-NLS-2$
		cancelButton = new Button(cancelCommand);
		buttonPanel.addComponent(cancelButton);
		uploadCommand = new Command(AppResources.getMessage("rw.msg.ul.ul"), AppResources.getResource("xw_cap_upl.png")); //$NON-NLS-1$ //$NON-NLS-2$
		// doneCommand is not added here; a successful upload puts it into uploadButton in place of
		// the upload button.
		doneCommand = new Command(AppResources.getMessage("done")); //$NON-NLS-1$
		uploadButton = new Button(uploadCommand);
		buttonPanel.addComponent(uploadButton);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 10, 10);
		layout.setConstraints(buttonPanel, constraints);
		addComponent(buttonPanel);

		// While uploader is null, cancel closes the dialog.
		uploader = null;
	}

	/**
	 * Handle the upload, cancel and done commands.
	 */
	@Override
	public void actionCommand(Command command) {
		if (command == uploadCommand) {
			// Validate the host name
			host = hostField.getText().trim();
			if (Platform.isBlank(host)) {
				statusLabel.setText(AppResources.getMessage("rw.msg.co.e11")); //$NON-NLS-1$
				hostField.requestFocus();
				return;
			}
			// Validate the port number for the desktop server
			String portText = portField.getText().trim();
			if (Platform.isBlank(portText)) {
				statusLabel.setText(AppResources.getMessage("rw.msg.co.e12")); //$NON-NLS-1$
				portField.requestFocus();
				return;
			} else if (!Platform.isValidPort(portText)) {
				statusLabel.setText(AppResources.getMessage("rw.msg.co.e13")); //$NON-NLS-1$
				portField.requestFocus();
				return;
			}
			try {
				// isValidPort has already accepted the text, so the catch only matters if it
				// passes something parseInt rejects.
				port = Integer.parseInt(portText);
			} catch (NumberFormatException e) {
				// Shouldn't happen
				statusLabel.setText(AppResources.getMessage("rw.msg.co.e13")); //$NON-NLS-1$
				portField.requestFocus();
				return;
			}

			// Ready to start uploading
			busyIndicator.setVisible(true);
			statusLabel.setText(AppResources.formatMessage("rw.msg.ul.s1", host)); //$NON-NLS-1$
			// Reversed with setEnabled(true) when an error is reported or the upload finishes.
			uploadButton.setEnabled(false);
			uploader = new UploadThread();
			uploader.start();

		} else if (command == cancelCommand) {
			// User wants to cancel immediately
			if ((uploader != null) && uploader.isAlive()) {
				// Cancelling only sets a flag. The thread reads it once, after the PING reply, so
				// a cancel after that point does not stop the upload.
				statusLabel.setText(AppResources.getMessage("rw.msg.cl")); //$NON-NLS-1$
				uploader.cancel();
			} else {
				dispose();
			}
		} else if (command == doneCommand) {
			// Dismiss the upload window
			dispose();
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
						for (int i = 0; i < codes.length; i++) {
							buffer.append(codes[i]);
							buffer.append(","); //$NON-NLS-1$
						}
						// Drops the trailing comma, so codes a and b build "a,b," and then "a,b".
						// codes must hold at least one entry, since an empty array makes this
						// setLength(-1), which throws.
						buffer.setLength(buffer.length() - 1);
						AppLog.log("Sending buffer length=" + buffer.length()); //$NON-NLS-1$
						reportStatus(AppResources.getMessage("rw.msg.ul.s3"), false); //$NON-NLS-1$
						got = sendQuery("QUPL=" + buffer.toString()); //$NON-NLS-1$
						if (Platform.isBlank(got) || !got.equals("OK")) { //$NON-NLS-1$
							reportStatus(AppResources.getMessage("rw.msg.ul.e2"), true); //$NON-NLS-1$
						} else {
							resultText = AppResources.getMessage("rw.msg.ul.s3"); //$NON-NLS-1$
							// This thread hands every UI change to callSeriallyAndWait rather
							// than making it directly.
							com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {

								public void run() {
									statusLabel.setText(resultText);
									doneLabel.setText(AppResources.getMessage("rw.msg.ul.dn")); //$NON-NLS-1$
									busyIndicator.setVisible(false);
									uploadButton.setEnabled(true);
									uploadButton.setCommand(doneCommand);
									revalidate();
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
				com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {

					public void run() {
						busyIndicator.setVisible(false);
						statusLabel.setText(AppResources.getMessage("rw.msg.oc")); //$NON-NLS-1$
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
			com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {

				public void run() {
					if (error) {
						busyIndicator.setVisible(false);
						uploadButton.setEnabled(true);
					}
					statusLabel.setText(message);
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
			com.codename1.io.NetworkManager connMgr;
			com.codename1.io.ConnectionRequest connReq;
			try {
				connMgr = com.codename1.io.NetworkManager.getInstance();
				connReq = new com.codename1.io.ConnectionRequest();
				// The query is appended after REQ= without any encoding, so the commas in a QUPL
				// buffer go out as they are.
				connReq.setUrl("http://" + host + ":" + port + "/Query?REQ=" + query); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				connReq.setPost(false);
				connReq.setContentType("text/html"); //$NON-NLS-1$
				connReq.setPriority(com.codename1.io.ConnectionRequest.PRIORITY_HIGH);
				connReq.setTimeout(10000); // Don't hang if the host does not exist
				connReq.setFailSilently(true);
				AppLog.log("SENT: " + query); //$NON-NLS-1$
				connMgr.setTimeout(10000);
				connMgr.addToQueueAndWait(connReq);
				byte[] bytes = connReq.getResponseData();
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
