package app.callbacks;

/**
 * Callback that supplies an Object without taking any input.
 */
public interface Producer extends o4.c_2 {
	public Object produce();
}
