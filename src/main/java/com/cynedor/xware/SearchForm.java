package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.ButtonGroup;
import com.codename1.ui.Command;
import com.codename1.ui.RadioButton;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.BaseButton;
import com.cynedor.ui.HelpDialogs;
import com.cynedor.ui.InputField;
import com.cynedor.ui.WrappingLabel;

import java.util.Vector;

/**
 * Form for entering search criteria and running searches.
 */
public class SearchForm extends com.codename1.ui.Form implements com.codename1.codescan.ScanResult, com.codename1.ui.events.ActionListener {

  /**
   * One search criterion: the field to search, the value, the mode
   * and the sort order.
   */
  private class SearchCriteria {

    private int type;
    private String value;
    private int mode;
    private boolean exact;
    private int order;

    /**
     * These are the defaults used when a row has no saved criterion: type index 0, empty value, no
     * mode, exact match and order index 0.
     */
    public SearchCriteria () {
      type = 0;
      value = "";
      mode = 0;
      exact = true;
      order = 0;
    }

    /**
     * Constructor
     * @param type the criteria type
     * @param order the sort order
     */
    public SearchCriteria (int type, int order) {
      this.type = type;
      this.value = "";
      mode = 0;
      exact = true;
      this.order = order;
    }

    /**
     * Constructor
     * @param type the criteria type
     * @param value the value to search for
     * @param mode the search mode: 1 for AND, 2 for OR, 0 for none
     * @param exact true for an exact match
     * @param order the sort order
     */
    public SearchCriteria (int type, String value, int mode, 
      boolean exact, int order) {
      this.type = type;
      this.value = value;
      this.mode = mode;
      this.exact = exact;
      this.order = order;
    }

    /**
     * Return the search criteria type.
     * @return the criteria type
     */
    public int getType () {
      return type;
    }

    /**
     * Return the search criteria value.
     * @return the criteria value
     */
    public String getValue () {
      return value;
    }

    /**
     * Return the search criteria mode.
     * @return the criteria mode: 1 for AND, 2 for OR, 0 for none
     */
    public int getMode () {
      return mode;
    }

    /**
     * Set the search criteria mode.
     * @param mode search criteria - 1 for AND, 2 for OR, or 0
     */
    public void setMode (int mode) {
      this.mode = mode;
    }

    /**
     * Return true if the value must match exactly.
     * @return true if the query is an exact match query
     */
    public boolean isExact () {
      return exact;
    }

    /**
     * Return the sort order.
     * @return the sort order
     */
    public int getOrder () {
      return order;
    }

    /**
     * Return a shallow copy of the state of this.
     * @return a copy of the state of this
     */
    public SearchCriteria copy () {
      // Strings are immutable, so copying the fields gives an independent criterion.
      return new SearchCriteria(type, value, mode, exact, order);
    }

    /**
     * Compare this with o for equality. Considered equal if all 
     * attributes are exactly equal.
     * @param o the object to test for equality
     * @return true if this equals o
     */
    @Override
    public boolean equals (Object o) {
      boolean result = false;
      if (o instanceof SearchCriteria) {
        SearchCriteria s = (SearchCriteria) o;
        if ((type == s.getType())
          && (value.equals(s.getValue()))
          && (mode == s.getMode())
          && (exact == s.isExact())
          && (order == s.getOrder())) {
          result = true;
        } 
      }
      return result;
    }
  }

  /**
   * A record describing a search criteria set.
   */
  private class SearchSnapshot {

    SearchCriteria[] criteria = new SearchCriteria[3];
    private int count;

    /**
     * Construct an instance of this with the given state.
     * @param criteria an array of query specifications
     * @param count the number of query specifications in criteria
     */
    public SearchSnapshot (SearchCriteria[] criteria, int count) {
      // Each present criterion is copied, so later changes to the form's criteria array do not
      // alter this snapshot. Null slots stay null.
      if (criteria[0] != null) {
        this.criteria[0] = criteria[0].copy();
      }
      if (criteria[1] != null) {
        this.criteria[1] = criteria[1].copy();
      }
      if (criteria[2] != null) {
        this.criteria[2] = criteria[2].copy();
      }
      this.count = count;
    }

    /**
     * Return the saved criteria.
     * @return the criteria
     */
    public SearchCriteria[] copyCriteria () {
      SearchCriteria[] result = new SearchCriteria[3];
      if (criteria[0] != null) {
        result[0] = criteria[0].copy();
      }
      if (criteria[1] != null) {
        result[1] = criteria[1].copy();
      }
      if (criteria[2] != null) {
        result[2] = criteria[2].copy();
      }
      return result;
    }

    /**
     * Return the number of valid elements in the result of copyCriteria
     * @return the validCount
     */
    public int getCount () {
      return count;
    }

    /**
     * Compare this with o for equality. Considered equal if all 
     * attributes are exactly equal. Note that the values of the active
     * elements in the criteria arrays and the count determine equality.
     * @param o the object to test for equality
     * @return true if this equals o
     */
    @Override
    public boolean equals (Object o) {
      boolean result = false;
      if (o instanceof SearchSnapshot) {
        SearchSnapshot s = (SearchSnapshot) o;
        // The counts must match before any slot is compared. All three slots are then compared,
        // even when count is lower.
        if (count == s.getCount()) {
          SearchCriteria[] snapshots = s.copyCriteria();
          for (int i=0; i<3; i++) {
            SearchCriteria mine = criteria[i];
            SearchCriteria theirs = snapshots[i];
            if ((mine == null) && (theirs == null)) {
              continue;
            }
            // A null slot against a non-null slot is unequal. Because of the checks before it, the
            // equals call runs only when both slots are non-null.
            if (((mine == null) && (theirs != null))
              || ((mine != null) && (theirs == null))
              || (!mine.equals(theirs))) {
              return result;
            }
          }
          result = true;
        }
      }
      return result;
    }
  }

