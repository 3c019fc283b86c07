package com.ralnoro.testutil;

import java.util.Random;

import junit.framework.Test;
import junit.framework.TestResult;

/**
 * Class to run a test suite based on the settings in a BaseTestSettings object.
 */
public class BaseTestRun {

  Test test;
  BaseTestSettings testSettings;
  TestResult testResult;
  Random randomNumberGenerator;

  /**
   * Causes this BaseTestRun to initialize itself to hold information necessary for a test run.
   * @param test pointer to test to run.
   * @param testSettings test settings to use during the run.
   * @param testResult test result object.
   */
  public BaseTestRun(Test test, BaseTestSettings testSettings, TestResult testResult) {
    this.test = test;
    this.testSettings = testSettings;
    this.testResult = testResult;
    randomNumberGenerator = null;
  }

  /**
   * Causes this test run to run the test suite per the settings supplied on construction.
   */
  public void run() {

    // Make sure the random number generator is ready (in case we need it)
    if (testSettings.randomSeed == 0) {
      // A seed of 0 means none was given, so one is drawn in 0..32766 and written back into the
      // settings, which lets a run be repeated by supplying the same seed.
      testSettings.randomSeed = (long)(Math.random() * 32767);
    }
    // One generator is shared by all user threads, so the order in which threads draw delays
    // follows thread scheduling; the same seed does not give each user the same delays.
    randomNumberGenerator = new Random(testSettings.randomSeed);

    // Start one thread per simulated user
    BaseTestRunThread[] userThreads = new BaseTestRunThread[testSettings.users];

    // With users set to 0 or less nothing runs and the method returns at once; a negative count
    // throws NegativeArraySizeException when the array is built.
    for (int i=0; i<testSettings.users; i++) {
      userThreads[i] = new BaseTestRunThread(i);

      if (testSettings.users > 1) {
        userThreads[i].setName("com.ralnoro.testutil.BaseTestRun.SimulatedUserThread User: " + (i+1));
      }
      else {
        userThreads[i].setName("com.ralnoro.testutil.BaseTestRun.TestSuiteRunner");
      }

      userThreads[i].start();
    }

    // Wait until all user threads have finished
    boolean stillAlive;
    // Polls once a second instead of joining, so the method returns up to a second after the last
    // thread ends; an interrupt is ignored and the wait goes on.
    do {
      stillAlive = false;
      for (int i=0; i<testSettings.users; i++) {
        if (userThreads[i].isAlive()) {
          stillAlive = true;
          break;
        }
      }

      if (stillAlive) {
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ie) {
        }
      }
    }
    while (stillAlive);
  }

  /**
   * Sublcass of thread used to run tests.
   */
  public class BaseTestRunThread extends Thread {

    int threadNum;

    /**
     * Constructor.
     * @param pThreadNum zero based number of the simulated user.
     */
    public BaseTestRunThread(int pThreadNum) {
      threadNum = pThreadNum;
    }

    /**
     * Runs the test suite for one simulated user, with the configured delays.
     */
    public void run() {
      long delay;

      // Take a nap until we want to wakeup and run
      delay = testSettings.userStartDelayRangeStart;
      // When end is not greater than start, the start value is used as a fixed delay; 0 or
      // negative means no wait.
      if (testSettings.userStartDelayRangeStart < testSettings.userStartDelayRangeEnd) {
        // Picks a whole number of milliseconds from start through end inclusive; for a range of
        // 10-20, nextFloat() * 11 + 10 truncates to 10..20.
        delay = (long)(randomNumberGenerator.nextFloat() * (testSettings.userStartDelayRangeEnd - testSettings.userStartDelayRangeStart + 1) + testSettings.userStartDelayRangeStart);
      }
      if (delay > 0) {
        if (testSettings.debug) {
          BaseTestUtil.printlnNoCompare("Waiting " + delay + " milliseconds before creating user.");
        }
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ie) {}
      }

      for (int i=0; i<testSettings.suiteIterations; i++) {
        // Run the test
        if (testSettings.users > 1 && testSettings.suiteIterations > 1) {
          // The thread name shows the user and iteration, which helps tell concurrent runs apart
          // in output.
          Thread.currentThread().setName("User: " + (threadNum+1) + " Test: " + (i+1));
        }
        else if (testSettings.users > 1){
          Thread.currentThread().setName("User: " + (threadNum+1));
        }
        else if (testSettings.suiteIterations > 1) {
          Thread.currentThread().setName("Test: " + (i+1));
        }

        BaseTestUtil.printlnNoCompare("Running TestSuite.");
        // All user threads share the same test and TestResult, so the suite must be able to run in
        // several threads at once.
        test.run(testResult);
  
        // Take a nap until we want to wakeup and run again (if there are more times to run)
        if (i < testSettings.suiteIterations-1) {
          delay = testSettings.suiteIterationsDelayRangeStart;
          if (testSettings.suiteIterationsDelayRangeStart < testSettings.suiteIterationsDelayRangeEnd) {
            delay = (long)(randomNumberGenerator.nextFloat() * (testSettings.suiteIterationsDelayRangeEnd - testSettings.suiteIterationsDelayRangeStart +  1) + testSettings.suiteIterationsDelayRangeStart);
          }
          if (delay > 0) {
            if (testSettings.debug) {
              BaseTestUtil.printlnNoCompare("Waiting " + delay + " milliseconds before starting next TestSuite.");
            }
            try {
              Thread.sleep(delay);
            } catch (InterruptedException ie) {}
          }
        }
      }
  
      // Take a nap before taking down the user
      delay = testSettings.userEndDelayRangeStart;
      if (testSettings.userEndDelayRangeStart < testSettings.userEndDelayRangeEnd) {
        delay = (long)(randomNumberGenerator.nextFloat() * (testSettings.userEndDelayRangeEnd - testSettings.userEndDelayRangeStart + 1) + testSettings.userEndDelayRangeStart);
      }
      if (delay > 0) {
        if (testSettings.debug) {
          BaseTestUtil.printlnNoCompare("Waiting " + delay + " milliseconds before taking down user.");
        }
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ie) {}
      }

    }
  }
}
