package com.ralnoro.testutil;

import junit.framework.TestResult;

/**
 * Test result used by BaseTest for error/failure detection and flow control.
 * TestResult already counts failures and errors and carries the stop flag that stopSuite sets.
 */
public class BaseTestResult extends TestResult {
}
