package com.ralnoro.testutil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/** 
 * Redirects System.out and System.err to a file or byteArrayOutputStream.
 * <p>
 * Attempts to restore System.out and System.err on close.
 */
public class StdRedirect 
{
	// saved to support restore
    protected PrintStream originalSystemOut = null;
    protected PrintStream originalSystemErr = null;
	
    // redirect streams
	protected FileOutputStream fileStream;
	protected ByteArrayOutputStream byteArrayStream;
	/**
	 * Shared by stdout and stderr, so both streams end up interleaved in one destination.
	 */
	protected BaseTestPrintStream printStream = null;

	public StdRedirect() {
		fileStream = null;
		byteArrayStream = null;
	}
	
	/** Redirects stdout and stderr to a file.
	 * @param fileName to direct stdout and stderr
	 */
	public void redirectToFile(String fileName) {
		try {
			// If opening the file fails, nothing is redirected and the original streams stay in
			// place.
			fileStream = new FileOutputStream(fileName);
			printStream = new BaseTestPrintStream(fileStream);
			
			// ensure that we have the original streams
			originalSystemOut = System.out;
			originalSystemErr = System.err;
			
			// now replace them
			System.setOut(printStream);
			System.setErr(printStream);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Redirects stdout and stderr to a byte array stream
	 * @return a byte array stream with an initial size of 1K
	 */
	public ByteArrayOutputStream redirectToByteArray() {
		// The byte array stream is returned but not stored in byteArrayStream, so close leaves it
		// to the caller.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
		printStream = new BaseTestPrintStream(byteArrayOutputStream);

		// ensure that we have the original streams
		originalSystemOut = System.out;
		originalSystemErr = System.err;
		
		// now replace them
		System.setOut(printStream);
		System.setErr(printStream);

		return byteArrayOutputStream;
	}
	
	/**
	 * Attempts to restore stdout and stderr and close printing redirect stream.
	 * Errors on close are ignored.
	 */
	public void close() {
		try {
			// Streams are restored before the print stream is closed so later output does not go
			// to a closed stream.
			if ( null != originalSystemOut ) {
				System.setOut(originalSystemOut);
			}
			
			if ( null != originalSystemErr ) {
				System.setErr(originalSystemErr);
			}
			if ( null != printStream ) {
				printStream.close();
				printStream = null;
			}
			if ( null != fileStream ) {
				fileStream.close();
				fileStream = null;
			}
			if ( null != byteArrayStream ) {
				byteArrayStream.close();
				byteArrayStream = null;
			}
		} catch (Exception e) {
			
			// redirect streams should not normally ever have a problem
		}		
	}
}
