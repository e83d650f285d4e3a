/*
 * Each field takes the JSON key of the same name; a key absent from the JSON leaves its field
 * null.
 */
package com.beldaLor.freeapp.model;

/**
 * The in-app ad card, read from Constants.AD_CONFIG_JSON as JSON. type "link" opens link; any other
 * type treats link as a package name for the Play Store.
 */
public class AdConfig {
    public String imageUrl;
    public String title;
    public String description;
    public String type;
    public String link;
}
