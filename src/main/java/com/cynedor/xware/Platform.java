/*
 * Keeps platform-detection flags in static fields that initPlatform fills once from the system
 * property os.name and from Codename One Display values; the is* getters and prefixPlatform only
 * read them, so they return false or the unchanged key until initPlatform has run. The rest of the
 * class is standalone string helpers: a blank test that the others use, hex decoding, single-quote
 * quoting with doubled apostrophes, dash removal, and digit and port checks.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;

/**
 * Contains platform specific settings and string methods.
 */
public class Platform
{

   private static boolean _desktop;
   private static boolean _android;
   private static boolean android6Plus;
   private static boolean _ios;
   private static String _osVer;
   private static boolean ios7Plus;
   private static boolean _windows;
   private static boolean _tablet;

   public static boolean isBlank(String str)
   {
      // Null, empty and whitespace-only strings all count as blank; for example "  " trims to ""
      // and returns true.
      return str==null||str.trim().equals("");
   }

   public static void initPlatform()
   {
      // Stays -1 when OSVer cannot be parsed, so neither ios7Plus nor android6Plus gets set.
      int major=-1;

      // configure for desktop or mobile
      _desktop=false;
      String name=System.getProperty("os.name");
      if (!isBlank(name))
      {
         // Only these two exact os.name values mark a desktop; any other name, including other
         // Windows versions, leaves _desktop false.
         if (name.equals("Windows 7")||name.equals("Mac"))
            _desktop=true;
      }

      com.codename1.ui.Display disp=com.codename1.ui.Display.getInstance();
      String p=disp.getPlatformName();
      AppLog.log("Platform="+p);

      // Names are compared exactly and flags are only ever set to true, so an unknown platform
      // name leaves all three false and prefixPlatform returns keys unchanged.
      if (p.equals("ios"))
         _ios=true;
      if (p.equals("and"))
         _android=true;
      if (p.equals("win"))
         _windows=true;

      // parse the OS major version
      _osVer=disp.getProperty("OSVer", "7");
      try
      {
         // Only the text before the first dot is parsed: "9.3.2" gives 9, "10" gives 10, and a
         // missing property defaults to "7".
         int minorPos=_osVer.indexOf(".");
         major=Integer.parseInt(minorPos!=-1? _osVer.substring(0, minorPos):_osVer);
      } catch (NumberFormatException nfe)
      {
         nfe.printStackTrace();
      }

      if (_ios&&major>=7)
      {
         ios7Plus=true;
      }

      if (_android&&major>=6)
      {
         android6Plus=true;
      }

      AppLog.log("_osVer="+_osVer);
      AppLog.log("osMajVer="+major);

      _tablet=disp.isTablet();

      // Turns off the default upper-casing of button text, so buttons show their text in the case
      // given.
      Button.setCapsTextDefault(false);
   }

   public static boolean isDesktop()
   {
      return _desktop;
   }

   public static boolean isIos()
   {
      return _ios;
   }

   public static boolean isIos7Plus()
   {
      return ios7Plus;
   }

   public static boolean isTablet()
   {
      return _tablet;
   }

   public static boolean isAndroid()
   {
      return _android;
   }

   public static boolean isWindows()
   {
      return _windows;
   }

   public static String prefixPlatform(String key)
   {
      // Android is tested first, so key "x" becomes "a.x" on Android and "i.x" on iOS.
      if (_android)
         key="a."+key;
      else if (_ios)
         key="i."+key;
      else if (_windows)
         key="w."+key;
      return key;
   }

   /**
    * Decodes a hex encoded string into a byte array.
    *
    * @param s the hex encoded string
    * @return the byte array
    */
   public static byte[] decodeHex(String s)
   {
      // Null is returned for blank or odd-length input; "0aFF" has length 4 and yields two bytes,
      // 0x0A and (byte) 0xFF.
      byte[] buffer=null;
      if (!isBlank(s))
      {
         int len=s.length();
         if ((len%2)==0)
         {
            buffer=new byte[len/2];
            for (int i=0; i<len; i+=2)
            {
               // The first character of each pair is the high nibble, shifted left 4 and added to
               // the second.
               buffer[i/2]=(byte) ((Character.digit(s.charAt(i), 16)<<4)+
                       Character.digit(s.charAt(i+1), 16));
            }
         }
      }
      return buffer;
   }

   /**
    * Quote the argument so that special characters are escaped.
    *
    * @param buf the string builder
    * @param value the value
    */
   public static void appendQuoted(StringBuilder buf, String value)
   {
      buf.append('\'');
      // Without an apostrophe the value is copied in one append; otherwise each one is doubled, so
      // it's becomes 'it''s'.
      int apostrophe=value.indexOf('\'');
      if (apostrophe!=-1)
      {
         int length=value.length();
         for (int i=0; i<length; i++)
         {
            char c=value.charAt(i);
            if (c=='\'')
               buf.append('\''); // double the quote to escape it
            buf.append(c);
         }
      } else
      {
         buf.append(value);
      }
      buf.append('\'');
   }

   /**
    * Surrounds a string with quotes and escapes embedded quotes.
    *
    * @param str the string
    * @return the string surrounded by quotes
    */
   public static String quote(String str)
   {
      StringBuilder buf=new StringBuilder();
      appendQuoted(buf, str);
      return buf.toString();
   }

   public static String removeDashes(String s)
   {
      int i;
      // Each pass removes the first remaining dash, so "12-34-5" becomes "12345"; null or blank
      // input is returned unchanged.
      if (!isBlank(s))
         while ((i=s.indexOf("-"))!=-1)
            s=s.substring(0, i)+s.substring(i+1);
      return s;
   } // removeDashes

   public static boolean isDigits(String s)
   {
      // Null or blank gives false, as does any character outside ASCII 0 to 9, which returns at
      // once.
      boolean digits=false;
      if (!isBlank(s))
      {
         int len=s.length();
         for (int i=0; i<len; i++)
         {
            char c=s.charAt(i);
            if (c>='0'&&c<='9')
               continue;
            return digits;
         }
         digits=true;
      }
      return digits;
   }

   public static boolean isValidPort(String s)
   {
      boolean valid=false;
      if (!isBlank(s)&&isDigits(s))
      {
         try
         {
            // Digits alone can still overflow an int, as "99999999999" does; that
            // NumberFormatException leaves valid false, while "0" fails the range test and "65535"
            // passes.
            int n=Integer.parseInt(s);
            if (n>=1&&n<=65535)
               valid=true;
         } catch (NumberFormatException nfe)
         {
         }
      }
      return valid;
   }
   
}
