package com.ralnoro.testutil;

/**
 * Class to hold one set of test settings.
 * Currently is just a struct of name and values.
 */
public class BaseTestSettings {

  /**
   * Print debug output.
   */
  public boolean debug = false;

  /**
   * Number of iterations of test to run.
   */
  public int suiteIterations = 1;

  /**
   * Delay between iterations of the Test Suite.
   * This is the lesser numeric value found in the delay range.
   */
  public int suiteIterationsDelayRangeStart = 0;

  /**
   * Delay between iterations of the Test Suite. This is the other numeric value found in a delay range.
   */
  public int suiteIterationsDelayRangeEnd = suiteIterationsDelayRangeStart;

  /**
   * Number of simulated users to run the test.
   */
  public int users = 1;

  /**
   * Use a delay to start the given simulated user. This is the lesser numeric value found in the delay start range.
   */
  public int userStartDelayRangeStart = 0;

  /**
   * Use a delay to start the given simulated user. This is the other numeric value found in a delay range.
   */
  public int userStartDelayRangeEnd = userStartDelayRangeStart;

  /**
   * Use a delay to finish the given simulated user. This is the lesser numeric value found in the delay range.
   */
  public int userEndDelayRangeStart = 0;

  /**
   * Use a delay to finish the given simulated user. This is the other numeric value found in a delay range.
   */
  public int userEndDelayRangeEnd = userEndDelayRangeStart;

  /**
   * Seed used for the random number generator.
   * If 0, then indicates it wasn't passed in.  Not a valid seed value.
   */
  public long randomSeed = 0;

  /**
   * Root directory to add to OUTPUT and DIFF dirs
   */
  public String outputRootDir = null;

  /**
   * whether to overwrite (if true) or not (if false) the output files
   */
  public boolean outputOverwrite = false;

  /**
   * Root directory to find the benchmark files.
   */
  public String benchmarkRoot = null;

}
