package com.prinevia.position;

/**
 * Represents a positions address
 */
public class ZAddress {
    public String country;
    public String state;
    public String city;

    /**
     * Construct an empty address
     */
    public ZAddress() {
        // All three fields become empty strings rather than null, so callers can read them without
        // null checks.
        this("","","");
    }

    /**
     * Construct an address containing the given information
     */
    public ZAddress(String country, String state, String city) {
        this.country = country;
        this.state = state;
        this.city = city;
    }

    /**
     * Get the city of the address.
     */
    public String getCity() {
        return city;
    }

    /**
     * Get the country of the address.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Get the state of the address.
     */
    public String getState() {
        return state;
    }
}
