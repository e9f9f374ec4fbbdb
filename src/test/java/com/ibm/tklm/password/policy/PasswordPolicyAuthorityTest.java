/*
 * Drives the password policy through PasswordPolicyJobs, which runs each scenario in a separate
 * JVM pointed at a temporary copy of the shipped policy file, then matches the printed lines. The
 * scenarios cover validation messages, generation within length bounds, a stored minimum length
 * taking effect mid-run, the case and special-character checks, and an unreadable rule value. One
 * test instead round-trips the maximum validity period through the writer and parser in-process.
 */
package com.ibm.tklm.password.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordPolicyAuthorityTest {

    @Test
    void validatesAndGeneratesAgainstTheShippedPolicy(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        List<String> out = PasswordPolicyJobs.run(dir,
                "validate", "Ab1!x", "validate", "Abcdef!gh", "validate", "Secret!Key42", "generate");

        // Each job prints one line, so three validations and one generation give four lines; the
        // whole list is passed as the failure message so that a mismatch shows every line.
        assertEquals(4, out.size(), out.toString());
        // Ab1!x has five characters, under the shipped minimum of 8, so the length rule is the one
        // reported.
        assertTrue(out.get(0).startsWith("invalid Ab1!x PASSWORD_RULE_VIOLATION_TOO_SHORT CTGKO0101E"), out.get(0));
        assertTrue(out.get(0).endsWith("Minimum length is 8."), out.get(0));
        // Abcdef!gh meets the length but holds no digit, so the digit rule is reported.
        assertTrue(out.get(1).startsWith("invalid Abcdef!gh PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS CTGKO0105E"), out.get(1));
        assertEquals("valid Secret!Key42", out.get(2));
        // The generated password follows the fixed prefix printed by the generate job; the test
        // expects 8 to 20 characters with at least one digit and one letter.
        String generated = out.get(3).substring("generated ".length());
        assertTrue(generated.length() >= 8 && generated.length() <= 20, generated);
        assertTrue(generated.matches(".*[0-9].*") && generated.matches(".*[A-Za-z].*"), generated);
    }

    @Test
    void policyChangesWrittenToTheFileApply(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        // All jobs run in one JVM, so the min job's store is seen by the validations after it.
        // Secret!Key42 has 12 characters, which is valid under 8 but too short under 14, while
        // Secret!Key4242 has exactly 14.
        List<String> out = PasswordPolicyJobs.run(dir,
                "validate", "Secret!Key42", "min", "14", "validate", "Secret!Key42", "validate", "Secret!Key4242");

        assertEquals("valid Secret!Key42", out.get(0));
        assertEquals("stored min 14", out.get(1));
        assertTrue(out.get(2).startsWith("invalid Secret!Key42 PASSWORD_RULE_VIOLATION_TOO_SHORT"), out.get(2));
        assertTrue(out.get(2).endsWith("Minimum length is 14."), out.get(2));
        assertEquals("valid Secret!Key4242", out.get(3));
    }

    @Test
    void aMaximumValidityPeriodIsWrittenAndReadBack() throws Exception {
        PasswordRulesInfo rules = new PasswordRulesInfo();
        rules.setMaxValidityPeriod(90);

        // The rules go through XML text and back through the SAX parser with no file and no
        // separate JVM, since no environment setting is involved.
        String xml = new PasswordRulesWriter().getXML(rules);
        PasswordRulesInfo read = new PasswordRuleSetSAXParser(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRules();

        assertEquals(90, read.getMaxValidityPeriod());
    }

    @Test
    void casesAndSpecialCharactersAreRequiredBeyondTheRules(@TempDir Path tmp) throws Exception {
        Path dir = PasswordPolicyJobs.copyShippedPolicy(tmp);

        // Each password keeps the length and digits of Secret!Key42 but drops one character class:
        // first uppercase, then lowercase, then the special character.
        List<String> out = PasswordPolicyJobs.run(dir,
                "validate", "secret!key42", "validate", "SECRET!KEY42", "validate", "SecretKey42");

        assertTrue(out.get(0).contains("PASSWORD_RULE_SHOULD_CONTAIN_UPPERCASE"), out.get(0));
        assertTrue(out.get(1).contains("PASSWORD_RULE_SHOULD_CONTAIN_LOWERCASE"), out.get(1));
        assertTrue(out.get(2).contains("PASSWORD_RULE_SHOULD_CONTAIN_SPECIALCHAR"), out.get(2));
    }

    @Test
    void aPolicyWhoseRulesCannotBeReadIsReported(@TempDir Path tmp) throws Exception {
        Path file = PasswordPolicyJobs.copyShippedPolicy(tmp).resolve("TKLMPasswordPolicy.xml");
        String policy = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Replacing the numeric minimum with a word makes the rule value unparseable, and
        // validation then reports a data store read error instead of a rule violation.
        Files.write(file, policy.replace("Min=\"8\"", "Min=\"eight\"").getBytes(StandardCharsets.UTF_8));

        // tmp is the directory that copyShippedPolicy returned and that now holds the edited copy.
        List<String> out = PasswordPolicyJobs.run(tmp, "validate", "Secret!Key42");

        assertTrue(out.get(0).startsWith("invalid Secret!Key42 DATA_STORE_CANNOT_READ"), out.get(0));
    }
}
