/*
 * Turns command-line words into password-policy jobs: main walks the arguments, each job word
 * consuming its own following values, and prints one result line per job to stdout. run builds a
 * java command on the current class path that re-enters this class's main with the job words, sets
 * PASSWORD_POLICY_FILE_PATH to the chosen directory, and collects the non-empty stdout lines.
 * copyShippedPolicy prepares such a directory. The account jobs send PersonAccount creates and
 * updates through a local service to which TKLMPasswordPolicyPlugin is subscribed once per JVM.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.standard.PasswordRulesInfo;
import com.ibm.tklm.password.wimplugin.TKLMPasswordPolicyPlugin;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs password-policy jobs in a JVM of its own, since the policy file is found through the
 * environment (PASSWORD_POLICY_FILE_PATH). Each job prints one line.
 */
public class PasswordPolicyJobs {

    /** The policy file shipped with the main code. */
    public static final Path SHIPPED_POLICY = Paths.get("001_ibm/src/main/config/TKLMPasswordPolicy.xml");

    /**
     * Arguments are read left to right: validate, min and rename take one following value, and
     * create and update take two, each read with ++i so the loop skips it. A missing value throws
     * ArrayIndexOutOfBoundsException, and an unknown word is skipped without output.
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            String job = args[i];
            if (job.equals("validate")) {
                String password = args[++i];
                try {
                    // A rejection arrives as PasswordPolicyAuthorityException and is printed as
                    // the error code followed by the localized message, which the tests match by
                    // prefix and suffix.
                    PasswordPolicyAuthority.getInstance().validate(password);
                    System.out.println("valid " + password);
                } catch (PasswordPolicyAuthorityException e) {
                    System.out.println("invalid " + password + " " + e.getError() + " " + e.getLocalizedMessage());
                }
            } else if (job.equals("generate")) {
                System.out.println("generated " + PasswordPolicyAuthority.getInstance().generate());
            } else if (job.equals("min")) {
                // The policy is looked up, changed in place, stored, then looked up again, so the
                // printed number is the one the store now returns.
                PasswordPolicy policy = PasswordPolicyDataStore.getInstance(null).lookup(null);
                PasswordRulesInfo rules = policy.getPasswordRules();
                rules.setMinLength(Integer.parseInt(args[++i]));
                PasswordPolicyDataStore.getInstance(null).store(policy);
                System.out.println("stored min " + PasswordPolicyDataStore.getInstance(null).lookup(null).getPasswordRules().getMinLength());
            } else if (job.equals("create") || job.equals("update")) {
                String uid = args[++i];
                String password = args[++i];
                System.out.println(job + " " + uid + " " + account(job, uid, password));
            } else if (job.equals("rename")) {
                // An update that changes the name only and carries no password.
                String uid = args[++i];
                System.out.println(job + " " + uid + " " + account(job, uid, null));
            }
        }
    }

    /**
     * Stays true for the rest of the JVM, so the plugin is subscribed once however many account
     * jobs run.
     */
    private static boolean pluginAdded = false;

    private static String account(String job, String uid, String password) throws Exception {
        if (!pluginAdded) {
            LocalServiceProvider.addSubscriber("TKLMPasswordPolicyPlugin", new TKLMPasswordPolicyPlugin());
            pluginAdded = true;
        }
        // The root data object carries one PersonAccount entity identified by uniqueName
        // uid=<uid>. A create also sets uid, cn and sn, while an update sends only what is set
        // before the try block.
        Service service = new LocalServiceProvider(null);
        DataObject root = SDOHelper.createRootDataObject();
        DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
        entity.createDataObject("identifier").set("uniqueName", "uid=" + uid);
        if (password != null) {
            // The password travels as UTF-8 bytes; with no password the entity gets a new cn
            // instead, so a rename is an update with one changed attribute and no password.
            entity.setBytes("password", password.getBytes(StandardCharsets.UTF_8));
        } else {
            entity.set("cn", "Renamed");
        }
        try {
            if (job.equals("create")) {
                entity.set("uid", uid);
                entity.set("cn", "Test");
                entity.set("sn", "User");
                service.create(root);
            } else {
                service.update(root);
            }
        } catch (WIMException e) {
            // A refused create or update is reported with the exception message, which the plugin
            // tests expect to begin with a CTGKO message code.
            return "refused " + e.getMessage();
        }
        return "accepted";
    }

    /** Runs the jobs in a new JVM that finds the policy file in policyDir; returns its lines. */
    public static List<String> run(Path policyDir, String... jobs) throws IOException, InterruptedException {
        // Surefire can run tests with a class path different from java.class.path, so its property
        // is preferred to give the child the same classes as the test.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<String>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        // The JVM's own warnings go to stderr, leaving stdout to the jobs.
        command.add("-Xlog:disable");
        // -Xlog:disable also turns off the default warning output, which goes to stdout, so
        // warnings for all tags are switched back on explicitly on stderr.
        command.add("-Xlog:all=warning:stderr");
        command.add("-cp");
        command.add(classPath);
        command.add(PasswordPolicyJobs.class.getName());
        for (String job : jobs) {
            command.add(job);
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        // The child inherits this JVM's environment except WAS_HOME. PASSWORD_POLICY_FILE_PATH is
        // given as an absolute path so it does not depend on the child's working directory.
        pb.environment().remove("WAS_HOME");
        pb.environment().put("PASSWORD_POLICY_FILE_PATH", policyDir.toAbsolutePath().toString());
        // stderr goes straight to the test's own stderr, so the child cannot block on a full error
        // pipe while stdout is being read.
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = pb.start();
        List<String> lines = new ArrayList<String>();
        try (InputStream in = process.getInputStream()) {
            // All of stdout is read to end of stream before waitFor and split on any line break;
            // blank lines, such as a trailing one, are dropped.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        if (process.waitFor() != 0) {
            // A non-zero exit, such as an uncaught exception from a job, becomes an
            // IllegalStateException carrying the lines printed so far.
            throw new IllegalStateException("jobs ended with " + process.exitValue() + ": " + lines);
        }
        return lines;
    }

    /** Copies the shipped policy file into dir and returns dir. */
    public static Path copyShippedPolicy(Path dir) throws IOException {
        // Files.copy without options throws FileAlreadyExistsException if the target exists, so
        // each directory can receive the file only once. The shipped path is relative and is
        // resolved against the working directory.
        Files.copy(SHIPPED_POLICY, dir.resolve("TKLMPasswordPolicy.xml"));
        return dir;
    }
}
