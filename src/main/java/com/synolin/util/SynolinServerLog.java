package com.synolin.util;

import com.synolin.SynolinMod;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Logger fichier pour le debug Synolin côté <b>serveur</b>.
 *
 * Ecrit dans {@code <gameDir>/logs/synolin-server.log} via un
 * {@link PrintWriter} vidé après chaque entrée pour que les lignes soient
 * visibles immédiatement, et reproduit chaque entrée via le logger standard
 * (préfixe {@code [PokéTopia]}).
 *
 * Usage :
 * <pre>{@code
 *   SynolinServerLog.info("wanderer spawn at {} node={}", pos, nodeId);
 *   SynolinServerLog.warn("raid: no anchor for node '{}'", nodeId);
 *   SynolinServerLog.error("persist load failed", throwable);
 * }</pre>
 */
public final class SynolinServerLog {

    private static final DateTimeFormatter TS =
        DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private static final Object LOCK = new Object();
    private static volatile PrintWriter writer;
    private static volatile boolean initFailed = false;

    private SynolinServerLog() {}

    /** Lazy-init writer. Returns null if init failed; logging then goes
     *  to the standard logger only. */
    private static PrintWriter writer() {
        // Fast path on the volatile fields: once the file is open, or opening has failed, the lock
        // is never taken.
        PrintWriter w = writer;
        if (w != null || initFailed) return w;
        synchronized (LOCK) {
            // Checked again under the lock because another thread may have opened the file in the
            // meantime.
            if (writer != null) return writer;
            if (initFailed)     return null;
            try {
                Path logsDir = FabricLoader.getInstance()
                    .getGameDir().resolve("logs");
                Files.createDirectories(logsDir);
                Path logFile = logsDir.resolve("synolin-server.log");
                // Autoflush is on, and APPEND keeps earlier runs. The banner below separates
                // sessions within the same file.
                writer = new PrintWriter(
                    Files.newBufferedWriter(logFile, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND),
                    true);
                writer.println();
                writer.println(
                    "====================================================================");
                writer.println(
                    "[" + LocalDateTime.now().format(
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "] " +
                    "PokéTopia server log opened");
                writer.println(
                    "====================================================================");
                writer.flush();
                SynolinMod.LOGGER.info(
                    "[PokéTopia] Server debug log : {}", logFile);
                return writer;
            } catch (IOException e) {
                // The failure is permanent. No retry happens for the rest of the process, and
                // entries go to the standard logger only.
                initFailed = true;
                SynolinMod.LOGGER.error(
                    "[PokéTopia] Impossible d'ouvrir synolin-server.log", e);
                return null;
            }
        }
    }

    public static void info(String fmt, Object... args) {
        log("INFO", fmt, args, null);
    }

    public static void warn(String fmt, Object... args) {
        log("WARN", fmt, args, null);
    }

    /**
     * A call such as error("msg", throwable) resolves to the Throwable overload below, not to this
     * varargs one.
     */
    public static void error(String fmt, Object... args) {
        log("ERROR", fmt, args, null);
    }

    public static void error(String message, Throwable t) {
        // The message is passed as the only argument to "{}", so braces inside it are never
        // treated as placeholders.
        log("ERROR", "{}", new Object[]{message}, t);
    }

    private static void log(String level, String fmt, Object[] args, Throwable t) {
        // The console echo comes first, so it happens even when the file cannot be opened.
        String rendered = format(fmt, args);
        // Always echo to the standard logger.
        switch (level) {
            case "WARN"  -> SynolinMod.LOGGER.warn("[PokéTopia] {}", rendered);
            case "ERROR" -> {
                if (t != null) SynolinMod.LOGGER.error("[PokéTopia] {}", rendered, t);
                else           SynolinMod.LOGGER.error("[PokéTopia] {}", rendered);
            }
            default      -> SynolinMod.LOGGER.info("[PokéTopia] {}", rendered);
        }
        PrintWriter w = writer();
        if (w == null) return;
        // The same LOCK as init. It keeps the lines and stack trace of one entry from interleaving
        // with other threads.
        synchronized (LOCK) {
            w.print('[');
            w.print(LocalDateTime.now().format(TS));
            w.print("] [");
            w.print(level);
            w.print("] ");
            w.println(rendered);
            if (t != null) t.printStackTrace(w);
            w.flush();
        }
    }

    /** Renders a {@code {}}-style template, replacing each {@code {}} with
     *  the next argument in order. */
    private static String format(String fmt, Object[] args) {
        // With no arguments the template is returned as is, including any literal "{}".
        if (args == null || args.length == 0) return fmt;
        StringBuilder out = new StringBuilder(fmt.length() + args.length * 8);
        int argIdx = 0;
        int i = 0;
        while (i < fmt.length()) {
            int next = fmt.indexOf("{}", i);
            // Placeholders left over once the arguments run out stay literal: "a {} b {}" with [1]
            // gives "a 1 b {}".
            if (next < 0 || argIdx >= args.length) {
                out.append(fmt, i, fmt.length());
                break;
            }
            out.append(fmt, i, next);
            // A null argument is rendered as "null".
            out.append(args[argIdx++]);
            i = next + 2;
        }
        // Trailing args (no {} left) are appended space-separated.
        while (argIdx < args.length) out.append(' ').append(args[argIdx++]);
        return out.toString();
    }
}
