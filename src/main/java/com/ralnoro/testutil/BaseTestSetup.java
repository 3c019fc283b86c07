package com.ralnoro.testutil;

import java.util.Properties;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 * Base TestSetup class which takes care of loading properties defined in a file.
 */
public class BaseTestSetup extends TestSetup {

  /**
   * Property key used in Properties object to store test information.
   */
  public static final String testInfoPropertyKey = "testInfo";

  /**
   * Property key used in testInfo to describe where we want standard output to go.
   * Value is a filename to write file to (under the contol of the JUnit test framework).
   */
  public static final String testInfoTestOutputFilename = "outputFile";

  /**
   * System property key checked to find out if we should suppress
   * console output for tests when user doesn't specify where standard output should go.
   * @see com.ralnoro.testutil.StdRedirect
   */
  public static final String noConsolePropertyKey = "noConsole";

  /**
   * Test information properties.
   */
  protected Properties baseTestInfo;

  /**
   * Test to run.
   */
  protected Test test;

  /**
   * For redirecting stdout and stderr.
   */
  protected StdRedirect stdRedirect;

  /**
   * Settings for the current test/suite.
   */
  protected BaseTestSettings testSettings;

  // Hold the class so we can reload properties, if desired

  /**
   * Test class.
   */
  protected Class testClass;

  /**
   * Construct a BaseTestSetup on the given Test.
   * @param classObj test class used to locate property resources.
   * @param pTest test to set up.
   */
  public BaseTestSetup(Class classObj, Test pTest) {
    // testClass is set after the other constructor, which leaves it null; a setup built that way
    // loads resources through the system class loader.
    this(pTest);
    testClass = classObj;
  }

  /**
   * Construct a BaseTestSetup on the given Test.
   * @param pTest test to set up.
   */
  public BaseTestSetup(Test pTest) {
    super(pTest);
    test = pTest;
    testSettings = new BaseTestSettings();

    stdRedirect = null;
  } // end BaseTestSetup

  /**
   * Reads the test information and sets up redirection of standard output.
   */
  public void setUp() {
    // Settings must be read before redirection, because the output file name comes from the loaded
    // properties.
    readTestInfo();

    setUpOutputFile();
  } // end setUp

  /**
   * The countTestCases method simply returns the number of test this TestSetup has.
   * Accounts for number of iterations and users.
   */
  public int countTestCases() {
    // Each user thread runs the whole suite suiteIterations times, so for 3 tests, 2 iterations
    // and 4 users this reports 24; before setUp the defaults of 1 apply.
    return super.countTestCases() * testSettings.suiteIterations * testSettings.users;
  }

  /**
   * Run the test suite with the given number of iterations.
   * @param result test result to return.
   */
  public void basicRun(TestResult result) {
    // Replaces TestSetup's single run of the wrapped test with the multi-user, multi-iteration
    // run; setUp and tearDown still run once around it.
    BaseTestRun testRun = new BaseTestRun(test, testSettings, result);
    testRun.run();
  }

  /**
   * TestSetup tearDown method called by JUnit framework via inheritance.
   * Tears down the test setup
   */
  public void tearDown() {
    // Exceptions from closing the redirect are swallowed so tearDown itself never fails.
    try {
      tearDownOutputFile();
    }
    catch (Exception e) {
    }
  } // end tearDown

  /**
   * Set up redirection of stdout and stderr from tests.
   */
  protected void setUpOutputFile() {
    if (stdRedirect == null) {
      stdRedirect = new StdRedirect();
    }

    // See if filename was provided for test information
    String fileName = getTestInfo(testInfoTestOutputFilename);
    // A named output file wins; the noConsole system property only takes effect when no file name
    // is set, and its value is not examined, only its presence.
    if (fileName != null) {
      stdRedirect.redirectToFile(fileName);
    }
    else {
      String noConsole = System.getProperty(noConsolePropertyKey);
      if (noConsole != null) {
        stdRedirect.redirectToByteArray();
      }
    }
  }

  /**
   * Tear down the redirection of stdout and stderr from tests.
   */
  protected void tearDownOutputFile() {
    if (stdRedirect != null) {
      stdRedirect.close();
    }
  } // end tearDownOutputFile

  /**
   * Read in the test information from the property files and system properties
   * specified. Test information is important to locating the output directory
   * where test results are to be placed. The output directory is denoted in the
   * testInfo properties (and thus the property files) by the key 'outputRoot'.
   */
  protected void readTestInfo() {
    // testInfoPropertyKey names a system property listing the files, not a file itself.
    baseTestInfo = BaseTestUtil.loadPropertyFiles(testClass, testInfoPropertyKey);
    BaseTestUtil.getTestSettings(baseTestInfo, testSettings);
  } // end readTestInfo

  /**
   * Get test option with given key.
   * @param key property key
   * @return Value associated with given key.
   */
  public String getTestInfo(String key) {
    // Throws NullPointerException if called before setUp has loaded baseTestInfo.
    return baseTestInfo.getProperty(key);
  }

  /**
   * Returns test information.
   * @return test properties
   */
  public Properties getTestInfo() {
    return baseTestInfo;
  }

  /**
   * Returns the test settings.
   * @return test settings
   */
  public BaseTestSettings getTestSettings() {
    return testSettings;
  }

  /**
   * Write out this string with NOCOMP
   * @param s string to print.
   */
  public void printlnNoCompare(String s) {
    BaseTestUtil.printlnNoCompare(s);
  }

}
