/*
 * Runs two ProcessStreamReader threads that each drain their own in-memory stream into one shared
 * log path, the way a command's output and error readers are paired. The test then checks that
 * both lines reach that one file and that System.out is left as it was. The logs folder does not
 * exist in the temp folder beforehand, so the test also expects the reader to create it.
 */
package com.ibm.sklm.im.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessStreamReaderTest {

    /** As WASUtil does: the output and error readers of one command share a log file. */
    @Test
    void outputAndErrorReadersShareTheLogAndLeaveSystemOut(@TempDir Path dir) throws Exception {
        // Captured before any reader starts, so that assertSame shows no reader replaced
        // System.out.
        PrintStream stdout = System.out;
        String log = dir.resolve("logs/WASUtilOut.txt").toString();
        ProcessStreamReader out = new ProcessStreamReader(new ByteArrayInputStream("server stopped\n".getBytes(StandardCharsets.UTF_8)), log);
        ProcessStreamReader err = new ProcessStreamReader(new ByteArrayInputStream("no warnings\n".getBytes(StandardCharsets.UTF_8)), log);
        // Both joins must finish before the log is read, or the file could still be missing a
        // line.
        err.start();
        out.start();
        err.join();
        out.join();

        assertSame(stdout, System.out);
        List<String> lines = Files.readAllLines(dir.resolve("logs/WASUtilOut.txt"));
        assertEquals(2, lines.size(), lines.toString());
        // The two threads may write in either order, so each text is matched anywhere in the file.
        // Matching on a leading space allows for whatever prefix the reader puts before each line.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(" server stopped")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(" no warnings")), lines.toString());
    }
}
