/*
 * Maps the full names of the fifty US states and the District of Columbia to their two-letter
 * postal codes. The map is filled once by the static initializer and only read afterwards.
 * getStateAbbreviation looks a name up after trimming it and falls back to its input, so it never
 * returns null for non-null input.
 */
package com.mivolia.sbg.morningnews.location;

import java.util.HashMap;
import java.util.Map;

/**
 * US state names, and the District of Columbia, with their two-letter postal codes.
 */
public class State {

    /**
     * Keyed by the exact, case-sensitive name, so "texas" finds nothing and comes back unchanged.
     */
    private static final Map<String, String> STATES = new HashMap<String, String>();

    static {
        STATES.put("Alabama", "AL");
        STATES.put("Alaska", "AK");
        STATES.put("Arizona", "AZ");
        STATES.put("Arkansas", "AR");
        STATES.put("California", "CA");
        STATES.put("Colorado", "CO");
        STATES.put("Connecticut", "CT");
        STATES.put("Delaware", "DE");
        STATES.put("District of Columbia", "DC");
        STATES.put("Florida", "FL");
        STATES.put("Georgia", "GA");
        STATES.put("Hawaii", "HI");
        STATES.put("Idaho", "ID");
        STATES.put("Illinois", "IL");
        STATES.put("Indiana", "IN");
        STATES.put("Iowa", "IA");
        STATES.put("Kansas", "KS");
        STATES.put("Kentucky", "KY");
        STATES.put("Louisiana", "LA");
        STATES.put("Maine", "ME");
        STATES.put("Maryland", "MD");
        STATES.put("Massachusetts", "MA");
        STATES.put("Michigan", "MI");
        STATES.put("Minnesota", "MN");
        STATES.put("Mississippi", "MS");
        STATES.put("Missouri", "MO");
        STATES.put("Montana", "MT");
        STATES.put("Nebraska", "NE");
        STATES.put("Nevada", "NV");
        STATES.put("New Hampshire", "NH");
        STATES.put("New Jersey", "NJ");
        STATES.put("New Mexico", "NM");
        STATES.put("New York", "NY");
        STATES.put("North Carolina", "NC");
        STATES.put("North Dakota", "ND");
        STATES.put("Ohio", "OH");
        STATES.put("Oklahoma", "OK");
        STATES.put("Oregon", "OR");
        STATES.put("Pennsylvania", "PA");
        STATES.put("Rhode Island", "RI");
        STATES.put("South Carolina", "SC");
        STATES.put("South Dakota", "SD");
        STATES.put("Tennessee", "TN");
        STATES.put("Texas", "TX");
        STATES.put("Utah", "UT");
        STATES.put("Vermont", "VT");
        STATES.put("Virginia", "VA");
        STATES.put("Washington", "WA");
        STATES.put("West Virginia", "WV");
        STATES.put("Wisconsin", "WI");
        STATES.put("Wyoming", "WY");
    }

    /**
     * "South Carolina" gives "SC"; a name that is not a state, or is already a code, comes back
     * as it is.
     */
    public static String getStateAbbreviation(String adminArea) {
        // The trim applies only to the lookup: " Ohio " gives "OH", but a name that is not found
        // is returned with its spaces kept. A null input skips the lookup and is returned as null.
        String abbreviation = adminArea == null ? null : STATES.get(adminArea.trim());
        return abbreviation != null ? abbreviation : adminArea;
    }
}
