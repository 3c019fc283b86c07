package com.ralnoro.testutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base Util class containing various utilities used by BaseTest and BaseTestSetup classes.
 */
public class BaseTestUtil {

  /**
   * Loads the property files named (comma separated) by the given system property into a Properties object.
   * @param propertyKey property namme to read
   * @return Properties object.
   */
  static public Properties loadPropertyFiles(String propertyKey) {
    return loadPropertyFiles(null, propertyKey);
  }

  /**
   * Loads the property files named (comma separated) by the given system property into a Properties object.
   * Each name is first tried as a resource, then as a file.
   * @param testClass base class
   * @param propertyKey property namme to read
   * @return Properties object.
   */
  static public Properties loadPropertyFiles(Class testClass, String propertyKey) {

    Properties propertiesList = new Properties();

    // Without this system property the result is empty and every setting keeps its default.
    String propertyFileNames = System.getProperty(propertyKey);

    if (propertyFileNames != null) {

      // Names are used exactly as split, so spaces around commas stay part of the name.
      StringTokenizer tokenizer = new StringTokenizer(propertyFileNames, ",");
      while (tokenizer.hasMoreTokens()) {
        String propertyFileName = tokenizer.nextToken();

        try {
          // change dots to slashes, then try package name
          String propertyPackageName = propertyFileName.replace('.', '/');
          // restore the .properties extension, if present
          int ix = propertyPackageName.lastIndexOf("/properties");
          if (ix != -1) {
            // A name like "com.foo.test.properties" becomes "com/foo/test/properties" and then
            // "com/foo/test.properties"; this rewrites the last "/properties" even if it sits
            // mid-path.
            propertyPackageName = propertyPackageName.substring(0, ix) + ".properties";
          }

          InputStream propertyFileStream = null;
          if (testClass == null) {
            propertyFileStream = ClassLoader.getSystemClassLoader().getResourceAsStream(propertyPackageName);
          }
          else {
            // Throws NullPointerException if the class was loaded by the bootstrap loader, which
            // the catch then treats as a missing resource.
            propertyFileStream = testClass.getClassLoader().getResourceAsStream(propertyPackageName);
          }
          if (propertyFileStream == null) {
            // Pushes a missing resource into the catch below, so the name is retried as a plain
            // file path.
            throw new Exception();
          }
          // Later files overwrite keys from earlier ones, so the last listed file wins on
          // duplicates.
          propertiesList.load(propertyFileStream);
          propertyFileStream.close();
        }
        catch (Exception e) {
          // Not found as a resource, try it as a file name
          try {
            FileInputStream propertyFileStream = new FileInputStream(propertyFileName);
            propertiesList.load(propertyFileStream);
            propertyFileStream.close();
          }
          catch (IOException ioe) {
            // A file found neither way is reported and skipped; loading carries on with the
            // remaining names.
            System.out.println("Error reading test information file: " + propertyFileName);
            System.out.println("   " + ioe);
          }
        }
      }

    }
    return propertiesList;
  }

