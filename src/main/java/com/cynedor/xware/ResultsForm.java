package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Toolbar;
import com.cynedor.ui.FormToolbar;
import com.cynedor.ui.PageScrubber;
import com.cynedor.ui.PlainButton;
import com.cynedor.ui.PlatformCommand;

/**
 * Displays a master list of titles for the database.
 */
public class ResultsForm extends com.codename1.ui.Form implements com.codename1.ui.events.ActionListener
{
   /**
    * Built in buildUi as a ResultTable when viewMode is 1 and as a ResultList otherwise; casts to
    * PageScrubber are only valid when viewMode is 1.
    */
   protected com.codename1.ui.List resultList;
   protected com.codename1.ui.list.DefaultListModel listModel;
   protected RecordList results;

   protected com.codename1.ui.Container letterBar;
   protected Button dbButton;
   protected Command dbItem;
   protected Button wlButton;
   protected Command wlItem;
   /**
    * Read once from "pf.fs" when the form is built, so a later change to that preference only
    * affects a newly created ResultsForm.
    */
   protected int viewMode;
   private AppMain app;
   protected com.codename1.ui.Form previousForm;
   protected boolean homeMode; // else search mode

   /**
    * Creates the Search results form.
    *
    * @param app the parent application
    * @param home true for the home screen layout
    */
   public ResultsForm(AppMain app, boolean home)
   {
      super(AppResources.getMessage("rw.msg.appname"));
      this.app=app;
      // Captured in the constructor; actionPerformed calls showBack() on it for the back command
      // (id 1), but only outside home mode.
      previousForm=com.codename1.ui.Display.getInstance().getCurrent();
      this.homeMode=home;
      buildUi();
   }

   /**
    * Creates the Search results form.
    *
    * @param app the parent application
    * @param prev the previous form
    */
   public ResultsForm(AppMain app, com.codename1.ui.Form prev)
   {
      super(AppResources.getMessage("rw.msg.appname"));
      this.app=app;
      previousForm=prev;
      this.homeMode=false;
      buildUi();
   } // ctor

