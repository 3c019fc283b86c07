import java.io.PrintWriter;

import junit.framework.Test;

import com.ralnoro.testutil.BaseTest;

/**
 * Example suite: writes the greeting from the test information and compares it with the bench file.
 */
public class ExampleTest extends BaseTest {

  public ExampleTest(String name) {
    super(name);
  }

  public static Test suite() {
    return setupSuite(ExampleTest.class);
  }

  public void testGreeting() throws Exception {
    // The simulated users share one output file, so they take turns.
    synchronized (ExampleTest.class) {
      PrintWriter out = getOutputPrintWriter("greeting");
      out.println(getTestInfo("greeting"));
      out.println("done");
      // Closing flushes the writer before compare reads the file back. While the lock is held, no
      // other user can rewrite it.
      out.close();
      assertTrue(compare("greeting"));
    }
  }
}
