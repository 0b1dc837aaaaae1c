// Stand-in for the Baidu location SDK's Poi (com.baidu.location, served by no registry): a point of interest
// near a location result. The stand-in never finds any.
package com.baidu.location;

public class Poi {
    private String name;

    public String getName() {
        return name;
    }
}
