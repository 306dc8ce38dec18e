// Stand-in for the host: the console inside the mod's class loader (entrypoints, server start, the verbs).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnAction;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.SpawnLoader;
import com.cobblemon.mod.common.api.spawning.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1536;
import net.minecraft.class_1560;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1720;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2423;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2665;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.class_746;
import net.minecraft.class_7472;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Created by {@link Host} inside the mod's class loader: the loader's and the game's part, then one verb a line. */
public final class Console {
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");

    private MinecraftServer server;
    private final class_310 client = class_310.method_1551();
    private class_3222 current;
    private PokemonBattle battle;

    /** Entrypoints (main, then client), then the server start. */
    public void start() {
        MCEF.initialize();
        for (String name : entrypoints("main")) {
            ((ModInitializer) newInstance(name)).onInitialize();
        }
        for (String name : entrypoints("client")) {
            ((ClientModInitializer) newInstance(name)).onInitializeClient();
        }
        server = new MinecraftServer(Path.of(levelName()).toAbsolutePath());
        client.integratedServer = server;
        for (class_5321<class_1937> key : dimensions()) {
            server.addWorld(key);
        }
        VanillaCommands.register(server.method_3734().method_9235());
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(),
                class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        loadDataPacks();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        client.tick();
        settle();
    }

    public void stop() {
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) {
            leave(p);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.stop();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        client.integratedServer = null;
    }