   private void buildUi()
   {
      setName("ListResultsForm");
      // 1 gives the table view, 0 gives the list view with the letter bar; any other value builds
      // a ResultList with no letter bar.
      viewMode=AppResources.getInt("pf.fs", 0);

      // set the form layout
      setLayout(new com.codename1.ui.layouts.BorderLayout());

      setTintColor(-2139062144);
      setScrollable(false);

      // application title bar
      new FormToolbar(this, AppResources.getMessage("rw.msg.appname"));

      // create the bottom button bar
      com.codename1.ui.Container bottomBar=new com.codename1.ui.Container(new com.codename1.ui.layouts.FlowLayout(CENTER));

      if (homeMode)
      {
         // add the home button if not iOS
         if (!Platform.isIos())
         {
            // Command id 1 is the same id as the back command, so actionPerformed tells them apart by
            // homeMode alone.
            Command cmd=new Command(AppResources.getMessage("rw.menu.hm"), 1);
            getToolbar().setBackCommand(cmd, Toolbar.BackCommandPolicy.NEVER);
         }

         // add the search button
         PlatformCommand searchItem=new PlatformCommand(AppResources.getMessage("rw.menu.srch"),
                 AppResources.getResource("xw_search.png"), 2);

         if (Platform.isIos())
            getToolbar().addCommandToRightBar(searchItem);
         else
            getToolbar().addCommandToOverflowMenu(searchItem);

      } else
      {
         // add back command
         Command cmd=new Command(AppResources.getMessage("rw.msg.nv.sr"), 1);
         // Coming from another ResultsForm, the back label reads rw.msg.nv.lst instead of
         // rw.msg.nv.sr; the id stays 1 either way.
         if (previousForm instanceof ResultsForm)
         {
            cmd=new Command(AppResources.getMessage("rw.msg.nv.lst"), 1);
         }
         getToolbar().setBackCommand(cmd, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);

         com.codename1.ui.Label titleArea=getTitleComponent();
         titleArea.setEndsWith3Points(true);
         com.codename1.ui.plaf.Style style=titleArea.getUnselectedStyle();
         com.codename1.ui.Font font=style.getFont();
         style.setFont(com.codename1.ui.Font.createSystemFont(font.getFace(), font.getStyle(), com.codename1.ui.Font.SIZE_MEDIUM));
      }

      // dbItem and wlItem are kept as fields because setStatusEnabled toggles them and their
      // buttons together.
      dbItem=new PlatformCommand(AppResources.getMessage("rw.menu.db"),
              AppResources.getResource("xw_db.png"), 3);
      wlItem=new PlatformCommand(AppResources.getMessage("rw.menu.wl"),
              AppResources.getResource("xw_wl.png"), 6);
      PlatformCommand captureItem=new PlatformCommand(AppResources.getMessage("rw.menu.cap"),
              AppResources.getResource("xw_capture.png"), 4);
      PlatformCommand prefsItem=new PlatformCommand(AppResources.getMessage("rw.menu.pref"),
              AppResources.getResource("xw_prefs.png"), 5);

      dbButton=new PlainButton(dbItem);
      bottomBar.addComponent(dbButton);
      wlButton=new PlainButton(wlItem);
      bottomBar.addComponent(wlButton);
      bottomBar.addComponent(new PlainButton(captureItem));
      bottomBar.addComponent(new PlainButton(prefsItem));

      // add the results list
      listModel=new com.codename1.ui.list.DefaultListModel();

      // add the placeholder rows, the last one holds the section title
      listModel.addItem(new MediaItem(-2L));
      listModel.addItem(new MediaItem(-3L));
      listModel.addItem(new MediaItem(-1L, null,
              "", null,
              AppResources.getResource("icon.png")));

      if (viewMode==1)
      {
         resultList=new ResultTable();
         ((PageScrubber) resultList).setBubbleEnabled(false);
      } else
      {
         resultList=new ResultList();
         resultList.setFocusable(false);
      }

      resultList.addActionListener(this);
      resultList.setRenderer(new DatabaseListRenderer());
      resultList.setScrollToSelected(false);

      // immediate active elements
      if (homeMode)
      {
         // Must run after resultList exists, because showSectionTitle installs listModel on it.
         showSectionTitle(AppResources.getMessage("rw.msg.dh.op"));
      }

      // add the results list in the center
      addComponent("Center", resultList);

      // home mode, add bottom bar in south
      if (homeMode)
      {
         // In home mode the bottom buttons appear only on iOS, Android and Windows; on any other
         // platform they are not added anywhere.
         if (Platform.isIos())
         {
            // add the bottom bar in the south
            addComponent("South", bottomBar);
         }
         if (Platform.isAndroid())
         {
            // add these buttons to the titlebar
            FormToolbar toolbar=(FormToolbar) getToolbar();
            if (toolbar!=null)
            {
               toolbar.addToTitleArea(dbItem);
               toolbar.addToTitleArea(wlItem);
               toolbar.addToTitleArea(captureItem);
               toolbar.addToTitleArea(prefsItem);
            }
         }
         if (Platform.isWindows())
         {
            // add these buttons to the titlebar
            FormToolbar toolbar=(FormToolbar) getToolbar();
            if (getToolbar()!=null)
            {
               toolbar.addToTitleArea(dbItem);
               toolbar.addToTitleArea(wlItem);
               toolbar.addToTitleArea(captureItem);
               toolbar.addToTitleArea(prefsItem);
            }
         }
      }

      if (viewMode==0)
      {
         // add a letter selection panel in the east
         letterBar=new com.codename1.ui.Container(new com.codename1.ui.layouts.BoxLayout(com.codename1.ui.layouts.BoxLayout.Y_AXIS));
         letterBar.setScrollableY(false);
         com.codename1.ui.plaf.Style barStyle=letterBar.getUnselectedStyle();
         barStyle.setBorder(com.codename1.ui.plaf.Border.createEmpty());
         char[] letters=new char[]
         {
            'A'
         };
         // The single char is bumped after each button is made, so the 26 buttons read "A" through
         // "Z".
         for (int i=0; i<26; i++)
         {
            ResultButton but=new ResultButton(new String(letters));
            letters[0]++;
            but.setGap(0);
            com.codename1.ui.plaf.Style s=but.getUnselectedStyle();
            s.setAlignment(CENTER);
            s.setBorder(com.codename1.ui.plaf.Border.createEmpty());
            if (Platform.isIos())
            {
               s.setMargin(0, 0, 0, 0);
               s.setPadding(1, 0, 1, 1);
               s.setFgColor(s.getBgColor());
            } else if (Platform.isAndroid())
            {
               s.setMargin(0, 0, 0, 0);
               s.setPadding(0, 0, 1, 1);

               // pick a text color that contrasts with the bar
               if (barStyle.getBgColor()>=0x777777)
               {
                  s.setFgColor(0);
               } else
               {
                  s.setFgColor(0xffffff);
               }
            }
            but.setSelectedStyle(s);
            but.setPressedStyle(s);
            letterBar.addComponent(but);
         }

         // wrap the letter bar in its own container
         com.codename1.ui.layouts.FlowLayout letterLayout=new com.codename1.ui.layouts.FlowLayout(CENTER);
         letterLayout.setAlign(CENTER);
         letterLayout.setFillRows(true);
         com.codename1.ui.Container letterPanel=new com.codename1.ui.Container(letterLayout);
         letterPanel.setScrollableY(true);
         letterPanel.setFocusable(false);
         letterPanel.addComponent(letterBar);

         addComponent("East", letterPanel);
      }

      addCommandListener(this);

      // refresh the view when the orientation changes
      addOrientationListener(new com.codename1.ui.events.ActionListener()
      {

         @Override
         public void actionPerformed(com.codename1.ui.events.ActionEvent e)
         {
            // Orientation changes are ignored until a database is open.
            DatabaseHandle db=app.getDatabase();
            if (db!=null&&db.isOpen())
            {
               AppLog.log("Orientation Change");
               refreshView();

               // repaint the list after a short delay
               new Thread()
               {

                  @Override
                  public void run()
                  {
                     try
                     {
                        // A plain background thread waits 500 ms, then calls repaint(); an interrupt
                        // just cuts the wait short.
                        Thread.sleep(500L);
                     } catch (InterruptedException ie)
                     {
                     }
                     resultList.repaint();
                  }
               }.start();
            }
         }
      });

   } // buildUi

