package com.github.johnpersano.supertoasts.library;

/**
 * Stand-in for SuperToasts 2 (com.github.johnpersano.supertoasts), not the real library: the
 * settings of one toast, written by the setters of SuperToast.
 */
public class Style {
    String message = "";
    int duration = 2000;
    int color = 0xFF323232;
    int frame = 1;
    int animations = 1;

    public Style() {
    }
}
