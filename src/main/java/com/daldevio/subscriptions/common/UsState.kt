/*
 * Maps between the US states (plus the District of Columbia) and their two-letter postal codes for
 * shipping addresses. Each lookup trims its input, ignores case and returns null when nothing
 * matches.
 */
package com.daldevio.subscriptions.common

/** The US states (and DC) a shipping address can name: full name and postal abbreviation. */
enum class UsState(val capitalizedName: String, val abbreviation: String) {
    /**
     * Entries are in alphabetical order of full name. The lookups scan them in this order, but
     * every name and abbreviation is unique, so the order never changes the result.
     */
    ALABAMA("Alabama", "AL"), ALASKA("Alaska", "AK"), ARIZONA("Arizona", "AZ"), ARKANSAS("Arkansas", "AR"),
    CALIFORNIA("California", "CA"), COLORADO("Colorado", "CO"), CONNECTICUT("Connecticut", "CT"), DELAWARE("Delaware", "DE"),
    DISTRICT_OF_COLUMBIA("District of Columbia", "DC"), FLORIDA("Florida", "FL"), GEORGIA("Georgia", "GA"), HAWAII("Hawaii", "HI"),
    IDAHO("Idaho", "ID"), ILLINOIS("Illinois", "IL"), INDIANA("Indiana", "IN"), IOWA("Iowa", "IA"), KANSAS("Kansas", "KS"),
    KENTUCKY("Kentucky", "KY"), LOUISIANA("Louisiana", "LA"), MAINE("Maine", "ME"), MARYLAND("Maryland", "MD"),
    MASSACHUSETTS("Massachusetts", "MA"), MICHIGAN("Michigan", "MI"), MINNESOTA("Minnesota", "MN"), MISSISSIPPI("Mississippi", "MS"),
    MISSOURI("Missouri", "MO"), MONTANA("Montana", "MT"), NEBRASKA("Nebraska", "NE"), NEVADA("Nevada", "NV"),
    NEW_HAMPSHIRE("New Hampshire", "NH"), NEW_JERSEY("New Jersey", "NJ"), NEW_MEXICO("New Mexico", "NM"), NEW_YORK("New York", "NY"),
    NORTH_CAROLINA("North Carolina", "NC"), NORTH_DAKOTA("North Dakota", "ND"), OHIO("Ohio", "OH"), OKLAHOMA("Oklahoma", "OK"),
    OREGON("Oregon", "OR"), PENNSYLVANIA("Pennsylvania", "PA"), RHODE_ISLAND("Rhode Island", "RI"), SOUTH_CAROLINA("South Carolina", "SC"),
    SOUTH_DAKOTA("South Dakota", "SD"), TENNESSEE("Tennessee", "TN"), TEXAS("Texas", "TX"), UTAH("Utah", "UT"), VERMONT("Vermont", "VT"),
    VIRGINIA("Virginia", "VA"), WASHINGTON("Washington", "WA"), WEST_VIRGINIA("West Virginia", "WV"), WISCONSIN("Wisconsin", "WI"),
    WYOMING("Wyoming", "WY");

    companion object {
        /**
         * Matches only full names, so " new york " gives NEW_YORK while "NY" gives null. A null
         * input never matches, because comparing to null is false.
         */
        fun fromName(name: String?): UsState? = entries.firstOrNull { it.capitalizedName.equals(name?.trim(), ignoreCase = true) }
        /**
         * Matches only postal codes, so "ny " gives NEW_YORK while a full name gives null.
         */
        fun fromAbbreviation(abbreviation: String?): UsState? = entries.firstOrNull { it.abbreviation.equals(abbreviation?.trim(), ignoreCase = true) }
    }
}