   /**
    * Replaces the A to Z buttons with the section titles of the current results. It needs
    * resultList.getModel() to be a RecordList, and only acts in view mode 0, the only mode that has a
    * letterBar.
    */
   public void reloadLetters()
   {
      if (viewMode==0)
      {
         // reload the section titles in the letter bar
         letterBar.removeAll();
         com.codename1.ui.plaf.Style barStyle=letterBar.getUnselectedStyle();

         String[] titles=((RecordList) resultList.getModel()).getSectionKeys();

         for (int i=0; i<titles.length; i++)
         {
            ResultButton but=new ResultButton(titles[i]);
            but.setGap(0);
            but.setTextPosition(BOTTOM);
            com.codename1.ui.plaf.Style s=but.getUnselectedStyle();
            s.setAlignment(CENTER);
            s.setBorder(com.codename1.ui.plaf.Border.createEmpty());
            if (Platform.isIos())
            {
               s.setMargin(0, 0, 0, 0);
               s.setPadding(1, 0, 1, 1);
            } else if (Platform.isAndroid())
            {
               s.setMargin(0, 0, 0, 0);
               s.setPadding(0, 0, 1, 1);

               if (barStyle.getBgColor()>=0x777777)
               {
                  s.setFgColor(0);
               } else
               {
                  s.setFgColor(0xffffff);
               }
            }
            but.setSelectedStyle(s);
            but.setPressedStyle(s);
            letterBar.addComponent(but);
         }
         revalidate();
      }
   } // reloadLetters

   public void setResults(RecordList results)
   {
      this.results=results;

      // Passing null leaves the old rows on screen but clears the results field, so row taps and
      // letter jumps do nothing.
      if (this.results!=null)
      {
         // set the results
         resultList.setModel(results);
         resultList.setEnabled(true);
         // The bubble is only enabled while real results are shown; buildUi and showSectionTitle
         // turn it off.
         if (viewMode==1)
            ((PageScrubber) resultList).setBubbleEnabled(true);
      } else
      {
         resultList.setEnabled(false);
      }
   } // setResults

