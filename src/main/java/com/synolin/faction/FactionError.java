/*
 * Lists the failure kinds the faction code reports, each tied to a lowercase code that handle
 * sends to the client in FactionErrorPayload. An error built without a message also uses this code
 * as its text.
 */
package com.synolin.faction;

public enum FactionError {
    NOT_MEMBER("not_member"),
    PERM_DENIED("perm_denied"),
    NAME_TAKEN("name_taken"),
    TAG_TAKEN("tag_taken"),
    INVALID_NAME("invalid_name"),
    INVALID_TAG("invalid_tag"),
    NOT_FOUND("not_found"),
    RANK_HIERARCHY("rank_hierarchy"),
    RANK_NOT_EMPTY("rank_not_empty"),
    ALREADY_MEMBER("already_member"),
    CAP_REACHED("cap_reached"),
    LEADER_CANNOT_LEAVE("leader_cannot_leave"),
    CONFIRM_REQUIRED("confirm_required"),
    EXPIRED("expired"),
    WORLD_DISABLED("world_disabled");

    private final String code;
    FactionError(String code) { this.code = code; }
    public String code() { return code; }
}
