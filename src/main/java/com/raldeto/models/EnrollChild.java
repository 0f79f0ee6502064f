/*
 * One enrollment entry stored in the Enroll table, holding a name and its requirements as a single
 * text value.
 */
package com.raldeto.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Enroll")
public class EnrollChild extends Model {
    @Column(name = "name")
    public String name;
    @Column(name = "requirements")
    public String requirements;
}
