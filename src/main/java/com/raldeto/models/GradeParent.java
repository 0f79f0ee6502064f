/*
 * Plain holder that pairs a group name with its list of GradeChild rows; it is not a table model.
 */
package com.raldeto.models;

import java.util.List;

public class GradeParent {
    public String name;
    public List<GradeChild> list;

    public GradeParent(String name, List<GradeChild> list) {
        this.name = name;
        this.list = list;
    }
}
