/*
 * Cleans, checks, converts and hyphenates book numbers held as strings, using static methods that
 * keep no state between calls. normalizeIsbn strips separators and returns a verified 13-character
 * value, or null for input it rejects. It checks a value by rebuilding it with
 * appendIsbn10CheckDigit or appendIsbn13CheckDigit and comparing the result with the input.
 * toCanonicalIsbn adds a resource-driven rewrite of 17-character codes (resolveSiteCode) to that
 * path. isValidIsbn tests 12- or 13-character values with computeCheckDigit, and formatIsbn splits
 * a 13-digit value into hyphenated elements using per-group prefix ranges.
 */
package com.cynedor.xware;

import java.util.Vector;

/**
 * Holds only static helpers and no fields, so no instance is needed and the methods may be called
 * in any order.
 */
public class Isbn {
   /**
    * Returns null for null input and the trimmed empty string for blank input. Otherwise it
    * returns a 13-character value whose check character has been verified, or null when the
    * length, prefix or check character is wrong. Example: "0-306-40615-2" becomes "0306406152",
    * passes the ten-digit check and is returned as "9780306406157".
    */
   public static String normalizeIsbn(String isbn) {
      if(isbn == null)
         return isbn;
      // Trimming first keeps surrounding whitespace away from the length tests below, and an
      // all-whitespace input comes back as the empty string rather than null.
      isbn = isbn.trim();
      if(isbn.equals(""))
         return isbn;
      // Each pass splices around the first hyphen left, so the string loses one character per pass
      // and the loop ends once no hyphen remains.
      while(true) {
         int i = isbn.indexOf("-");
         if(i == -1)
            break;
         isbn = isbn.substring(0, i) + isbn.substring(i + 1);
      }
      // Inner spaces go the same way, so "978 0 306 40615 7" reaches the length tests as 13
      // digits.
      while(true) {
         int i = isbn.indexOf(" ");
         if(i == -1)
            break;
         isbn = isbn.substring(0, i) + isbn.substring(i + 1);
      }
      // An 18-character value is cut to its first 13 characters, and the 5 that follow are dropped
      // unchecked.
      if(isbn.length() == 18)
         isbn = isbn.substring(0, 13);
      // Left-pads with zeros up to 10 characters, so "306406152" (9 characters) is tested as
      // "0306406152". Values of 11 or 12 characters are not padded and fall through to the final
      // null.
      while(isbn.length() < 10)
         isbn = "0" + isbn;
      // Upper-casing lets a lowercase x in the last place match the "X" that
      // appendIsbn10CheckDigit produces for a check value of 10.
      isbn = isbn.toUpperCase();
      if(isbn.length() == 13) {
         // Only 13-character values starting with 978 or 977 go on. Any other prefix returns null
         // before any digit is parsed.
         if(!isbn.startsWith("978") && !isbn.startsWith("977"))
            return null;
         // The check works by rebuilding: the first 12 characters get a freshly computed check
         // digit, and the input is kept only if the rebuilt string equals it. A non-digit in the
         // body makes appendIsbn13CheckDigit return null, and equals(null) is false, so that input
         // also returns null.
         String body = isbn.substring(0, 12);
         String newIsbn = appendIsbn13CheckDigit(body);
         if(!isbn.equals(newIsbn))
            return null;
         return isbn;
      }
      if(isbn.length() == 10) {
         // The same rebuild-and-compare check is done for ten characters. Here the last character
         // may be X, which stands for a check value of 10.
         String body = isbn.substring(0, 9);
         String newIsbn = appendIsbn10CheckDigit(body);
         if(!isbn.equals(newIsbn))
            return null;
         // Converts to 13 digits by putting 978 in front of the nine-digit body and computing a
         // new check digit. The old check character is dropped because the two formulas differ:
         // body "030640615" ends in 2 as ten digits but in 7 as thirteen.
         newIsbn = "978" + body;
         newIsbn = appendIsbn13CheckDigit(newIsbn);
         return newIsbn;
      }
      // After trimming, separator removal, truncation and padding, every length other than 10 and
      // 13 is rejected here (11, 12, 14 to 17, and 19 or more).
      return null;
   }

   /**
    * Turns a raw code into the form the rest of the program works with. A 17-character code goes
    * through resolveSiteCode, and a 10-character code is upgraded to 13 digits when normalizeIsbn
    * accepts it. Other values longer than 13 characters are cut to 13, and anything else comes
    * back with only its hyphens removed. An exception is logged, and the value is then passed
    * through resolveSiteCode.
    */
   public static String toCanonicalIsbn(String isbn) {
      try {
         // Only hyphens are stripped here and spaces stay. So "0 306 40615 2" keeps a length of 13
         // and is returned as it is, not converted.
         isbn = stripHyphens(isbn);
         // The 17-character test comes before the truncation below, so such a code is rewritten
         // rather than cut to 13 characters.
         if(isbn.length() == 17)
            return resolveSiteCode(isbn);
         // A 10-character value that normalizeIsbn rejects is not discarded. It fails the length
         // tests below and is returned with its hyphens removed.
         if(isbn.length() == 10) {
            String isbn13 = normalizeIsbn(isbn);
            // An accepted ten-digit value leaves here as its 13-digit form, for example
            // "0306406152" as "9780306406157".
            if(!Platform.isBlank(isbn13))
               return isbn13;
         }
         // An 18-character value with a trailing five-digit part, or any other value longer than
         // 13 characters apart from 17, keeps its first 13 characters with no check-digit test.
         if(isbn.length() > 13)
            return isbn.substring(0, 13);
         // Values of 13 or fewer characters, and ten-digit values that normalizeIsbn rejected,
         // pass through without any check.
         return isbn;
      } catch(Exception e) {
         // After logging, control reaches the final return, which runs the resource rewrite on
         // whatever value isbn held when the exception was thrown.
         AppLog.logException(e);
      }
      return resolveSiteCode(isbn);
   }

