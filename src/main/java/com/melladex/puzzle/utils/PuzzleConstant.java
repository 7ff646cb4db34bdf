/*
 * Integer mode codes; PuzzleBeanProxy checks only the vertical and horizontal ones.
 */
package com.melladex.puzzle.utils;

public class PuzzleConstant {
    public static final int MODE_VERTICAL = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_SUBTITLE = 2;

}
