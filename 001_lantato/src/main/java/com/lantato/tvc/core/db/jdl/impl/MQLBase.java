/*
 * Runs MQL commands on the current local transaction context and turns their results into strings
 * or token enumerations. bosExecute allocates a command object, runs it through the overridable
 * exec hook, logs it when debugging and frees it in a finally block; execute and executeTok build
 * on it and treat any status other than 1 as failure. Subclasses turn results into text through
 * the abstract toString and toEnumeration, helped by static helpers that join multi-part output or
 * tokenize across parts with ResultTokenizer.
 */
package com.lantato.tvc.core.db.jdl.impl;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosInterface;
import com.matrixone.jdl.bosMQLCommand;
import com.matrixone.jdl.bosMQLResultSt;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.jdl.MQL;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;

public abstract class MQLBase implements MQL {
   private static final Logger logger = Logger.getLogger(MQLBase.class);

   public bosMQLResultSt bosExecute(String command) throws TVCException {
      Context c = TxManager.getLocalTxContext().getContext();
      MatrixSession s = c.getSession();
      bosInterface bi = null;
      bosMQLCommand m = null;
      boolean traced = Tracer.startTrace();
      try {
         bi = c.getInterface();
         m = c.getInterface().allocMQLCommand(s);
         bosMQLResultSt res = exec(m, s, command);
         if (logger.isDebugEnabled()) {
            logger.debug("MQL> " + command);
            if (MQLUtils.TRACE_MQL) {
               // Status 1 counts as success, since execute and executeTok treat every other value
               // as failure, and only successful output is traced.
               if (res.status == 1) {
                  logger.debug(String.format("Result of '%s'\n%s", command, toString(res, false)));
               }
            }
         }
         return res;
      } catch (final Exception e) {
         // Any exception, including one thrown by exec, is wrapped in a TVCException; the finally
         // block still frees the command.
         throw new TVCException(e);
      } finally {
         // The command is freed only when both the interface and the command were obtained, and a
         // failure while freeing is swallowed so it cannot replace the result or the original
         // exception.
         if (bi != null && m != null) {
            try {
               bi.freeMQLCommand(s, m);
            } catch (Exception e) {
               // ignore
            }
         }
         if (traced) {
            Tracer.endTrace("MQLUtils.bosExecute [command=" + command + "]");
         }
      }
   }

   /**
    * Hook for subclasses to change how the allocated command is run; the default calls executeCmd
    * with the session.
    */
   protected bosMQLResultSt exec(final bosMQLCommand m, final MatrixSession ms, final String command) throws Exception {
      return m.executeCmd(ms, command);
   }

   @Override
   public String execute(String command) throws TVCException {
      bosMQLResultSt result = bosExecute(command);
      if (result.status == 1) {
         return StringUtils.removeBreakAtEnd(toString(result, false));
      } else {
         // Failures are rendered with includeErrors set to true, so the error text is carried in
         // the MatrixException.
         throw new TVCException(new MatrixException(toString(result, true)));
      }
   }

   @Override
   public Enumeration<String> executeTok(String command) throws TVCException {
      // Each of \r and \n is a delimiter, and runs of them give no empty tokens, so CRLF line ends
      // and blank lines are skipped.
      return executeTok(command, "\r\n");
   }

   @Override
   public Enumeration<String> executeTok(String command, String delim) throws TVCException {
      bosMQLResultSt result = bosExecute(command);
      if (result.status == 1) {
         return toEnumeration(result, delim);
      } else {
         throw new TVCException(new MatrixException(toString(result, true)));
      }
   }

   protected abstract Enumeration<String> toEnumeration(bosMQLResultSt result, String delim);

   protected abstract String toString(bosMQLResultSt result, boolean includeErrors);

   /**
    * Zero or one part returns without copying; several parts go into a StringBuilder sized to
    * their total length, e.g. {"ab","cde"} sums to 5 and yields "abcde".
    */
   protected static String toString(String[] results) {
      // opt
      if (results.length == 0) {
         return "";
      } else if (results.length == 1) {
         return results[0];
      }
      // long
      int total = 0;
      int sz = results.length;
      for (int i = 0; i < sz; i++) {
         total += results[i].length();
      }
      StringBuilder s = new StringBuilder(total);
      for (int i = 0; i < sz; i++) {
         s.append(results[i]);
      }
      return s.toString();
   }

