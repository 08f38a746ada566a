package com.cynedor.xware;

import com.codename1.q.ao;
import com.codename1.q.k_2;
import com.cynedor.ui.BoundText;
import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.EmptyPanel;
import com.cynedor.ui.SettingsForm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Handles configuration of the application.
 */
public class PreferencesForm extends SettingsForm implements com.codename1.q.b.b
{
   private k_2 aboutButton;
   private DatabaseHandle database;
   private DialogListener owner;
   private int savedSortOrder;
   private int savedFileSort;

   public PreferencesForm(DialogListener owner, DatabaseHandle database)
   {
      super(AppResources.getMessage("rw.msg.pf.mt"),
              AppResources.getMessage("rw.msg.pf.mn"));
      f("MainPrefsForm");

      this.database=database;
      this.owner=owner;
      // These values are snapshots taken when the form opens; prefsChanged compares the current
      // values against them.
      savedSortOrder=AppResources.getInt("pf.sr.ob", 0);
      savedFileSort=AppResources.getInt("pf.fs", 0);

      // configure the menu
      if (com.codename1.q.q.c().U())
      {
         // items and heights are parallel arrays. heights[i] is the action code that a(e) runs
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
         // The length and order must match items exactly.
         heights=new int[]
         {
            0, 1, 2, 3, 4,
            5, 6
         };
      } else
      {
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
         // This branch leaves out row m3 and its code 2, the "pf.or" choice.
         heights=new int[]
         {
            0, 1, 3,
            4, 5, 6
         };
      }
      setItems(items);
   } // ctor

   private void showAbout()
   {
      String html=AppResources.readText("about.html");
      com.codename1.q.q disp=com.codename1.q.q.c();

      html=com.codename1.r.j.a(html, "[[$VERSION]]",
              AppResources.getMessage("rw.msg.appver"));

      // show the app image
      byte[] buffer=null;
      try
      {
         com.codename1.q.x img=AppResources.getResource("icon.png");
         ByteArrayOutputStream ba=new ByteArrayOutputStream();
         com.codename1.q.k.c.a().b(img, ba, "png", 0.0F);
         buffer=ba.toByteArray();
      } catch (IOException ioe)
      {
         AppLog.logException(ioe);
      }
      html=com.codename1.r.j.a(html, "[[$IMAGE]]",
              EmptyPanel.toDataUri(buffer, "image/png"));

      if (database!=null)
      {
         // -1 means the size is unknown, including when dataPath is blank; it is shown as "n/a".
         long dataSize=-1;

         com.codename1.q.i.d nf=disp.ab();

         // insert the selected database name and record count
         html=com.codename1.r.j.a(html, "[[$DBNAME]]", database.getPath());
         html=com.codename1.r.j.a(html, "[[$DBRECS]]", ""+nf.a(database.size()));

         // insert the selected data file size
         String dataPath=com.codename1.db.Database.getDatabasePath(database.getPath());
         if (!Platform.isBlank(dataPath))
         {
            dataSize=DocumentStore.documentSize(dataPath);
         }
         if (dataSize!=-1)
         {
            html=com.codename1.r.j.a(html, "[[$DBSIZE]]", ""+nf.a(dataSize));
         } else
         {
            html=com.codename1.r.j.a(html, "[[$DBSIZE]]", "n/a");
         }

         // insert the database image resolution
         com.codename1.q.c.a img2=database.getImageSource();
         // With a database but no image source, [[$DBIMGR]] shows n/a, as in the no-database
         // branch.
         if (img2!=null)
         {
            String res;
            // Values not listed fall back to "Medium"; for example, 128 gives "HD".
            switch (img2.a())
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
            html=com.codename1.r.j.a(html, "[[$DBIMGR]]", res);
         } else
         {
            html=com.codename1.r.j.a(html, "[[$DBIMGR]]", "n/a");
         }
      } else
      {
         html=com.codename1.r.j.a(html, "[[$DBNAME]]", "n/a");
         html=com.codename1.r.j.a(html, "[[$DBRECS]]", "n/a");
         html=com.codename1.r.j.a(html, "[[$DBSIZE]]", "n/a");
         html=com.codename1.r.j.a(html, "[[$DBIMGR]]", "n/a");
      }

      // display the screen size
      html=com.codename1.r.j.a(html, "[[$DEVWIDTH]]", disp.C()+"");
      html=com.codename1.r.j.a(html, "[[$DEVHEIGHT]]", disp.D()+"");

      // show phone or tablet
      boolean tablet=disp.W();
      if (tablet)
         html=com.codename1.r.j.a(html, "[[$DEVTYPE]]", "Tablet");
      else
         html=com.codename1.r.j.a(html, "[[$DEVTYPE]]", "Phone");

      // set the resolution
      int dpi=disp.P();
      String dname;

      // 60 gives "HD"; any other unlisted value gives "Medium".
      switch (dpi)
      {
         case 50:
            dname="Very High";
            break;
         case 40:
            dname="High";
            break;
         case 30:
            dname="Medium";
            break;
         case 20:
            dname="Low";
            break;
         case 10:
            dname="Very Low";
            break;
         case 60:
            dname="HD";
            break;
         default:
            dname="Medium";
            break;
      }
      html=com.codename1.r.j.a(html, "[[$DEVDENSITY]]", dname);

      // put the html in a form
      com.codename1.q.v f=new com.codename1.q.v(AppResources.getMessage("rw.msg.appname"));
      f.c_(false);

      // application title bar
      f.a(new com.codename1.q.e.a());
      new BoundText(f, AppResources.getMessage("rw.msg.appname"));
      // Rebuilt each time showAbout runs; a(e) matches it by identity, so only the most recent one
      // is recognized.
      aboutButton=new k_2(AppResources.getMessage("rw.msg.nv.prf"));
      f.da().a(aboutButton, ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);
      f.m(this);

      EmptyPanel cn=new EmptyPanel();
      cn.a(html, (String) null);
      f.a((Object) "Center", (com.codename1.q.l) cn);
      f.cc();
   } // showAbout

