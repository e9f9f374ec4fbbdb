package com.ibm.sklm.location.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IProfile;

import java.io.File;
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
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static IStatus check(String profileId, String location) {
        IProfile profile = new IProfile() {
            public String getProfileId() { return profileId; }
            public String getInstallLocation() { return location; }
            public String getOfferingUserData(String key, String offeringId) { return null; }
            public void setOfferingUserData(String key, String value, String offeringId) { }
        };
        return new LocationChecker().run(profile, () -> true, new NullProgressMonitor());
    }

    @Test
    void installLocationMustBeWritable() throws Exception {
        String writable = work.resolve("SKLM").toString();
        assertTrue(check(SKLM_PROFILE, writable).isOK());
        assertFalse(new File(writable).exists(), "folder made for the check is removed");

        // A folder below a plain file can never be created.
        Path file = Files.createFile(work.resolve("plain.txt"));
        String blocked = file.resolve("SKLM").toString();
        IStatus status = check(SKLM_PROFILE, blocked);
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertTrue(status.getMessage().contains(blocked), status.getMessage());
    }

    @Test
    void db2LocationWithSpaceIsRefused() {
        IStatus status = check("IBM Db2 SKLM41 x", work.resolve("has space").toString());
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertFalse(Files.exists(work.resolve("has space")), "refused before any folder is made");
    }
}