   /**
    * Rewrites a 17-character code as a 13-digit value by looking up its first six characters under
    * the resource key "rw.site.man." plus those characters. The input comes back unchanged in
    * these cases: any other length, no resource entry, an entry listing several comma-separated
    * values, or a rewrite that fails the check-digit step.
    */
   public static String resolveSiteCode(String isbn) {
      if(isbn.length() != 17)
         return isbn;
      // The six-character prefix only selects the mapping. The digits kept from the rest of the
      // code are chosen further down, from the mapping's length.
      String siteCode = isbn.substring(0, 6);
      // The null default means a missing key leaves siteIsbn null, and the whole rewrite block is
      // skipped.
      String siteIsbn = AppResources.getString("rw.site.man." + siteCode, null);
      if(siteIsbn != null) {
         String part = siteIsbn;
         Vector v = null;
         // A comma marks an entry that lists more than one value. The pieces are collected only to
         // find out whether the entry holds any non-blank value.
         if(part.indexOf(",") != -1) {
            v = new Vector();
            while(true) {
               int i = part.indexOf(",");
               if(i == -1)
                  break;
               String temp = part.substring(0, i);
               part = part.substring(i + 1);
               // Blank pieces between commas, as in "a,,b", are not collected, so only non-blank
               // pieces decide whether the input passes through.
               if(!Platform.isBlank(temp))
                  v.addElement(temp);
            }
            // The text after the last comma is the final piece and is added on the same rule. If
            // every piece is blank, v stays empty and the whole entry, commas included, is used as
            // the mapping below. The check-digit step then fails on the commas, so the input still
            // comes back unchanged.
            if(!Platform.isBlank(part))
               v.addElement(part);
            /*
             * let isbn pass through as is if it uses ambiguous siteCode
             */
            if(v.size() != 0)
               return isbn;
         }
         /*
          * append the trailing digits so that 12 digits precede the check digit
          */
         String extra = null;
         // Picks how many trailing characters of the 17-character input follow "978" and the
         // mapping, so that exactly 12 digits come before the check digit. A mapping of length L
         // keeps the last 9 - L characters for L from 8 down to 4: 8 keeps 1, and 4 keeps 5. A
         // 3-character mapping keeps the last 5 characters and puts a 1 in front of them, giving 3
         // + 3 + 1 + 5 = 12.
         if(siteIsbn.length() == 8)
            extra = isbn.substring(16);
         else if(siteIsbn.length() == 7)
            extra = isbn.substring(15);
         else if(siteIsbn.length() == 6)
            extra = isbn.substring(14);
         else if(siteIsbn.length() == 5)
            extra = isbn.substring(13);
         else if(siteIsbn.length() == 4)
            extra = isbn.substring(12);
         else if(siteIsbn.length() == 3)
            extra = "1" + isbn.substring(12);
         // With a 5-character mapping, for example, the last 4 input characters follow it: 3 + 5 +
         // 4 = 12 digits, and the check digit is appended. For other mapping lengths extra stays
         // null, so the concatenation holds the text "null" and cannot be 12 digits, and
         // appendIsbn13CheckDigit returns null.
         String newIsbn = appendIsbn13CheckDigit("978" + siteIsbn + extra);
         // A null result, caused by a wrong total length or a non-digit in the mapping or tail,
         // leaves isbn exactly as given.
         if(newIsbn != null)
            isbn = newIsbn;
      }
      return isbn;
   }

