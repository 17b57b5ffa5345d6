package app.callbacks;

/**
 * Callback that merges two untyped Objects, x then y, into one result.
 */
public interface Combiner extends o4.c_2
{
	public Object combine(Object x, Object y);
}
