/*
 * Receives SourceData on success, or the exception on failure.
 */
package camera.preview;

import com.journeyapps.barcodescanner.SourceData;

public interface LoadListener {

  void onSuccess(SourceData successResult);

  void onError(Exception exception);
}
