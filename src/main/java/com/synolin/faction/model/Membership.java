/*
 * Bundles a member with its faction and rank for single lookups.
 */
package com.synolin.faction.model;

public record Membership(Faction faction, Rank rank, Member member) {}
