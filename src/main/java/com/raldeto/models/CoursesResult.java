/*
 * Gson wrapper whose posts list holds the Course entries of a response.
 */
package com.raldeto.models;

import java.util.List;

public class CoursesResult {
    public List<Course> posts;
}