  /**
   * Set up the test settings from the specified test information.
   * @param propertiesList Properties object to use as test info.
   * @param testSettings settings object to fill in.
   */
  static public void getTestSettings(Properties propertiesList, BaseTestSettings testSettings) {
    // Set up the debug flag
    String debugStr = propertiesList.getProperty("debug");
    // debug is only ever switched on here; anything other than "true" leaves the earlier value.
    if (debugStr != null && debugStr.equalsIgnoreCase("true")) {
      testSettings.debug = true;
    }

    // Set up some other standard settings for all test suites
    String iterationsStr = propertiesList.getProperty("iterations");
    if (iterationsStr != null) {
      try {
        // A non-numeric value is ignored and the previous value stays.
        testSettings.suiteIterations = Integer.parseInt(iterationsStr);
      }
      catch (NumberFormatException nfe) {
      }
    }

    String iterationsDelayStr = propertiesList.getProperty("iterationsDelay");
    if (iterationsDelayStr != null) {
      try {
        // Both ends are parsed before either is stored, so a bad range leaves the earlier one.
        int start = getStartNumberInRange(iterationsDelayStr);
        testSettings.suiteIterationsDelayRangeEnd = getEndNumberInRange(iterationsDelayStr);
        testSettings.suiteIterationsDelayRangeStart = start;
      }
      catch (NumberFormatException nfe) {
      }
    }

    String usersStr = propertiesList.getProperty("users");
    if (usersStr != null) {
      try {
        testSettings.users = Integer.parseInt(usersStr);
      }
      catch (NumberFormatException nfe) {
      }
    }

    String userStartDelayStr = propertiesList.getProperty("userStartDelay");
    if (userStartDelayStr != null) {
      try {
        int start = getStartNumberInRange(userStartDelayStr);
        testSettings.userStartDelayRangeEnd = getEndNumberInRange(userStartDelayStr);
        testSettings.userStartDelayRangeStart = start;
      }
      catch (NumberFormatException nfe) {
      }
    }

    String userEndDelayStr = propertiesList.getProperty("userEndDelay");
    if (userEndDelayStr != null) {
      try {
        int start = getStartNumberInRange(userEndDelayStr);
        testSettings.userEndDelayRangeEnd = getEndNumberInRange(userEndDelayStr);
        testSettings.userEndDelayRangeStart = start;
      }
      catch (NumberFormatException nfe) {
      }
    }

    String randomSeedStr = propertiesList.getProperty("randomSeed");
    if (randomSeedStr != null) {
      try {
        testSettings.randomSeed = Long.parseLong(randomSeedStr);
      }
      catch (NumberFormatException nfe) {
      }
    }

    // OUTPUT and DIFFS
    testSettings.outputRootDir = propertiesList.getProperty("outputRoot");
    // Dots within names become slashes too, so "a.b" turns into "a/b" while "../out" stays.
    testSettings.outputRootDir = fixLocationName(testSettings.outputRootDir);

    String overwrite = propertiesList.getProperty("outputOverwrite");
    // Overwrite defaults to true when the key is missing; only an explicit value other than true
    // or yes turns it off.
    if (overwrite == null || overwrite.equalsIgnoreCase("true") || overwrite.equalsIgnoreCase("yes")) {
      testSettings.outputOverwrite = true;
    }

    // BENCH
    testSettings.benchmarkRoot = propertiesList.getProperty("benchmarkRoot");
    testSettings.benchmarkRoot = fixLocationName(testSettings.benchmarkRoot);
  }

  /**
   * Fix up the specified location name, replacing dots within names and backslashes with forward slashes, then removing a trailing slash.
   * A null name becomes "./".
   * @param s name to fix up.
   * @return fixed up name.
   */
  static protected String fixLocationName(String s) {
    if (s == null) {
      s = "./";
    }
    else {
      // Locations and resource names always have forward slashes in them; "." and ".." stay
      s = s.replaceAll("(?<=[^./\\\\])\\.(?=[^./\\\\])", "/");
      s = s.replace('\\', '/');
      // Only one trailing slash is removed; "a//" becomes "a/".
      if (s.endsWith("/")) {
        s = s.substring(0, s.length() - 1);
      }
    }

    return s;
  }

  /**
   * Returns the start number from a range string such as "10-20", or the number itself if there is no range.
   * @param s string to convert.
   * @return number found in range string.
   */
  static public int getStartNumberInRange(String s) {
    // The first '-' is the separator, so a negative start such as "-5" reads as an empty start and
    // throws NumberFormatException.
    int ix = s.indexOf('-');
    if (ix == -1) {
      return Integer.parseInt(s);
    }
    else {
      String ss = s.substring(0, ix);
      // For "10-20" this returns 10; for "10" both ends are 10.
      return Integer.parseInt(ss);
    }
  }

  /**
   * Returns the end number from a range string such as "10-20", or the number itself if there is no range.
   * @param s string to convert.
   * @return number found in range string.
   */
  static public int getEndNumberInRange(String s) {
    int ix = s.indexOf('-');
    if (ix == -1) {
      return Integer.parseInt(s);
    }
    else {
      // For "10-20" this returns 20; for "10-" it throws NumberFormatException.
      return Integer.parseInt(s.substring(ix + 1));
    }
  }

  /**
   * Make a filename out of the passed parameters.
   * @param fileName filename to user in output file name
   * @param className name of class
   * @param methodName name of method
   * @return the created filename
   */
  public static String makeOutputFilename(String fileName, String className, String methodName) {
    String d = "_";
    // For class "a.b.TestWWW", method "testX" and node "n", this gives "TestWWW_testX_n".
    return className.substring(className.lastIndexOf('.') + 1) + d + methodName + d + fileName;
  }

