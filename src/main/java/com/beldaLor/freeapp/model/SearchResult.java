/*
 * A serializable search hit: title, address, image address and type.
 */
package com.beldaLor.freeapp.model;

import java.io.Serializable;

public class SearchResult implements Serializable {
    public String title;
    public String url;
    public String imageUrl;
    public String type;
}