  /**
   * A thread which searches for records that are wanted or on order.
   */
  private class OrderSearchThread extends Thread {

    /**
     * Constructor
     */
    public OrderSearchThread () {
      super();
    }

    /**
     * Run the background search thread.
     */
    @Override
    public void run () {

      int[] searchTypes = new int[3];
      String[] value = new String[3];
      boolean[] exact = new boolean[3];
      int[] joins = new int[3];
      int columnId = engine.statusSearchIndex();
      // Both criteria search the same column id, one for "Want" and one for "Ordered". The first
      // combinator is 2 (OR), so records in either state match. Only two slots are passed as
      // valid.
      searchTypes[0] = engine.idAt(columnId);
      value[0] = "Want";
      exact[0] = true;
      joins[0] = 2;
      searchTypes[1] = engine.idAt(columnId);
      value[1] = "Ordered";
      exact[1] = true;
      searchResult = engine.searchCriteria(2, searchTypes, value, exact, joins, 
        getSortOrder());
      com.codename1.ui.Display.getInstance().callSerially(new Runnable() {
        @Override
        public void run () {
          progressIndicator.setVisible(false);
          if ((searchResult == null) || (searchResult.getSize() == 0)) {
            statusLabel.setText(AppResources.getMessage("rw.msg.sr.nf"));
            statusLabel.getParent().revalidate();
          } else {
            activeForm.setResults(searchResult);
            activeForm.reloadLetters();
            activeForm.show();
            activeForm.setSelectedIndex(-1);
          }
        }
      });
    }
  }

  /**
   * A thread which executes searches for records with the field matching the
   * given value. One or more queries can be executed.
   */
  private class SearchThread extends Thread {

    /**
     * Constructor
     */
    public SearchThread () {
      super();
    }

    /**
     * Run the background search thread. Executes the search queries
     * as specified and posts the result to the results form.
     */
    @Override
    public void run () {

      // A single criterion goes through search. Two or three criteria go through searchCriteria.
      if (criteriaCount == 1) {
        searchResult = engine.search(getSearchType(0), getSearchValue(0),
          isEqualMatch(0), getSortOrder());
      } else {
        int[] searchTypes = new int[3];
        String[] value = new String[3];
        boolean[] exact = new boolean[3];
        int[] joins = new int[3];
        // All three slots are filled even when only two rows are shown, and criteriaCount tells
        // searchCriteria how many to use. A missing picker gives type -1, a missing field gives a
        // null value, and a missing toggle counts as an exact match.
        for (int i=0; i<3; i++) {
          searchTypes[i] = getSearchType(i);
          value[i] = getSearchValue(i);
          exact[i] = isEqualMatch(i);
          // The combinator defaults to 1 (AND) and becomes 2 (OR) only when the row's Or button
          // reports set. These are the same values as the SearchCriteria mode.
          joins[i] = 1;
          RadioButton c = orButtons[i];
          if ((c != null) && c.isSelected()) {
            joins[i] = 2;
          }
        }
        searchResult = engine.searchCriteria(criteriaCount, searchTypes, value, exact, 
          joins, getSortOrder());
      }
      // searchResult is written by this thread and read inside the Runnable. A null or empty
      // result leaves the results form untouched and only shows the not-found message.
      com.codename1.ui.Display.getInstance().callSerially(new Runnable() {
        @Override
        public void run () {
          progressIndicator.setVisible(false);
          if ((searchResult == null) || (searchResult.getSize() == 0)) {
            statusLabel.setText(AppResources.getMessage("rw.msg.sr.nf"));
            statusLabel.getParent().revalidate();
          } else {
            activeForm.setResults(searchResult);
            activeForm.reloadLetters();
            activeForm.show();
            activeForm.setSelectedIndex(-1);
          }
        }
      });
    }
  }
  protected ResultsForm waitingForm;
  protected ResultsForm resultsForm;
  protected ResultsForm activeForm;
  protected RecordList searchResult;
  private int criteriaCount;
  private WrappingLabel listHeader;
  private com.codename1.components.InfiniteProgress progressIndicator;
  private com.codename1.ui.Label statusLabel;
  private Command findCommand;
  private Command scanCommand;
  private com.codename1.ui.Container[] criteriaRows = new com.codename1.ui.Container[3];
  private SearchCriteria[] criteria = new SearchCriteria[3];
  private com.codename1.ui.spinner.Picker[] sourcePickers = new com.codename1.ui.spinner.Picker[3];
  private InputField[] searchFields = new InputField[3];
  private Button[] equalToggles = new Button[3];
  private RadioButton[] andButtons = new RadioButton[3];
  private RadioButton[] orButtons = new RadioButton[3];
  private RadioButton[] minButtons = new RadioButton[3];
  private boolean suppressSearch = false;
  private AppMain context;
  protected com.codename1.ui.Form parentForm;
  private DatabaseHandle engine;
  private Command listCommand;
  private Command clearCommand;
  private Button clearButton;
  private Command historyCommand;
  private Button historyButton;
  private com.codename1.ui.spinner.Picker orderPicker;
  private Vector history;
  private int historyIndex;
  private com.codename1.ui.Container resultPanel;
  protected boolean needsKeyboard;

