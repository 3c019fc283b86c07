/*
 * Exercises the library's standalone helpers directly, without a suite: file comparison,
 * getter/setter checking, property loading and merging, settings parsing, the no-compare print
 * prefix, the debug print stream, content matching and the external process facade. Each test gets
 * its own temporary directory from setUp and creates its input files there through write, so tests
 * share no files. Expected results come from the helpers' visible output: diff text, return codes
 * and captured streams.
 */
package com.ralnoro.testutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import com.ralnoro.testutil.match.ContentMatch;
import com.ralnoro.testutil.process.ProcessFacade;

/**
 * Tests of the helpers used without a suite.
 */
public class HelpersTest extends TestCase {

  /**
   * Per-test temporary directory that holds every file the test creates.
   */
  private File dir;

  protected void setUp() throws IOException {
    dir = Files.createTempDirectory("testutil").toFile();
  }

  /**
   * Writes the text in the platform default charset, replacing any earlier file of that name, and
   * returns the file so callers can take its path.
   */
  private File write(String name, String text) throws IOException {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  public void testCompareFiles() throws IOException {
    String a = write("a", "a\nb\n").getPath();
    String b = write("b", "a\nc\n").getPath();
    CompareFiles cf = new CompareFiles();
    assertEquals(0, cf.compare(a, a));
    assertEquals(1, cf.compare(a, b));
    assertEquals("2c2\n< b\n---\n> c\n", cf.getBuffer().toString());
    // The stream overload reads the first side from an open stream instead of a path, and the same
    // results are expected.
    assertEquals(0, cf.compare(new FileInputStream(a), a));
    assertEquals(1, cf.compare(new FileInputStream(b), a));
  }

  /**
   * A missing file is reported through the return code rather than an exception. The test expects
   * 21 when the first argument is missing and 22 when the second is, for both the path and the
   * stream overloads.
   */
  public void testCompareFilesMissing() throws IOException {
    String a = write("a", "a\n").getPath();
    String missing = new File(dir, "missing").getPath();
    CompareFiles cf = new CompareFiles();
    assertEquals(21, cf.compare(missing, a));
    assertEquals(22, cf.compare(a, missing));
    assertEquals(22, cf.compare(new FileInputStream(a), missing));
  }

  /**
   * Bean whose setter rejects negative values only when strict, so one class supplies both a
   * well-behaved case and a lax case for the setter checkers.
   */
  public static class Bean {
    private final boolean strict;
    private int value;

    public Bean(boolean strict) {
      this.strict = strict;
    }

    public Integer getValue() {
      return Integer.valueOf(value);
    }

    public void setValue(Integer value) {
      // Only a strict bean throws here; a lax bean stores -1 silently, and the checkers must
      // notice that.
      if (strict && value.intValue() < 0) {
        throw new IllegalArgumentException();
      }
      this.value = value.intValue();
    }
  }

  /**
   * Runs the getter/setter checkers from both BaseTest and BaseTestUtil. The values 1 and 500 must
   * round-trip, and -1 must be rejected.
   */
  public void testGetSetMethods() throws Exception {
    Method get = Bean.class.getMethod("getValue");
    Method set = Bean.class.getMethod("setValue", Integer.class);
    Object[] valid = {Integer.valueOf(1), Integer.valueOf(500)};
    Object[] invalid = {Integer.valueOf(-1)};
    BaseTest test = new BaseTest("bean");
    test.testGetSetMethods(new Bean(true), get, set, valid, invalid);
    BaseTestUtil.testGetSetMethods(new Bean(true), get, set, valid, invalid);
    // With a lax bean, BaseTest's checker must fail with the message below because -1 is accepted.
    try {
      test.testGetSetMethods(new Bean(false), get, set, valid, invalid);
      fail("invalid value accepted");
    }
    catch (AssertionFailedError e) {
      assertEquals("Exception not thrown for illegal value", e.getMessage());
    }
    // BaseTestUtil's checker is expected to report the same case with an Exception; neither its
    // type nor its message is checked.
    try {
      BaseTestUtil.testGetSetMethods(new Bean(false), get, set, valid, invalid);
      fail("invalid value accepted");
    }
    catch (Exception e) {
    }
  }

  public void testPropertyFiles() throws IOException {
    String file = write("p.properties", "name=file\n").getPath();
    String missing = new File(dir, "missing.properties").getPath();
    // The list is comma-separated and mixes a classpath resource, a missing file and a real file.
    // The missing entry must be skipped without failing the load.
    System.setProperty("testutil.files", "com.ralnoro.testutil.info.properties," + missing + "," + file);
    Properties loaded = BaseTestUtil.loadPropertyFiles("testutil.files");
    // greeting comes only from the resource. name is "resource" there but "file" in the later
    // file, so later entries win.
    assertEquals("hello", loaded.getProperty("greeting"));
    assertEquals("file", loaded.getProperty("name"));

    // loaded becomes the defaults of source, so only extra is set directly; the checks below
    // expect the merge to copy default values as well.
    Properties source = new Properties(loaded);
    source.setProperty("extra", "x");
    Properties target = new Properties();
    target.setProperty("name", "target");
    target.setProperty("kept", "y");
    BaseTestUtil.mergeProperties(source, target);
    // Source values overwrite the target ("target" becomes "file"), while keys found only in the
    // target, such as kept, survive.
    assertEquals("file", target.getProperty("name"));
    assertEquals("hello", target.getProperty("greeting"));
    assertEquals("x", target.getProperty("extra"));
    assertEquals("y", target.getProperty("kept"));
  }

  /**
   * "10-20" splits into start 10 and end 20; a single number serves as both ends.
   */
  public void testSettings() {
    assertEquals(10, BaseTestUtil.getStartNumberInRange("10-20"));
    assertEquals(20, BaseTestUtil.getEndNumberInRange("10-20"));
    assertEquals(7, BaseTestUtil.getStartNumberInRange("7"));
    assertEquals(7, BaseTestUtil.getEndNumberInRange("7"));

    Properties info = new Properties();
    info.setProperty("iterations", "3");
    info.setProperty("userStartDelay", "10-20");
    info.setProperty("outputRoot", "../out");
    info.setProperty("benchmarkRoot", ".\\bench.files\\");
    BaseTestSettings settings = new BaseTestSettings();
    BaseTestUtil.getTestSettings(info, settings);
    // A second pass feeds unparsable values, and the assertions expect them to be ignored so that
    // the first pass's 3, 10 and 20 are kept.
    info.setProperty("iterations", "x");
    info.setProperty("userStartDelay", "5-x");
    BaseTestUtil.getTestSettings(info, settings);
    assertEquals(3, settings.suiteIterations);
    assertEquals(10, settings.userStartDelayRangeStart);
    assertEquals(20, settings.userStartDelayRangeEnd);
    assertEquals("../out", settings.outputRootDir);
    // Backslashes become slashes, the dot inside bench.files becomes a slash and the trailing
    // separator is dropped, while "../out" passes through unchanged.
    assertEquals("./bench/files", settings.benchmarkRoot);
  }

  /**
   * All three printlnNoCompare entry points must add the same "NOCOMP: " prefix. System.out is
   * swapped for a capture stream and restored in finally, so a failure cannot leave the redirect
   * in place for later tests.
   */
  public void testPrintlnNoCompare() {
    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      new BaseTest("print").printlnNoCompare("a");
      new BaseTestSetup(new TestSuite()).printlnNoCompare("b");
      BaseTestUtil.printlnNoCompare("c");
    }
    finally {
      System.setOut(original);
    }
    // println ends each line with the platform separator, so the expected text is built from it
    // rather than from "\n".
    String n = System.getProperty("line.separator");
    assertEquals("NOCOMP: a" + n + "NOCOMP: b" + n + "NOCOMP: c" + n, out.toString());
  }

