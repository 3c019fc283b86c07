package com.ralnoro.testutil.match;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/** Use to determine if substring exists in a string
 */
public class ContentMatch {
    
    private String fileName;
    private String encoding;
    private String buffer;
    long lastTime;
    
    /**
     * One byte used only to probe whether the encoding name is supported.
     */
    private static final byte [] CHARS = new byte[]{0x0};
    
    /** Creates a ContentMatch object
     * @param fileName path to file
     * @param encoding platform default is used if null
     */
    public ContentMatch(String fileName, String encoding) 
    	throws FileNotFoundException, UnsupportedEncodingException {
        this.fileName = fileName;
        this.encoding = encoding;

        File file = new File(fileName);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        
        // A null encoding skips the check and later means the platform default.
        if (encoding != null) {
            // throws UnsupportedEncodingException for an unknown encoding
            new String(CHARS, encoding);
        }
    }
    
    /** Determine if substring exists.
     * @param substring String to search for
     * @return true iff substring exists else false
     */
    public boolean stringExists(String substring) throws IOException {
        // Rereads the whole file on each call, unlike indexOf, which uses the cached copy.
        String s = ContentMatch.asString(fileName, encoding);
        if (s.indexOf(substring) != -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public int indexOf(String substring, int fromIndex) throws IOException {
        String str = asString();
        return str.indexOf(substring, fromIndex);
    }
    
    /** Determine if substring exists in text.
     * @return true iff substring exists else false
     */
    public static boolean stringExists(String text, String substring) {
        // Null text counts as no match rather than an error.
        return (text != null && text.indexOf(substring) != -1); 
    }
    
    /** Determine if substring exists in text.
     * @return true iff substring exists else false
     */
    public static boolean stringExists(String [] text, String substring) {
        boolean exists=false;
        int i=0;
        int len=text.length;
        // Stops at the first element containing substring; an empty array yields false.
        while (i<len && !exists) {
            exists=stringExists(text[i], substring);
            i++;
        }
        return exists;
    }
    
    /** returns the reader as a String [], e.g. one element per line of the reader
     */
    public static String [] asStringArray(Reader reader) throws IOException {
        BufferedReader br = (reader instanceof BufferedReader)
        ? (BufferedReader)reader
        : new BufferedReader(reader);
        String line;
        ArrayList l = new ArrayList();
        for (line = br.readLine(); line != null; line = br.readLine()) {
            l.add(line);
        }
        // Closes the caller's reader even when it is wrapped here.
        reader.close();
        
        String [] array = new String[l.size()];
        array = (String [])l.toArray(array);
        return array;
    }
    
    public String asString() throws IOException {
        // Reloads when the file's modification time is newer than at the last load; a change
        // within the same timestamp is missed.
        if (buffer == null || fileHasChanged()) {
            lastTime = (new File(fileName)).lastModified();
            buffer = asString(fileName, encoding);
        }
        return buffer;
    }
    
    private boolean fileHasChanged() {
        return (new File(fileName)).lastModified() > lastTime;
    }
    
    /** Return the file content as String, with line terminators removed
     * @param fName - file name
     * @param encoding - encoding
     */
    public static String asString(String fName, String encoding)
    throws IOException {
        InputStreamReader isr = null;
        StringBuffer sb = null;
        try {
            File f = new File(fName);
            // Initial capacity is the file's byte length; the result is usually shorter since line
            // terminators are dropped.
            sb = new StringBuffer((int)f.length());
            if (encoding == null) {
                isr = new InputStreamReader(new FileInputStream(fName));
            } else {
                isr = new InputStreamReader(new FileInputStream(fName), encoding);
            }
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ( (line = br.readLine()) != null) {
                // Lines are joined with no separator, so "a\nb" becomes "ab" and a substring
                // spanning two lines matches across the break.
                sb.append(line);
            }
        } finally {
            try {
                if (isr != null) isr.close();
            } 
            catch (IOException e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
