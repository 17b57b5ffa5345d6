package app.callbacks;

/**
 * Declares no methods; implementing it only adds the o4.c_2 supertype.
 */
public interface Marker extends o4.c_2 {
}