  /**
   * Create a new search form.
   * @param context the app context
   */
  public SearchForm (AppMain context) {
    super(AppResources.getMessage("rw.msg.sr.tit"));
    setName("SearchForm");
    this.context = context;
    parentForm = com.codename1.ui.Display.getInstance().getCurrent();
    engine = context.getDatabase();
    addCommandListener(this);
    com.codename1.ui.Toolbar tb = getToolbar();

    // Command that returns to the list form
    listCommand = new Command(AppResources.getMessage("rw.msg.nv.lst"));
    tb.setBackCommand(listCommand, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);

    // Add Clear button to toolbar.
    clearCommand = new Command("", AppResources.getResource("xw_clear.png"), 
      4);
    tb.addCommandToRightBar(clearCommand);
    clearButton = tb.findCommandComponent(clearCommand);
    clearButton.addLongPressListener(this);

    // Add History button to toolbar.
    historyCommand = new Command("", AppResources.getResource("xw_hist.png"), 
      5);
    tb.addCommandToRightBar(historyCommand);
    historyButton = tb.findCommandComponent(historyCommand);
    historyButton.addLongPressListener(this);

    setLayout(new com.codename1.ui.layouts.BorderLayout());

    engine.filterSearchTypes(AppResources.getList("rw.msg.sr.sb"));
    // If the stored search type is the last-used choice, the last used type from pf.sr.lsb takes its
    // place. Stored values are field ids, as written from getSearchType, and indexOfId turns them
    // into a picker index. An unknown id falls back to index 0.
    int searchType = AppResources.getInt("pf.sr.sb", 0);
    if (engine.isLastUsedChoice(searchType)) {
      searchType = AppResources.getInt("pf.sr.lsb", 0);
    }
    searchType = engine.indexOfId(searchType);
    if (searchType < 0) {
      searchType = 0;
    }
    String[] list = engine.compactNonNull(AppResources.getList("rw.msg.sr.ob"));
    orderPicker = new com.codename1.ui.spinner.Picker();
    orderPicker.setStrings(list);
    int order = AppResources.getInt("pf.sr.ob", 0);
    // An order that indexOfPosition does not know falls back to the first entry.
    int which = engine.indexOfPosition(order);
    if (which < 0) {
      which = 0;
    }
    criteria[0] = new SearchCriteria(searchType, which);
    history = new Vector(6);
    historyIndex = -1;

    resultPanel = buildPanel(1);
    addComponent("Center", resultPanel);
    needsKeyboard = true;
  }

  /**
   * Reset the search fields to default state.
   */
  public void resetSearch () {

    int searchType = AppResources.getInt("pf.sr.sb", 0);
    if (engine.isLastUsedChoice(searchType)) {
      searchType = AppResources.getInt("pf.sr.lsb", 0);
    }
    searchType = engine.indexOfId(searchType);
    if (searchType < 0) {
      searchType = 0;
    }
    int which = AppResources.getInt("pf.sr.ob", 0);
    which = engine.indexOfPosition(which);
    if (which < 0) {
      which = 0;
    }
    criteria[0] = new SearchCriteria(searchType, which);
    resultPanel = buildPanel(1);
    addComponent("Center", resultPanel);
    revalidate();
  }

  /**
   * Display the previous search criteria in the search form.
   */
  public void recallPrevious () {

    if (history.size() == 0) {
      return; // Empty
    }
    // Each recall steps one entry back and wraps from the oldest entry to the newest. With three
    // entries and the index on 2 after a search, recalls show entries 1, 0, 2, 1 and so on.
    historyIndex--;
    if (historyIndex < 0) {
      historyIndex = history.size() - 1;
    }
    SearchSnapshot s = (SearchSnapshot) history.elementAt(historyIndex);
    // The snapshot hands out fresh copies, so editing the rebuilt form cannot change the stored
    // history.
    criteria = s.copyCriteria();
    criteriaCount = s.getCount();
    resultPanel = buildPanel(criteriaCount);
    addComponent("Center", resultPanel);
    revalidate();
  }

  /**
   * Build the search panel with the given number of criteria rows.
   * @param count the number of criteria rows
   * @return a new search panel
   */
  protected com.codename1.ui.Container buildPanel (int count) {
    com.codename1.ui.Container panel = new com.codename1.ui.Container();
    panel.setLayout(new com.codename1.ui.layouts.BoxLayout(com.codename1.ui.layouts.BoxLayout.Y_AXIS));
    panel.setScrollableY(true);
    panel.setFocusable(true);
    /* 
     * Criteria row(s):
     * 			/--------------------------------------------\
     * 			|    Title    (enum pick)   (input)           |
     * 			| ( toggle) And   Or   Min                         |
     * 			\--------------------------------------------/
     * 
     * Sort bar:
     * 			/--------------------------------------------\
     * 			|    Order    (enum pick)                     |
     * 			\--------------------------------------------/
     * 
     * Button bar:
     *   			/--------------------------------------------\
     * 			|        Scan   Find                        |
     * 			\--------------------------------------------/
     */
    SearchCriteria c = new SearchCriteria();
    if (criteria[0] != null) {
      c = criteria[0];
    }

    boolean use2Comps = Platform.isTablet();
    com.codename1.ui.Container blk1; // Each search block
    com.codename1.ui.layouts.GridBagLayout cs1; // Constraints;
    GridBagConstraints s1; // Component constraints;

    // Criteria row(s)
    listHeader = new WrappingLabel(AppResources.getMessage("rw.msg.sr.itr"));
    listHeader.setRows(3);
    listHeader.setSingleLineTextArea(false);
    listHeader.setFocusable(false);
    panel.addComponent(listHeader);
    for (int i=0; i<count; i++) {
      criteriaRows[i] = buildCriterionRow(i);
      panel.addComponent(criteriaRows[i]);
    }
    // criteriaCount is set only after the rows are built, and buildCriterionRow does not read it.
    criteriaCount = count;

    // Sort order
    blk1 = new com.codename1.ui.Container(); // Each search block
    cs1 = new com.codename1.ui.layouts.GridBagLayout(); // Constraints;
    s1 = new GridBagConstraints(); // Component constraints;
    blk1.setLayout(cs1);
    com.codename1.ui.Label orderLabel = new com.codename1.ui.Label(AppResources.getMessage("rw.msg.sr.obl"));
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 0;
    s1.gridy = 0;
    s1.gridwidth = 1;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.BOTH;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(0, 5, 0, 0);
    cs1.setConstraints(orderLabel, s1);
    blk1.addComponent(orderLabel);

    // Create the order enum pick
    String[] list = AppResources.getList("rw.msg.sr.ob");
    list = engine.compactNonNull(list);
    orderPicker = new com.codename1.ui.spinner.Picker();
    orderPicker.setStrings(list);
    orderPicker.setSelectedStringIndex(c.getOrder());
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 1;
    s1.gridy = 0;
    s1.gridwidth = use2Comps ? 1 : GridBagConstraints.REMAINDER;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.HORIZONTAL;
    s1.weightx = 0.1;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(0, 5, 0, 5);
    cs1.setConstraints(orderPicker, s1);
    blk1.addComponent(orderPicker);
    panel.addComponent(blk1);

    // Progress indicator
    blk1 = new com.codename1.ui.Container(); // Each search block
    com.codename1.ui.layouts.GridBagLayout cs2 = new com.codename1.ui.layouts.GridBagLayout(); // Constraints;
    blk1.setLayout(cs2);
    progressIndicator = new com.codename1.components.InfiniteProgress();
    progressIndicator.setVisible(false);
    com.codename1.ui.Container actPanel = new com.codename1.ui.Container(new com.codename1.ui.layouts.FlowLayout());
    actPanel.addComponent(progressIndicator);
    s1.anchor = GridBagConstraints.CENTER;
    s1.gridx = 0;
    s1.gridy = 0;
    s1.gridwidth = GridBagConstraints.REMAINDER;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.NONE;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(0, 10, 0, 10);
    cs2.setConstraints(actPanel, s1);
    blk1.addComponent(actPanel);
    panel.addComponent(blk1);

    // Add a status line
    statusLabel = new com.codename1.ui.Label(" ");
    panel.addComponent(statusLabel);

    // Add Scan and Find button bar
    com.codename1.ui.Container buttons1 = new com.codename1.ui.Container();
    buttons1.setLayout(new com.codename1.ui.layouts.FlowLayout(CENTER));
    scanCommand = new Command(AppResources.getMessage("rw.msg.sr.sc"),
      AppResources.getResource("xw_scan_find.png"));
    Button scanButton = new BaseButton(scanCommand);
    scanButton.setTextPosition(BOTTOM);
    buttons1.addComponent(scanButton);
    findCommand = new Command(AppResources.getMessage("rw.msg.sr.sr"),
      AppResources.getResource("xw_find.png"));
    Button findButton = new BaseButton(findCommand);
    findButton.setTextPosition(BOTTOM);
    buttons1.addComponent(findButton);
    panel.addComponent(buttons1);

    return panel;
  }