   /**
    * Accepts only 12- or 13-character strings, after trimming and removing spaces, whose last
    * character equals the check digit computed from the rest by computeCheckDigit. Hyphens are not
    * removed, so a hyphenated value fails the length or digit tests. Blank input and any non-digit
    * character give false rather than an exception.
    */
   public static boolean isValidIsbn(String isbn) {
      if(Platform.isBlank(isbn))
         return false;
      isbn = isbn.trim();
      // Blank is tested again after trimming, so the later length test only ever sees non-blank
      // text.
      if(Platform.isBlank(isbn))
         return false;
      // Only spaces are removed, one per pass, until none remain.
      while(true) {
         int i = isbn.indexOf(" ");
         if(i == -1)
            break;
         isbn = isbn.substring(0, i) + isbn.substring(i + 1);
      }
      // A 12-character value is read as an 11-digit body plus check digit, and a 13-character
      // value as a 12-digit body plus check digit. These are exactly the two body lengths
      // computeCheckDigit handles. Ten-digit values, including those ending in X, are rejected
      // here.
      if(isbn.length() < 12 || isbn.length() > 13)
         return false;
      try {
         // Only the last character is parsed, so a final letter or symbol throws and is caught
         // below as invalid.
         int checkDigit = Integer.parseInt(isbn.substring(isbn.length() - 1));
         // computeCheckDigit returns -1 when the body holds a non-digit. checkDigit is 0 to 9
         // here, so the comparison is then false. Example: "9780306406157" gives body check 7 and
         // returns true.
         int bodyCheckDigit = Isbn.computeCheckDigit(isbn.substring(0, isbn.length() - 1));
         return checkDigit == bodyCheckDigit;
      } catch(Exception e) {
         // Any parse failure means the value is reported as invalid rather than passing the
         // exception up.
         return false;
      }
   }

   /**
    * Appends the 13-digit check digit to a 12-digit body, or returns null when the body is not 12
    * characters or holds a non-digit. Digits in even positions (2nd, 4th, up to 12th) weigh 3 and
    * odd positions weigh 1. The check digit is what lifts the sum to the next multiple of 10.
    * Example: for "978030640615" the sum is 22 × 3 + 27 = 93, so the digit is 7 and the result is
    * "9780306406157".
    */
   public static String appendIsbn13CheckDigit(String body) {
      // The length is read before anything else, so a null body throws NullPointerException here
      // rather than returning null.
      if(body.length() != 12)
         return null;
      int checkDigit;
      try {
         // Each digit is parsed from a one-character substring, so an X, a space or any other
         // non-digit throws NumberFormatException, which the catch below turns into null.
         int d2 = Integer.parseInt(body.substring(1, 2));
         int d4 = Integer.parseInt(body.substring(3, 4));
         int d6 = Integer.parseInt(body.substring(5, 6));
         int d8 = Integer.parseInt(body.substring(7, 8));
         int d10 = Integer.parseInt(body.substring(9, 10));
         int d12 = Integer.parseInt(body.substring(11, 12));
         // The six even-position digits are summed and tripled first. The odd-position digits are
         // added unweighted on the next lines.
         int value = (d2 + d4 + d6 + d8 + d10 + d12) * 3;
         int d1 = Integer.parseInt(body.substring(0, 1));
         int d3 = Integer.parseInt(body.substring(2, 3));
         int d5 = Integer.parseInt(body.substring(4, 5));
         int d7 = Integer.parseInt(body.substring(6, 7));
         int d9 = Integer.parseInt(body.substring(8, 9));
         int d11 = Integer.parseInt(body.substring(10, 11));
         value += d1 + d3 + d5 + d7 + d9 + d11;
         // Counts up from the sum to the next multiple of 10. A sum already divisible by 10 gives
         // 0, so 90 gives 0 and 93 gives 7.
         int nearestMultipleOf10 = value;
         while(nearestMultipleOf10 % 10 != 0)
            nearestMultipleOf10 += 1;
         checkDigit = nearestMultipleOf10 - value;
      } catch(Exception e) {
         // A parse failure becomes a null result, which normalizeIsbn and resolveSiteCode both
         // treat as a rejection.
         return null;
      }
      // checkDigit is a single digit from 0 to 9, so the returned string is 13 characters.
      return body + checkDigit;
   }

   /**
    * Appends the ten-digit check character to a 9-digit body, or returns null for a body of
    * another length or one with a non-digit. Digits weigh 10 down to 2 from left to right. The
    * check value is 11 minus the sum mod 11, with 11 written as 0 and 10 written as X. Example:
    * "030640615" sums to 130, 130 mod 11 = 9 and 11 − 9 = 2, giving "0306406152".
    */
   public static String appendIsbn10CheckDigit(String body) {
      if(body.length() != 9)
         return null;
      int value = 0;
      // Only NumberFormatException is caught here, and the method returns null at the first
      // non-digit.
      for(int i = 0; i < 9; i++) {
         try {
            int d = Integer.parseInt(body.substring(i, i + 1));
            // Weight 10 - i runs from 10 for the first digit (i = 0) down to 2 for the ninth (i =
            // 8).
            value += d * (10 - i);
         } catch(NumberFormatException e) {
            return null;
         }
      }
      // value % 11 lies between 0 and 10, so this gives 1 to 11. A sum that is a multiple of 11
      // gives 11, which becomes 0 on the next line.
      int remainder = 11 - (value % 11);
      if(remainder == 11)
         remainder = 0;

      // A check value of 10 cannot be written as one digit and is written as X, which
      // normalizeIsbn matches after upper-casing its input.
      if(remainder == 10)
         return body + "X";
      return body + remainder;
   }

