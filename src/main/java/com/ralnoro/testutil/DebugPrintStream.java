package com.ralnoro.testutil;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Class causes the specified String object to be searched for in calls to PrintStream's print(String) method.
 * If found, a stack trace will be output.
 * This class can be used to diagnose runaway output.
 * <br>
 * Example: to find out where "!" is printed from.
 * <code>
 * DebugPrintStream dps = new DebugPrintStream(System.out, "!");
 * System.setOut(dps);
 * System.out.println("!");
 * </code>
 */
public class DebugPrintStream extends PrintStream {

  /**
   * String to search for in calls to print.
   * If null, then all strings are stack dumped.
   */
  protected String toSearchFor;

  /**
   * Save the passed stream as the stream to write data to.
   */
  protected OutputStream stream;

  /**
   * True while in checkString.
   * When true on entry, it means we are recursing (the stack dump prints), so checkString returns without checking.
   */
  protected boolean inCheckString;
  
  /**
   * Constructor that causes all output to be stack dumped.
   * @param stream output stream to print to.
   */
  public DebugPrintStream(OutputStream stream) {
    this(stream, null);
  }

  /**
   * Constructor.
   * @param stream output stream to print to.
   * @param toSearchFor string to search for in calls to print.
   */
  public DebugPrintStream(OutputStream stream, String toSearchFor) {
    super(stream);
    this.toSearchFor = toSearchFor;
    this.stream = stream;
  }

  /**
   * Print the specified string.  Check the string before printing.
   * @param s string to write.
   */
  public void print(String s) {
    checkString(s);
    // Only print(String) is checked, though println(String) also goes through it; println(Object)
    // and write calls are not.
    super.print(s);
  }

  /**
   * Check the object to print with.  If the it contains toSearchFor, then do a stack dump.
   * @param s string to check
   */
  protected void checkString(String s) {
    // If we are already in checkString, quit.  Otherwise we'll recurse.
    if (inCheckString) return;

    // See if we want to dump the stack.  If so, dump it.
    // Dump if the search string isn't defined or if it is in the string passed.
    if (toSearchFor == null || (s != null && s.indexOf(toSearchFor) != -1)) {
      inCheckString = true;
      // dumpStack writes to System.err; if this stream was set as System.err, the nested print
      // comes back here, and the flag stops the recursion.
      Thread.dumpStack();
      inCheckString = false;
    }
  }
}
