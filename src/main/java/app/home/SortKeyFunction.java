/*
 * Gives a Place's timestamp as a long sort key; any object that is not a Place fails the cast.
 */
package app.home;

import java.util.function.ToLongFunction;

public final class SortKeyFunction implements ToLongFunction {
	@Override
	public final long applyAsLong(Object obj) {
		return ((Place) obj).getTimestamp();
	}
}
