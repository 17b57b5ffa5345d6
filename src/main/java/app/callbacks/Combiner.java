/*
 * Callback that merges two values into one result, typed as a Kotlin function.
 */
package app.callbacks;

public interface Combiner extends kotlin.Function<Object>
{
	public Object combine(Object x, Object y);
}
