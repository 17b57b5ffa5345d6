package app.callbacks;

/**
 * Callback that turns one untyped Object into another.
 */
public interface Mapper extends o4.c_2
{
	public Object map(Object o);
}