  /**
   * Return a container that holds the search criteria and controls for one criterion:
   * 	/--------------------------------------------\
   * 		|    Title    (enum pick)   (input)           |
   * 		| ( toggle) And   Or   Min                         |
   * 		\--------------------------------------------/
   */
  protected com.codename1.ui.Container buildCriterionRow (final int which) {
    SearchCriteria c = new SearchCriteria();
    if (criteria[which] != null) {
      c = criteria[which];
    }

    // Create panel to describe one criterion.
    com.codename1.ui.Container row1 = new com.codename1.ui.Container();
    com.codename1.ui.layouts.GridBagLayout cs1 = new com.codename1.ui.layouts.GridBagLayout(); // Constraints;
    GridBagConstraints s1 = new GridBagConstraints(); // Component constraints;
    row1.setLayout(cs1);

    row1.getUnselectedStyle().setBorder(com.codename1.ui.plaf.Border.createUnderlineBorder(2, com.codename1.charts.util.ColorUtil.WHITE));
    row1.getUnselectedStyle().setMargin(5, 5, 5, 5);

    // ...... Title label
    com.codename1.ui.Label searchLabel = new com.codename1.ui.Label(AppResources.getMessage("rw.msg.sr.sbl"));
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 0;
    s1.gridy = 0;
    s1.gridwidth = 1;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.BOTH;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(10, 5, 0, 0);
    cs1.setConstraints(searchLabel, s1);
    row1.addComponent(searchLabel);

    // ...... Type of query (enum pick)
    String[] list = AppResources.getList("rw.msg.sr.sb");
    list = engine.filterSearchTypes(list);
    sourcePickers[which] = new com.codename1.ui.spinner.Picker();
    sourcePickers[which].setStrings(list);
    sourcePickers[which].setSelectedStringIndex(c.getType());
    sourcePickers[which].addActionListener(this);
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 1;
    s1.gridy = 0;
    s1.gridwidth = Platform.isTablet() ? 1 : GridBagConstraints.REMAINDER;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.BOTH;
    s1.weightx = 0.1;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(10, 5, 0, 10);
    cs1.setConstraints(sourcePickers[which], s1);
    row1.addComponent(sourcePickers[which]);
    sourcePickers[which].getAllStyles();

    // ...... Query string
    searchLabel = new com.codename1.ui.Label(AppResources.getMessage("rw.msg.sr.sfl"));
    com.codename1.ui.Font lblFont = searchLabel.getUnselectedStyle().getFont();
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 0;
    s1.gridy = 1;
    s1.gridwidth = 1;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.BOTH;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(5, 5, 5, 5);
    cs1.setConstraints(searchLabel, s1);
    row1.addComponent(searchLabel);

    // ...... Input field
    searchFields[which] = new InputField();
    searchFields[which].setColumns(8);
    searchFields[which].setConstraint(com.codename1.ui.TextArea.NON_PREDICTIVE);
    searchFields[which].addActionListener(this);
    searchFields[which].putClientProperty("searchField", true);
    searchFields[which].setText(c.getValue());
    searchFields[which].getAllStyles().setFont(lblFont);
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 1;
    s1.gridy = 1;
    s1.gridwidth = 1;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.BOTH;
    s1.weightx = 0.1;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(5, 5, 5, 10);
    cs1.setConstraints(searchFields[which], s1);
    row1.addComponent(searchFields[which]);

    // ...... Equality toggle button
    equalToggles[which] = new Button(AppResources.getResource("xw_equal.png"));
    equalToggles[which].setToggle(true);
    equalToggles[which].addActionListener(this);
    equalToggles[which].addLongPressListener(this);
    com.codename1.ui.plaf.Style toggleStyle = equalToggles[which].getAllStyles();
    toggleStyle.setPadding(0, 0, 0, 0);
    toggleStyle.setMargin(0, 0, 0, 0);
    if (!c.isExact()) {
      equalToggles[which].setIcon(AppResources.getResource("xw_not_equal.png"));
      equalToggles[which].setToggle(false);
    }
    s1.anchor = GridBagConstraints.NORTHWEST;
    s1.gridx = 2;
    s1.gridy = 1;
    s1.gridwidth = 1;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.NONE;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(5, 5, 5, 10);
    cs1.setConstraints(equalToggles[which], s1);
    row1.addComponent(equalToggles[which]);
    // For a flagged type the value is forced to "Want" after the saved value was loaded, replacing
    // it.
    if (engine.isStatusSearch(sourcePickers[which].getSelectedStringIndex())) {
      searchFields[which].setText("Want");
    }

    // ...... And|Or|Min buttons
    com.codename1.ui.Container row2 = new com.codename1.ui.Container();
    ButtonGroup group = new ButtonGroup();
    row2.setLayout(new com.codename1.ui.layouts.FlowLayout(LEFT));
    int sep = 5;
    if (Platform.isAndroid()) {
      sep = 75;
    }
    andButtons[which] = new RadioButton(AppResources.getMessage("xw.msg.sr.sand"));
    andButtons[which].addActionListener(this);
    andButtons[which].setUnselectAllowed(false);
    andButtons[which].getAllStyles().setPaddingBottom(sep);
    row2.addComponent(andButtons[which]);
    group.add(andButtons[which]);

    orButtons[which] = new RadioButton(AppResources.getMessage("xw.msg.sr.sor"));
    orButtons[which].addActionListener(this);
    orButtons[which].setUnselectAllowed(false);
    orButtons[which].getAllStyles().setPaddingBottom(sep);
    row2.addComponent(orButtons[which]);
    group.add(orButtons[which]);

    minButtons[which] = new RadioButton(AppResources.getMessage("xw.msg.sr.smin"));
    minButtons[which].addActionListener(this);
    minButtons[which].setUnselectAllowed(false);
    minButtons[which].getAllStyles();
    row2.addComponent(minButtons[which]);
    group.add(minButtons[which]);

    // actionPerformed has Min branches only for rows 1 and 2, and And/Or branches only for rows 0
    // and 1. Row 0's Min and row 2's And and Or are set apart here to match.
    if (which == 0) {
      minButtons[which].setEnabled(false);
    } else if (which == 2) {
      andButtons[which].setEnabled(false);
      orButtons[which].setEnabled(false);
    }
    // Mode 1 restores And and mode 2 restores Or. Mode 0 leaves all three buttons off.
    if (c.getMode() == 1) {
      andButtons[which].setSelected(true);
    } else if (c.getMode() == 2) {
      orButtons[which].setSelected(true);
    }
    s1.anchor = GridBagConstraints.CENTER;
    s1.gridx = 0;
    s1.gridy = 2;
    s1.gridwidth = GridBagConstraints.REMAINDER;
    s1.gridheight = 1;
    s1.fill = GridBagConstraints.NONE;
    s1.weightx = 0;
    s1.weighty = 0;
    s1.insets = new com.codename1.ui.layouts.Insets(10, 0, 10, 0);
    cs1.setConstraints(row2, s1);
    row1.addComponent(row2);

    return row1;
  }

