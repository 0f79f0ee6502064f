/*
 * A stored major row linked to its parent track only by the parentName string; it shares the
 * MajorModel marker type with Major.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ChildMajor")
public class ChildMajor extends Model implements MajorModel {
    @Column(name = "name")
    public String name;
    @Column(name = "parentName")
    public String parentName;
}
