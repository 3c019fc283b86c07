package com.ralnoro.testutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import bmsi.util.Diff;

/**
 * This class wraps the Diff class to read two files and compare them.
 */
public class CompareFiles {

  protected StringBuffer stringBuffer = null;

  /**
   * Compares a benchmark, read from the provided InputStream, with the named file.
   * If differences are found, they are available from getBuffer().
   * @param inputStream resource to read that is used as a benchmark.
   * @param fileName name of the file to compare with the benchmark.
   * @return 22 = file not found, 1 = differences found, 0 = no differences
   */
  public int compare(InputStream inputStream, String fileName) throws IOException {
    File f = new File(fileName);
    // Checked before the stream is read, so a missing output file returns 22 and leaves the stream
    // unread and open.
    if (!f.exists()) {
      return 22;
    }
    return compare(streamToStringArray(inputStream), fileToStringArray(fileName));
  }

  /**
   * Compares two files. The first file is the import file (the original) and the second is the export file.
   * If differences are found, they are available from getBuffer().
   * @param importFileName name of file used to export the example (i.e., the original file).
   * @param exportFileName name of file corresponding to the exported example.
   * @return 21 = import file not found, 22 = export file not found, 1 = differences found, 0 = no differences
   */
  public int compare(String importFileName, String exportFileName) throws IOException {

    // See if the import or export files aren't found
    File f = new File(importFileName);
    if (!f.exists()) {
      return 21;
    }
    f = new File(exportFileName);
    if (!f.exists()) {
      return 22;
    }

    return compare(fileToStringArray(importFileName), fileToStringArray(exportFileName));
  }

  /**
   * Takes two String arrays and compares them using Diff. The first parameter to Diff is assumed to be the benchmark,
   * string array 1, and the second is string array 2. If Diff determines that differences are found, it writes the results to a StringBuffer object
   * in a format similar to that of the UNIX diff command line function.
   * @param s1 String array used as a benchmark
   * @param s2 String array to compare against s1
   * @return 0 = no differences found, 1 = differences found
   */
  public int compare(String s1[], String s2[]) throws IOException{
    Diff d = new Diff(s1, s2);
    // A null change script means the two arrays hold the same lines.
    Diff.change script = d.diff_2(false);
    if(script != null) {
      BufferPrint bp = new BufferPrint(s1, s2);
      bp.printScript(script);
      // stringBuffer is only set on a difference; after a match it keeps any earlier result or
      // stays null.
      stringBuffer = bp.getBuffer();
      return 1;
    }
    else
      return 0;
   }

  /**
   * Returns a StringBuffer holding the differences created by a compare() function.
   * @return differences between two string arrays
   */
  public StringBuffer getBuffer() {
    return stringBuffer;
  }

  /**
   * Reads the file named by the string argument into an array of strings, and returns it.
   * @param filename name of the file to convert to a string array
   * @exception IOException thrown if error occurs opening file
   * @return converted string array
   */
  protected String[] fileToStringArray(String filename) throws IOException{
    // Reads with the platform default charset, as streamToStringArray does for the benchmark.
    return bufferedReaderToStringArray(new BufferedReader(new FileReader(filename)));
  }

  /**
   * Reads the stream into an array of strings, and returns it.
   * @param inputStream stream to convert to a string array
   * @exception IOException thrown if error occurs reading the stream
   * @return converted string array
   */
  protected String[] streamToStringArray(InputStream inputStream) throws IOException{
     return bufferedReaderToStringArray(new BufferedReader(new InputStreamReader(inputStream)));
  }

  /**
   * Reads the bufferedReader into an array of strings, closes it, and returns the array.
   * @param reader reader to convert to a string array
   * @exception IOException thrown if error occurs reading
   * @return converted string array
   */
  protected String[] bufferedReaderToStringArray(BufferedReader reader) throws IOException{
    Vector s = new Vector();
    String strLine;

    // readLine drops line terminators, so files differing only in line endings compare equal.
    while( (strLine = reader.readLine())!= null)
       s.addElement(strLine);

    // The reader is not closed if readLine throws.
    reader.close();

    String a[] = new String[s.size()];

    s.copyInto(a);

    return a;
  }
}
