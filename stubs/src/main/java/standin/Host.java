// Stand-in for the host: the console that does the Fabric loader's part (mixins, entrypoints, server start) and reads verbs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.mixin.MixinLauncher;

/**
 * Starts the mod as Fabric would, in this process: a class loader that applies the mixin configs named in
 * fabric.mod.json, then {@code standin.Console} inside it (entrypoints, server start, the verbs).
 * The game directory is the working directory.
 */
public final class Host implements AutoCloseable {

    private final Object console;
    private final Method run;
    private final Method stop;

    private Host(Object console) throws ReflectiveOperationException {
        this.console = console;
        this.run = console.getClass().getMethod("run", String.class);
        this.stop = console.getClass().getMethod("stop");
    }

    /** Loads the mod, calls its entrypoints and starts the server. */
    public static Host start() {
        try {
            ClassLoader loader = MixinLauncher.newLoader(classPath(), mixinConfigs());
            Thread.currentThread().setContextClassLoader(loader);
            Object console = Class.forName("standin.Console", true, loader).getConstructor().newInstance();
            Host host = new Host(console);
            host.call(console.getClass().getMethod("start"));
            return host;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Host start failed", e);
        }
    }

    /** Runs one console line and returns what the mod printed meanwhile. */
    public List<String> run(String line) {
        call(run, line);
        return Output.drain();
    }

    /** What was printed since the last call (start-up included). */
    public List<String> output() {
        return Output.drain();
    }

    @Override
    public void close() {
        call(stop);
        Output.drain();
    }

    private void call(Method method, Object... args) {
        try {
            method.invoke(console, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                urls.add(Path.of(entry).toUri().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return urls.toArray(URL[]::new);
    }

    /** The mixin configs that fabric.mod.json names, as the loader reads them. */
    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (mod.has("mixins")) {
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /** The console: one verb a line from standard input, until {@code quit} or the end of input. */
    public static void main(String[] args) throws IOException {
        Host host = start();
        host.output();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    host.run(line);
                } catch (RuntimeException e) {
                    System.out.println("[console] " + e);
                }
            }
        }
        host.close();
    }
}
