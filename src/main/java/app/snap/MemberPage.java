/*
 * Wraps one page of members parsed from a JSON members array, dropping entries that
 * Member.fromJson rejects.
 */
package app.snap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberPage {

    private final java.util.List members;
    private final Integer count;

    private MemberPage(java.util.List members, Integer count) {
        this.members = members;
        this.count = count;
    }

    /**
     * Returns null only when the object or its members array is missing; an empty array gives an
     * empty page.
     */
    public static MemberPage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONArray membersJson = json.optJSONArray("members");
        if (membersJson == null) {
            return null;
        }

        java.util.List members = new java.util.ArrayList();
        Member member;
        for (int i = 0; i < membersJson.length(); ++i) {
            member = Member.fromJson(membersJson.optJSONObject(i));
            if (member == null) {
                continue;
            }
            members.add(member);
        }
        // Taken from the raw array, so with three entries of which one is rejected, count is 3
        // while getMembers holds 2.
        Integer count = membersJson.length();

        return new MemberPage(members, count);
    }

    public Integer getCount() {
        return count;
    }
    public java.util.List getMembers() {
        return members;
    }
}
