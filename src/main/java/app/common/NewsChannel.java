/*
 * Two news sources, each with a fixed English heading and a Japanese label, exposed only through
 * the getters.
 */
package app.common;

public enum NewsChannel {
    RC("RUNWAY channel CAMPAIGN", "RUNWAY channel キャンペーン"), BRAND("BRAND NEWS", "ブランドニュース");

    private final String englishName;
    private final String localName;

    NewsChannel(String englishName, String localName) {
        this.englishName = englishName;
        this.localName = localName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getLocalName() {
        return localName;
    }
}