   public void setDatabase(final DatabaseHandle database)
   {
      // The cast relies on buildUi having installed a DatabaseListRenderer.
      DatabaseListRenderer renderer=(DatabaseListRenderer) resultList.getRenderer();
      renderer.setDatabase(database);
   } // setDatabase

   /**
    * Shows a message in the section title row.
    *
    * @param text the message
    */
   public void showSectionTitle(String text)
   {
      // Index 2 is the placeholder row built with id -1 in buildUi.
      MediaItem item=(MediaItem) listModel.getItemAt(2);
      item.parseTags(text);
      // After this, resultList.getModel() is listModel rather than results, so actionPerformed
      // ignores taps until setResults runs again.
      resultList.setModel(listModel);
      listModel.setSelectedIndex(2);
      resultList.setEnabled(false);

      if (viewMode==1)
         ((PageScrubber) resultList).setBubbleEnabled(false);
   } // showSectionTitle

   public void selectRow(int index, boolean deselect)
   {
      resultList.setSelectedIndex(index, deselect);
   } // selectRow

   public void setSelectedIndex(int index)
   {
      resultList.getModel().setSelectedIndex(index);
   }

   public void setStatusEnabled(boolean enable)
   {
      dbButton.setEnabled(enable);
      wlButton.setEnabled(enable);
      dbItem.putClientProperty("RW_STATUS", new Boolean(enable));
      wlItem.putClientProperty("RW_STATUS", new Boolean(enable));
   }

   /**
    * Refreshes the view if possible.
    */
   public void refreshView()
   {
      // Does nothing in list mode.
      if (viewMode==1)
      {
         ((PageScrubber) resultList).reset();
      }
   }

   /**
    * Handles an action that occurred.
    *
    * @param e contains the action info
    */
   @Override
   public void actionPerformed(com.codename1.ui.events.ActionEvent e)
   {
      // With no command attached, the event is treated as a row tap; it is acted on only while the
      // list shows the current results.
      Command cmd=e.getCommand();
      if (cmd!=null)
      {
         // back command, only used outside of home mode
         if (!homeMode&&cmd.getId()==1)
         {
            previousForm.showBack();
         }
      } else if (e.getSource()==resultList&&resultList.getModel()==results)
      {
         // show detail form for this row
         int index=results.getSelectedIndex();
         if (index!=-1)
         {
            // The log is 1-based: index 0 logs "Displaying row 1".
            AppLog.log("Displaying row "+(index+1));
            app.showRecord(results, index);
            // Clears the selection so the row is not left highlighted when the user comes back.
            setSelectedIndex(-1);
         }
      }
   }

   /**
    * Implements a table view of search results.
    */
   public class ResultTable extends PageScrubber
   {

      @Override
      public void pointerReleased(int oldx, int oldy)
      {
         // don't show selected rows on scroll
         super.pointerReleased(oldx, oldy);
         getModel().setSelectedIndex(-1);
      }

   } // class ResultTable

   /**
    * Implements a list view of search results.
    */
   public class ResultList extends com.codename1.ui.List
   {

      @Override
      public void pointerReleased(int oldx, int oldy)
      {
         // don't show selected rows on scroll
         super.pointerReleased(oldx, oldy);
         getModel().setSelectedIndex(-1);
      }

   } // class ResultList

   class ResultButton extends Button
   {

      public ResultButton(String text)
      {
         super(text);
      }

      @Override
      public void pressed()
      {
         // jump to the first row of this letter's section
         if (results!=null)
         {
            // -1 means no section matches; there is no jump, but the delayed repaint still runs.
            int index=results.indexOfSection(getText());
            if (index!=-1)
            {
               resultList.setSelectedIndex(index, true);
            }
            new Thread()
            {

               @Override
               public void run()
               {
                  try
                  {
                     Thread.sleep(500L);
                  } catch (InterruptedException e)
                  {
                  }
                  resultList.repaint();
               }
            }.start();
         }
      }

      /**
       * Left empty on purpose, so the inherited behaviour never runs.
       */
      @Override
      public void released()
      {
         // suppress the default handling
      }

   } // class ResultButton
} // class ResultsForm
