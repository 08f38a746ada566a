package com.cynedor.xware;

import com.codename1.ui.Command;

/**
 * Main application controller: opens the database and handles the main commands.
 * 
 */
public abstract class AppMain implements com.codename1.ui.events.ActionListener, DialogListener {

	// Properties
	protected DatabaseHandle database;
	protected ResultsForm mainForm;
	protected SearchForm searchForm;
	protected DetailForm detailForm;
	protected RecordList records;
	protected int platformId;
	private com.codename1.ui.Form savedForm;

	/**
	 * Initializes the application.
	 * 
	 * @param context Application context, not used here
	 * @param platform Platform identifier that is running the application
	 */
	public void init(Object context, int platform) {
		platformId = platform;

		// Early platform initialization
		AppLog.log(AppResources.getMessage("rw.msg.appname") + " " + AppResources.getMessage("rw.msg.appver")); //$NON-NLS-1$ //$NON-NLS-2$
		com.codename1.ui.Display disp = com.codename1.ui.Display.getInstance();
		// Orientation is applied only when canForceOrientation() is true. 1 locks portrait, 2 locks
		// landscape, and the default 0 or any other value leaves it alone.
		if (disp.canForceOrientation()) {
			// Obey orientation preferences
			int orientation = AppResources.getInt("pf.or", 0); //$NON-NLS-1$
			if (orientation == 1) {
				disp.lockOrientation(true);
			} else if (orientation == 2) {
				disp.lockOrientation(false);
			}
		}

		// Register the class used for media objects
		com.codename1.io.Util.register("MediaObject", com.cynedor.xware.MediaItem.class); //$NON-NLS-1$
	}

