package com.ibm.tklm.obfuscation.operations;

/**
 * Marks the classes that read, write and use the key files.
 */
public interface Operation {
}
