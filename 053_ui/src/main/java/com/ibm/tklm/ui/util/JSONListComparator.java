package com.ibm.tklm.ui.util;

import com.ibm.json.java.JSONObject;

import java.util.Comparator;

/**
 * This class compares the given field of two JSON objects, ignoring case
 *
 */
public class JSONListComparator implements Comparator {

    String field = "name";
    public JSONListComparator(String field){
        this.field = field;
    }

    /**
     * Both objects must hold a String under field; a missing value throws NullPointerException.
     * Lowercasing uses the default locale.
     */
    public int compare(Object o1, Object o2) {
        String field1 = (String)(((JSONObject)o1).get(field));
        String field2 = (String)(((JSONObject)o2).get(field));
        return field1.toLowerCase().compareTo(field2.toLowerCase());
    }
}
