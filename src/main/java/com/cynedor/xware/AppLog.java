package com.cynedor.xware;

// app log

public class AppLog
{
   /**
    * Only affects log(); logException always writes.
    */
   private static boolean enabled=true;
   private static boolean debugMode=false;

   public AppLog()
   {
      com.codename1.io.Log.setLevel(com.codename1.io.Log.DEBUG);
      com.codename1.io.Log.setReportingLevel(com.codename1.io.Log.REPORTING_DEBUG);
      com.codename1.io.Log.bindCrashProtection(true);
      // Runs only when debugMode is true, which the field initializer leaves false.
      if (debugMode)
         com.codename1.system.DefaultCrashReporter.init(false, 1);

      // log uncaught errors and tell the user
      com.codename1.ui.Display.getInstance().init(new com.codename1.ui.events.ActionListener()
      {
         @Override
         public void actionPerformed(com.codename1.ui.events.ActionEvent evt)
         {
            evt.consume();
            com.codename1.io.Log.p("Exception in AppName version "+
                    com.codename1.ui.Display.getInstance().getProperty("AppVersion", "Unknown"));
            com.codename1.io.Log.p("OS "+com.codename1.ui.Display.getInstance().getPlatformName());
            com.codename1.io.Log.p("Error "+evt.getSource());
            com.codename1.io.Log.p("Current Form "+com.codename1.ui.Display.getInstance().getCurrent().getName());
            // The cast assumes the event source is a Throwable.
            Throwable t=(Throwable) evt.getSource();
            com.codename1.io.Log.e(t); // gets stack trace
            com.codename1.io.Log.sendLog();
            com.codename1.ui.Dialog.show("AppName Error", "An internal application error occurred: "+t.toString(),
                    com.codename1.ui.Dialog.TYPE_ERROR, null, "OK", null);
         }
      });
   }

   /**
    * Writes a trace message to the log.
    *
    * @param log the message
    */
   public static void log(String log)
   {
      if (enabled)
         com.codename1.io.Log.p(log);
   } // log

   /**
    * Writes an exception trace message to the log.
    *
    * @param ex the exception
    */
   public static void logException(Exception ex)
   {
      com.codename1.io.Log.p("Exception Caught");
      com.codename1.io.Log.e(ex);
   } // logException
} // AppLog
