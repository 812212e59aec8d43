/*
 * Holds a column count and a row count as public fields.
 */
package unnamed;

public final class Point {

    public int columns;
    public int rows;

}
