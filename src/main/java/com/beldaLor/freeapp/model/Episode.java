/*
 * A serializable pair of an episode's name and its address.
 */
package com.beldaLor.freeapp.model;

import java.io.Serializable;

public class Episode implements Serializable {
    public String name;
    public String url;
}
