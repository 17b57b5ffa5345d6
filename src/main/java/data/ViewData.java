package data;

/**
 * What a Presenter hands its view through getData().
 */
public interface ViewData {
}
