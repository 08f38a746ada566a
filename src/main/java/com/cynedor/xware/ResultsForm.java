package com.cynedor.xware;

import com.codename1.q.ao;
import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.ui.BoundText;
import com.cynedor.ui.PageScrubber;
import com.cynedor.ui.PlainForm;
import com.cynedor.ui.PlatformButton;

/**
 * Displays a master list of titles for the database.
 */
public class ResultsForm extends com.codename1.q.v implements com.codename1.q.b.b
{
   /**
    * Built in buildUi as a ResultTable when viewMode is 1 and as a ResultList otherwise; casts to
    * PageScrubber are only valid when viewMode is 1.
    */
   protected com.codename1.q.ab resultList;
   protected com.codename1.q.f.b listModel;
   protected RecordList results;

   protected com.codename1.q.n letterBar;
   protected d_2 dbButton;
   protected k_2 dbItem;
   protected d_2 wlButton;
   protected k_2 wlItem;
   /**
    * Read once from "pf.fs" when the form is built, so a later change to that preference only
    * affects a newly created ResultsForm.
    */
   protected int viewMode;
   private AppMain app;
   protected com.codename1.q.v previousForm;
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
      // Captured in the constructor; a(e) calls cb() on it for the back command (id 1), but only
      // outside home mode.
      previousForm=com.codename1.q.q.c().A();
      this.homeMode=home;
      buildUi();
   }

   /**
    * Creates the Search results form.
    *
    * @param app the parent application
    * @param prev the previous form
    */
   public ResultsForm(AppMain app, com.codename1.q.v prev)
   {
      super(AppResources.getMessage("rw.msg.appname"));
      this.app=app;
      previousForm=prev;
      this.homeMode=false;
      buildUi();
   } // ctor

   private void buildUi()
   {
      f("ListResultsForm");
      // 1 gives the table view, 0 gives the list view with the letter bar; any other value builds
      // a ResultList with no letter bar.
      viewMode=AppResources.getInt("pf.fs", 0);

      // set the form layout
      a(new com.codename1.q.e.a());

      y(-2139062144);
      c_(false);

      // application title bar
      new BoundText(this, AppResources.getMessage("rw.msg.appname"));

      // create the bottom button bar
      com.codename1.q.n bottomBar=new com.codename1.q.n(new com.codename1.q.e.c(4));

      if (homeMode)
      {
         // add the home button if not iOS
         if (!Platform.isIos())
         {
            // Command id 1 is the same id as the back command, so a(e) tells them apart by
            // homeMode alone.
            k_2 cmd=new k_2(AppResources.getMessage("rw.menu.hm"), 1);
            da().a(cmd, ao.a.NEVER);
         }

         // add the search button
         PlatformButton but=new PlatformButton(AppResources.getMessage("rw.menu.srch"),
                 AppResources.getResource("xw_search.png"), 2);

         if (Platform.isIos())
            da().c(but);
         else
            da().a(but);

      } else
      {
         // add back command
         k_2 cmd=new k_2(AppResources.getMessage("rw.msg.nv.sr"), 1);
         k_2 second=cmd;
         k_2 first=cmd;
         // Coming from another ResultsForm, the back label reads rw.msg.nv.lst instead of
         // rw.msg.nv.sr; the id stays 1 either way.
         if (previousForm instanceof ResultsForm)
         {
            second=new k_2(AppResources.getMessage("rw.msg.nv.lst"), 1);
            first=second;
         }
         da().a(first, ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);

         com.codename1.q.aa titleArea=bS();
         titleArea.F(true);
         com.codename1.q.g.f style=titleArea.aY();
         com.codename1.q.t pad=style.l();
         style.a(com.codename1.q.t.a(pad.c(), pad.e(), 0));
      }

      // dbItem and wlItem are kept as fields because setStatusEnabled toggles them and their
      // buttons together.
      dbItem=new PlatformButton(AppResources.getMessage("rw.menu.db"),
              AppResources.getResource("xw_db.png"), 3);
      wlItem=new PlatformButton(AppResources.getMessage("rw.menu.wl"),
              AppResources.getResource("xw_wl.png"), 6);
      PlatformButton capButton=new PlatformButton(AppResources.getMessage("rw.menu.cap"),
              AppResources.getResource("xw_capture.png"), 4);
      PlatformButton prefButton=new PlatformButton(AppResources.getMessage("rw.menu.pref"),
              AppResources.getResource("xw_prefs.png"), 5);

      dbButton=new PlainForm(dbItem);
      bottomBar.a(dbButton);
      wlButton=new PlainForm(wlItem);
      bottomBar.a(wlButton);
      bottomBar.a(new PlainForm(capButton));
      bottomBar.a(new PlainForm(prefButton));

      // add the results list
      listModel=new com.codename1.q.f.b();

      // add the placeholder rows, the last one holds the section title
      listModel.a(new MediaItem(-2L));
      listModel.a(new MediaItem(-3L));
      listModel.a(new MediaItem(-1L, null,
              "", null,
              AppResources.getResource("icon.png")));

      if (viewMode==1)
      {
         resultList=new ResultTable();
         ((PageScrubber) resultList).setBubbleEnabled(false);
      } else
      {
         resultList=new ResultList();
         resultList.u(false);
      }

      resultList.a(this);
      resultList.a(new DatabaseListRenderer());
      resultList.h(false);

      // immediate active elements
      if (homeMode)
      {
         // Must run after resultList exists, because showSectionTitle installs listModel on it.
         showSectionTitle(AppResources.getMessage("rw.msg.dh.op"));
      }

      // add the results list in the center
      a((Object) "Center", (com.codename1.q.l) resultList);

      // home mode, add bottom bar in south
      if (homeMode)
      {
         // In home mode the bottom buttons appear only on iOS, Android and Windows; on any other
         // platform they are not added anywhere.
         if (Platform.isIos())
         {
            // add the bottom bar in the south
            a((Object) "South", (com.codename1.q.l) bottomBar);
         }
         if (Platform.isAndroid())
         {
            // add these buttons to the titlebar
            BoundText bt=(BoundText) da();
            if (bt!=null)
            {
               bt.addToTitleArea(dbItem);
               bt.addToTitleArea(wlItem);
               bt.addToTitleArea(capButton);
               bt.addToTitleArea(prefButton);
            }
         }
         if (Platform.isWindows())
         {
            // add these buttons to the titlebar
            BoundText bt=(BoundText) da();
            if (da()!=null)
            {
               bt.addToTitleArea(dbItem);
               bt.addToTitleArea(wlItem);
               bt.addToTitleArea(capButton);
               bt.addToTitleArea(prefButton);
            }
         }
      }

      if (viewMode==0)
      {
         // add a letter selection panel in the east
         letterBar=new com.codename1.q.n(new com.codename1.q.e.b(2));
         letterBar.g(false);
         com.codename1.q.g.f lbs=letterBar.aY();
         lbs.a(com.codename1.q.g.a.g());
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
            but.v(0);
            com.codename1.q.g.f s=but.aY();
            s.b(4);
            s.a(com.codename1.q.g.a.g());
            if (Platform.isIos())
            {
               s.b(0, 0, 0, 0);
               s.a(1, 0, 1, 1);
               s.e(s.c());
            } else if (Platform.isAndroid())
            {
               s.b(0, 0, 0, 0);
               s.a(0, 0, 1, 1);

               // pick a text color that contrasts with the bar
               if (lbs.c()>=0x777777)
               {
                  s.e(0);
               } else
               {
                  s.e(0xffffff);
               }
            }
            but.c(s);
            but.a(s);
            letterBar.a(but);
         }

         // wrap the letter bar in its own container
         com.codename1.q.e.c ebLayout=new com.codename1.q.e.c(4);
         ebLayout.a(4);
         ebLayout.a(true);
         com.codename1.q.n eb=new com.codename1.q.n(ebLayout);
         eb.g(true);
         eb.u(false);
         eb.a(letterBar);

         a((Object) "East", (com.codename1.q.l) eb);
      }

      m(this);

      // refresh the view when the orientation changes
      j(new com.codename1.q.b.b()
      {

         @Override
         public void a(com.codename1.q.b.a e)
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
                        // A plain background thread waits 500 ms, then calls aL(); an interrupt
                        // just cuts the wait short.
                        Thread.sleep(500L);
                     } catch (InterruptedException ie)
                     {
                     }
                     resultList.aL();
                  }
               }.start();
            }
         }
      });

   } // buildUi

   /**
    * Replaces the A to Z buttons with the section titles of the current results. It needs
    * resultList.G() to be a RecordList, and only acts in view mode 0, the only mode that has a
    * letterBar.
    */
   public void reloadLetters()
   {
      if (viewMode==0)
      {
         // reload the section titles in the letter bar
         letterBar.d_();
         com.codename1.q.g.f lbs=letterBar.aY();

         String[] titles=((RecordList) resultList.G()).getSectionKeys();

         for (int i=0; i<titles.length; i++)
         {
            ResultButton but=new ResultButton(titles[i]);
            but.v(0);
            but.u(2);
            com.codename1.q.g.f s=but.aY();
            s.b(4);
            s.a(com.codename1.q.g.a.g());
            if (Platform.isIos())
            {
               s.b(0, 0, 0, 0);
               s.a(1, 0, 1, 1);
            } else if (Platform.isAndroid())
            {
               s.b(0, 0, 0, 0);
               s.a(0, 0, 1, 1);

               if (lbs.c()>=0x777777)
               {
                  s.e(0);
               } else
               {
                  s.e(0xffffff);
               }
            }
            but.c(s);
            but.a(s);
            letterBar.a(but);
         }
         I();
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
         resultList.a(results);
         resultList.x(true);
         // The bubble is only enabled while real results are shown; buildUi and showSectionTitle
         // turn it off.
         if (viewMode==1)
            ((PageScrubber) resultList).setBubbleEnabled(true);
      } else
      {
         resultList.x(false);
      }
   } // setResults

   public void setFilter(final DatabaseHandle tb)
   {
      // The cast relies on buildUi having installed a DatabaseListRenderer.
      DatabaseListRenderer dispObj=(DatabaseListRenderer) resultList.bN();
      dispObj.setTable(tb);
   } // setFilter

   /**
    * Shows a message in the section title row.
    *
    * @param text the message
    */
   public void showSectionTitle(String text)
   {
      // Index 2 is the placeholder row built with id -1 in buildUi.
      MediaItem item=(MediaItem) listModel.a(2);
      item.parseTags(text);
      // After this, resultList.G() is listModel rather than results, so a(e) ignores taps until
      // setResults runs again.
      resultList.a(listModel);
      listModel.c(2);
      resultList.x(false);

      if (viewMode==1)
         ((PageScrubber) resultList).setBubbleEnabled(false);
   } // showSectionTitle

   public void selectRow(int index, boolean deselect)
   {
      resultList.a(index, deselect);
   } // selectRow

   public void setSelectedIndex(int index)
   {
      resultList.G().c(index);
   }

   public void setStatusEnabled(boolean enable)
   {
      dbButton.x(enable);
      wlButton.x(enable);
      dbItem.a("RW_STATUS", new Boolean(enable));
      wlItem.a("RW_STATUS", new Boolean(enable));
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
   public void a(com.codename1.q.b.a e)
   {
      // With no command attached, the event is treated as a row tap; it is acted on only while the
      // list shows the current results.
      k_2 cmd=e.f();
      if (cmd!=null)
      {
         // back command, only used outside of home mode
         if (!homeMode&&cmd.a()==1)
         {
            previousForm.cb();
         }
      } else if ((com.codename1.q.l) e.e()==resultList&&resultList.G()==results)
      {
         // show detail form for this row
         int index=results.b();
         if (index!=-1)
         {
            // The log is 1-based: index 0 logs "Displaying row 1".
            AppLog.log("Displaying row "+((index)+1));
            app.onStart(results, index);
            // Clears the selection so the row is not left highlighted when the user comes back.
            setSelectedIndex(-1);
         }
      }
   } // a

   /**
    * Implements a table view of search results.
    */
   public class ResultTable extends PageScrubber
   {

      @Override
      public void d(int oldx, int oldy)
      {
         // don't show selected rows on scroll
         super.d(oldx, oldy);
         G().c(-1);
      }

   } // class ResultTable

   /**
    * Implements a list view of search results.
    */
   public class ResultList extends com.codename1.q.ab
   {

      @Override
      public void d(int oldx, int oldy)
      {
         // don't show selected rows on scroll
         super.d(oldx, oldy);
         G().c(-1);
      }

   } // class ResultList

   class ResultButton extends d_2
   {

      public ResultButton(String text)
      {
         super(text);
      }

      @Override
      public void t()
      {
         // jump to the first row of this letter's section
         if (results!=null)
         {
            // -1 means no section matches; there is no jump, but the delayed repaint still runs.
            int index=results.indexOfSection(s());
            if (index!=-1)
            {
               resultList.a(index, true);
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
                  resultList.aL();
               }
            }.start();
         }
      }

      /**
       * Left empty on purpose, so the inherited behaviour never runs.
       */
      @Override
      public void u()
      {
         // suppress the default handling
      }

   } // class ResultButton
} // class ResultsForm
