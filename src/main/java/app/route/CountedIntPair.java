/*
 * An IntPair with an extra mutable count that starts at zero.
 */
package app.route;

public final class CountedIntPair extends IntPair
{
    public int count;

    public CountedIntPair(int start, int end)
    {
        super(start, end);
    }
}
