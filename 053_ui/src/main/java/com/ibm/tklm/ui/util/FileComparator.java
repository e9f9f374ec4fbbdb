package com.ibm.tklm.ui.util;

import com.ibm.json.java.JSONObject;

import java.util.Comparator;

/**
 * This class compares two properties in two property objects named name
 *
 */
public class FileComparator implements Comparator {
    /**
     * Orders by "name", ignoring case; both objects must hold a String name, or this throws.
     */
    public int compare(Object o1, Object o2) {
        String name1 = (String)(((JSONObject)o1).get("name"));
        String name2 = (String)(((JSONObject)o2).get("name"));
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }
}
