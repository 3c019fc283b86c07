package com.ralnoro.testutil.process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Simple Facade to Process.
 * <p>
 * Run the process via sh or cmd.exe depending on the OS. Files may all be null
 * or each must point to a unique file.
 */
public class ProcessFacade
{   
    private final String[] processArgs;
    private String[] env;
    private File dir;

    private byte[] errorOutput = null;
    private byte[] output = null;

    /**
     * The shell is chosen from the path separator: cmd.exe /c on Windows, sh -c elsewhere.
     */
    private static boolean isWindows = File.separatorChar == '\\';
    private static String SHELL_COMMAND = isWindows ? "cmd.exe" : "sh";
    private static String SHELL_SWITCH = isWindows ? "/c" : "-c";
    
    /** 
     * @param command may not be empty
     * @param env set of environment parameters, may be null
     * @param dir initial working directory of the subprocess, may be null
     * @throws IllegalArgumentException if command is empty
     */
    public ProcessFacade(String command, String [] env, File dir)
    throws IllegalArgumentException {
        // A null command passes this check and is handed to the shell as is.
        if (command != null && command.trim().length() == 0) {
            throw new IllegalArgumentException("command may not be empty");
        }

        this.env = env;        
        this.dir = dir;

        this.processArgs = new String[] {
            SHELL_COMMAND, SHELL_SWITCH, command
        };        
    }

    /**
     * @param inputFile may be null
     * @param outputFile if non-null, the output file is overwritten if it exists
     * @param errorFile if non-null, the error file is overwritten if it exists
     */
    public void execute(String inputFile, String outputFile, String errorFile) 
    throws IOException, InterruptedException {
        // Equal names would make two streams open the same file and clobber each other. Only exact
        // string equality is caught, not different paths to one file.
        if (equalAndNonNull(outputFile, errorFile)
        		|| equalAndNonNull(inputFile, outputFile)
        		|| equalAndNonNull(inputFile, errorFile)) {
            throw new IllegalArgumentException("files must be unique.");
        }

        OutputStream stdout = null;
        OutputStream stderr = null;
        InputStream stdin = null;
        
        // Output files are created or truncated here, before the process starts.
        stdin = inputFile == null 
        	? null 
        	: new BufferedInputStream(new FileInputStream(inputFile));
        stdout = outputFile == null 
        	? null 
        	: new BufferedOutputStream(new FileOutputStream(outputFile));
        stderr = errorFile == null 
        	? null 
        	: new BufferedOutputStream(new FileOutputStream(errorFile));
        
        execute(stdin, stdout, stderr);
    }
    
   
    private static boolean equalAndNonNull(String file1, String file2) {
		return file1 != null && file1.equals(file2);
	}

	public void execute(InputStream inputStream, 
    					 OutputStream outputStream, 
						 OutputStream errorStream) 
	throws IOException, InterruptedException, IllegalArgumentException {

		// A single shared stream would be closed by both pipes; both may be null.
		if (errorStream != null && errorStream == outputStream) {
        	throw new IllegalArgumentException("You must use different output streams.");
        }

    	// Cleared so the getters fail if this run throws before output is saved.
    	errorOutput = null;
    	output = null;
    	
    	Process process = Runtime.getRuntime().exec(processArgs, env, dir);
        InputStream err = process.getErrorStream();
        InputStream out = process.getInputStream();
        OutputStream in = process.getOutputStream();
        
        // Each stream is pumped on its own thread so the child cannot block on a full pipe buffer.
        Pipe stdin = Pipe.connect(inputStream, in);
        Pipe stderr = Pipe.connect(err, errorStream);
        Pipe stdout = Pipe.connect(out, outputStream);
        
        // The pipes are joined after waitFor so all buffered output has been copied and closed
        // before returning.
        process.waitFor();

        stderr.join();
        stdout.join();
        stdin.join();
    }
    
    /**
     * Save stderr and stdout to byte arrays.
     * @param inputStream	stdin
     * @throws IOException
     * @throws InterruptedException
     */
    public void execute(InputStream inputStream) throws IOException, InterruptedException {
    	// These streams are closed by the pipes; toByteArray still works after close.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	ByteArrayOutputStream err = new ByteArrayOutputStream();
    	
    	execute(inputStream, out, err);
    	
    	errorOutput = err.toByteArray();
    	output = out.toByteArray();
    }
    
	/** Utility to avoid a caller having to create a String from bytes.
     * @return the saved error output as a String
     */
    public String getErrorOutputAsString() {
        // Decodes with the platform default charset.
        return new String(getErrorOutputAsBytes());
    }
    
    /**
     * @return the saved error output
     * @throws IllegalStateException if no output has been saved
     */
    public byte [] getErrorOutputAsBytes() {
    	// Only execute(InputStream) saves output; the stream variant leaves this null.
    	if (errorOutput == null) {
    		throw new IllegalStateException("No output available.");
    	}
    	return errorOutput;
    }

    /** Utility to avoid a caller having to create a String from bytes.
     * @return the saved output as a String
     */
    public String getOutputAsString() {
        return new String(getOutputAsBytes());
    }
    
    /**
     * @return the saved output
     * @throws IllegalStateException if no output has been saved
     */
    public byte [] getOutputAsBytes() {
    	if (output == null) {
    		throw new IllegalStateException("No  output available.");
    	}
    	return output;
    }
    
    private static class Pipe extends Thread {        
        
		private InputStream inputStream;
        private OutputStream outputStream;

        private Pipe(InputStream inputStream, OutputStream outputStream) {
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        }
        

       
        public static Pipe connect(InputStream inputStream, OutputStream outputStream) {
            Pipe pipe = new Pipe(inputStream, outputStream);
            pipe.start();
            return pipe;
        }
        
        public void run() {
            try {
            	if (inputStream != null) {
	                // Copies one byte at a time until end of stream; a null output discards the
	                // bytes but still drains the input.
	                for (int ch = inputStream.read(); ch != -1 && !interrupted(); ch = inputStream.read()) {
	                    if (outputStream != null) {
	                        outputStream.write(ch);
	                    }
	                }
            	}
            	// Closing the child's stdin here signals end of input to the process.
            	if (outputStream != null) {
                    outputStream.close();
            	}
            } catch (IOException e) {
                e.printStackTrace(System.err);
            } finally {
            		// Closes both ends again on every path, including after an exception; the
            		// second close of outputStream repeats the one above.
            		close(outputStream);
            		close(inputStream);
            }
        }
    }
    
    private static void close(InputStream inputStream) {
    	if (inputStream != null) {
    		try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
    	}
    	
    }
    private static void close (OutputStream outputStream) {
    	if (outputStream != null) {
    		try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
    	}		
    }
    
}
