/*
 * Holds the code, subCode and caller of one click login. A successful response starts
 * CartApi.refreshLogin with an AuthListener carrying this listener and the response, while errors
 * go straight to the caller.
 */
package app.api;

class ClickLoginListener implements ClickLoginApi.ClickLoginCallback {
    final String code;
    final String subCode;
    final ClickLoginApi.ClickLoginCallback callback;

    ClickLoginListener(String code, String subCode, ClickLoginApi.ClickLoginCallback callback) {
        this.code = code;
        this.subCode = subCode;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        CartApi.refreshLogin(new AuthListener(this, response));
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        callback.onError(errorCode, errorMessage);
    }
}
