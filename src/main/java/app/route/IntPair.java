/*
 * Immutable pair of ints named start and end, set once in the constructor.
 */
package app.route;

public class IntPair
{
    public final int start;
    public final int end;

    public IntPair(int start, int end)
    {
        this.start = start;
        this.end = end;
    }
}
