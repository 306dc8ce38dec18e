package com.synolin.grade.config;

/**
 * Configuration agrégée du module Grade.
 * Immuable une fois construite.
 */
public record GradeConfig(GradesConfig grades, GradeMessages messages, GradeSettings settings) {}
