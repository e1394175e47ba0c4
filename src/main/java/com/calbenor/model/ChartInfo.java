/*
 * One chart point, holding an integer score and an integer title.
 */
package com.calbenor.model;

public class ChartInfo {
    public int score;
    public int title;
}
