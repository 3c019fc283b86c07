package com.ralnoro.testutil;

import java.io.StringWriter;

import bmsi.util.Diff;
import bmsi.util.DiffPrint;

/**
 * Prints a Diff change script into a buffer, in the normal format of the UNIX diff command.
 */
public class BufferPrint extends DiffPrint.NormalPrint {

  /**
   * Writer that holds the printed differences.
   */
  protected StringWriter writer = new StringWriter();

  /**
   * Constructor.
   * @param a lines of the benchmark.
   * @param b lines compared with the benchmark.
   */
  public BufferPrint(Object[] a, Object[] b) {
    super(a, b);
    // All printing lands in writer. Nothing here clears it, so a second printScript call appends
    // to the first.
    setOutput(writer);
  }

  /**
   * Print the change script into the buffer.
   * @param script change script from Diff.
   */
  public void printScript(Diff.change script) {
    print_script(script);
  }

  /**
   * Returns the printed differences.
   * @return buffer holding the differences.
   */
  public StringBuffer getBuffer() {
    // This is the writer's own buffer, not a copy, so later prints show up in it.
    return writer.getBuffer();
  }
}