  public void testDebugPrintStream() {
    PrintStream original = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try {
      // With a filter string, the stream writes to System.err only for prints that contain it.
      // "quiet" leaves err empty, while "watch me" produces output that mentions this test method.
      DebugPrintStream watching = new DebugPrintStream(out, "watch");
      watching.print("quiet");
      assertEquals(0, err.size());
      watching.print("watch me");
      assertTrue(err.toString().contains("testDebugPrintStream"));
      err.reset();
      // Without a filter, every print is reported.
      new DebugPrintStream(out).print("any");
      assertTrue(err.toString().contains("testDebugPrintStream"));
    }
    finally {
      System.setErr(original);
    }
    // Reporting leaves the wrapped stream untouched, so all printed text reaches out in order,
    // with no separators added.
    assertEquals("quietwatch meany", out.toString());
  }

  /**
   * ContentMatch is expected to drop line breaks, so "one\ntwo\n" reads as "onetwo" and "two"
   * starts at index 3.
   */
  public void testContentMatch() throws IOException {
    File file = write("c.txt", "one\ntwo\n");
    ContentMatch match = new ContentMatch(file.getPath(), null);
    assertTrue(match.stringExists("onetwo"));
    assertFalse(match.stringExists("three"));
    assertEquals(3, match.indexOf("two", 0));
    assertEquals("onetwo", match.asString());
    write("c.txt", "three\n");
    // The rewrite could fall within the same timestamp tick. Moving the modification time 2
    // seconds ahead makes the change visible, so asString returns the new content.
    file.setLastModified(file.lastModified() + 2000);
    assertEquals("three", match.asString());
    assertEquals("three", ContentMatch.asString(file.getPath(), "UTF-8"));
    assertTrue(Arrays.equals(new String[] {"a", "b"}, ContentMatch.asStringArray(new StringReader("a\nb"))));
    assertTrue(ContentMatch.stringExists("abc", "b"));
    // A null string yields no match instead of throwing. The array overload succeeds when any
    // element contains the text.
    assertFalse(ContentMatch.stringExists((String)null, "b"));
    assertTrue(ContentMatch.stringExists(new String[] {"x", "abc"}, "b"));
    assertFalse(ContentMatch.stringExists(new String[] {"x", "y"}, "b"));
  }