  /**
   * Reset the status line and keyboard flag before the form is displayed.
   */
  @Override
  public void show () {
    needsKeyboard = true;
    statusLabel.setText("");
    resultPanel.scrollComponentToVisible(listHeader);
    super.show();
  }

  /**
   * Reset the status line and keyboard flag before going back to this form.
   */
  @Override
  public void showBack () {
    needsKeyboard = true;
    statusLabel.setText("");
    super.showBack();
  }

  /**
   * Once the form is shown, start the soft keyboard if there is
   * a single search field to edit.
   */
  @Override
  public void onShowCompleted () {
    // The keyboard is requested only once per showing, and only for a single row whose type is not
    // flagged, since a flagged type already has its value preset.
    if (needsKeyboard) {
      needsKeyboard = false;
      if (criteriaCount <= 1) {
        if (!engine.isStatusSearch(sourcePickers[0].getSelectedStringIndex())) {
          com.codename1.ui.Display.getInstance().callSerially(new Runnable() {
            @Override
            public void run () {
              AppLog.log("Showing keyboard...");
              focusSearchField(0, 0);
            }
          });
        }
      }
    }
  }

  /**
   * Focus and display the keyboard to the given search field.
   * @param n the search field number to select
   * @param slow greater than 0 to wait briefly before editing on Android
   */
  public void focusSearchField (final int n, final int slow) {
    searchFields[n].requestFocus();
    // The second step runs only when pf.sr.dk is true, which is the default.
    if (AppResources.getBoolean("pf.sr.dk", true)) {
      com.codename1.ui.Display.getInstance().callSerially(new Runnable() {
        @Override
        public void run () {
          // On Android a nonzero slow waits 100 ms before editing starts. Picker changes pass 100
          // and row additions pass 0.
          if (Platform.isAndroid() && (slow > 0)) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException ex) {
              // Ignore
            }
          }
          searchFields[n].startEditing();
        }
      });
    }
  }

  /**
   * Validate that all necessary inputs are present and meet format requirements
   * and that all enum pickers have a valid selection.
   * @return true if all information is valid.
   */
  public boolean validateInputs () {
    // Rows are checked in order, and the first failing row ends the check. A missing picker or
    // order selection fails with no message. A blank value shows rw.msg.sr.er1 and moves focus to
    // that field. With no rows the result is true.
    boolean result = false;
    for (int i=0; i<criteriaCount; i++) {
      int n = sourcePickers[i].getSelectedStringIndex();
      if (n == -1) {
        return result;
      }
      String text = searchFields[i].getText();
      if (Platform.isBlank(text)) {
        statusLabel.setText(AppResources.getMessage("rw.msg.sr.er1"));
        statusLabel.getParent().revalidate();
        searchFields[i].requestFocus();
        return result;
      }
      if (orderPicker.getSelectedStringIndex() == -1) {
        return result;
      }
      // Each valid field is rewritten with engine.formatValue, so the search and the results title
      // use the formatted text.
      searchFields[i].setText(engine.formatValue(engine.idAt(n), text));
    }
    result = true;
    return result;
  }

  /**
   * Return the ID of the field selected in the given search type picker.
   * @param which the search picker to use
   * @return the search type
   */
  public int getSearchType (int which) {
    return sourcePickers[which] == null ? -1
      : engine.idAt(sourcePickers[which].getSelectedStringIndex());
  }

  /**
   * Return the text of the first search type picker.
   * @return the search title
   */
  public String getSearchTitle () {
    return sourcePickers[0].getSelectedString();
  }

  /**
   * Return the text entered in the text field specifying the query value.
   * @param which the search field to use
   * @return the search value
   */
  public String getSearchValue (int which) {
    String value = null;
    if (searchFields[which] != null) {
      value = searchFields[which].getText();
      // Hyphens are stripped only for platform id 2 when the first picker selects index
      // engine.barcodeSearchIndex(), the same index startScan selects.
      if (context.getPlatformId() == 2) {
        if (sourcePickers[0].getSelectedStringIndex() == engine.barcodeSearchIndex()) {
          value = Isbn.stripHyphens(value);
        }
      }
    }
    return value;
  }

  /**
   * Return true if this toggle control is set - that is, the search is an
   * exact match.
   * @param which the toggle to use
   * @return TRUE iff this is an exact match search
   */
  public boolean isEqualMatch (int which) {
    return equalToggles[which] == null ? true
      : equalToggles[which].isToggle();
  }

  /**
   * Return the selected index of the sort order picker.
   * @return the sort order index
   */
  public int getSortOrder () {
    return orderPicker.getSelectedStringIndex();
  }

  /**
   * Handle events from the UI, e.g. button clicks.
   * @param evt the event which invoked this action.
   */
  @Override
  public void actionPerformed (com.codename1.ui.events.ActionEvent evt) {
    Command command = evt.getCommand();
    Object source = evt.getSource();
    // Long presses only show help text and never trigger the action.
    if (evt.getEventType() == com.codename1.ui.events.ActionEvent.Type.LongPointerPress) {
      if (source == clearButton) {
        HelpDialogs.showHelp(clearButton,
          AppResources.getMessage("xw.tt.sr.cb"));
      } else if (source == historyButton) {
        HelpDialogs.showHelp(historyButton,
          AppResources.getMessage("xw.tt.sr.hb"));
      } else if (source == equalToggles[0]) {
        HelpDialogs.showHelp(equalToggles[0],
          AppResources.getMessage("xw.tt.sr.sob"));
      } else if (source == equalToggles[1]) {
        HelpDialogs.showHelp(equalToggles[1],
          AppResources.getMessage("xw.tt.sr.sob"));
      } else if (source == equalToggles[2]) {
        HelpDialogs.showHelp(equalToggles[2],
          AppResources.getMessage("xw.tt.sr.sob"));
      }
    } else {
      if (command != null) {
        // The list command shows the form stored at construction and skips all other handling.
        if (command == listCommand) {
          if (Platform.isAndroid()) {
            setTransitionOutAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());
          }
          parentForm.showBack();
          return;
        } else if (command == findCommand) {
          AppLog.log("Search command received");
          // Validate and format inputs
          if (validateInputs()) {
            AppResources.setInt("pf.sr.lsb", getSearchType(0));
            AppResources.setInt("pf.sr.lob", getSortOrder());
            AppResources.savePrefs();
            runSearch();
          }
          return;
        } else if (command == scanCommand) {
          if (Platform.isWindows()) {
            com.codename1.ui.Dialog.show(
              "Bookshelf Info",
              "Scanning is not currently implemented.",
              com.codename1.ui.Dialog.TYPE_INFO,
              null,
              "OK", null);
            return;
          } else {
            startScan();
            return;
          }
        } else if (command == clearCommand) {
          // Reset the criteria panel for a new search
          resetSearch();
        } else if (command == historyCommand) {
          // Show the previous search criteria
          recallPrevious();
        }
        // Clear and history commands fall through to this id check, and an id of 1 goes back.
        if (command.getId() == 1) {
          // Back button
          showBack();
          return;
        }
      }
      if (source == sourcePickers[0]) {
        if (engine.isStatusSearch(sourcePickers[0].getSelectedStringIndex())) {
          // Flagged type: preset the value
          searchFields[0].setText("Want");
        } else {
          // Only a leftover "Want" preset is cleared, compared ignoring case. Other typed text is
          // kept when switching to an unflagged type.
          if (searchFields[0].getText().equalsIgnoreCase("Want")) {
            searchFields[0].setText("");
          }
          focusSearchField(0, 100);
        }
      } // ... or one of the search types was changed
      else if (source == sourcePickers[1]) {
        if (engine.isStatusSearch(sourcePickers[1].getSelectedStringIndex())) {
          // Flagged type: preset the value
          searchFields[1].setText("Want");
        } else {
          if (searchFields[1].getText().equalsIgnoreCase("Want")) {
            searchFields[1].setText("");
          }
          focusSearchField(1, 100);
        }
      } else if (source == sourcePickers[2]) {
        if (engine.isStatusSearch(sourcePickers[2].getSelectedStringIndex())) {
          // Flagged type: preset the value
          searchFields[2].setText("Want");
        } else {
          if (searchFields[2].getText().equalsIgnoreCase("Want")) {
            searchFields[2].setText("");
          }
          focusSearchField(2, 100);
        }
      } // ... or an input field received a change
      else if (source == searchFields[0]
        || source == searchFields[1] || source == searchFields[2]) {
        AppLog.log("Search field received");
        AppLog.log("Type=" + evt.getEventType());
        // Got a CR on Windows, ignore second one
        if (Platform.isWindows()) {
          // On Windows the flag alternates. The first search-field event runs a search, the next
          // one is dropped, and the cycle repeats.
          if (suppressSearch) {
            suppressSearch = false;
            return;
          } else {
            suppressSearch = true;
          }
        }
        // Validate and format inputs
        if (validateInputs()) {
          AppResources.setInt("pf.sr.lsb", getSearchType(0));
          AppResources.setInt("pf.sr.lob", getSortOrder());
          AppResources.savePrefs();
          runSearch();
        }
      } // ... or one of the equality toggle buttons was pushed
      else if (source == equalToggles[0]) {
        // The image and the value given to setToggle() are switched together, matching what
        // buildCriterionRow sets for exact and non-exact rows.
        if (equalToggles[0].isToggle()) {
          equalToggles[0].setIcon(AppResources.getResource("xw_not_equal.png"));
          equalToggles[0].setToggle(false);
        } else {
          equalToggles[0].setIcon(AppResources.getResource("xw_equal.png"));
          equalToggles[0].setToggle(true);
        }
      } else if (source == equalToggles[1]) {
        if (equalToggles[1].isToggle()) {
          equalToggles[1].setIcon(AppResources.getResource("xw_not_equal.png"));
          equalToggles[1].setToggle(false);
        } else {
          equalToggles[1].setIcon(AppResources.getResource("xw_equal.png"));
          equalToggles[1].setToggle(true);
        }
      } else if (source == equalToggles[2]) {
        if (equalToggles[2].isToggle()) {
          equalToggles[2].setIcon(AppResources.getResource("xw_not_equal.png"));
          equalToggles[2].setToggle(false);
        } else {
          equalToggles[2].setIcon(AppResources.getResource("xw_equal.png"));
          equalToggles[2].setToggle(true);
        }
      } // ... or one of the And buttons was pushed
      else if (source == andButtons[0]) {
        // When a second row is already shown, pressing And only selects it. Otherwise the form
        // grows from one row to two and the new row's field gets focus.
        if (criteriaCount > 1) {
          andButtons[0].setSelected(true);
        } else {
          saveCriteria();
          removeAll();
          // buildPanel creates new And, Or and Min buttons for each row it builds. The button is
          // therefore switched on only after the rebuild, since an earlier call would land on a
          // discarded button. saveCriteria runs first so the rebuilt rows reload the values
          // already typed.
          resultPanel = buildPanel(2);
          addComponent("Center", resultPanel);
          // Turn on the button
          andButtons[0].setSelected(true);
          revalidate();
          focusSearchField(1, 0);
        }
      } else if (source == orButtons[0]) {
        if (criteriaCount > 1) {
          orButtons[0].setSelected(true);
        } else {
          saveCriteria();
          removeAll();
          resultPanel = buildPanel(2);
          addComponent("Center", resultPanel);
          // Turn on the button
          orButtons[0].setSelected(true);
          revalidate();
          focusSearchField(1, 0);
        }
      } else if (source == andButtons[1]) {
        // This works like row 0, but grows the form from two rows to three. There is no And or Or
        // branch for row 2, so three rows is the limit.
        if (criteriaCount > 2) {
          andButtons[1].setSelected(true);
        } else {
          saveCriteria();
          removeAll();
          resultPanel = buildPanel(3);
          addComponent("Center", resultPanel);
          // Turn on the button.
          andButtons[1].setSelected(true);
          revalidate();
          focusSearchField(2, 0);
        }
      } else if (source == orButtons[1]) {
        if (criteriaCount > 2) {
          orButtons[1].setSelected(true);
        } else {
          saveCriteria();
          removeAll();
          resultPanel = buildPanel(3);
          addComponent("Center", resultPanel);
          // Turn on the button.
          orButtons[1].setSelected(true);
          revalidate();
          focusSearchField(2, 0);
        }
      } // ... or one of the Min buttons was pushed
      else if (source == minButtons[1]) {
        criteriaRows[1] = criteriaRows[2];
        criteriaRows[2] = null;
        // saveCriteria runs while criteriaCount still includes the row being removed. The count is
        // lowered before buildPanel, so only the remaining rows are rebuilt.
        saveCriteria();
        // The third row, if shown, moves up into the removed row's place. Otherwise row 0 becomes
        // the last row, so its And/Or mode is cleared to 0.
        criteria[1] = criteria[2];
        criteria[2] = null;
        if (criteria[1] == null) criteria[0].setMode(0);
        removeAll();
        criteriaCount--;
        resultPanel = buildPanel(criteriaCount);
        addComponent("Center", resultPanel);
        revalidate();
      } else if (source == minButtons[2]) {
        criteriaRows[2] = null;
        saveCriteria();
        // Row 1 becomes the last row, so its And/Or mode is cleared to 0.
        criteria[1].setMode(0);
        removeAll();
        criteriaCount--;
        resultPanel = buildPanel(criteriaCount);
        addComponent("Center", resultPanel);
        revalidate();
      }
    }
  }

  /**
   * Save the currently displayed search criteria in the criteria array.
   */
  public void saveCriteria () {
    AppLog.log("saveSearchSettings");
    // All three slots are cleared first so rows beyond criteriaCount do not keep old criteria.
    criteria[0] = null;
    criteria[1] = null;
    criteria[2] = null;
    for (int i=0; i<criteriaCount; i++) {
      // And takes precedence if both buttons report set, and a row with neither gets mode 0. Every
      // criterion records the index of the one shared order picker.
      int mode = 0;
      if (andButtons[i].isSelected()) {
        mode = 1;

      } else if (orButtons[i].isSelected()) {
        mode = 2;

      }
      criteria[i] = new SearchCriteria(sourcePickers[i].getSelectedStringIndex(),
        searchFields[i].getText(), mode, equalToggles[i].isToggle(), orderPicker.getSelectedStringIndex());
    }
  }

  /**
   * Execute the search using the displayed criteria. The search runs in a
   * background thread.
   */
  public void runSearch () {

    // The indicator is switched back off in the search thread's Runnable.
    progressIndicator.setVisible(true);
    // Get the search title
    String searchName = getSearchTitle();
    // A trailing " Search" is 7 characters, so "Title Search" becomes "Title" in the results
    // title.
    if (searchName.endsWith(" Search")) {
      searchName = searchName.substring(0, searchName.length() - 7);
    }
    String title = AppResources.getMessage("rw.msg.sr.rtit") + " " +
      searchName + ": ";
    // Non-exact searches show U+2260 before the value, and "..." marks that further criteria were
    // used.
    if (isEqualMatch(0)) {
      title += getSearchValue(0);
    } else {
      title += "\u2260" + getSearchValue(0);
    }
    if (criteriaCount > 1) {
      title += "...";
    }
    activeForm = resultsForm;
    // Create a new form if necessary
    if (activeForm == null) {
      activeForm = new ResultsForm(context, false);
      activeForm.addCommandListener(this);
      activeForm.setDatabase(engine);
    }
    if (activeForm.getToolbar() == null) {
      activeForm.setTitle(title);
    } else {
      activeForm.getToolbar().setTitle(title);
    }

    // Save the search inputs - they will be used if the user
    // backs out.
    saveCriteria();

    // Add new snapshot to the search history, but only if necessary
    SearchSnapshot snapshot = new SearchSnapshot(criteria, criteriaCount);
    // Always do first search
    if ((history.size() == 0) || !snapshot.equals(history.elementAt(historyIndex))) {
      history.addElement(snapshot);
      // The history keeps at most five snapshots. The sixth distinct search drops the oldest, so
      // the size stays 5 and historyIndex ends at 4.
      if (history.size() > 5) {
        history.removeElementAt(0);
      }
      historyIndex = history.size() - 1;
    }
    new SearchThread().start();
  }

  /**
   * Search for all records that are wanted or on order.
   */
  public void runOrderSearch () {

    // A status search index of -1 means the catalog has no status column, so no form is set up
    // and no thread starts.
    if (engine.statusSearchIndex() == -1) {
      // Can't search for wishlist or for on order.
      return;
    }
    String title = AppResources.getMessage("xw.msg.sr.wtit");
    activeForm = waitingForm;
    // Create a new form if necessary
    if (activeForm == null) {
      activeForm = new ResultsForm(context, false);
      activeForm.setDatabase(engine);
    }
    if (activeForm.getToolbar() == null) {
      activeForm.setTitle(title);
    } else {
      activeForm.getToolbar().setTitle(title);
    }
    new OrderSearchThread().start();
  }

  /**
   * Start a platform barcode scan. The result is read in the scan completed callback.
   */
  public void startScan () {

    // Switch the first search type to barcode, then scan...
    try {
      // If this selection throws IllegalArgumentException, rw.msg.sr.er3 is shown and no scan
      // starts. A null scanner shows rw.msg.sr.er4 instead.
      sourcePickers[0].setSelectedStringIndex(engine.barcodeSearchIndex());
    } catch (IllegalArgumentException ex) {
      statusLabel.setText(AppResources.getMessage("rw.msg.sr.er3"));
      statusLabel.getParent().revalidate();
      return;
    }
    com.codename1.ext.codescan.CodeScanner scanner = com.codename1.ext.codescan.CodeScanner.getInstance();
    if (scanner == null) {
      statusLabel.setText(AppResources.getMessage("rw.msg.sr.er4"));
      statusLabel.getParent().revalidate();
      return;
    }
    scanner.scanBarCode(this);
  }

  /**
   * Barcode scan cancelled.
   */
  @Override
  public void scanCanceled () {
    return;
  }

  /**
   * Read barcode and store the data in the search text field.
   * @param contents the barcode contents
   * @param formatString the barcode format name (ignored)
   * @param rawBytes unused byte array of the raw bytes in the barcode
   */
  @Override
  public void scanCompleted (String contents,
    String formatString,
    byte[] rawBytes) {
    AppLog.log("Scan completed=" + contents);
    if (Platform.isBlank(contents)) {
      // A blank scan becomes "No Barcode", so the field is never empty and validation does not
      // stop at the blank check.
      contents = "No Barcode";
    }
    // Strip the leading zero of an EAN-13 code to get UPC-A
    if (contents.length() == 13 && contents.substring(
      0, 1).equals("0")) {
      // For example, "0012345678905" becomes "012345678905", which has 12 digits. Other lengths,
      // or a leading digit other than 0, are kept as scanned.
      contents = contents.substring(1);
    }
    searchFields[0].setText(contents);
    if (validateInputs()) {
      if (context.getPlatformId() == 2) {
        // This uses the scanned text rather than the value validateInputs wrote into the field,
        // and replaces that value with the formatted ISBN.
        String canonical = Isbn.toCanonicalIsbn(contents);
        contents = Isbn.formatIsbn(canonical);
        searchFields[0].setText(contents);
      }
      AppResources.setInt("pf.sr.lsb", getSearchType(0));
      AppResources.setInt("pf.sr.lob", getSortOrder());
      AppResources.savePrefs();
      runSearch();
    }
  }

  /**
   * Barcode scan error.
   * @param errorCode the error
   * @param message the associated message describing the error
   */
  @Override
  public void scanError (int errorCode, String message) {
    return;
  }
}
