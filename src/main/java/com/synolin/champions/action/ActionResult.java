/*
 * Carries an action's outcome: a success flag, a message key looked up in Messages, and
 * placeholder values; factories without placeholders use an empty immutable map.
 */
package com.synolin.champions.action;

import java.util.Map;

public record ActionResult(boolean ok, String messageKey, Map<String, String> placeholders) {

    public static ActionResult ok(String key) {
        return new ActionResult(true, key, Map.of());
    }

    public static ActionResult ok(String key, Map<String, String> ph) {
        return new ActionResult(true, key, ph);
    }

    public static ActionResult fail(String key) {
        return new ActionResult(false, key, Map.of());
    }

    public static ActionResult fail(String key, Map<String, String> ph) {
        return new ActionResult(false, key, ph);
    }
}
