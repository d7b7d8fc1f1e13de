/*
 * Stand-in for the maker's native face engine's detector struct (lip colour form), which no
 * registry serves: init() allocates the landmarks the tool fills.
 */
package com.selfix.FaceDetectEngine;

public class FaceShape {

    public Landmarks landmarks;

    public void init() {
        landmarks = new Landmarks();
    }
}
