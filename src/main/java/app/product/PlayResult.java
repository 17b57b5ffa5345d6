/*
 * Turns a JSON play record into an immutable result holding the played date, a prize grade and
 * three point totals. fromJson requires a non-empty "played" string, maps "prize" through
 * PrizeGrade, and reads the point fields with 0 as the default, so none of them is null after
 * parsing. PrizeGrade can also render itself as an SQL literal.
 */
package app.product;

import app.common.DateUtils;
import app.common.JsonUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PlayResult {
    public enum PrizeGrade {
        S("S"), A("A"), B("B"), C("C"), EMPTY("");
        private final String _value;
        PrizeGrade(String value) { _value = value; }
        public String getValue() { return _value; }
        /**
         * Null, empty or unrecognised values, such as "D", all map to EMPTY rather than to null.
         */
        public static PrizeGrade fromValue(String value) {
            if (value == null || value.isEmpty()) return PrizeGrade.EMPTY;
            for (PrizeGrade grade : PrizeGrade.values()) if (grade.getValue().equals(value)) return grade;
            return PrizeGrade.EMPTY;
        }
        /**
         * EMPTY yields the unquoted keyword null; the other grades are lowercased and
         * single-quoted, so A gives 'a'.
         */
        public String toSqlLiteral() {
            if (this == PrizeGrade.EMPTY) return "null";
            return String.format(Locale.US, "'%s'", _value.toLowerCase());
        }
    }

    private PlayResult(Date playedDate, PrizeGrade prizeGrade, Integer point, Integer thisMonthTotalPoint, Integer nextMonthTotalPoint) {
        this.playedDate = playedDate;
        this.prize = prizeGrade;
        this.point = point;
        this.thisMonthTotalPoint = thisMonthTotalPoint;
        this.nextMonthTotalPoint = nextMonthTotalPoint;
    }

    public static PlayResult fromJson(JSONObject json) {
        if (json == null) return null;
        String playedStr = JsonUtils.optStringOrNull(json, "played");
        // Without a played value, no result is built at all.
        if (playedStr == null || playedStr.isEmpty()) return null;
        Date playedDate = DateUtils.parseDefault(playedStr);
        PrizeGrade prizeGrade = PrizeGrade.fromValue(JsonUtils.optStringOrNull(json, "prize"));
        // optInt returns 0 for a missing or non-numeric field, and the int is boxed into an
        // Integer.
        Integer point = json.optInt("point", 0);
        Integer thisMonthTotalPoint = json.optInt("this_month_total_point", 0);
        Integer nextMonthTotalPoint = json.optInt("next_month_total_point", 0);
        return new PlayResult(playedDate, prizeGrade, point, thisMonthTotalPoint, nextMonthTotalPoint);
    }

    public Integer getNextMonthTotalPoint() { return nextMonthTotalPoint; }
    public Date getPlayedDate() { return playedDate; }
    public Integer getPoint() { return point; }
    public PrizeGrade getPrize() { return prize; }
    public Integer getThisMonthTotalPoint() { return thisMonthTotalPoint; }

    private final Date playedDate;
    private final PrizeGrade prize;
    private final Integer point;
    private final Integer thisMonthTotalPoint;
    private final Integer nextMonthTotalPoint;
}