   /**
    * A single part can be tokenized directly; only several parts need ResultTokenizer, because a
    * token may be split at a part border.
    */
   protected static Enumeration<String> toEnumeration(String[] results, String delim) {
      // opt
      if (results.length == 0) {
         return StringUtils.toEnumeration(new StringTokenizer("", delim, false));
      } else if (results.length == 1) {
         return StringUtils.toEnumeration(new StringTokenizer(results[0], delim, false));
      }
      // long (slow)
      return new StringResultTokenizer(results, delim);
   }

   /**
    * Reads a result that is split into several parts token by token, joining tokens that are cut
    * off at the border between two parts.
    */
   public static abstract class ResultTokenizer<T> implements Enumeration<String> {
      /**
       * A null results array or delim throws NullPointerException at once; the first part's
       * tokenizer is built here so nextPart can start.
       */
      public ResultTokenizer(T[] results, String delim) {
         if (results == null) {
            throw new NullPointerException();
         } else if (delim == null) {
            throw new NullPointerException();
         }
         this.results = results;
         this.delim = delim;
         tokens = nextTokenizer();
      }

      @Override
      public boolean hasMoreElements() {
         // Looks one token ahead and caches it in next, so repeated calls do not consume tokens;
         // nextElement clears the cache.
         if (next == null) {
            next = nextPart();
         }
         return next != null;
      }

      @Override
      public String nextElement() {
         if (!hasMoreElements()) {
            throw new NoSuchElementException();
         }
         String s = next;
         next = null;
         return s;
      }

      /**
       * Example with parts {"ab\ncd", "ef\ngh"} and delim "\n": calls return "ab", then "cdef"
       * because "cd" ends its part and "ef" starts the next without a delimiter between them, then
       * "gh", then null.
       */
      private String nextPart() {
         if (tokens == null) {
            return null;
         }
         for (; tokens != null && tokens.hasMoreTokens();) {
            String part = null;
            String temp = tokens.nextToken();
            // Delimiters are skipped; when one is the last token of its part, move on to the next
            // part.
            if (isDelim(temp)) {
               if (!tokens.hasMoreTokens()) {
                  tokens = nextTokenizer();
               }
               continue;
            }
            part = temp;
            // A non-delimiter token that ends its part may continue in the next part, so peek at
            // that part's first token.
            if (!tokens.hasMoreTokens()) {
               tokens = nextTokenizer();
               if (tokens == null) {
                  return part;
               }
               temp = tokens.nextToken();
               if (!isDelim(temp)) {
                  StringBuilder buf = new StringBuilder().append(part).append(temp);
                  // Keeps appending while each following part holds a single non-delimiter token,
                  // meaning the word spans several parts; a delimiter or the end of the parts ends
                  // it.
                  for (; !tokens.hasMoreTokens();) {
                     tokens = nextTokenizer();
                     if (tokens == null) {
                        break;
                     }
                     temp = tokens.nextToken();
                     if (!isDelim(temp)) {
                        buf.append(temp);
                     } else {
                        if (!tokens.hasMoreTokens()) {
                           tokens = nextTokenizer();
                        }
                        break;
                     }
                  }
                  return buf.toString();
               } else if (!tokens.hasMoreTokens()) {
                  tokens = nextTokenizer();
               }
            }
            return part;
         }
         return null;
      }

      private StringTokenizer nextTokenizer() {
         if (current < results.length) {
            // returnDelims is true so delimiters come back as tokens, which is how nextPart tells
            // whether a part ends in the middle of a word.
            return new StringTokenizer(toString(results[current++]), delim, true);
         }
         return null;
      }

      protected abstract String toString(T t);

      private boolean isDelim(String s) {
         // With returnDelims true each delimiter arrives as its own one-character token, so a
         // single character found in delim marks it.
         return s.length() == 1 && delim.indexOf(s.charAt(0)) != -1;
      }

      private final T[] results;
      private final String delim;
      /**
       * Index of the next part to tokenize; tokens becomes null once every part is used, which
       * ends the enumeration.
       */
      private int current;
      private StringTokenizer tokens;
      private String next;
   }

   protected static class StringResultTokenizer extends ResultTokenizer<String> {
      public StringResultTokenizer(String[] results, String delim) {
         super(results, delim);
      }

      @Override
      protected String toString(String s) {
         return s;
      }
   }

}