   /**
    * Computes the check digit for an 11 or 12 digit body, or -1 if it can't be computed.
    */
   public static int computeCheckDigit(String body) {
      // -1 is returned for any body length other than 11 or 12 and for any non-digit, so callers
      // must test for it before treating the result as a digit.
      int checkDigit = -1;
      // An 11-digit body puts weight 3 on odd positions (1st, 3rd, up to 11th) and weight 1 on
      // even ones, the reverse of the 12-digit branch. In both branches the digit just before the
      // check position weighs 3. Example: "03600029145" sums to 14 × 3 + 16 = 58, so the check
      // digit is 2.
      if(body.length() == 11) {
         try {
            int d1 = Integer.parseInt(body.substring(0, 1));
            int d3 = Integer.parseInt(body.substring(2, 3));
            int d5 = Integer.parseInt(body.substring(4, 5));
            int d7 = Integer.parseInt(body.substring(6, 7));
            int d9 = Integer.parseInt(body.substring(8, 9));
            int d11 = Integer.parseInt(body.substring(10, 11));
            int value = (d1 + d3 + d5 + d7 + d9 + d11) * 3;
            int d2 = Integer.parseInt(body.substring(1, 2));
            int d4 = Integer.parseInt(body.substring(3, 4));
            int d6 = Integer.parseInt(body.substring(5, 6));
            int d8 = Integer.parseInt(body.substring(7, 8));
            int d10 = Integer.parseInt(body.substring(9, 10));
            value += d2 + d4 + d6 + d8 + d10;
            int nearestMultipleOf10 = value;
            while(nearestMultipleOf10 % 10 != 0)
               nearestMultipleOf10 += 1;
            // This is the distance to the next multiple of 10, from 0 to 9.
            checkDigit = nearestMultipleOf10 - value;
         } catch(Exception e) {
            // A non-digit sets the result back to -1 instead of passing the exception up.
            checkDigit = -1;
         }
      } else if(body.length() == 12) {
         try {
            // This branch gives the same digit that appendIsbn13CheckDigit appends, so isValidIsbn
            // accepts any 13-character value that method produces from a 12-digit body.
            int d2 = Integer.parseInt(body.substring(1, 2));
            int d4 = Integer.parseInt(body.substring(3, 4));
            int d6 = Integer.parseInt(body.substring(5, 6));
            int d8 = Integer.parseInt(body.substring(7, 8));
            int d10 = Integer.parseInt(body.substring(9, 10));
            int d12 = Integer.parseInt(body.substring(11, 12));
            int value = (d2 + d4 + d6 + d8 + d10 + d12) * 3;
            int d1 = Integer.parseInt(body.substring(0, 1));
            int d3 = Integer.parseInt(body.substring(2, 3));
            int d5 = Integer.parseInt(body.substring(4, 5));
            int d7 = Integer.parseInt(body.substring(6, 7));
            int d9 = Integer.parseInt(body.substring(8, 9));
            int d11 = Integer.parseInt(body.substring(10, 11));
            value += d1 + d3 + d5 + d7 + d9 + d11;
            int nearestMultipleOf10 = value;
            while(nearestMultipleOf10 % 10 != 0)
               nearestMultipleOf10 += 1;
            checkDigit = nearestMultipleOf10 - value;
         } catch(Exception e) {
            checkDigit = -1;
         }
      }
      // Lengths other than 11 and 12 skip both branches and return the initial -1.
      return checkDigit;
   }

   /**
    * Removes every hyphen and nothing else. Input that Platform.isBlank reports as blank comes
    * back untouched. toCanonicalIsbn and formatIsbn call it before their length tests.
    */
   public static String stripHyphens(String str) {
      if(Platform.isBlank(str))
         return str;
      // Each pass cuts the string at the first hyphen and joins the two sides, so "0-306-40615-2"
      // takes three passes.
      while(true) {
         int i = str.indexOf("-");
         if(i == -1)
            break;
         str = str.substring(0, i) + str.substring(i + 1);
      }
      return str;
   }

