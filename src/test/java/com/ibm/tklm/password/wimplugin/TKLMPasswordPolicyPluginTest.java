/*
 * Checks that PersonAccount creates and updates sent through the local service are judged against
 * the shipped password policy by the subscribed plugin. Each scenario runs in one child JVM, so
 * accounts created early in the job list exist for the later jobs. A weak password is refused with
 * the policy's message code and a strong one is accepted. A password change is checked again, and
 * an update carrying no password passes.
 */
package com.ibm.tklm.password.wimplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.password.policy.PasswordPolicyJobs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TKLMPasswordPolicyPluginTest {

    @Test
    void refusesAWeakPasswordOnCreateAndTakesAGoodOne(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        List<String> out = PasswordPolicyJobs.run(dir,
                "create", "alice", "weak", "create", "bob", "Secret!Key42");

        // weak has four characters, under the minimum of 8, so the refusal carries the too-short
        // code and message.
        assertTrue(out.get(0).startsWith("create alice refused CTGKO0101E"), out.get(0));
        assertTrue(out.get(0).endsWith("Minimum length is 8."), out.get(0));
        assertEquals("create bob accepted", out.get(1));
    }

    @Test
    void checksAPasswordChangeOfAStoredAccount(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        List<String> out = PasswordPolicyJobs.run(dir,
                "create", "bob", "Secret!Key42", "update", "bob", "secret!key42", "update", "bob", "New!Secret99");

        assertEquals("create bob accepted", out.get(0));
        // secret!key42 has no uppercase letter, and the refusal code here differs from the
        // CTGKO0101E too-short code.
        assertTrue(out.get(1).startsWith("update bob refused CTGKO0111E"), out.get(1));
        assertEquals("update bob accepted", out.get(2));
    }

    @Test
    void anUpdateWithoutAPasswordIsNotChecked(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        // rename sends an update holding only a new cn.
        List<String> out = PasswordPolicyJobs.run(dir, "create", "bob", "Secret!Key42", "rename", "bob");

        assertEquals("create bob accepted", out.get(0));
        assertEquals("rename bob accepted", out.get(1));
    }
}
