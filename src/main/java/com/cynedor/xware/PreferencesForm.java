/*
 * Presents the application's settings as a list whose rows open sub-forms, choice lists or an
 * About page, with each row's behavior chosen through a parallel actions array. The About page is
 * an HTML template whose placeholders are filled from the database, the icon and Display
 * properties. On the back command the form saves preferences, applies the orientation choice,
 * returns to its parent form, and tells the owner only if the sort or view values differ from
 * those captured when the form was built.
 */
package com.cynedor.xware;

import com.codename1.ui.Command;
import com.codename1.ui.Toolbar;
import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.FormToolbar;
import com.cynedor.ui.PageView;
import com.cynedor.ui.SettingsForm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Handles configuration of the application.
 */
public class PreferencesForm extends SettingsForm implements com.codename1.ui.events.ActionListener
{
   /**
    * Null until showAbout runs; actionPerformed compares commands against it by identity.
    */
   private Command aboutCommand;
   /**
    * May be null, in which case every database placeholder on the About page reads n/a.
    */
   private DatabaseHandle database;
   /**
    * May be null, in which case a preference change goes unreported.
    */
   private DialogListener owner;
   /**
    * savedSortOrder and savedViewMode are snapshots taken at construction, read back only by
    * prefsChanged.
    */
   private int savedSortOrder;
   private int savedViewMode;

