/*
 * Tests LocationChecker.run through a minimal IProfile that supplies only a profile id and an
 * install location. Each test gets a fresh folder under target/ and deletes it afterwards. The
 * tests cover four cases: a writable location is accepted and the folder made to probe it is
 * removed; a path below a plain file is refused with a message naming it; a df that warns about
 * another mount and exits 1 does not refuse the location; and a location with a space is refused
 * for another profile id before any folder is made. The df case runs the check in a child JVM
 * through main, so that it can use a changed PATH.
 */
package com.ibm.sklm.location.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocationCheckerTest {

    /**
     * Profile id passed by most tests; the space test passes a different id.
     */
    private static final String SKLM_PROFILE = "IBM Security Guardium Key Lifecycle Manager v4";

    private Path work;

    // Under target/ rather than /tmp: the check refuses locations on mounts df lists with a
    // non-path device (tmpfs and the like).
    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(Paths.get("target"));
        work = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "loccheck");
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Stream<Path> paths = Files.walk(work)) {
            // Reverse order visits children before their parents, because File.delete cannot
            // remove a folder that still has entries. Its boolean result is ignored.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static IStatus check(String profileId, String location) {
        // Only the id and the location carry values; offering user data reads as null, and writes
        // to it are dropped.
        IProfile profile = new IProfile() {
            public String getProfileId() { return profileId; }
            public String getInstallLocation() { return location; }
            public String getOfferingUserData(String key, String offeringId) { return null; }
            public void setOfferingUserData(String key, String value, String offeringId) { }
        };
        // A fresh checker on each call, with a supplier that always answers true and a monitor
        // that reports nothing.
        return new LocationChecker().run(profile, () -> true, new NullProgressMonitor());
    }

    @Test
    void installLocationMustBeWritable() throws Exception {
        String writable = work.resolve("SKLM").toString();
        assertTrue(check(SKLM_PROFILE, writable).isOK());
        // The check may create the folder to prove the location is writable, but it must leave
        // nothing behind.
        assertFalse(new File(writable).exists(), "folder made for the check is removed");

        // A folder below a plain file can never be created.
        Path file = Files.createFile(work.resolve("plain.txt"));
        // The path passes through a regular file, so no folder can ever be made at it.
        String blocked = file.resolve("SKLM").toString();
        IStatus status = check(SKLM_PROFILE, blocked);
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertTrue(status.getMessage().contains(blocked), status.getMessage());
    }

    @Test
    void dfWarningAboutAnotherMountDoesNotRefuseLocalLocation() throws Exception {
        // df lists the mounts as usual but also warns about one mount it cannot read
        String realDf = null;
        // Takes the first executable df on PATH, the one the wrapper script will call.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "df").canExecute()) {
                realDf = new File(dir, "df").getAbsolutePath();
                break;
            }
        }
        Path bin = Files.createDirectories(work.resolve("bin"));
        Path df = bin.resolve("df");
        // The wrapper runs the real df with the same arguments, so the mount table is printed as
        // usual. It then adds a stale-handle warning on stderr and exits 1, so the check sees a
        // failed df whose output is still usable.
        Files.write(df, ("#!/bin/sh\n" + realDf + " \"$@\"\necho 'df: /mnt/share: Stale file handle' >&2\nexit 1\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(df.toFile().setExecutable(true));

        // the check runs in a JVM of its own, whose PATH finds this df first
        ProcessBuilder jvm = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), LocationCheckerTest.class.getName(), work.resolve("SKLM").toString());
        // Putting bin first makes the child find the wrapper before the real df.
        jvm.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        // With stderr merged and all output read before waitFor, the child cannot block on a full
        // pipe. The output also serves as the failure message.
        Process run = jvm.redirectErrorStream(true).start();
        String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, run.waitFor(), output);
    }

    /** Checks args[0] as SKLM install location; exits 0 when it is accepted. */
    public static void main(String[] args) {
        // Printed so that the parent's assertion shows why a location was refused. The exit code
        // carries the verdict.
        IStatus status = check(SKLM_PROFILE, args[0]);
        System.out.println(status.getMessage());
        System.exit(status.isOK() ? 0 : 1);
    }

    @Test
    void db2LocationWithSpaceIsRefused() {
        // The space lies in the last path part, which does not exist yet; the assertion below
        // proves it is still absent after the refusal.
        IStatus status = check("IBM Db2 SKLM41 x", work.resolve("has space").toString());
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertFalse(Files.exists(work.resolve("has space")), "refused before any folder is made");
    }
}
