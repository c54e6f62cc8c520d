/*
 * Package-visible static counts, one pair per process, which other classes and tests read and set
 * directly.
 */
package com.belrara;

/**
 * The two counts of the game screen that FinalCalc reports to the score server.
 */
public class MainActivity {
    static int red;
    static int selected;
}
