package com.ralnoro.testutil;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream that StdRedirect sets as System.out and System.err while a suite runs.
 */
public class BaseTestPrintStream extends PrintStream {

  /**
   * Constructor.
   * @param stream output stream to print to.
   */
  public BaseTestPrintStream(OutputStream stream) {
    // No autoflush is requested, so printed text stays buffered until it is flushed or closed.
    super(stream);
  }
}
