/*
 * Runs EKMMigration against a temporary folder. Given a TIP folder, a migration folder holding a
 * migratetemp template, and four arguments, it must write a migrate script with the TIP home,
 * config file name and migration home filled in. Given a missing TIP folder, or only one argument,
 * it must throw CoreException.
 */
package com.ibm.sklm.im.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IInvokeContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EKMMigrationTest {

    /**
     * A context whose single method returns null; the lambda compiles because IInvokeContext has
     * one abstract method.
     */
    private final IInvokeContext context = () -> null;

    @Test
    void writesMigrationScriptFromTemplate(@TempDir Path dir) throws Exception {
        Path tip = Files.createDirectories(dir.resolve("tip"));
        Path bin = Files.createDirectories(dir.resolve("mig/migration/bin"));
        // The extension and the set keyword follow the OS, so the template matches the file
        // EKMMigration looks for on this platform.
        String ext = Util.isWindows() ? ".bat" : ".sh";
        String set = Util.isWindows() ? "set " : "export ";
        Files.write(bin.resolve("migratetemp" + ext), List.of("#!/bin/sh",
                set + "TIP2_HOME=", (Util.isWindows() ? "Set " : "export ") + "CONFIGFILENAME=", set + "MIGRATION_HOME=", "run"));

        // Arguments are the TIP home, the migration folder, the config file name and a fourth
        // value; the writer and monitor discard output.
        new EKMMigration().run(context, new String[] { tip.toString(), dir.resolve("mig").toString(), "tklm.properties", "x" },
                new PrintWriter(new StringWriter()), new NullProgressMonitor());

        List<String> script = Files.readAllLines(bin.resolve("migrate" + ext));
        assertEquals(set + "TIP2_HOME=" + tip, script.get(1));
        assertTrue(script.get(2).endsWith("CONFIGFILENAME=tklm.properties"));
        // MIGRATION_HOME gets /migration appended to the folder argument, for example
        // <dir>/mig/migration, while TIP2_HOME is the TIP argument as given.
        assertEquals(set + "MIGRATION_HOME=" + dir.resolve("mig") + "/migration", script.get(3));
        assertEquals("run", script.get(4));
    }

    @Test
    void refusesMissingFolderAndWrongParameterCount(@TempDir Path dir) {
        // The writer and monitor are null, so the check must fail before either is used; the
        // missing path must appear in the status message.
        CoreException missing = assertThrows(CoreException.class, () -> new EKMMigration().run(context,
                new String[] { dir.resolve("none").toString(), dir.toString(), "c", "x" }, null, null));
        assertTrue(missing.getStatus().getMessage().contains(dir.resolve("none").toString()));
        assertThrows(CoreException.class, () -> new EKMMigration().run(context, new String[] { "a" }, null, null));
    }
}
