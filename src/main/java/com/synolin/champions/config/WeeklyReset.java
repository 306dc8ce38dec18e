package com.synolin.champions.config;

import java.time.DayOfWeek;

/**
 * Moment hebdo du reset des points.
 *
 * @param day  jour du reset hebdo (ex. MONDAY).
 * @param hour heure du reset, 0-23.
 */
public record WeeklyReset(DayOfWeek day, int hour) {
}