   public PreferencesForm(DialogListener owner, DatabaseHandle database)
   {
      super(AppResources.getMessage("rw.msg.pf.mt"),
              AppResources.getMessage("rw.msg.pf.mn"));
      setName("MainPrefsForm");

      this.database=database;
      this.owner=owner;
      // An unset preference counts as 0 in both these reads and the later ones in prefsChanged, so
      // the comparison stays consistent.
      savedSortOrder=AppResources.getInt("pf.sr.ob", 0);
      savedViewMode=AppResources.getInt("pf.fs", 0);

      // configure the menu
      if (com.codename1.ui.Display.getInstance().canForceOrientation())
      {
         // items and actions are parallel arrays. actions[i] is the action code that actionPerformed runs
         // for row i.
         items=new Object[]
         {
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m1"),
                    AppResources.getMessage("rw.msg.pf.md1")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m2"),
                    AppResources.getMessage("rw.msg.pf.md2")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m3"),
                    AppResources.getMessage("rw.msg.pf.md3")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m4"),
                    AppResources.getMessage("rw.msg.pf.md4")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m5"),
                    AppResources.getMessage("rw.msg.pf.md5")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m6"),
                    AppResources.getMessage("rw.msg.pf.md6")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m7"),
                    AppResources.getMessage("rw.msg.pf.md7"))
         };
         // Seven rows mapped one to one onto action codes 0 to 6.
         actions=new int[]
         {
            0, 1, 2, 3, 4,
            5, 6
         };
      } else
      {
         // Without orientation control the m3 row is left out; action 2 edits pf.or, the value the
         // back handler turns into an orientation lock.
         items=new Object[]
         {
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m1"),
                    AppResources.getMessage("rw.msg.pf.md1")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m2"),
                    AppResources.getMessage("rw.msg.pf.md2")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m4"),
                    AppResources.getMessage("rw.msg.pf.md4")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m5"),
                    AppResources.getMessage("rw.msg.pf.md5")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m6"),
                    AppResources.getMessage("rw.msg.pf.md6")),
            new SettingsItem(1, AppResources.getMessage("rw.msg.pf.m7"),
                    AppResources.getMessage("rw.msg.pf.md7"))
         };
         // Code 2 is skipped, so the third row (index 2) here runs code 3.
         actions=new int[]
         {
            0, 1, 3,
            4, 5, 6
         };
      }
      setItems(items);
   } // ctor

   private void showAbout()
   {
      // Each [[$NAME]] placeholder in the template is replaced in turn by StringUtil.replaceAll.
      String html=AppResources.readText("about.html");
      com.codename1.ui.Display disp=com.codename1.ui.Display.getInstance();

      html=com.codename1.util.StringUtil.replaceAll(html, "[[$VERSION]]",
              AppResources.getMessage("rw.msg.appver"));

      // show the app image
      byte[] buffer=null;
      // The icon is re-encoded as PNG bytes and embedded as a data URI; on IOException it is
      // logged and a null buffer is passed on to toDataUri.
      try
      {
         com.codename1.ui.Image img=AppResources.getResource("icon.png");
         ByteArrayOutputStream ba=new ByteArrayOutputStream();
         com.codename1.ui.util.ImageIO.getImageIO().save(img, ba, "png", 0.0F);
         buffer=ba.toByteArray();
      } catch (IOException ioe)
      {
         AppLog.logException(ioe);
      }
      html=com.codename1.util.StringUtil.replaceAll(html, "[[$IMAGE]]",
              PageView.toDataUri(buffer, "image/png"));

      if (database!=null)
      {
         // -1 marks an unknown size: it stays -1 when getDatabasePath gives a blank path, and a -1
         // from documentSize is treated the same, both shown as n/a.
         long dataSize=-1;

         com.codename1.l10n.L10NManager nf=disp.getLocalizationManager();

         // insert the selected database name and record count
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBNAME]]", database.getPath());
         // The record count goes through the device localization manager's number formatting.
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBRECS]]", ""+nf.format(database.size()));

         // insert the selected data file size
         String dataPath=com.codename1.db.Database.getDatabasePath(database.getPath());
         if (!Platform.isBlank(dataPath))
         {
            dataSize=DocumentStore.documentSize(dataPath);
         }
         if (dataSize!=-1)
         {
            html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBSIZE]]", ""+nf.format(dataSize));
         } else
         {
            html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBSIZE]]", "n/a");
         }

         // insert the database image resolution
         com.codename1.ui.geom.Dimension thumbnailSize=database.getThumbnailSize();
         // With a database but no thumbnail size, [[$DBIMGR]] shows n/a, as in the no-database
         // branch.
         if (thumbnailSize!=null)
         {
            String res;
            // Thumbnail width picks the label: 72 gives High, and any unlisted width such as 64
            // falls to Medium, the same as 48.
            switch (thumbnailSize.getWidth())
            {
               case 128:
                  res="HD";
                  break;
               case 96:
                  res="Very High";
                  break;
               case 72:
                  res="High";
                  break;
               case 48:
                  res="Medium";
                  break;
               case 36:
                  res="Low";
                  break;
               case 28:
                  res="Very Low";
                  break;
               default:
                  res="Medium";
                  break;
            }
            html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBIMGR]]", res);
         } else
         {
            html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBIMGR]]", "n/a");
         }
      } else
      {
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBNAME]]", "n/a");
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBRECS]]", "n/a");
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBSIZE]]", "n/a");
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DBIMGR]]", "n/a");
      }

      // display the screen size
      html=com.codename1.util.StringUtil.replaceAll(html, "[[$DEVWIDTH]]", disp.getDisplayWidth()+"");
      html=com.codename1.util.StringUtil.replaceAll(html, "[[$DEVHEIGHT]]", disp.getDisplayHeight()+"");

      // show phone or tablet
      boolean tablet=disp.isTablet();
      if (tablet)
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DEVTYPE]]", "Tablet");
      else
         html=com.codename1.util.StringUtil.replaceAll(html, "[[$DEVTYPE]]", "Phone");

      // set the resolution
      int dpi=disp.getDeviceDensity();
      String dname;

      // Density constants map to names; any density not listed falls to Medium.
      switch (dpi)
      {
         case com.codename1.ui.Display.DENSITY_VERY_HIGH:
            dname="Very High";
            break;
         case com.codename1.ui.Display.DENSITY_HIGH:
            dname="High";
            break;
         case com.codename1.ui.Display.DENSITY_MEDIUM:
            dname="Medium";
            break;
         case com.codename1.ui.Display.DENSITY_LOW:
            dname="Low";
            break;
         case com.codename1.ui.Display.DENSITY_VERY_LOW:
            dname="Very Low";
            break;
         case com.codename1.ui.Display.DENSITY_HD:
            dname="HD";
            break;
         default:
            dname="Medium";
            break;
      }
      html=com.codename1.util.StringUtil.replaceAll(html, "[[$DEVDENSITY]]", dname);

      // put the html in a form
      com.codename1.ui.Form f=new com.codename1.ui.Form(AppResources.getMessage("rw.msg.appname"));
      f.setScrollable(false);

      // application title bar
      f.setLayout(new com.codename1.ui.layouts.BorderLayout());
      new FormToolbar(f, AppResources.getMessage("rw.msg.appname"));
      // Rebuilt each time showAbout runs; actionPerformed matches it by identity, so only the most recent one
      // is recognized.
      aboutCommand=new Command(AppResources.getMessage("rw.msg.nv.prf"));
      f.getToolbar().setBackCommand(aboutCommand, Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
      // The back command set above reaches this class's actionPerformed, where matching
      // aboutCommand calls showBack on this preferences form.
      f.addCommandListener(this);

      PageView cn=new PageView();
      cn.setPage(html, null);
      f.addComponent("Center", cn);
      f.show();
   } // showAbout

   /**
    * True if either stored value now differs from its snapshot; for example a sort order saved as
    * 0 and now 1 gives true.
    */
   public boolean prefsChanged()
   {
      boolean changed=AppResources.
              getInt("pf.sr.ob", 0)!=
              savedSortOrder||
              AppResources.getInt("pf.fs", 0)!=
              savedViewMode;
      return changed;
   }

   @Override
   public void actionPerformed(com.codename1.ui.events.ActionEvent e)
   {
      // handle button options
      if (e.getSource()==list)
      {
         int index=list.getSelectedIndex();
         // The list index is mapped through actions, so the same code means the same action
         // whichever menu variant was built.
         switch (actions[index])
         {
            case 0:
               // Every case returns, so a list tap never reaches the command handling below.
               new SearchPrefsForm().show();
               return;
            case 1:
               new ListPrefsForm().show();
               return;
            case 2:
            {
               String[] vals=AppResources.getList("rw.msg.pf.ol");
               // Opens a choice form for key pf.or, the same key the back handler reads to lock or
               // unlock orientation.
               new ChoiceForm(AppResources.getMessage("rw.msg.pf.or"),
                       "pf.or",
                       AppResources.getMessage("rw.msg.pf.mcn"), vals).show();
               return;
            }
            case 3:
            {
               String[] vals=AppResources.getList("rw.msg.pf.fsl");
               // Opens a choice form for key pf.fs, the value prefsChanged compares and
               // ResultsForm reads as its view mode.
               new ChoiceForm(AppResources.getMessage("rw.msg.pf.fs"),
                       "pf.fs",
                       AppResources.getMessage("rw.msg.pf.mcn"), vals).show();
               return;
            }
            case 4:
               new CapturePrefsForm().show();
               return;
            case 5:
               new ConnectPrefsForm().show();
               return;
            case 6:
               showAbout();
               return;
            default:
               break;
         }
      }

      Command cmd=e.getCommand();
      // The order matters here: save, apply orientation, call showBack() on parent, and only then notify
      // the owner.
      if (cmd==backCommand)
      {
         // Preferences are saved before any of them are acted on or reported.
         AppResources.savePrefs();

         // apply the orientation preference
         com.codename1.ui.Display disp=com.codename1.ui.Display.getInstance();
         if (disp.canForceOrientation())
         {
            // Unset counts as 0, so orientation is unlocked by default.
            int val=AppResources.getInt("pf.or", 0);

            // 0 unlocks the orientation, 1 locks portrait, 2 locks landscape; any other value changes
            // nothing.
            if (val==0)
               disp.unlockOrientation();
            else if (val==1)
               disp.lockOrientation(true);
            else if (val==2)
               disp.lockOrientation(false);
         }
         parent.showBack();

         // if the sort order or view mode changed, refresh
         if (prefsChanged()&&owner!=null)
         {
            // The owner receives an event whose source is this form.
            com.codename1.ui.events.ActionEvent ae=new com.codename1.ui.events.ActionEvent(this);
            owner.onDialogEvent(ae);
         }
      } else if (cmd==aboutCommand)
      {
         // From the About page, this returns to the preferences list.
         showBack();
      }
   }
}
