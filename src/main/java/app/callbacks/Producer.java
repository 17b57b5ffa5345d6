/*
 * Callback that supplies a value without any input, typed as a Kotlin function.
 */
package app.callbacks;

public interface Producer extends kotlin.Function<Object> {
	public Object produce();
}