    /** One console line. */
    public void run(String line) {
        String text = line.trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("/")) {
            player().field_13987.method_43667(new class_7472(text.substring(1)));
            settle();
            return;
        }
        String[] a = text.split("\\s+");
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"),
                    text.contains(" from ") ? a[a.length - 1] : a[1]);
            case "leave" -> leave(online(a[1]));
            case "as" -> {
                current = online(a[1]);
                syncClient();
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "frame" -> {
                syncClient();
                syncBattleOverlay();
                for (String s : client.renderFrame()) {
                    Output.line("[frame] " + s);
                }
            }
            case "setblock" -> {
                class_2680 state = class_2680.parse(a[4]);
                world().method_8501(pos(a, 1), state);
                say("set " + pos(a, 1).method_10263() + " " + pos(a, 1).method_10264() + " " + pos(a, 1).method_10260()
                        + " to " + state);
            }
            case "break" -> breakBlock(pos(a, 1));
            case "use" -> {
                if (a.length == 2) {
                    click(false, target(a[1]));
                } else {
                    // The face clicked, up unless named after the position.
                    class_3965 hit = new class_3965(pos(a, 1), a.length > 4 ? class_2350.byName(a[4]) : class_2350.field_11036);
                    if (clientAllows("use", UseBlockCallback.EVENT.invoker().interact(clientPlayer(),
                            client.field_1687, class_1268.field_5808, hit))) {
                        say("use: " + UseBlockCallback.EVENT.invoker().interact(player(), world(), class_1268.field_5808, hit));
                    }
                }
            }
            case "attack" -> {
                if (a.length == 2) {
                    click(true, target(a[1]));
                } else if (clientAllows("attack", AttackBlockCallback.EVENT.invoker().interact(clientPlayer(),
                        client.field_1687, class_1268.field_5808, pos(a, 1), class_2350.field_11036))) {
                    say("attack: " + AttackBlockCallback.EVENT.invoker().interact(player(), world(),
                            class_1268.field_5808, pos(a, 1), class_2350.field_11036));
                }
            }
            case "useitem" -> say("useitem: " + UseItemCallback.EVENT.invoker().interact(player(), world(),
                    class_1268.field_5808).method_5467());
            case "where" -> say(player().method_7334().getName() + " is at " + where(player()));
            case "slot" -> {
                player().method_31548().selectedSlot = Integer.parseInt(a[1]);
                say(player().method_7334().getName() + " holds " + player().method_6047());
            }
            case "find" -> {
                for (class_2338 at : world().positionsOf(class_2680.parse(a[1]).method_26204())) {
                    say(a[1] + " at " + at.method_10263() + " " + at.method_10264() + " " + at.method_10260());
                }
            }
            case "place" -> place(pos(a, 1), class_2680.parse(a[4]));
            case "summon" -> summon(a[1], pos(a, 2));
            case "gamemode" -> {
                player().method_7336(class_1934.method_8385(a[1]));
                say(player().method_7334().getName() + " is in " + player().field_13974.method_14257().method_8381());
            }
            case "hold" -> {
                player().setStackInHand(class_1268.field_5808, stack(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1));
                say(player().method_7334().getName() + " holds " + player().method_6047());
            }
            case "give" -> give(stack(a[1], Integer.parseInt(a[2])));
            case "inv" -> inventory(a.length > 1 ? online(a[1]) : player());
            case "tp" -> teleport(a);
            case "craft" -> take(player().field_7498, 0, stack(a[1], Integer.parseInt(a[2])), "crafted",
                    "shift".equals(arg(a, 3)));
            case "smelt" -> take(new class_1720(player().method_31548()), 2, stack(a[1], Integer.parseInt(a[2])),
                    "smelted", "shift".equals(arg(a, 3)));
            case "fish" -> fish(Arrays.copyOfRange(a, 1, a.length));
            case "explode" -> explode(a);
            case "piston" -> piston(pos(a, 1), class_2350.byName(a[4]));
            case "enderman" -> enderman(pos(a, 1));
            case "portal" -> portal();
            case "cobblemon" -> cobblemon(a, text);
            case "party" -> partyAdd(a);
            case "spawnpool" -> spawnPool();
            case "page" -> page(a[1], a[2], a.length > 3 ? text.split("\\s+", 4)[3] : null);
            case "key" -> key(a[1]);
            case "sleep" -> sleep(Long.parseLong(a[1]));
            case "battlers" -> battlers();
            case "money" -> {
                PlayerExtensionKt.setCobbleDollars(online(a[1]), new BigInteger(a[2]));
                say(a[1] + " has " + a[2] + " CobbleDollars");
            }
            case "perm" -> {
                Boolean value = a.length < 4 ? Boolean.TRUE : a[3].equals("unset") ? null : Boolean.valueOf(a[3]);
                Permissions.set(a[1], a[2], value);
                say(a[1] + " " + a[2] + " = " + value);
            }
            case "chat" -> chat(text.substring(4).trim());
            default -> say("unknown verb: " + a[0]);
        }
        settle();
    }

    // ---- loader and game start ---------------------------------------------------------------------

    /** The entrypoints of one kind of each fabric.mod.json (the parent loader lists the same files again). */
    private List<String> entrypoints(String kind) {
        List<String> names = new ArrayList<>();
        try {
            Set<String> seen = new HashSet<>();
            Enumeration<URL> found = getClass().getClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                if (!seen.add(url.toString())) {
                    continue;
                }
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    JsonObject points = mod.getAsJsonObject("entrypoints");
                    if (points == null || !points.has(kind)) {
                        continue;
                    }
                    for (JsonElement e : points.getAsJsonArray(kind)) {
                        // Only a class name is kept, and it is created through its no-argument
                        // constructor; Fabric Loader also honors an entry's "adapter" field and
                        // Class::member references, and neither is handled here.
                        names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private Object newInstance(String className) {
        try {
            return Class.forName(className, true, getClass().getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** level-name from server.properties, else "world". */
    private static String levelName() {
        Path file = Path.of("server.properties");
        Properties props = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return props.getProperty("level-name", "world");
    }

    /** The vanilla nether and end, plus each data/<ns>/dimension/<path>.json on the class path. */
    private static List<class_5321<class_1937>> dimensions() {
        List<String> ids = new ArrayList<>(List.of("minecraft:the_nether", "minecraft:the_end"));
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Path.of(entry);
            if (Files.isDirectory(root.resolve("data"))) {
                try (Stream<Path> walk = Files.walk(root.resolve("data"))) {
                    walk.forEach(p -> addDimension(ids, root.relativize(p).toString().replace('\\', '/')));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (ZipFile jar = new ZipFile(root.toFile())) {
                    jar.stream().map(ZipEntry::getName).forEach(n -> addDimension(ids, n));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        List<class_5321<class_1937>> keys = new ArrayList<>();
        for (String id : ids) {
            keys.add(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
        }
        return keys;
    }

    private static void addDimension(List<String> ids, String path) {
        Matcher m = DIMENSION.matcher(path);
        if (m.matches() && !ids.contains(m.group(1) + ":" + m.group(2))) {
            ids.add(m.group(1) + ":" + m.group(2));
        }
    }

    /** What the game does with its data packs at start: species additions, then the spawn pool is (re)loaded. */
    private void loadDataPacks() {
        try {
            PokemonSpecies.INSTANCE.loadAdditions(Path.of(levelName()).toAbsolutePath().resolve("datapacks"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SpawnPool pool = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL();
        pool.getDetails().clear();
        // The native spawns: data/<ns>/spawn_pool_world/*.json of the world's data packs, each {"spawns":[detail...]}.
        try (Stream<Path> walk = Files.exists(Path.of(levelName(), "datapacks")) ? Files.walk(Path.of(levelName(), "datapacks")) : Stream.empty()) {
            for (Path file : walk.filter(f -> f.toString().endsWith(".json") && f.getParent().endsWith("spawn_pool_world")).sorted().toList()) {
                for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("spawns")) {
                    pool.getDetails().add(SpawnLoader.INSTANCE.getGson().fromJson(e, SpawnDetail.class));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool.getObservable().emit(pool);
        pool.precalculate();
    }

    /** The server's and the client's queued tasks, as their threads would run them between ticks. */
    private void settle() {
        // Each runTasks drains its own queue, including tasks added while it runs. The four rounds
        // let work passed between server and client go back and forth, and a longer exchange waits
        // for the next settle, whereas the game's threads keep draining without a limit.
        for (int i = 0; i < 4; i++) {
            server.runTasks();
            client.runTasks();
        }
    }

    // ---- players ------------------------------------------------------------------------------------

    /** A player of that name; {@code account} is the name whose UUID it keeps (the old name after a rename). */
    private void join(String name, boolean op, String account) {
        if (server.method_3760().method_14566(name) != null) {
            say(name + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + account).getBytes(StandardCharsets.UTF_8));
        server.method_3760().setOp(id, op);
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, new GameProfile(id, name));
        class_2338 spawn = world.method_43126();
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
        server.method_3760().add(player);
        current = player;
        syncClient();
        server.method_3760().method_43514(class_2561.method_43470(name + " joined the game"), false);
        // Only JOIN fires here. With Fabric API in Minecraft, ServerPlayConnectionEvents.INIT
        // fires earlier, during login, and no login phase runs in this console.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                payload -> ServerPlayNetworking.send(player, payload), server);
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().remove(player);
        server.method_3760().method_43514(
                class_2561.method_43470(player.method_7334().getName() + " left the game"), false);
        if (player == current) {
            current = null;
            client.field_1724 = null;
            client.field_1687 = null;
        }
    }

    private class_3222 online(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return p;
    }

    private class_3222 player() {
        if (current == null) {
            throw new IllegalStateException("no current player (join <name> first)");
        }
        return current;
    }

    private class_3218 world() {
        return player().method_51469();
    }

    /** The client plays as the current player, in a client view of the player's world. */
    private void syncClient() {
        if (current == null) {
            return;
        }
        class_1937 world = current.method_37908();
        if (client.field_1687 == null || !client.field_1687.method_27983().equals(world.method_27983())
                || client.field_1724 == null || !client.field_1724.method_5667().equals(current.method_5667())) {
            client.field_1687 = new class_638(world);
            client.field_1724 = new class_746(client.field_1687, current);
        }
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Only the server-wide tick events fire; Fabric's per-world START_WORLD_TICK and
            // END_WORLD_TICK are never invoked here.
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            syncClient();
            client.tick();
            settle();
        }
    }

    private void chat(String message) {
        class_3222 p = player();
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new class_7471(message), p,
                new class_2556.class_7602(p.method_5477()))) {
            // The message is broadcast as plain text and ServerMessageEvents.CHAT_MESSAGE is not
            // fired afterward, unlike a chat message in Minecraft with Fabric API.
            server.method_3760().method_43514(
                    class_2561.method_43470("<" + p.method_7334().getName() + "> " + message), false);
        }
    }

    /** The client's own player, in step with the current player. */
    private class_746 clientPlayer() {
        player();
        syncClient();
        return client.field_1724;
    }

    /**
     * A click is seen by the client first (its player and world): FAIL ends it there, as no packet is sent;
     * otherwise the server handles it. A client result other than PASS is printed.
     */
    private static boolean clientAllows(String verb, class_1269 result) {
        if (result != class_1269.field_5811) {
            say("client " + verb + ": " + result);
        }
        return result != class_1269.field_5814;
    }

    /** Wall-clock time passes (the HUD timers and fades read the clock). */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The client's battle HUD shows the current player's battle as the server holds it: the player's side on the
     * left with flat HP, the other side on the right with an HP ratio; one active slot per actor, its first Pokémon.
     */
    private void syncBattleOverlay() {
        BattleOverlay overlay = BattleOverlay.INSTANCE;
        overlay.side1.clear();
        overlay.side2.clear();
        // The HUD is filled straight from the server's battle object, not from the battle packets
        // a real client would receive.
        PokemonBattle b = current == null ? null : BattleRegistry.getBattleByParticipatingPlayer(current);
        if (b == null) {
            return;
        }
        boolean mineFirst = b.getSide1().stream().anyMatch(x -> x instanceof PlayerBattleActor pa && pa.getEntity() == current);
        fillSide(overlay.side1, mineFirst ? b.getSide1() : b.getSide2(), true);
        fillSide(overlay.side2, mineFirst ? b.getSide2() : b.getSide1(), false);
    }

    private static void fillSide(List<ActiveClientBattlePokemon> slots, List<BattleActor> actors, boolean own) {
        for (BattleActor actor : actors) {
            if (actor.getPokemonList().isEmpty()) {
                continue;
            }
            Pokemon p = actor.getPokemonList().get(0).getEffectedPokemon();
            float max = Math.max(1, p.getMaxHealth());
            slots.add(new ActiveClientBattlePokemon(new ClientBattlePokemon(p.getUuid(), p.getSpecies().getName(),
                    own ? p.getCurrentHealth() : p.getCurrentHealth() / max, own ? max : 1f, own)));
        }
    }

    /** The battlers of the client's battle HUD (as of the last frame), with the HP the client reads. */
    private static void battlers() {
        for (List<ActiveClientBattlePokemon> side : List.of(BattleOverlay.INSTANCE.side1, BattleOverlay.INSTANCE.side2)) {
            for (ActiveClientBattlePokemon slot : side) {
                ClientBattlePokemon p = slot.getBattlePokemon();
                say("battler " + p.getDisplayName() + " hp " + p.getHpValue() + "/" + p.getMaxHp()
                        + (p.isHpFlat() ? " flat" : " ratio"));
            }
        }
    }

    private void key(String binding) {
        class_304 key = class_304.byId(binding);
        if (key == null) {
            say("no key binding " + binding);
            return;
        }
        syncClient();
        key.press();
        client.tick();
    }

    /** A page's window.cefQuery({menuId,type,data}), through its browser (or, with no page loaded, MCEF's client). */
    private void page(String menuId, String type, String json) {
        JsonObject request = new JsonObject();
        request.addProperty("menuId", menuId);
        request.addProperty("type", type);
        // nui.js sends {} when the page gives no data.
        request.add("data", json == null ? new JsonObject() : JsonParser.parseString(json));
        MCEFBrowser browser = MCEF.browser(menuId);
        boolean handled;
        if (browser != null) {
            handled = browser.query(request.toString());
        } else {
            say("no page loaded for menu " + menuId + "; the query goes straight to MCEF's client");
            handled = MCEF.getClient().getHandle().sendQuery(null, request.toString(),
                    new org.cef.callback.CefQueryCallback() {
                        @Override
                        public void success(String response) {
                            Output.line("[page " + menuId + "] reply " + response);
                        }

                        @Override
                        public void failure(int errorCode, String errorMessage) {
                            Output.line("[page " + menuId + "] reply-failure " + errorCode + " " + errorMessage);
                        }
                    });
        }
        if (!handled) {
            say("no handler took the query");
        }
    }

    // ---- world and items ----------------------------------------------------------------------------

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static class_1799 stack(String id, int count) {
        class_2960 itemId = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        return new class_1799(item, count);
    }

    private void breakBlock(class_2338 pos) {
        class_3222 p = player();
        class_3218 world = world();
        class_2680 state = world.method_8320(pos);
        class_2586 be = world.method_8321(pos);
        if (state.method_26215()) {
            say("nothing to break there");
            return;
        }
        // When BEFORE refuses, Fabric's PlayerBlockBreakEvents.CANCELED is not fired here, unlike
        // a refused break in Minecraft with Fabric API.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, p, pos, state, be)) {
            say("break of " + state + " cancelled");
            return;
        }
        // The break only sets air. There are no drops, no block break callbacks and no tool wear,
        // unlike a player breaking a block in Minecraft.
        world.method_8501(pos, class_2246.field_10124.method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, p, pos, state, be);
        say("broke " + state);
    }

    private void place(class_2338 pos, class_2680 state) {
        class_3218 world = world();
        // The state is set and its block's onPlaced runs with the held stack. No item use,
        // placement check or stack shrink happens, unlike placing from a player's hand.
        world.method_8501(pos, state);
        state.method_26204().method_9567(world, pos, state, player(), player().method_6047());
        say("placed " + state);
    }

    /** The player's non-empty inventory slots, as "slot=count item". */
    private void inventory(class_3222 p) {
        List<String> stacks = new ArrayList<>();
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            if (!p.method_31548().method_5438(i).method_7960()) {
                stacks.add(i + "=" + p.method_31548().method_5438(i));
            }
        }
        say(p.method_7334().getName() + " inventory: " + (stacks.isEmpty() ? "empty" : String.join(", ", stacks)));
    }

    private void give(class_1799 stack) {
        class_3222 p = player();
        String what = stack.toString();
        if (!p.method_7270(stack) || !stack.method_7960()) {
            p.method_7328(stack, false);
        }
        say(p.method_7334().getName() + " got " + what);
    }

    private void teleport(String[] a) {
        class_3222 p = player();
        class_3218 target = p.method_51469();
        if (a.length > 4) {
            target = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(a[4])));
            if (target == null) {
                say("no world " + a[4]);
                return;
            }
        }
        p.method_14251(target, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                p.method_36454(), p.method_36455());
        syncClient();
        say(p.method_7334().getName() + " is at " + where(p));
    }

    /**
     * The player takes the whole stack out of a result slot: into the inventory, then the slot's onTakeItem; or,
     * with a shift-click, through the screen handler's quickMove.
     */
    private void take(class_1703 handler, int index, class_1799 stack, String verb, boolean shift) {
        class_3222 p = player();
        class_1735 slot = handler.method_7611(index);
        slot.method_7673(stack);
        if (shift) {
            say(p.method_7334().getName() + " " + verb + " " + handler.method_7601(p, index) + " (shift-click)");
            return;
        }
        class_1799 taken = slot.method_7677();
        slot.method_7673(class_1799.field_8037);
        class_1799 into = taken.method_7972();
        if (!p.method_7270(into) || !into.method_7960()) {
            p.method_7328(into, false);
        }
        slot.method_7667(p, taken);
        say(p.method_7334().getName() + " " + verb + " " + taken);
    }

    private void fish(String[] ids) {
        class_3222 p = player();
        List<class_1799> loot = new ArrayList<>();
        for (String id : ids) {
            loot.add(stack(id, 1));
        }
        class_1799 rod = p.method_6047().method_7960() ? stack("minecraft:fishing_rod", 1) : p.method_6047();
        class_1536 bobber = new class_1536(p, world(), new class_52(loot));
        world().method_8649(bobber);
        bobber.method_6957(rod);
        say(p.method_7334().getName() + " reeled in " + loot);
    }

    private void explode(String[] a) {
        class_1927 explosion = new class_1927(world(), Double.parseDouble(a[1]) + 0.5, Double.parseDouble(a[2]) + 0.5,
                Double.parseDouble(a[3]) + 0.5, Float.parseFloat(a[4]));
        explosion.method_8348();
        explosion.method_8350(true);
        say("explosion removed " + explosion.affectedBlocks().size() + " blocks");
    }

    private void piston(class_2338 pos, class_2350 dir) {
        class_2960 id = class_2960.method_60655("minecraft", "piston");
        if (!class_7923.field_41175.isMade(id)) {
            class_2246.register(id, new class_2665());
        }
        class_2248 block = class_7923.field_41175.method_10223(id);
        class_3218 world = world();
        world.method_8501(pos, block.method_9564());
        class_2338 front = pos.method_10093(dir);
        class_2680 before = world.method_8320(front);
        boolean moved = ((class_2665) block).method_11481(world, pos, dir, true);
        say("piston " + (moved ? "pushed " : "did not push ") + before + "; in front now " + world.method_8320(front));
    }

    private void enderman(class_2338 pos) {
        class_3218 world = world();
        class_1560 enderman = new class_1560(world);
        enderman.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, 0, 0);
        world.method_8649(enderman);
        class_1560.class_1563 pickUp = new class_1560.class_1563(enderman);
        if (pickUp.method_6264()) {
            pickUp.method_6268();
        }
        say("enderman carries " + enderman.carriedBlock() + "; block there now " + world.method_8320(pos));
    }

    private void portal() {
        class_3222 p = player();
        class_2423 block = (class_2423) class_2246.field_10316;
        block.method_9548(block.method_9564(), p.method_37908(), p.method_24515(), p);
        syncClient();
        say(p.method_7334().getName() + " is at " + where(p));
    }

    private void summon(String id, class_2338 pos) {
        class_1297 e = switch (id) {
            case "minecraft:armor_stand" -> new class_1531(world());
            case "minecraft:item_frame" -> new class_1533(world());
            default -> throw new IllegalArgumentException("cannot summon " + id);
        };
        e.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0, 0);
        world().method_8649(e);
        say("summoned " + id + " at " + where(e));
    }

    /** The nearest other entity in the player's world with that name: a player's name, or an id for the others. */
    private class_1297 target(String name) {
        class_3222 p = player();
        class_1297 best = null;
        for (class_1297 e : world().entities) {
            if (e != p && e.method_5477().getString().equals(name)
                    && (best == null || e.method_5858(p) < best.method_5858(p))) {
                best = e;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no " + name + " in " + world().method_27983().method_29177());
        }
        return best;
    }

    /** An attack or a use on an entity, seen by the client then the server; an attack that all pass lands a hit. */
    private void click(boolean attack, class_1297 target) {
        String verb = (attack ? "attack " : "use ") + target.method_5477().getString();
        if (clientAllows(verb, interact(attack, clientPlayer(), client.field_1687, target))) {
            class_1269 result = interact(attack, player(), world(), target);
            // A passed attack always deals 1 damage with a plain damage source here, whereas
            // Minecraft works out a player's hit from the held weapon and attributes.
            boolean hurt = attack && result == class_1269.field_5811 && target.method_5643(new class_1282(), 1f);
            say(verb + ": " + result + (hurt ? ", hurt" : ""));
        }
    }

    private static class_1269 interact(boolean attack, class_1657 p, class_1937 world, class_1297 target) {
        return attack ? AttackEntityCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, target, null)
                : UseEntityCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, target, null);
    }

    private static String where(class_1297 e) {
        return e.method_37908().method_27983().method_29177() + " " + e.method_23317() + " " + e.method_23318() + " "
                + e.method_23321();
    }

    // ---- Cobblemon ----------------------------------------------------------------------------------

    private void partyAdd(String[] a) {
        if (a.length < 5 || !a[1].equals("add")) {
            say("usage: party add <species> <level> <type>[,<type>] [item]");
            return;
        }
        Pokemon pokemon = pokemon(a[2], Integer.parseInt(a[3]), a[4]);
        if (a.length > 5) {
            pokemon.swapHeldItem(stack(a[5], 1), false);
        }
        boolean added = Cobblemon.INSTANCE.getStorage().getParty(player()).add(pokemon);
        say(added ? "party " + describe(pokemon) : "party full");
    }

    /** A new Pokémon of that species. {@code types} ("fire" or "water,ground"), when given, sets the species' types. */
    private static Pokemon pokemon(String speciesName, int level, String types) {
        Species species = PokemonSpecies.getByName(speciesName);
        if (species == null) {
            throw new IllegalArgumentException("unknown species " + speciesName);
        }
        List<ElementalType> known = species.getStandardForm().getTypes();
        if (types != null) {
            known.clear();
            for (String t : types.split(",")) {
                ElementalType type = ElementalType.get(t);
                if (type == null) {
                    throw new IllegalArgumentException("unknown type " + t);
                }
                known.add(type);
            }
        }
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        pokemon.setLevel(level);
        return pokemon;
    }

    private static String describe(Pokemon p) {
        return p.getSpecies().getName() + " lv" + p.getLevel() + " " + p.getTypes() + " hp " + p.getCurrentHealth()
                + "/" + p.getMaxHealth() + (p.heldItem().method_7960() ? "" : " holding " + p.heldItem().method_7909())
                + " (" + p.getUuid() + ")";
    }

    private Pokemon firstInParty() {
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player())) {
            return p;
        }
        throw new IllegalStateException("the party is empty (party add ...)");
    }

    /** A Pokémon entity in the player's world: the nearest of that species, or a new wild one beside the player. */
    private PokemonEntity pokemonEntity(String speciesName, int level, String types) {
        class_3222 p = player();
        PokemonEntity best = null;
        for (class_1297 e : world().entities) {
            if (e instanceof PokemonEntity pe && !pe.method_31481() && pe.getPokemon().getSpecies() != null
                    && pe.getPokemon().getSpecies().getName().equalsIgnoreCase(speciesName)
                    && (best == null || pe.method_5858(p) < best.method_5858(p))) {
                best = pe;
            }
        }
        return best != null ? best : spawnPokemon(speciesName, level, types);
    }

    private PokemonEntity spawnPokemon(String speciesName, int level, String types) {
        class_3222 p = player();
        PokemonEntity entity = new PokemonEntity(world(), pokemon(speciesName, level, types), CobblemonEntities.POKEMON);
        entity.method_5808(p.method_23317() + 2, p.method_23318(), p.method_23321(), 0, 0);
        world().method_8649(entity);
        return entity;
    }

    private void cobblemon(String[] a, String text) {
        class_3222 p = player();
        switch (a.length > 1 ? a[1] : "") {
            case "capture" -> {
                // The nearest Pokémon of that species in the world (a bobber's catch, say), else a new one.
                PokemonEntity caught = pokemonEntity(a[2], a.length > 3 ? Integer.parseInt(a[3]) : 5, arg(a, 4));
                // The entity is discarded and its Pokémon added to the party directly. No Poké
                // Ball throw or catch roll takes place, unlike a capture in Cobblemon.
                caught.method_31472();
                Pokemon pokemon = caught.getPokemon();
                Cobblemon.INSTANCE.getStorage().getParty(p).add(pokemon);
                CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon, p));
                say("captured " + describe(pokemon));
            }
            case "battle" -> battle(a);
            case "levelup" -> {
                Pokemon pokemon = firstInParty();
                int old = pokemon.getLevel();
                pokemon.setLevel(old + (a.length > 2 ? Integer.parseInt(a[2]) : 1));
                CobblemonEvents.LEVEL_UP_EVENT.emit(new LevelUpEvent(pokemon, old, pokemon.getLevel()));
                say("level up " + describe(pokemon));
            }
            case "evolve" -> {
                Pokemon pokemon = firstInParty();
                if (a.length > 2) {
                    pokemon.setSpecies(pokemon(a[2], 1, arg(a, 3)).getSpecies());
                }
                CobblemonEvents.EVOLUTION_COMPLETE.emit(new EvolutionCompleteEvent(pokemon));
                say("evolved " + describe(pokemon));
            }
            case "egg" -> CobblemonEvents.COLLECT_EGG.emit(new CollectEggEvent(p));
            case "hatch" -> CobblemonEvents.HATCH_EGG_POST.emit(new HatchEggEvent.Post(p));
            case "apricorn" -> CobblemonEvents.APRICORN_HARVESTED.emit(new ApricornHarvestEvent(p));
            case "berry" -> CobblemonEvents.BERRY_HARVEST.emit(new BerryHarvestEvent(p));
            case "bobber" -> {
                class_1536 bobber = new class_1536(p, world(), new class_52(List.of()));
                PokemonEntity entity = spawnPokemon(a[2], 10, arg(a, 4));
                CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.emit(new BobberSpawnPokemonEvent.Post(bobber,
                        new SpawnAction(new SpawnBucket(a.length > 3 ? a[3] : "common")), entity));
                say("bobber spawned " + describe(entity.getPokemon()));
            }
            case "spawn" -> {
                PokemonEntity entity = spawnPokemon(a[2], a.length > 3 ? Integer.parseInt(a[3]) : 10, arg(a, 4));
                CobblemonEvents.POKEMON_ENTITY_SPAWN.emit(new SpawnEvent<>(entity,
                        new SpawnablePosition(new SpawnCause(p))));
                say("spawned " + describe(entity.getPokemon()) + " entity " + entity.method_5667() + " effects " + entity.getStatusEffects());
            }
            case "ball-hit" -> {
                PokemonEntity target = pokemonEntity(a[2], 10, arg(a, 3));
                ThrownPokeballHitEvent event = new ThrownPokeballHitEvent(
                        new EmptyPokeBallEntity(CobblemonEntities.EMPTY_POKEBALL, world(), p), target);
                CobblemonEvents.THROWN_POKEBALL_HIT.emit(event);
                say("ball hit " + target.getPokemon().getSpecies().getName() + (event.isCanceled() ? ": cancelled" : ""));
            }
            case "showdown" -> {
                if (battle == null) {
                    throw new IllegalStateException("no battle (cobblemon battle <species>)");
                }
                String message = text.substring(text.indexOf("showdown") + "showdown".length()).trim()
                        .replace("{wild}", wild().getEffectedPokemon().getUuid().toString())
                        .replace("{mine}", firstInParty().getUuid().toString());
                ShowdownInterpreter.INSTANCE.interpret(battle, message);
                say("wild " + describe(wild().getEffectedPokemon()));
            }
            default -> say("cobblemon capture|battle|levelup|evolve|egg|hatch|apricorn|berry|bobber|spawn|ball-hit|showdown");
        }
    }

    /** The world spawn pool as a spawn draws from it: its valid details by bucket. */
    private static void spawnPool() {
        CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL().getDetailsByBucket().forEach((bucket, details) -> {
            for (SpawnDetail d : details) {
                say("spawn pool " + bucket + ": " + (d instanceof PokemonSpawnDetail p
                        ? p.getPokemon().getSpecies() + " level " + p.getLevelRange() : d.getType()) + " weight " + d.getWeight());
            }
        });
    }

    private static String arg(String[] a, int i) {
        return a.length > i ? a[i] : null;
    }

    private BattlePokemon wild() {
        return battle.getSide2().get(0).getPokemonList().get(0);
    }

    private void battle(String[] a) {
        class_3222 p = player();
        String what = a.length > 2 ? a[2] : "";
        if (what.equals("win") || what.equals("flee") || what.equals("faint")) {
            if (battle == null) {
                throw new IllegalStateException("no battle (cobblemon battle <species>)");
            }
            PokemonBattle b = battle;
            switch (what) {
                case "win" -> {
                    battle = null;
                    // "win <name>": the side of that player wins (a player battle); else side 1.
                    boolean side2 = a.length > 3 && b.getSide2().stream().anyMatch(x -> x instanceof PlayerBattleActor pa
                            && pa.getEntity().method_7334().getName().equals(a[3]));
                    CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(b, side2 ? b.getSide2() : b.getSide1(),
                            side2 ? b.getSide1() : b.getSide2(), false));
                    b.end();
                }
                case "flee" -> {
                    battle = null;
                    CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(b, (PlayerBattleActor) b.getSide1().get(0)));
                    b.end();
                }
                default -> {
                    BattlePokemon killed = wild();
                    killed.getEffectedPokemon().setCurrentHealth(0);
                    CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(b, killed));
                }
            }
            say("battle " + what);
            return;
        }
        List<BattleActor> side1 = List.of(new PlayerBattleActor(p, team(p)));
        if (what.equals("vs")) {
            // A player battle: the current player against another online player, each with their party.
            class_3222 other = online(a[3]);
            PokemonBattle started = BattleRegistry.startBattle(side1, List.of(new PlayerBattleActor(other, team(other))));
            battle = started;
            say(started == null ? "battle refused" : "battle " + started.getBattleId() + ": "
                    + p.method_7334().getName() + " vs " + other.method_7334().getName());
            return;
        }
        PokemonEntity wildEntity = pokemonEntity(what, a.length > 3 ? Integer.parseInt(a[3]) : 10, arg(a, 4));
        List<BattleActor> side2 = List.of(new PokemonBattleActor(new BattlePokemon(wildEntity.getPokemon()), wildEntity));
        PokemonBattle started = BattleRegistry.startBattle(side1, side2);
        if (started == null) {
            say("battle refused");
            return;
        }
        battle = started;
        say("battle " + started.getBattleId() + ": " + p.method_7334().getName() + " vs " + describe(wildEntity.getPokemon()));
    }

    private static List<BattlePokemon> team(class_3222 player) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon mine : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            team.add(new BattlePokemon(mine));
        }
        return team;
    }

    private static void say(String text) {
        Output.line("[console] " + text);
    }
}
