// Stand-in for the installer agent that runs a custom action (the host that hands it an IInvokeContext).
// Usage: InvokeHost <profile file> <action class> [action arguments...]. The profile file holds the
// profile's properties: profileId, installLocation and the offerings' user data (one key each, for
// every offering); what the action stores in the profile is written back to the file.
package com.ibm.cic.agent.core.api;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class InvokeHost {

    public static void main(String[] args) throws Exception {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            data.load(in);
        }
        IProfile profile = new IProfile() {
            public String getProfileId() {
                return data.getProperty("profileId");
            }

            public String getInstallLocation() {
                return data.getProperty("installLocation");
            }

            public String getOfferingUserData(String key, String offeringId) {
                return data.getProperty(key);
            }

            public void setOfferingUserData(String key, String value, String offeringId) {
                data.setProperty(key, value);
            }
        };
        PrintWriter out = new PrintWriter(System.out, true);
        try {
            Object action = Class.forName(args[1]).getDeclaredConstructor().newInstance();
            action.getClass().getMethod("run", IInvokeContext.class, String[].class, PrintWriter.class, IProgressMonitor.class)
                    .invoke(action, (IInvokeContext) () -> profile, Arrays.copyOfRange(args, 2, args.length), out, new NullProgressMonitor());
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            try (OutputStream o = new FileOutputStream(args[0])) {
                data.store(o, null);
            }
        }
    }
}