  /**
   * Returns an output stream on the specified file.
   * @param fileName node to use in output file name
   * @param className name of class
   * @param methodName name of method
   * @param testSettings test settings to use for directory names
   * @return output stream
   * @exception FileNotFoundException file can't be opened due to bad file name or not finding path
   */
  public static FileOutputStream getOutputStream(String fileName, String className, String methodName, BaseTestSettings testSettings) throws FileNotFoundException {

    String fullFileName = makeOutputFilename(fileName, className, methodName);

    String outputDir = testSettings.outputRootDir + "/OUTPUT/";
    // mkdir creates only the last level, so outputRootDir must already exist.
    makeDirectory(outputDir);
    String outputFile = outputDir + fullFileName;
    
    if (testSettings.outputOverwrite) {
      // When overwrite is off the file is still truncated by FileOutputStream; only the explicit
      // delete is skipped.
      deleteFile(outputFile);
    }
    return new FileOutputStream(outputFile);
  }

  /**
   * Check test results. In the OUTPUT directory is the actual results of the test. In the BENCH directory is the known good results from a
   * previous run of the test. Differences between the output file and the bench file will be written to the file DIFF/[testClass]_[testMethod]_[node],
   * for instance DIFF/TestWWW_testSetCompound_default-www.
   * @param fileName node to use in output file name
   * @param className name of class
   * @param methodName name of method
   * @param testSettings test settings to use for directory names
   * @return true if test results match (ie. no differences found)
   * @exception IOException an I/O error has occurred.
   */
  public static boolean compare(String fileName, String className, String methodName, BaseTestSettings testSettings) throws IOException {
    String fullFileName = makeOutputFilename(fileName, className, methodName);

    String outputDir = testSettings.outputRootDir + "/OUTPUT/";
    String outputFile = outputDir + fullFileName;
    String diffDir = testSettings.outputRootDir + "/DIFF/";
    String diffFile = diffDir + fullFileName;
    String benchmarkFile = testSettings.benchmarkRoot + "/" + fullFileName;

    // Get bench resource
    InputStream benchmarkStream = null;
    try {
      benchmarkStream = new FileInputStream(benchmarkFile);
    }
    catch (Exception e) {
      // The bench is tried as a file first, then as a system resource with the same path.
      benchmarkStream = ClassLoader.getSystemResourceAsStream(benchmarkFile);
    }
    if (benchmarkStream == null) {
      // Unable to open BENCH file
      throw new IOException();
    }

    // Make {diff, output} directories in case they don't yet exist
    makeDirectory(outputDir);
    makeDirectory(diffDir);

    // Delete diff file from any previous run
    deleteFile(diffFile);

    FileWriter fw = null;

    CompareFiles cf = new CompareFiles();
    int result = cf.compare(benchmarkStream, outputFile);
    // Codes 1, 21 and 22 write a diff file; the stream overload of CompareFiles.compare never
    // returns 21.
    if (result > 0) {
      fw = new FileWriter(diffFile, false);
    }
    switch (result) {
      case 1:
        // Differences found. Write the differences to diff file
        fw.write(cf.getBuffer().toString());
        break;

      case 21:
        // Bench file not found
        fw.write("Bench file \"" + fullFileName + "\" not found!");
        break;

      case 22:
        // Output file not found
        fw.write("Output file \"" + outputFile + "\" not found!");
        break;

      default:
        // Output that matched the bench is deleted, so only failing outputs stay in OUTPUT.
        deleteFile(outputFile);
        break;
    }
    if (fw != null) {
      fw.flush();
      fw.close();
    }

    return (result == 0);
  }

  /**
   * Creates the directory if it doesn't exist.
   * @param location directory to create.
   */
  public static void makeDirectory(String location) {
    File f = new File(location);
    if (!f.exists()) {
      f.mkdir();
    }
  }

  /**
   * Deletes the file if it's present.
   * @param fileName filename to delete.
   */
  public static void deleteFile(String fileName) {
    File f = new File(fileName);
    if (f.exists()) {
      f.delete();
    }
  }

  /**
   * Write out this string with NOCOMP
   * @param s string to print.
   */
  public static void printlnNoCompare(String s) {
    System.out.println("NOCOMP: " + s);
  }

