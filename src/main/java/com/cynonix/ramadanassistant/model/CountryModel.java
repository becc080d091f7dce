package com.cynonix.ramadanassistant.model;

import java.util.List;

/**
 * A supported country and its cities, lower case, as listed in assets/scripts/supported_locations.json.
 */
public class CountryModel {
    public String name;
    public List<String> cities;
}
