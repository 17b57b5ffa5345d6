package camera.preview;

import scanner.LoadResult;

/**
 * Receives the outcome of a load: the result on success, or the exception on failure.
 */
public interface LoadListener {

  void onSuccess(LoadResult successResult);

  void onError(Exception exception);
}
