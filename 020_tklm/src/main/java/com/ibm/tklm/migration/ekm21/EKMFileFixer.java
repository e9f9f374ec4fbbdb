/*
 * Rewrites an XML file line by line into a second file, then swaps the result into the input's
 * place. Lines holding one marker whose enclosed segment matches a pattern are replaced wholesale.
 * Repeats of another marker within a group get extra text inserted in front of them. A closing
 * root tag is appended if none was seen. Afterwards the original is copied to a timestamped backup
 * name and the rewritten output is copied over the input path. The string table, CLASS and debug
 * are all set in the static initializer before any method runs.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;

public class EKMFileFixer {

    public static final String START_TAG;
    public static final String END_TAG;
    public static final String ROOT_END_TAG;

    private static final String CLASS;
    
    /**
     * Static and set once when the class loads, so fixXMLFile can trace without any setup call.
     */
    private static KMSDebug debug;

    private static final String[] strings;
    
    /**
     * The output path is only a working file: on success its content ends up at the input path. A
     * failure while reading or writing is rethrown after both files are closed, while a failure
     * during the backup and copy step is only traced.
     */
    public static void fixXMLFile(String in, String out) throws Exception {
        
        final String methodName = EKMFileFixer.strings[25];

        // Input parameters.
        debug.entry(EKMFileFixer.strings[16], CLASS, methodName, new Object[] { in, out });

        PrintWriter pw = null;

        try {

            File inFile = new File(in);
            // on the matching systems the output gets an explicit encoding, otherwise the platform default
            if ( MigrateComp.CURRENT_OS.equalsIgnoreCase(EKMFileFixer.strings[2])
                    || MigrateComp.CURRENT_OS.equalsIgnoreCase(EKMFileFixer.strings[10])) {
                File outFile = new File(out);
                pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), EKMFileFixer.strings[13]));
            } else {
                pw = new PrintWriter(new BufferedWriter(new FileWriter(out)));
            }

            BufferedReader reader = new BufferedReader(new FileReader(inFile));
            String line = null;
            // Set once any line contains strings[6]; if it stays false, ROOT_END_TAG is appended
            // after the last line.
            boolean hasRoot = false;
            int count = 0;
            // True means the next strings[5] occurrence is written unchanged. It is reset by lines
            // containing strings[30] or, when no strings[5] is present, END_TAG.
            boolean first = true;

            try {
                while ((line = reader.readLine()) != null) {

                    count++;

                    int indx1 = 0;

                    if ((indx1 = line.indexOf(EKMFileFixer.strings[4])) != -1) {

                        int indx2 = line.indexOf(EKMFileFixer.strings[0]);

                        if (indx2 != -1) {
                            // The segment starts strings[22].length() characters past where
                            // strings[4] was found and ends where strings[0] begins.
                            String segment = line.substring(indx1 + EKMFileFixer.strings[22].length(), indx2);

                            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[3] + segment);

                            // such a segment is written out replaced and the line is skipped
                            if (segment.contains(EKMFileFixer.strings[7])) {
                                String replacement = EKMFileFixer.strings[15];
                                pw.println(EKMFileFixer.strings[22] + replacement + EKMFileFixer.strings[21]);
                                debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[27] + replacement);
                                // Skipping the rest of the loop means this line never changes
                                // first or hasRoot.
                                continue;
                            }
                        } 
                    }

                    if (line.contains(EKMFileFixer.strings[30])) {
                        first = true;
                    }

                    if ((indx1 = line.indexOf(EKMFileFixer.strings[5])) != -1) {
                        debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[29] + count);

                        if (first == true) {

                            first = false;
                            pw.println(line);

                        } else {

                            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[19] + count);
                            
                            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[8] + line);

                            StringBuffer buffer = new StringBuffer();

                            // Inserts strings[24] immediately before the matched strings[5] and
                            // keeps the remainder of the line intact.
                            buffer.append(line.substring(0, indx1));
                            buffer.append(EKMFileFixer.strings[24]);
                            buffer.append(line.substring(indx1, line.length()));

                            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[28] + buffer.toString());

                            pw.println(buffer.toString());

                            first = false;
                        }
                    } else {

                        if (line.indexOf(END_TAG) != -1) {

                            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[20] + count);
                            first = true;
                            pw.println(line);

                        } else {

                            pw.println(line);

                        }
                    }

                    if (line.contains(EKMFileFixer.strings[6])) {

                        hasRoot = true;

                        debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[26] + count);
                        
                    }
                }

                if (hasRoot == false) {

                    pw.println(ROOT_END_TAG);
                }

                reader.close();
                pw.close();

                try {

                    debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[1]);

                    Calendar cal = Calendar.getInstance();
                    // Fields are joined without zero padding, so hour 9, minute 5 and second 7 add
                    // "957", and the length of the suffix varies.
                    String fileExt = cal.get(Calendar.YEAR) + "" + (cal.get(Calendar.MONTH) + 1) + ""
                            + cal.get(Calendar.DATE) + "" +
                            cal.get(Calendar.HOUR_OF_DAY) + "" + cal.get(Calendar.MINUTE) + "" + cal.get(Calendar.SECOND);

                    // The input is preserved under the timestamped name before it is overwritten;
                    // the order matters, since the next call replaces the content at the input
                    // path.
                    MigrateUtil.backupFile(in, in + EKMFileFixer.strings[23] + fileExt);

                    MigrateUtil.backupFile(out, in);

                    debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[9]);

                } catch (Exception ms) {

                    debug.trace(EKMFileFixer.strings[17], CLASS, methodName, EKMFileFixer.strings[18]);
                    debug.trace(EKMFileFixer.strings[17], CLASS, methodName, ms.getMessage());
                }

            } catch (Exception rte) {

                // Closes both files before rethrowing so the handles are not left open on a failed
                // rewrite.
                reader.close();
                pw.close();

                debug.trace(EKMFileFixer.strings[17], CLASS, methodName, rte);

                throw rte;
            }

        } catch (Exception e) {
            debug.trace(EKMFileFixer.strings[17], CLASS, methodName, e);
            throw e;
        }
    }

    public static void main(String str[]) throws Exception {
        // Expects the input path then the output path; fewer arguments end in
        // ArrayIndexOutOfBoundsException.
        EKMFileFixer.fixXMLFile(str[0], str[1]);
    }

    // decodes the string table used by this class
    static {
        // Builds the table with the same chunked XOR loop, using its own keys, masks and chunk
        // lengths.
        final String[] decoded = new String[31];
        int col = 0;
        String buf = "";
        int length = buf.length();
        char c = '\t';
        int pos = -1;
        int key = 120;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = buf.substring(pos, pos + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[col++] = new String(chars).intern();
            if ((pos += c) < length) {
                c = buf.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            buf = "";
            length = buf.length();
            c = '\022';
            pos = -1;
            key = 50;
            secondPart = true;
        }
        strings = decoded;
        END_TAG = EKMFileFixer.strings[12];
        ROOT_END_TAG = EKMFileFixer.strings[14];
        START_TAG = EKMFileFixer.strings[11];
        // CLASS and debug are set here rather than from the table, so tracing is ready as soon as
        // the class has loaded.
        CLASS = EKMFileFixer.class.getName();
        EKMFileFixer.debug = KMSDebug.getInstance();
    }

}