   public boolean prefsChanged()
   {
      boolean changed=AppResources.
              getInt("pf.sr.ob", 0)!=
              savedSortOrder||
              AppResources.getInt("pf.fs", 0)!=
              savedFileSort;
      return changed;
   }

   @Override
   public void a(com.codename1.q.b.a e)
   {
      // handle button options
      if (e.e()==list)
      {
         int index=list.E();
         // The list index is mapped through heights, so the same code means the same action
         // whichever menu variant was built.
         switch (heights[index])
         {
            case 0:
               new SearchPrefsForm().cc();
               return;
            case 1:
               new ListPrefsForm().cc();
               return;
            case 2:
            {
               String[] vals=AppResources.getList("rw.msg.pf.ol");
               new ChoiceForm(AppResources.getMessage("rw.msg.pf.or"),
                       "pf.or",
                       AppResources.getMessage("rw.msg.pf.mcn"), vals).cc();
               return;
            }
            case 3:
            {
               String[] vals=AppResources.getList("rw.msg.pf.fsl");
               new ChoiceForm(AppResources.getMessage("rw.msg.pf.fs"),
                       "pf.fs",
                       AppResources.getMessage("rw.msg.pf.mcn"), vals).cc();
               return;
            }
            case 4:
               new CapturePrefsForm().cc();
               return;
            case 5:
               new ConnectPrefsForm().cc();
               return;
            case 6:
               showAbout();
               return;
            default:
               break;
         }
      }

      k_2 cmd=e.f();
      // The order matters here: save, apply orientation, call cb() on parent, and only then notify
      // the owner.
      if (cmd==header)
      {
         AppResources.savePrefs();

         // apply the orientation preference
         com.codename1.q.q disp=com.codename1.q.q.c();
         // This is the same check the constructor uses to decide whether to offer the "pf.or"
         // choice.
         if (disp.U())
         {
            int val=AppResources.getInt("pf.or", 0);

            // 0 calls V(), 1 calls e(true), 2 calls e(false); any other value changes nothing.
            if (val==0)
               disp.V();
            else if (val==1)
               disp.e(true);
            else if (val==2)
               disp.e(false);
         }
         parent.cb();

         // if sort or file store changed, refresh 
         if (prefsChanged()&&owner!=null)
         {
            com.codename1.q.b.a ae=new com.codename1.q.b.a(this);
            owner.onDialogEvent(ae);
         }
      } else if (cmd==aboutButton)
      {
         cb();
      }
   } // a
}
