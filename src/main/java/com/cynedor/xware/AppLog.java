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
      com.codename1.h.o.a(com.codename1.h.o.b);
      com.codename1.h.o.b(1);
      com.codename1.h.o.b(true);
      // Runs only when debugMode is true, which the field initializer leaves false.
      if (debugMode)
         com.codename1.p.b.a(false, 1);

      // log uncaught errors and tell the user
      com.codename1.q.q.c().a(new com.codename1.q.b.b()
      {
         @Override
         public void a(com.codename1.q.b.a evt)
         {
            evt.h();
            com.codename1.h.o.a("Exception in AppName version "+
                    com.codename1.q.q.c().a("AppVersion", "Unknown"));
            com.codename1.h.o.a("OS "+com.codename1.q.q.c().Z());
            com.codename1.h.o.a("Error "+evt.e());
            com.codename1.h.o.a("Current Form "+com.codename1.q.q.c().A().bw());
            // The cast assumes the event source is a Throwable.
            Throwable t=(Throwable) evt.e();
            com.codename1.h.o.a(t); // gets stack trace
            com.codename1.h.o.c();
            com.codename1.q.p.a("AppName Error", "An internal application error occurred: "+t.toString(),
                    3, null, "OK", null);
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
         com.codename1.h.o.a(log);
   } // log

   /**
    * Writes an exception trace message to the log.
    *
    * @param ex the exception
    */
   public static void logException(Exception ex)
   {
      com.codename1.h.o.a("Exception Caught");
      com.codename1.h.o.a(ex);
   } // logException
} // AppLog
