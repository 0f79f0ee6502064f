/*
 * Empty marker interface that both Major and ChildMajor implement, so both can be handled through
 * one type.
 */
package com.raldeto.models;

public interface MajorModel {
}
