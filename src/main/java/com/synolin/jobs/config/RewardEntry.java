package com.synolin.jobs.config;

import java.util.List;

/**
 * One reward tier: its level, how the menu shows it (item id, name, lore) and the console
 * commands run on claim ({@code %player%} is replaced by the player's name).
 */
public record RewardEntry(int level, String material, String name, List<String> lore, List<String> commands) {
}
