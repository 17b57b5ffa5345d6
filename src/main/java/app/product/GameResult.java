/*
 * Reads the game object of a JSON response into a done flag and, for a game not yet done, a
 * PlayResult. parse returns null when the game object is missing, or when an unfinished game has
 * no result object.
 */
package app.product;

import org.json.JSONObject;

public class GameResult {

    private final Boolean done;
    private final PlayResult result;

    /**
     * コンストラクタ
     * ゲーム結果を初期化する。
     *
     * @param done   回答済みフラグ
     * @param result 結果データ
     */
    private GameResult(Boolean done, PlayResult result) {
        this.done = done;
        this.result = result;
    }

    /**
     * JSONオブジェクトをデータモデルのインスタンスに変換する。
     * 回答済みフラグが true の場合はresultを読まない。
     * 未回答で result がない場合は null を返す。
     *
     * @param json ゲーム結果JSONデータ
     * @return GameResultクラスのインスタンス。無効なJSONの場合はnull
     */
    public static GameResult parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        final JSONObject gameJson = json.optJSONObject("game");
        if (gameJson == null) {
            return null;
        }

        // done is true only for the integer 1; a missing key counts as not done.
        final Boolean done = gameJson.optInt("done", 0) == 1;
        PlayResult result = null;
        // For a done game, result stays null whatever the JSON holds under result.
        if (!done) {
            JSONObject resultJson = gameJson.optJSONObject("result");
            if (resultJson == null) {
                return null;
            }
            result = PlayResult.fromJson(resultJson);
        }

        return new GameResult(done, result);
    }

    public Boolean getDone() {
        return this.done;
    }

    public PlayResult getResult() {
        return this.result;
    }
}