	/**
	 * Show the form that was current when the application was stopped, or on first start create
	 * the main form and open the database.
	 */
	public void start2() {
		com.codename1.ui.Display.getInstance().setShowDuringEditBehavior(com.codename1.ui.Display.SHOW_DURING_EDIT_ALLOW_DISCARD);

		// Suppress the web loading indicator
		com.codename1.ui.Display.getInstance().setProperty("WebLoadingHidden", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		// A non-null savedForm is the form exit() remembered, and the records are reset before it is
		// shown again.
		if (savedForm != null) {
			// Returning to the form that was current when stopped, reset the records first
			if (records != null) {
				records.reset();
			}
			savedForm.show();
		} else {
			// Platform-specific early initialization
			Platform.initPlatform();

			// First run, startup
			mainForm = new ResultsForm(this, true);
			mainForm.addCommandListener(this);
			mainForm.show();

			// Open the database and navigate to it
			openDatabase(true);
		}
	}

	/**
	 * Exits the application unless a database is open or loading, then remembers the current form
	 * and saves the preferences.
	 */
	public void exit() {
		// The quit is skipped while pf.db.load is set or a database is open.
		if (!AppResources.getBoolean("pf.db.load", false)) { //$NON-NLS-1$
			if ((database == null) || !database.isOpen()) {
				savedForm = null;

				// User has initiated a quit from the main form
				AppLog.log("Exiting..."); //$NON-NLS-1$
				com.codename1.ui.Display.getInstance().exitApplication();
			}
		}

		// Runs on every path, including after the quit call above; start2 shows this form again.
		savedForm = com.codename1.ui.Display.getInstance().getCurrent();
		AppResources.savePrefs();
	}

	public void onPause() {
	}

	@Override
	public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
		Command command = event.getCommand();
		if (command == null) {
			return;
		}
		int commandId = command.getId();
		Object licOk = command.getClientProperty("RW_STATUS"); //$NON-NLS-1$
		// Only an explicit false RW_STATUS blocks the command; a missing property lets it through.
		if ((licOk != null) && !((Boolean) licOk).booleanValue()) {
			// User has not yet loaded or did not get a good status
			com.codename1.ui.Dialog.show(AppResources.getMessage("rw.msg.error"), AppResources.getMessage("rw.msg.xw.ld"), com.codename1.ui.Dialog.TYPE_ERROR, null, AppResources.getMessage("ok"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		switch (commandId) {
			case 1:
				exit();
				AppLog.log("Exiting..."); //$NON-NLS-1$
				// This call is made whether or not exit() already made it.
				com.codename1.ui.Display.getInstance().exitApplication();
				break;
			case 2:
				showSearch();
				break;
			case 3:
				showDbChooser(false);
				break;
			case 4:
				CaptureForm capForm = new CaptureForm(platformId);
				mainForm.refreshView();
				capForm.show();
				break;
			case 5:
				PreferencesForm prefsForm = new PreferencesForm(this, database);
				mainForm.refreshView();
				prefsForm.show();
				break;
			case 6:
				showSearchResults();
				break;
		}
	}

	@Override
	public void onDialogEvent(com.codename1.ui.events.ActionEvent event) {
		// The preferences form was dismissed, reselect database
		if (event.getSource() instanceof PreferencesForm) {
			// Only a dismissed PreferencesForm triggers the reload; other dialog events are
			// ignored.
			resetDatabase();
		}
	}

	/**
	 * Open the database named in the preferences, or show the database chooser if there is none.
	 */
	protected void openDatabase(boolean fromStartup) {
		// The preference order is pf.db.name, then pf.db.def. Each path is dropped if the database
		// no longer exists, and the chooser appears when both are dropped.
		String path = AppResources.getString("pf.db.name", null); //$NON-NLS-1$
		if ((path != null) && !DatabaseHandle.databaseExists(path)) {
			AppLog.log("Database open failure: " + path + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			path = null;
		}
		if (path == null) {
			path = AppResources.getString("pf.db.def", null); //$NON-NLS-1$
			if ((path != null) && !DatabaseHandle.databaseExists(path)) {
				AppLog.log("Database open failure: " + path + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
				path = null;
			}
		}
		if (path == null) {
			// Something is missing
			showDbChooser(fromStartup);
		} else {
			// Open connection
			AppLog.log("Loading database " + path); //$NON-NLS-1$
			mainForm.setStatusEnabled(false);

			database = createDatabaseHandle(path);
			// records and the results are attached before the background open finishes.
			records = database.getRecords();
			mainForm.setResults(records);
			// The catch covers failures up to starting the thread. A failed open is handled inside
			// DatabaseOpener.
			try {
				new DatabaseOpener().start();
			} catch (Exception ex) {
				if (database != null) {
					database.close();
					database = null;
					searchForm = null;
				}
				AppLog.logException(ex);
				mainForm.setStatusEnabled(true);
				showDbChooser(fromStartup);
			}
		}
	}

	/**
	 * Re-initialize the onscreen database contents.
	 */
	public void resetDatabase() {
		// searchForm is cleared with the database, so showSearch and showSearchResults create a
		// new SearchForm for the next one.
		if (database != null) {
			database.close();
			database = null;
			searchForm = null;
		}

		// Smooth transition to a new main form
		if (mainForm != null) {
			mainForm.setTransitionOutAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());
		}
		mainForm = new ResultsForm(this, true);
		mainForm.addCommandListener(this);
		mainForm.show();

		// Open a new connection
		openDatabase(false);
	}

	/**
	 * Display the search form if a database is open.
	 */
	public void showSearch() {
		if ((database != null) && database.isOpen()) {
			mainForm.refreshView();
			if (searchForm == null) {
				searchForm = new SearchForm(this);
			}
			searchForm.show();
		}
	}

	/**
	 * Go to the search form using the list settings.
	 */
	public void showSearchResults() {
		if ((database != null) && database.isOpen()) {
			mainForm.refreshView();
			if (searchForm == null) {
				searchForm = new SearchForm(this);
			}
			searchForm.runOrderSearch();
		}
	}

	/**
	 * Display a form that lets the user choose how to set up a database.
	 */
	public void showDbChooser(boolean isStart) {
		if (isStart) {
			// On startup only show the section title in the main form
			mainForm.showSectionTitle(AppResources.getMessage("rw.msg.dh.st")); //$NON-NLS-1$
		} else {
			mainForm.refreshView();
			ChooserForm form = new ChooserForm();
			form.show();
			int selected = form.getChoice();
			form.dispose();

			// Do we need to do anything?
			boolean ok;
			// Choices 1 to 3 reopen the database from preferences afterwards; 4 and any other
			// value do not.
			switch (selected) {
				case 1:
					ok = createNewDatabase();
					break;
				case 2:
					ok = importDatabase();
					break;
				case 3:
					ok = listDatabases();
					break;
				case 4:
					ok = exportDatabase();
					break;
				default:
					ok = false;
					break;
			}
			if (ok) {
				// Open the selected database
				openDatabase(false);
			}
		}
	}

	/**
	 * Display the form for creating a new database.
	 * 
	 * @return Always true.
	 */
	protected boolean createNewDatabase() {
		mainForm.showSectionTitle(AppResources.getMessage("rw.msg.dh.na")); //$NON-NLS-1$
		if (database != null) {
			database.close();
			database = null;
			searchForm = null;
		}
		mainForm.refreshView();

		new ConnectForm(createDatabaseHandle(null)).show();
		return true;
	}

	/**
	 * Display the dialog for importing a database.
	 * 
	 * @return Always true.
	 */
	protected boolean importDatabase() {
		mainForm.showSectionTitle(AppResources.getMessage("rw.msg.dh.na")); //$NON-NLS-1$
		if (database != null) {
			database.close();
			database = null;
			searchForm = null;
		}
		mainForm.refreshView();

		new ImportForm(createDatabaseHandle(null)).show();
		return true;
	}

	/**
	 * Display the list of databases.
	 * 
	 * @return Always true.
	 */
	protected boolean listDatabases() {
		mainForm.showSectionTitle(AppResources.getMessage("rw.msg.dh.na")); //$NON-NLS-1$
		if (database != null) {
			database.close();
			database = null;
			searchForm = null;
		}
		mainForm.refreshView();
		new ListDatabasesForm().show();
		return true;
	}

	/**
	 * Display the export form for the open database.
	 * 
	 * @return Always false.
	 */
	protected boolean exportDatabase() {
		if (database != null) {
			mainForm.refreshView();
			new ExportForm(database).show();
		}
		// Returning false keeps showDbChooser from reopening the database.
		return false;
	}

	/**
	 * Retrieve the database connection.
	 * 
	 * @return Active connection to the library database
	 */
	public DatabaseHandle getDatabase() {
		return database;
	}

	/**
	 * Retrieve the platform ID
	 * 
	 * @return Platform identifier
	 */
	public int getPlatformId() {
		return platformId;
	}

	/**
	 * Get the main resultset form for database selections.
	 * 
	 * @return Main form
	 */
	public ResultsForm getMainForm() {
		return mainForm;
	}

	/**
	 * Opens the database on a background thread and updates the main form when done.
	 */
	private class DatabaseOpener extends Thread {

		/**
		 * Constructor
		 */
		public DatabaseOpener() {
			// Nothing to do
		}

		@Override
		public void run() {
			// On failure the handle is dropped and the chooser is shown rather than the startup
			// title.
			if (!database.open()) {
				database = null;
				com.codename1.ui.Display.getInstance().callSerially(new Runnable() {

					public void run() {
						mainForm.setStatusEnabled(true);
						showDbChooser(false);
					}
				});
			} else {
				// Clear the selection and show the database in the main form
				com.codename1.ui.Display.getInstance().callSeriallyAndWait(new Runnable() {

					public void run() {
						mainForm.setSelectedIndex(-1);
						mainForm.setDatabase(database);
					}
				});

				database.loadRecords();
				// The path becomes pf.db.name and joins pf.db.list only after a successful open.
				AppLog.log("Database ready"); //$NON-NLS-1$

				// Make this the default DB by saving the path in the preferences
				AppResources.setString("pf.db.name", database.getPath()); //$NON-NLS-1$
				AppResources.addToList("pf.db.list", database.getPath()); //$NON-NLS-1$
				// Custom labels are kept per database, keyed by pf.db.ucol. plus the path.
				AppResources.savePrefs();
				// Apply the custom labels stored for this database
				DatabaseHandle.setLabels(AppResources.getStringArray("pf.db.ucol." + database.getPath(), null)); //$NON-NLS-1$

				// Show the records, or the section title if the database is empty
				com.codename1.ui.Display.getInstance().callSerially(new Runnable() {

					public void run() {
						mainForm.setStatusEnabled(true);
						// An empty database shows a section title instead of records.
						if (database.size() == 0) {
							mainForm.showSectionTitle(AppResources.getMessage("rw.msg.dh.nf")); //$NON-NLS-1$
						} else {
							mainForm.setSelectedIndex(-1);
							mainForm.reloadLetters();
							mainForm.revalidate();
						}
					}
				});
			}
		}
	}

	// Platform-specific subclass API

	/**
	 * Create a database-specific handle that contains the low level connection object.
	 * 
	 * @param path Fully qualified database path
	 * @return New handle
	 */
	protected abstract DatabaseHandle createDatabaseHandle(String path);

	/**
	 * Hook for subclasses to open a record picked in the main form.
	 * 
	 * @param records Records of the open database
	 * @param selectedIndex Index of the picked record
	 */
	protected abstract void showRecord(RecordList records, int selectedIndex);
}
