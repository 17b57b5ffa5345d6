/*
 * Callback that turns one value into another, typed as a Kotlin function.
 */
package app.callbacks;

public interface Mapper extends kotlin.Function<Object>
{
	public Object map(Object o);
}