  /**
   * Unit test a get/set combination.
   * Takes a class instance, get and set Methods and two arrays.
   * A valid and invalid array are provided to test set calls.
   * A valid value is first set and then gotten and the returned value checked for correctness.
   * An invalid value is set and exception of proper class is expected.
   * Note that intial state of object must be set up with valid data to ensure get method works.
   * @param bean class instance to test
   * @param getMethod get method to test
   * @param setMethod set method to test
   * @param validValues array of valid values to set
   * @param invalidValues array of invalid values to set
   * @exception Exception thrown on error
   */
  static public void testGetSetMethods(Object bean, Method getMethod, Method setMethod, Object[] validValues, Object[] invalidValues) throws Exception {
    // Test initial value - don't care what it is.
    try {
      // Exceptions other than InvocationTargetException, such as IllegalAccessException, pass
      // straight to the caller.
      getMethod.invoke(bean, null);
    }
    catch (InvocationTargetException ite) {
      throw new Exception("get method threw unexpected exception");
    }

    // Test values
    for (int i = 0; i < validValues.length; i++) {
      try {
        setMethod.invoke(bean, new Object[] {validValues[i]});
      }
      catch (InvocationTargetException ite) {
        throw new Exception("set method threw unexpected exception");
      }

      try {
        Object ret = getMethod.invoke(bean, null);
        if (!Objects.equals(ret, validValues[i]))
          throw new Exception("value from get method doesn't match value previously set by set method.");
      }
      catch (InvocationTargetException ite) {
        throw new Exception("get method threw unexpected exception while verifying set");
      }
    }

    // Test illegal arguments
    for (int i = 0; i < invalidValues.length; i++) {
      try {
        setMethod.invoke(bean, new Object[] {invalidValues[i]});
        // This exception is not an InvocationTargetException, so it escapes the catch and ends the
        // method.
        throw new Exception("Exception not thrown for illegal value");
      }
      catch (InvocationTargetException ite) {
        // Correct result
      }
    }
  }

  /**
   * Merge properties from source into target.
   * @param source properties to merge
   * @param target properties to merge into
   */
  static public void mergeProperties(Properties source, Properties target) {
    Enumeration e = source.propertyNames();
    while (e.hasMoreElements()) {
      String propertyKey = (String)e.nextElement();
      String propertyValue = source.getProperty(propertyKey);
      // Existing target keys are replaced; the source's defaults are copied too, since
      // propertyNames includes them.
      target.put(propertyKey, propertyValue);
    }
  }

  /**
   * Compare the specified string to a resource and return true if they are the same.
   * @param test parameter to test to use for error reporting.
   * @param compare1 string to compare.
   * @param relativeClass class used to locate resource relative to the class.
   * @param resourceName name of resource to compare with.
   * @return true if compare1 and the resource match.
   */
  static public boolean compareStringWithResource(BaseTest test, String compare1, Class relativeClass, String resourceName) throws IOException {
    // Uses the platform default charset, so the resource must be in that encoding for non-ASCII
    // text to match.
    byte[] compare1Bytes = compare1.getBytes();
    // A missing resource gives null here and a NullPointerException on the first read; the stream
    // is not closed on any return path.
    InputStream inputStream = relativeClass.getClassLoader().getResourceAsStream(resourceName);

    // Compare the two streams.  Return immediately if the bytes do not match.
    boolean done = false;
    int i = 0;
    int resourceByte;
    while (!done) {
      resourceByte = inputStream.read();
      if (resourceByte != -1) {
        // Resource is longer than the string
        if (i >= compare1Bytes.length) {
          return false;
        }
        // Not done, check the current byte.  Return false immediately if they don't match.
        if (resourceByte != (compare1Bytes[i] & 0xff)) {
          // See if we want to print out error
          String debugKey = test.getTestInfo("debug");
          if (debugKey != null && debugKey.equalsIgnoreCase("true")) {
            System.out.println("Difference detected between String and resource");
            System.out.println("   Offset = " + i);
            System.out.println("   String byte = " + compare1Bytes[i]);
            System.out.println("   Resource byte = " + resourceByte);
          }
          return false;
        }
      }
      else {
        // Done, do final check on the byte lengths of the two streams and fall out of the loop
        done = true;
        // At end of resource i equals the bytes read, so a longer string fails here.
        if (i != compare1Bytes.length) {
          return false;
        }
      }
      i++;
    }

    // Everything was the same
    return true;
  }
}
