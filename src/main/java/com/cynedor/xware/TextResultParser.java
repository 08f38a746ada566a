package com.cynedor.xware;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class TextResultParser extends com.codename1.io.CSVParser
{

   /**
    * Parses a single CSV line into its fields.
    *
    * @param line the line
    * @return the fields of the line
    */
   public String[] parseLine(String line)
   {
      // Returns null if reading fails. Only the first record is kept, and getBytes() uses the
      // default charset, whereas parseBytes takes an explicit one.
      String[] data=null;
      try
      {
         ByteArrayInputStream is=new ByteArrayInputStream(line.getBytes());
         String[][] records=parse(is);
         is.close();
         data=records[0];
         data=unescapeNewlines(data);
      } catch (IOException ioe)
      {
         AppLog.logException(ioe);
      }
      return data;
   }

   public String[][] parseBytes(byte[] bytes, int count, String charSet)
   {
      String[][] data=null;
      try
      {
         // Only the first count bytes of the array are parsed.
         ByteArrayInputStream is=new ByteArrayInputStream(bytes, 0, count);
         data=parse(is, charSet);
         is.close();
      } catch (IOException e)
      {
         AppLog.logException(e);
      }
      return data;
   }

   /**
    * Rewrites the array in place. The two characters backslash and n become a real newline: the
    * seven characters of a\nb become "a", newline, "b". Blank entries are left as they are.
    */
   private String[] unescapeNewlines(String[] data)
   {
      // unescape all of the data
      for (int i=0; i<data.length; i++)
      {
         String dataString=data[i];
         if (Platform.isBlank(dataString))
            continue;

         int index=0;
         while ((index=dataString.indexOf("\\n"))!=-1)
         {
            // replace the escaped newline with a real one
            dataString=dataString.substring(0, index)+"\n"+dataString.substring(index+2);
         }
         data[i]=dataString;
      }
      return data;
   }

}