  /**
   * Constructor problems surface as standard I/O exceptions: a missing file as
   * FileNotFoundException and an unknown charset name as UnsupportedEncodingException.
   */
  public void testContentMatchErrors() throws IOException {
    try {
      new ContentMatch(new File(dir, "missing").getPath(), null);
      fail("missing file accepted");
    }
    catch (FileNotFoundException e) {
    }
    try {
      new ContentMatch(write("c.txt", "x").getPath(), "no-such-encoding");
      fail("bad encoding accepted");
    }
    catch (UnsupportedEncodingException e) {
    }
  }

  public void testProcessFacade() throws Exception {
    File in = write("in.txt", "hello\n");
    File out = new File(dir, "out.txt");
    File err = new File(dir, "err.txt");
    // The command uses shell syntax. Stdin, stdout and stderr are tied to the three files, so cat
    // copies the input and the echo to stderr lands in err.txt.
    new ProcessFacade("cat; echo oops >&2", null, null).execute(in.getPath(), out.getPath(), err.getPath());
    assertEquals("hello\n", SuiteTest.read(out));
    assertEquals("oops\n", SuiteTest.read(err));
    // Null paths are allowed for all three streams; here the command does its own redirect.
    new ProcessFacade("echo hi > " + out, null, null).execute((String)null, null, null);
    assertEquals("hi\n", SuiteTest.read(out));

    // The child process receives the environment entry and the working directory: $V prints "set"
    // and pwd prints dir, which is compared in canonical form. The facade keeps the output and
    // error text and returns them as strings.
    ProcessFacade process = new ProcessFacade("echo $V; pwd; echo bad >&2", new String[] {"V=set"}, dir);
    process.execute(new ByteArrayInputStream(new byte[0]));
    assertEquals("set\n" + dir.getCanonicalPath() + "\n", process.getOutputAsString());
    assertEquals("bad\n", process.getErrorOutputAsString());
  }

  /**
   * A blank command is rejected at construction, using one file for both output and error is
   * rejected, and asking for output before any run is an illegal state.
   */
  public void testProcessFacadeErrors() throws Exception {
    try {
      new ProcessFacade(" ", null, null);
      fail("empty command accepted");
    }
    catch (IllegalArgumentException e) {
    }
    ProcessFacade process = new ProcessFacade("true", null, null);
    try {
      process.execute(null, "same", "same");
      fail("repeated file accepted");
    }
    catch (IllegalArgumentException e) {
    }
    try {
      process.getOutputAsString();
      fail("output without a run");
    }
    catch (IllegalStateException e) {
    }
  }

  /**
   * Runs BaseTest's main in a separate JVM whose class path holds only the library's and JUnit's
   * code locations, sharing this process's console, and expects exit code 0.
   */
  public void testStart() throws Exception {
    String classPath = new File(BaseTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
      + File.pathSeparator + new File(TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
      "com.ralnoro.testutil.BaseTest").inheritIO().start();
    assertEquals(0, process.waitFor());
  }
}