   /**
    * If the passed in value is a 13 digit ISBN (hyphens ignored), return a hyphenated ISBN13 string.
    * <p>
    * Format: [EAN-Prefix]-[Group]-[Registrant]-[Publication]-[Check]<br>
    *
    * @param v
    *           ISBN13 string
    * @return hyphenated ISBN13 string, or the value without hyphens if it can't be formatted
    */
   public static String formatIsbn(String v) {
      // Blank input gives the empty string rather than null.
      if(Platform.isBlank(v))
         return "";

      // Declared outside the try so the catch path can still rebuild the full value. It stays
      // empty if the failure comes before the prefix is split off.
      String eanPrefix = "";
      try {
         // Existing hyphens are dropped first, so plain and already-hyphenated 13-digit values are
         // both formatted from scratch.
         v = Isbn.stripHyphens(v);
         // Only a 13-character value is split. Any other length, including a ten-digit value, is
         // returned with hyphens removed.
         if(v.length() != 13)
            return v;
         // The first three characters are kept as the prefix without any check, and v becomes the
         // remaining 10 characters: group, registrant, publication and one check character. All
         // index arithmetic below works on these 10 characters.
         eanPrefix = v.substring(0, 3);
         v = v.substring(3);
         // t holds the last window parsed. It stays -1 only when no group block below matched the
         // start of v.
         int t = -1;
         // registrant is the end index in v of the registrant element, not its length. With group
         // 1 and registrant 4, the element is v[1..4), three digits. In most tests the parsed
         // window ends at the very index it assigns, so the range is compared with the element
         // that will be printed.
         int registrant = -1;
         // group is the length of the group element at the start of v, from 1 to 4.
         int group = -1;
         /* --- group ---- 0 --- */
         if(v.startsWith("0")) {
            // At most one block below runs its body, because no listed group prefix is the start
            // of another (there are no blocks for 6, 8, 9, 96, 97, 98 or 99 alone). Inside a
            // block, the first range that matches fixes registrant, and the registrant == -1
            // guards skip every later test.
            group = 1;
            // The first window is the two digits after the group digit. Example: v = "0306406157"
            // gives t = 30, outside 0 to 19, so the three-digit window is tried next.
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 19)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               // In the example the window "306" is 306, inside 200 to 699, so registrant becomes
               // 4 and the method returns "978-0-306-40615-7".
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 200 && t <= 699)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 7000 && t <= 8499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 85000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 949999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               // Registrant 8 leaves one publication digit, v[8..9), before the check character at
               // index 9.
               if(t >= 9500000 && t <= 9999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 1 --- */
         if(v.startsWith("1")) {
            // Group 1 follows the same widening pattern as group 0 with different boundaries, and
            // each width is tried once, narrowest first.
            group = 1;
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 9)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 100 && t <= 399)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 4000 && t <= 5499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 55000 && t <= 86979)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 869800 && t <= 998999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9990000 && t <= 9999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 2 --- */
         if(v.startsWith("2")) {
            group = 1;
            // Leading zeros count toward a window's width but not its value: the two-digit window
            // "07" parses as 7.
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 19)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 200 && t <= 349)
                  registrant = 4;
            }
            if(registrant == -1) {
               // This five-digit window for 35000 to 39999 sits between two three-digit tests.
               // Since those cover 200 to 349 and 400 to 699, values starting with 35 to 39 are
               // decided by this test.
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 35000 && t <= 39999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 400 && t <= 699)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 7000 && t <= 8399)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 84000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 949999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9500000 && t <= 9999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 3 --- */
         if(v.startsWith("3")) {
            // Group 3 interleaves widths. After the two- to five-digit windows that split values
            // starting with 0, a second pass starts again at two digits for 4 to 19, so the order
            // of the tests decides which width claims a value.
            group = 1;
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 2)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 30 && t <= 33)
                  registrant = 4;
            }
            if(registrant == -1) {
               // Example: v starting "30350" gives "03" = 3 (not 0 to 2), then "035" = 35 (not 30
               // to 33), then "0350" = 350, inside 340 to 369, so registrant is 5.
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 340 && t <= 369)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 3700 && t <= 3999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 3));
               if(t >= 4 && t <= 19)
                  registrant = 3;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 200 && t <= 699)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 7000 && t <= 8499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 85000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 949999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9500000 && t <= 9539999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 95400 && t <= 96999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9700000 && t <= 9899999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 99000 && t <= 99499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 99500 && t <= 99999)
                  registrant = 6;
            }
         }
         /* --- group ---- 4 --- */
         if(v.startsWith("4")) {
            // Group 4 uses the same boundaries as group 0, window for window.
            group = 1;
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 19)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 200 && t <= 699)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 7000 && t <= 8499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 85000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 949999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9500000 && t <= 9999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 5 --- */
         if(v.startsWith("5")) {
            // Group 5 alternates three- and four-digit windows around 420 to 449. Ranges such as
            // 430 to 430 match a single value, which gets a three-digit registrant element while
            // its neighbours such as 4310 to 4399 get four digits.
            group = 1;
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 19)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 200 && t <= 420)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 4210 && t <= 4299)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 430 && t <= 430)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 4310 && t <= 4399)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 440 && t <= 440)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 4410 && t <= 4499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 450 && t <= 699)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 7000 && t <= 8499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 85000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 909999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 91000 && t <= 91999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 9200 && t <= 9299)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 93000 && t <= 94999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9500000 && t <= 9500999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 9501 && t <= 9799)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 98000 && t <= 98999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 8));
               if(t >= 9900000 && t <= 9909999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 9910 && t <= 9999)
                  registrant = 5;
            }
         }
         /* --- group ---- 7 --- */
         if(v.startsWith("7")) {
            // Group 7 uses one range per width, from two to six digits, with no interleaving.
            group = 1;
            t = Integer.parseInt(v.substring(1, 3));
            if(t >= 0 && t <= 9)
               registrant = 3;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 4));
               if(t >= 100 && t <= 499)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 5));
               if(t >= 5000 && t <= 7999)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 6));
               if(t >= 80000 && t <= 89999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(1, 7));
               if(t >= 900000 && t <= 999999)
                  registrant = 7;
            }
         }
         /* --- group ---- 80 --- */
         if(v.startsWith("80")) {
            // Two-character groups start their windows at index 2 with group = 2. Example: v =
            // "8025012345" gives t = 25, which misses 0 to 19, then "250" = 250, inside 200 to
            // 699, so registrant = 5 and the result is "978-80-250-1234-5".
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 699)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 8499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 89999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 900000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 81 --- */
         if(v.startsWith("81")) {
            // Group 81 uses the same boundaries as group 80.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 699)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 8499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 89999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 900000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 82 --- */
         if(v.startsWith("82")) {
            // Group 82 uses narrower upper ranges than 80 and 81, ending with a six-digit window
            // for 990000 to 999999.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 599)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 8999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 90000 && t <= 98999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 990000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 84 --- */
         if(v.startsWith("84")) {
            // Group 84 tests four-digit windows for 9000 to 9199 and 9700 to 9999 before the
            // five-digit 85000 to 89999 test. A window of "8590" is outside every four-digit range
            // here, so it reaches the five-digit window and matches as 85900 to 85909.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 699)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 8499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 9000 && t <= 9199)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 9700 && t <= 9999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 89999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 92400 && t <= 92999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 95000 && t <= 96999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 920000 && t <= 923999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 930000 && t <= 949999)
                  registrant = 8;
            }
         }
         /* --- group ---- 87 --- */
         if(v.startsWith("87")) {
            // In group 87 the first two-digit range is 0 to 29. A value whose digits fit none of
            // the listed ranges, such as one starting "30", leaves registrant at -1 and is
            // returned unformatted.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 29)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 400 && t <= 649)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 7999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 94999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 970000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 88 --- */
         if(v.startsWith("88")) {
            // The last test in group 88 returns to a five-digit window after the six-digit one.
            // Values 95000 to 99999 reach it because 900000 to 949999 does not cover them.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 599)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 6000 && t <= 8499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 89999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 900000 && t <= 949999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 95000 && t <= 99999)
                  registrant = 7;
            }
         }
         /* --- group ---- 89 --- */
         if(v.startsWith("89")) {
            // Group 89 ends with a three-digit window for 990 to 999 after the wider windows, so
            // values starting 99 take a three-digit element.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 24)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 250 && t <= 549)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 5500 && t <= 8499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 94999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 950000 && t <= 969999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 97000 && t <= 98999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 990 && t <= 999)
                  registrant = 5;
            }
         }
         /* --- group ---- 90 --- */
         if(v.startsWith("90")) {
            // In group 90 the single two-digit values 90 and 94 get a two-digit registrant
            // element, while the values around them use six-digit windows.
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 19)
               registrant = 4;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 200 && t <= 499)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 5000 && t <= 6999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 70000 && t <= 79999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 800000 && t <= 849999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 8500 && t <= 8999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 4));
               if(t >= 90 && t <= 90)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 910000 && t <= 939999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 4));
               if(t >= 94 && t <= 94)
                  registrant = 4;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 950000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 91 --- */
         if(v.startsWith("91")) {
            group = 2;
            t = Integer.parseInt(v.substring(2, 4));
            if(t >= 0 && t <= 1)
               registrant = 3;
            else
               registrant = -1;
            // This test runs without the registrant == -1 guard. It cannot undo the test above,
            // because a t of 0 or 1 is never inside 20 to 49.
            if(t >= 20 && t <= 49)
               registrant = 4;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 5));
               if(t >= 500 && t <= 649)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 6));
               if(t >= 7000 && t <= 7999)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 7));
               if(t >= 85000 && t <= 94999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(2, 8));
               if(t >= 970000 && t <= 999999)
                  registrant = 8;
            }
         }
         /* --- group ---- 602 --- */
         if(v.startsWith("602")) {
            // Three-character groups start their windows at index 3 with group = 3, so registrant
            // 8 means a five-digit registrant element and one publication digit.
            group = 3;
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 19)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 200 && t <= 799)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 8000 && t <= 9499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 95000 && t <= 99999)
                  registrant = 7;
            }
         }
         /* --- group ---- 603 --- */
         if(v.startsWith("603")) {
            group = 3;
            // In group 603 two consecutive two-digit tests, 0 to 4 and 5 to 49, both give
            // registrant 5. Together they cover every two-digit window from 00 to 49.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 4)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 5));
               if(t >= 5 && t <= 49)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 500 && t <= 799)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 8000 && t <= 8999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 90000 && t <= 99999)
                  registrant = 7;
            }
         }
         /* --- group ---- 607 --- */
         if(v.startsWith("607")) {
            group = 3;
            // Group 607 has three widths only: two, three and four digits.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 39)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 400 && t <= 749)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 7500 && t <= 9499)
                  registrant = 7;
            }
         }
         /* --- group ---- 612 --- */
         if(v.startsWith("612")) {
            group = 3;
            // Group 612 starts its two-digit range at 0, while several other three-character
            // groups start theirs at 1.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 29)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 300 && t <= 399)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 4000 && t <= 4499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 45000 && t <= 49999)
                  registrant = 8;
            }
         }
         /* --- group ---- 616 --- */
         if(v.startsWith("616")) {
            group = 3;
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 19)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 200 && t <= 699)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 7000 && t <= 8999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 90000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 968 --- */
         if(v.startsWith("968")) {
            group = 3;
            // After its three- and four-digit windows, group 968 returns to three digits for 800
            // to 899 and four for 9000 to 9999, so the leading digits choose the width.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 39)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 400 && t <= 499)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 5000 && t <= 7999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 800 && t <= 899)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9000 && t <= 9999)
                  registrant = 7;
            }
         }
         /* --- group ---- 970 --- */
         if(v.startsWith("970")) {
            group = 3;
            // Group 970 puts a five-digit window for 91000 to 96999 between two four-digit tests,
            // 9000 to 9099 and 9700 to 9999.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 59)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 600 && t <= 899)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9000 && t <= 9099)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 91000 && t <= 96999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9700 && t <= 9999)
                  registrant = 7;
            }
         }
         /* --- group ---- 974 --- */
         if(v.startsWith("974")) {
            group = 3;
            // Group 974 tests two five-digit ranges, 85000 to 89999 and 90000 to 94999, both
            // giving registrant 8, before a four-digit test for 9500 to 9999.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 1 && t <= 19)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 200 && t <= 699)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 7000 && t <= 8499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 85000 && t <= 89999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 90000 && t <= 94999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9500 && t <= 9999)
                  registrant = 7;
            }
         }
         /* --- group ---- 976 --- */
         if(v.startsWith("976")) {
            group = 3;
            // In group 976 two separate two-digit tests, 0 to 3 and 40 to 59, both give registrant
            // 5.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 3)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 5));
               if(t >= 40 && t <= 59)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 600 && t <= 799)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 8000 && t <= 9499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 95000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 981 --- */
         if(v.startsWith("981")) {
            group = 3;
            // A four-digit window is tested before the three-digit 200 to 289 one. Their values
            // start with different digits (1 versus 2), so neither test can take the other's
            // values.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 11)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 1200 && t <= 1999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 200 && t <= 289)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 2900 && t <= 9999)
                  registrant = 7;
            }
         }
         /* --- group ---- 983 --- */
         if(v.startsWith("983")) {
            group = 3;
            // The three-digit test for 16 to 199 matches windows "016" to "199", because parsing
            // drops leading zeros. The windows "00" and "01" are taken by the two-digit test
            // above.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 1)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 16 && t <= 199)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 2000 && t <= 3999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 40000 && t <= 44999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 5));
               if(t >= 45 && t <= 49)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 5));
               if(t >= 50 && t <= 79)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 800 && t <= 899)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9000 && t <= 9899)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 99000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 986 --- */
         if(v.startsWith("986")) {
            group = 3;
            // Group 986 uses one range per width, from two to five digits.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 11)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 120 && t <= 559)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 5600 && t <= 7999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 80000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 987 --- */
         if(v.startsWith("987")) {
            group = 3;
            // Group 987 cycles through the widths twice: two, four and five digits for low values,
            // then two, three, four and five for 30 and up.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 9)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 1000 && t <= 1999)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 20000 && t <= 29999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 5));
               if(t >= 30 && t <= 49)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 500 && t <= 899)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 9000 && t <= 9499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 95000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 988 --- */
         if(v.startsWith("988")) {
            group = 3;
            // Two five-digit windows, 15000 to 16999 and 17000 to 19999, both give registrant 8
            // and together cover 15000 to 19999.
            t = Integer.parseInt(v.substring(3, 5));
            if(t >= 0 && t <= 14)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 15000 && t <= 16999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 17000 && t <= 19999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 6));
               if(t >= 200 && t <= 799)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 7));
               if(t >= 8000 && t <= 9699)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(3, 8));
               if(t >= 97000 && t <= 99999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9935 --- */
         if(v.startsWith("9935")) {
            // Four-character groups start their windows at index 4 with group = 4. Here a
            // one-digit window of 0 gives registrant 5.
            group = 4;
            t = Integer.parseInt(v.substring(4, 5));
            if(t == 0)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 10 && t <= 39)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 400 && t <= 899)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9000 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9944 --- */
         if(v.startsWith("9944")) {
            group = 4;
            // Group 9944 starts with its widest window: a four-digit value from 0000 to 0999 gives
            // registrant 8 before the narrower windows are tried.
            t = Integer.parseInt(v.substring(4, 8));
            if(t >= 0 && t <= 999)
               registrant = 8;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 100 && t <= 499)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 5000 && t <= 5999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 60 && t <= 69)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 700 && t <= 799)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 80 && t <= 89)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 900 && t <= 999)
                  registrant = 7;
            }
         }
         /* --- group ---- 9948 --- */
         if(v.startsWith("9948")) {
            group = 4;
            // Group 9948 uses one range per width: two, three and four digits.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 39)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 400 && t <= 849)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 8500 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9955 --- */
         if(v.startsWith("9955")) {
            group = 4;
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 39)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 400 && t <= 929)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9300 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9962 --- */
         if(v.startsWith("9962")) {
            group = 4;
            // The four-digit 5500 to 5599 test sits between two two-digit tests, so 55 is split
            // off from 0 to 54 and 56 to 59 and gets a longer element.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 54)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 5500 && t <= 5599)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 56 && t <= 59)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 600 && t <= 849)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 8500 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9963 --- */
         if(v.startsWith("9963")) {
            group = 4;
            // Group 9963 tests two four-digit ranges, 7350 to 7499 and 7500 to 9999, and both give
            // registrant 8.
            t = Integer.parseInt(v.substring(4, 5));
            if(t >= 0 && t <= 2)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 30 && t <= 54)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 550 && t <= 734)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 7350 && t <= 7499)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 7500 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9964 --- */
         if(v.startsWith("9964")) {
            group = 4;
            // Group 9964 uses one-, two- and three-digit windows only.
            t = Integer.parseInt(v.substring(4, 5));
            if(t >= 0 && t <= 6)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 70 && t <= 94)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 950 && t <= 999)
                  registrant = 7;
            }
         }
         /* --- group ---- 9966 --- */
         if(v.startsWith("9966")) {
            group = 4;
            // Group 9966 starts with a three-digit window for 000 to 149 and then alternates
            // widths according to the leading digits.
            t = Integer.parseInt(v.substring(4, 7));
            if(t >= 0 && t <= 149)
               registrant = 7;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 1500 && t <= 1999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 20 && t <= 69)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 7000 && t <= 7499)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 750 && t <= 959)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9600 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9968 --- */
         if(v.startsWith("9968")) {
            group = 4;
            // Group 9968 uses one range per width: two, three and four digits.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 49)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 500 && t <= 939)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9400 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9972 --- */
         if(v.startsWith("9972")) {
            group = 4;
            // The two-digit 00 to 09 test comes before a one-digit test for 1. Values starting
            // with 0 take a two-digit element and those starting with 1 take a one-digit element.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 9)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 5));
               if(t >= 1 && t <= 1)
                  registrant = 5;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 200 && t <= 249)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 2500 && t <= 2999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 30 && t <= 59)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 600 && t <= 899)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9000 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9974 --- */
         if(v.startsWith("9974")) {
            group = 4;
            // Group 9974 tests two-, three- and four-digit windows for low values, then repeats
            // the cycle for 10 and up.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 5)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 60 && t <= 89)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 900 && t <= 999)
                  registrant = 8;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 10 && t <= 69)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 700 && t <= 969)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9700 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9980 --- */
         if(v.startsWith("9980")) {
            group = 4;
            // Group 9980 uses one range per width, from one to four digits.
            t = Integer.parseInt(v.substring(4, 5));
            if(t >= 0 && t <= 3)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 40 && t <= 89)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 900 && t <= 989)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 9900 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9987 --- */
         if(v.startsWith("9987")) {
            group = 4;
            // Group 9987 uses one range per width: two, three and four digits.
            t = Integer.parseInt(v.substring(4, 6));
            if(t >= 0 && t <= 39)
               registrant = 6;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 400 && t <= 879)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 8800 && t <= 9999)
                  registrant = 8;
            }
         }
         /* --- group ---- 9988 --- */
         if(v.startsWith("9988")) {
            group = 4;
            // Group 9988 uses one range per width, from one to four digits.
            t = Integer.parseInt(v.substring(4, 5));
            if(t >= 0 && t <= 2)
               registrant = 5;
            else
               registrant = -1;
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 6));
               if(t >= 30 && t <= 54)
                  registrant = 6;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 7));
               if(t >= 550 && t <= 749)
                  registrant = 7;
            }
            if(registrant == -1) {
               t = Integer.parseInt(v.substring(4, 8));
               if(t >= 7500 && t <= 9999)
                  registrant = 8;
            }
         }
         // registrant stays -1 in two cases: no group block matched the start of v (t is then
         // still -1), or a block matched but none of its ranges did.
         if(t == -1 || registrant == -1) {
            AppLog.log("Unsupported Group: " + v);
            // The value is logged and the 13 digits come back without hyphens, so display code
            // gets a usable string even for unsupported groups.
            return eanPrefix + v;
         }
         // Builds prefix-group-registrant-publication-check from the two indexes: v[0..group),
         // v[group..registrant), v[registrant..9) and the single character at index 9. With group
         // 2 and registrant 8, the publication element is v[8..9), one digit.
         return eanPrefix + "-" + v.substring(0, group) + "-" + v.substring(group, registrant) + "-" + v.substring(registrant, 9) + "-" + v.substring(9);
      } catch(Exception e) {
         // A non-digit character in any parsed prefix throws NumberFormatException, which is
         // logged here, and the value comes back whole without hyphens.
         AppLog.logException(e);
      }
      // Reached only after an exception. If it happened after the prefix was split off, eanPrefix
      // + v rebuilds the full stripped value; if it happened earlier, eanPrefix is empty.
      return eanPrefix + v;
   }
}
