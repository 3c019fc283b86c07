package com.ralnoro.testutil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Base test class to extend. Provides methods to get test properties and test files, and such.
 */
public class BaseTest extends TestCase {

  /**
   * Instance of the test setup class.
   */
  protected BaseTestSetup testSetup = null;

  /**
   * Instance of the test result class.
   */
  protected TestResult testResult = null;

  /**
   * Test options.
   */
  protected Properties testOptions;

  /**
   * Property key used in Properties object to store test information.
   */
  public static final String testInfoPropertyKey = "testInfo";

  /**
   * Construct an instance of test class.
   * @param name name of this test.
   */
  public BaseTest(String name) {
    super(name);
  }

  /**
   * Called by the garbage collector on an object when garbage collection determines that there are no more references to the object.
   * @exception Throwable any error
   */
  protected void finalize() throws Throwable {
    super.finalize();
  }

  /**
   * Wraps the test suite of the given class in a BaseTestSetup, which loads the test properties before the suite runs.
   * @param testClass test class to build the suite from.
   * @return Test suite instance.
   */
  static public Test setupSuite(Class testClass) {
    // Create the TestSuite that we will wrap within our TestSetup wrapper.
    TestSuite suite = new TestSuite(testClass);

    // Wrap the testSuite in our TestSetup wrapper, and return it.
    BaseTestSetup testSetup = new BaseTestSetup(testClass, suite);
    // Each test of the suite keeps its own setup, so suites of several classes run together.
    for (Enumeration e = suite.tests(); e.hasMoreElements();) {
      Object test = e.nextElement();
      if (test instanceof BaseTest) {
        ((BaseTest)test).testSetup = testSetup;
      }
    }
    // The returned setup, not the plain suite, must be what the runner executes, or the properties
    // are never loaded and getTestInfo fails.
    return testSetup;
  }

  /**
   * Stops the test suite.
   * Asks the test result to stop so that currently executing tests can finish their current test in an orderly way.
   * The suite will then quit.
   */
  public void stopSuite() {
    // testResult is null until run or createResult has been called, so an early call does nothing.
    if (testResult != null) {
      testResult.stop();
    }
  }

  /**
   * Method called by JUnit framework via inheritance.
   * Sets up before each test method is called.
   */
  protected void setUp() {
  }

  /**
   * Method called by JUnit framework via inheritance.
   * Tears down after each test method is called.
   */
  protected void tearDown() {
  }

  /**
   * Method called by JUnit framework via inheritance.
   * Special test result class for error/failure detection and flow control.
   * Don't use!!!
   * @return The test result.
   */
  protected TestResult createResult() {
    // Keeping the created result lets stopSuite reach it later.
    testResult = new BaseTestResult();
    return testResult;
  }

  /**
   * Method called by JUnit framework via inheritance.
   * Special run method.
   * Don't use!!!
   * @param result test result object
   */
  public void run(TestResult result) {
    // Keeps the result handed in by the runner so stopSuite stops the same result the runner is
    // watching.
    testResult = result;
    super.run(result);
  }

  /**
   * Returns test information.
   * @return test properties
   */
  public Properties getTestInfo() {
    // testSetup is set only by setupSuite, so this throws NullPointerException for a test run
    // outside such a suite.
    return testSetup.getTestInfo();
  }

  /**
   * Get test option with given key.
   * @param key property key
   * @return Value associated with given key.
   */
  public String getTestInfo(String key) {
    // Returns null when the key is absent; throws NullPointerException before setupSuite has run
    // or before the setup's setUp has loaded the properties.
    return testSetup.getTestInfo(key);
  }

  /**
   * Write out this string with NOCOMP
   * @param s string to print.
   */
  public void printlnNoCompare(String s) {
    System.out.println("NOCOMP: " + s);
  }

  /**
   * Returns an output stream on the specified file.
   * @param fileName node to use in output file name
   * @return output stream
   * @exception FileNotFoundException file can't be opened due to bad file name or not finding path
   */
  public FileOutputStream getOutputStream(String fileName) throws FileNotFoundException {
    // The file lands under outputRootDir/OUTPUT/ and is named from the simple class name, the
    // running test method and fileName, so compare must be called with the same fileName from the
    // same test method to find it.
    return BaseTestUtil.getOutputStream(fileName, getClass().getName(), getName(), testSetup.getTestSettings());
  }

  /**
   * Returns a PrintWriter on the specified file.
   * @param fileName node to user in output file name
   * @return PrintWriter on output file
   * @exception FileNotFoundException file can't be opened due to bad file name or not finding path
   */
  public PrintWriter getOutputPrintWriter(String fileName) throws FileNotFoundException {
    // The caller owns the writer and must flush or close it, or buffered text may never reach the
    // file that compare reads.
    return new PrintWriter(getOutputStream(fileName));
  }

  /**
   * Check test results.
   * In the OUTPUT directory is the actual results of the test.  In the BENCH directory is the known
   * good results from a previous run of the test.
   * Differences between the output file and the bench file will be written to the file
   * DIFF/[testClass]_[testMethod]_[node], for instance DIFF/TestWWW_testSetCompound_default-www.
   * @param fileName node to use in output file name
   * @return true if test results match (ie. no differences found)
   * @exception IOException an I/O error has occurred.
   */
  public boolean compare(String fileName) throws IOException {
    // See if the output comparison is OK
    // Returns false both for differences and for a missing output file; a missing bench file
    // throws IOException instead.
    return BaseTestUtil.compare(fileName, getClass().getName(), getName(), testSetup.getTestSettings());
  }

  /**
   * Unit test a get/set combination.
   * Takes a class instance, get and set Methods and two arrays.
   * A valid and invalid array are provided to test set calls.
   * A valid value is first set and then gotten and the returned value checked for correctness.
   * An invalid value is set and exception of proper class is expected.
   * Note that intial state of object must be set up with valid data to ensure get method works.
   * Any error is reported as a test failure.
   * @param bean class instance to test
   * @param getMethod get method to test
   * @param setMethod set method to test
   * @param validValues array of valid values to set
   * @param invalidValues array of invalid values to set
   */
  public void testGetSetMethods(Object bean, Method getMethod, Method setMethod, Object[] validValues, Object[] invalidValues) {
    try {
      BaseTestUtil.testGetSetMethods(bean, getMethod, setMethod, validValues, invalidValues);
    }
    catch (Exception e) {
      // Any failure from the reflective check, including invoke errors that are not
      // InvocationTargetException, becomes a JUnit failure carrying the exception message.
      fail(e.getMessage());
    }
  }

  /**
   * Main entry point.
   * @param args command line arguments (unused)
   */
  public static void main(String args[]) {
    // Builds an instance only; no test is run.
    new BaseTest("BaseTest");
    System.exit(0);
  }

} // end BaseTest
