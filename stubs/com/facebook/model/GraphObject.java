// Stand-in for Facebook's SDK, which can't be had here: the object that the server answers.
package com.facebook.model;

import java.util.Map;

public class GraphObject {

    private final Map<String, Object> properties;

    public GraphObject(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
