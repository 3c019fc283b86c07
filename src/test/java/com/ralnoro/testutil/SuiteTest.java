/*
 * Runs small BaseTest subclasses through setupSuite as a library user would, then checks the
 * TestResult and the files left in a temporary directory. run writes an info.properties file that
 * points both the output and benchmark roots at that directory. It lists that file after the
 * bundled resource in the test info system property and then runs the suite. Each nested suite
 * class exercises one feature: info lookup, repetition with delays, stream redirection, benchmark
 * comparison, missing files, early stop and resource comparison.
 */
package com.ralnoro.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Runs small BaseTest suites through setupSuite, as a user of the library does.
 */
public class SuiteTest extends TestCase {

  private File dir;

  protected void setUp() throws IOException {
    dir = Files.createTempDirectory("testutil").toFile();
  }

  /**
   * Without this, the no-console property would stay set for later tests in the same JVM.
   */
  protected void tearDown() {
    System.clearProperty(BaseTestSetup.noConsolePropertyKey);
  }

  private static void write(File file, String text) throws IOException {
    Files.write(file.toPath(), text.getBytes());
  }

  /**
   * Package-private so HelpersTest can read files written by external processes.
   */
  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()));
  }

  /**
   * Runs the suite of the class with the resource info.properties and a file holding the given properties.
   */
  private TestResult run(Test suite, String properties) throws IOException {
    // The file is listed after the resource, so its name=file overrides the resource's name.
    File info = new File(dir, "info.properties");
    write(info, "outputRoot=" + dir + "\nbenchmarkRoot=" + dir + "\n" + properties);
    System.setProperty(BaseTest.testInfoPropertyKey, "com.ralnoro.testutil.info.properties," + info);
    TestResult result = new TestResult();
    suite.run(result);
    return result;
  }

  public static class InfoSuite extends BaseTest {
    public InfoSuite(String name) {
      super(name);
    }

    public void testRead() {
      assertEquals("hello", getTestInfo("greeting"));
      assertEquals("file", getTestInfo().getProperty("name"));
    }
  }

  public void testSuiteInfo() throws IOException {
    TestResult result = run(BaseTest.setupSuite(InfoSuite.class), "name=file\n");
    assertTrue(result.wasSuccessful());
    assertEquals(1, result.runCount());
  }

  public void testCombinedSuites() throws IOException {
    TestSuite all = new TestSuite();
    all.addTest(BaseTest.setupSuite(InfoSuite.class));
    all.addTest(BaseTest.setupSuite(ResourceSuite.class));
    TestResult result = run(all, "name=file\n");
    assertTrue(result.wasSuccessful());
    // Two setup-wrapped suites with one test each, run together inside one TestSuite.
    assertEquals(2, result.runCount());
  }

  public void testRepeatedRun() throws IOException {
    File out = new File(dir, "run.txt");
    Test suite = BaseTest.setupSuite(InfoSuite.class);
    // 2 users times 3 iterations gives 6 runs of the single test, and countTestCases must report
    // the same 6.
    TestResult result = run(suite, "name=file\nusers=2\niterations=3\niterationsDelay=1-3\nuserStartDelay=1\n"
      + "userEndDelay=1\nrandomSeed=5\ndebug=true\noutputFile=" + out + "\n");
    assertTrue(result.wasSuccessful());
    assertEquals(6, result.runCount());
    assertEquals(6, suite.countTestCases());
    String text = read(out);
    assertTrue(text.contains("NOCOMP: Waiting 1 milliseconds before creating user."));
    assertTrue(text.contains("NOCOMP: Waiting 1 milliseconds before taking down user."));
    // Iteration delays are drawn from 1-3, and the second pattern rules out any single-character
    // delay outside that set.
    assertTrue(text.matches("(?s).*NOCOMP: Waiting [123] milliseconds before starting next TestSuite.*"));
    assertFalse(text.matches("(?s).*Waiting [^123] milliseconds before starting.*"));
  }

  public static class OutputSuite extends BaseTest {
    public OutputSuite(String name) {
      super(name);
    }

    public void testPrint() {
      System.out.println("to out");
      System.err.println("to err");
    }
  }

  /**
   * Output from both System.out and System.err must reach the output file, and System.out must be
   * restored afterwards.
   */
  public void testOutputRedirection() throws IOException {
    PrintStream original = System.out;
    File out = new File(dir, "out.txt");
    run(BaseTest.setupSuite(OutputSuite.class), "outputFile=" + out + "\n");
    assertTrue(read(out).contains("to out"));
    assertTrue(read(out).contains("to err"));
    assertSame(original, System.out);

    ByteArrayOutputStream console = new ByteArrayOutputStream();
    PrintStream consoleStream = new PrintStream(console, true);
    System.setOut(consoleStream);
    try {
      // An empty value is enough to turn console output off; the test's own console stream stays
      // installed and receives no suite output.
      System.setProperty(BaseTestSetup.noConsolePropertyKey, "");
      run(BaseTest.setupSuite(OutputSuite.class), "");
      assertSame(consoleStream, System.out);
    }
    finally {
      System.setOut(original);
    }
    assertFalse(console.toString().contains("to out"));
  }

  public static class BenchSuite extends BaseTest {
    public BenchSuite(String name) {
      super(name);
    }

    /**
     * Benchmark files sit in benchmarkRoot under the name class_method_name.
     */
    public void testMatch() throws IOException {
      PrintWriter out = getOutputPrintWriter("n");
      out.println("bench line");
      out.close();
      assertTrue(compare("n"));
      // A matching comparison leaves no copy of the output under OUTPUT.
      assertFalse(new File(getTestInfo("outputRoot"), "OUTPUT/SuiteTest$BenchSuite_testMatch_n").exists());
    }

    public void testDiff() throws IOException {
      PrintWriter out = new PrintWriter(getOutputStream("n"));
      out.println("same");
      out.println("output line");
      out.close();
      // A difference makes compare return false instead of failing the test, so this suite still
      // succeeds.
      assertFalse(compare("n"));
    }
  }

  public void testBenchCompare() throws IOException {
    write(new File(dir, "SuiteTest$BenchSuite_testMatch_n"), "bench line\n");
    write(new File(dir, "SuiteTest$BenchSuite_testDiff_n"), "same\nbench line\n");
    TestResult result = run(BaseTest.setupSuite(BenchSuite.class), "");
    assertTrue(result.wasSuccessful());
    assertEquals("2c2\n< bench line\n---\n> output line\n", read(new File(dir, "DIFF/SuiteTest$BenchSuite_testDiff_n")));
  }

  public static class MissingSuite extends BaseTest {
    public MissingSuite(String name) {
      super(name);
    }

    public void testNoOutput() throws IOException {
      // With a benchmark but no output, compare returns false and writes a "not found" note to the
      // DIFF file; with no benchmark at all, it throws IOException.
      assertFalse(compare("n"));
    }

    public void testNoBench() {
      try {
        compare("n");
        fail("no IOException");
      }
      catch (IOException e) {
      }
    }
  }

  public void testCompareMissingFiles() throws IOException {
    write(new File(dir, "SuiteTest$MissingSuite_testNoOutput_n"), "bench line\n");
    TestResult result = run(BaseTest.setupSuite(MissingSuite.class), "");
    assertTrue(result.wasSuccessful());
    String diff = read(new File(dir, "DIFF/SuiteTest$MissingSuite_testNoOutput_n"));
    assertTrue(diff.startsWith("Output file ") && diff.endsWith(" not found!"));
  }

  public static class StopSuite extends BaseTest {
    public StopSuite(String name) {
      super(name);
    }

    public void testOne() {
      stopSuite();
    }

    public void testTwo() {
      stopSuite();
    }
  }

  /**
   * stopSuite in the first test halts everything. Two tests over two iterations would give four
   * runs, but only 1 runs and the result is flagged to stop.
   */
  public void testStopSuite() throws IOException {
    TestResult result = run(BaseTest.setupSuite(StopSuite.class), "iterations=2\n");
    assertTrue(result.shouldStop());
    assertEquals(1, result.runCount());
  }

  public static class ResourceSuite extends BaseTest {
    public ResourceSuite(String name) {
      super(name);
    }

    public void testResource() throws IOException {
      String resource = "com/ralnoro/testutil/info.properties";
      // Compares a string with the classpath resource: a changed character, a missing line or
      // extra trailing text each give false.
      assertTrue(BaseTestUtil.compareStringWithResource(this, "greeting=hello\nname=resource\n", getClass(), resource));
      assertFalse(BaseTestUtil.compareStringWithResource(this, "greeting=hellx\nname=resource\n", getClass(), resource));
      assertFalse(BaseTestUtil.compareStringWithResource(this, "greeting=hello\n", getClass(), resource));
      assertFalse(BaseTestUtil.compareStringWithResource(this, "greeting=hello\nname=resource\n!", getClass(), resource));
    }
  }

  public void testStringWithResource() throws IOException {
    assertTrue(run(BaseTest.setupSuite(ResourceSuite.class), "debug=true\n").wasSuccessful());
  }
}
