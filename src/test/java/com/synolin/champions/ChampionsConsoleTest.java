package com.synolin.champions;


import java.util.List;

import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/**
 * Champions. Each test takes its own players and gives a type a champion of its own; "Op" is the admin.
 * A battle is a player battle fired as Cobblemon events (cobblemon battle vs / win / flee).
 */
class ChampionsConsoleTest extends ConsoleTest {

    /** The admin places the arena and names the champion, who opens it with a team of the type. */
    private static List<String> champion(String type, String name, String species) {
        return run("join Op op", "join " + name, "as Op", "/champion admin setarena " + type,
                "/champion admin set " + type + " " + name, "as " + name, "party add " + species + " 10 " + type,
                "/champion open");
    }

    /** Challenger joins the queue, gets the offer, the champion accepts, the challenger starts the battle. */
    private static void battle(String type, String champion, String challenger) {
        run("as " + challenger, "/champion challenge " + type, "tick 20", "as " + champion, "/champion accept",
                "as " + challenger, "cobblemon battle vs " + champion);
    }

    @Test
    void adminSetsArenaAndChampion() {
        List<String> out = champion("water", "Wade", "squirtle");
        has(out, "[feedback Op] §a[Champions] Arène water définie ici.");
        has(out, "[feedback Op] §a[Champions] Wade est désormais champion water.");
        has(out, "[chat Wade] §a[Champions] Arène water ouverte aux défis.");
        out = run("/champion");
        has(out, "[payload S2C Wade] synolin:champion_open_menu");
        has(out, "\"championOf\":\"water\"");
    }

    /** Queue order: the first to join gets the offer; the champion accepts it. */
    @Test
    void queueThenAccept() {
        champion("grass", "Gus", "bulbasaur");
        run("join Hal", "party add oddish 10 grass", "join Ivy", "party add oddish 10 grass");
        List<String> out = run("as Hal", "/champion challenge grass", "/champion challenge grass", "as Ivy",
                "/champion challenge grass", "as Gus", "/champion challenge grass");
        has(out, "[chat Hal] §a[Champions] Vous êtes dans la file grass (position 1).");
        has(out, "[chat Hal] §c[Champions] Vous êtes déjà dans une file d'attente.");
        has(out, "[chat Ivy] §a[Champions] Vous êtes dans la file grass (position 2).");
        has(out, "[chat Gus] §c[Champions] Vous ne pouvez pas vous défier vous-même.");

        out = run("tick 20");
        has(out, "[chat Gus] §6[Champions] Hal vous défie (type grass)");
        hasNot(out, "Ivy vous défie");
        out = run("/champion accept");
        has(out, "[chat Hal] §a[Champions] Combat prêt contre Gus");
        // Ivy leaves the queue; the champion, in a tracked battle, gets no other offer meanwhile.
        out = run("as Ivy", "/champion queue leave", "/champion queue leave", "tick 20");
        has(out, "[chat Ivy] §e[Champions] Vous avez quitté la file d'attente.");
        has(out, "[chat Ivy] §c[Champions] Vous n'êtes dans aucune file d'attente.");
        hasNot(out, "vous défie");
    }

    /** The result gives points and a history record; a defence, a flight, the same-opponent cooldown and cap. */
    @Test
    void battleResultGivesPointsAndHistory() {
        champion("electric", "Eli", "pikachu");
        run("join Kim", "party add voltorb 10 electric", "join Lou", "party add magnemite 10 electric,steel");
        battle("electric", "Eli", "Kim");
        List<String> out = run("cobblemon battle win Kim");
        has(out, "[chat Kim] §a[Champions] Victoire ! +10 points.");
        has(out, "[chat Eli] §c[Champions] Défaite face à Kim.");
        // Same champion again: the anti-abuse cooldown refuses it.
        out = run("as Kim", "/champion challenge electric");
        has(out, "[chat Kim] §c[Champions] Vous avez affronté ce champion récemment");

        battle("electric", "Eli", "Lou");
        out = run("cobblemon battle win Eli");
        has(out, "[chat Eli] §a[Champions] Victoire ! +5 points.");
        has(out, "[chat Lou] §c[Champions] Défaite face à Eli.");

        run("join Mo", "party add pichu 10 electric");
        battle("electric", "Eli", "Mo");
        out = run("cobblemon battle flee");
        has(out, "[chat Mo] §c[Champions] Vous avez fui, victoire de Eli.");

        out = run("as Op", "/champion admin history electric");
        has(out, "Historique electric (3)");
        has(out, "§7- Kim vs Eli §f[CLASSIC/WIN§f]");
        has(out, "§7- Lou vs Eli §f[CLASSIC/LOSS§f]");
        has(out, "§7- Mo vs Eli §f[CLASSIC/FORFEIT§f]");

        // Wins against one opponent give at most 10 points a week (the admin's simulated battles).
        out = run("/champion admin sim classic electric win", "/champion admin sim classic electric win");
        has(out, "[chat Op] §a[Champions] Victoire ! +10 points.");
        has(out, "[chat Op] §a[Champions] Victoire ! (plafond de points atteint)");
    }

    /** A team that breaks a rule is refused with that rule: wrong type, banned species, the champion's ban, empty. */
    @Test
    void invalidTeamIsRefusedWithTheRule() {
        champion("fire", "Fay", "charmander");
        List<String> out = run("join Max", "/champion challenge fire");
        has(out, "[chat Max] §c[Champions] Équipe non conforme : équipe vide");
        out = run("party add squirtle 10 water", "party add torkoal 10 fire", "/champion challenge fire");
        has(out, "[chat Max] §c[Champions] Équipe non conforme : Squirtle (mauvais type), Torkoal (espèce bannie)");

        out = run("join Ned", "party add vulpix 10 fire", "as Fay", "/champion ban vulpix", "as Ned",
                "/champion challenge fire");
        has(out, "[chat Fay] §a[Champions] Ban personnel défini");
        has(out, "[chat Ned] §c[Champions] Équipe non conforme : Vulpix (ban du champion)");

        // Valid when joining, changed before the champion accepts: the challenger is dropped.
        out = run("as Fay", "/champion unban", "as Ned", "/champion challenge fire", "party add oddish 10 grass",
                "tick 20", "as Fay", "/champion accept");
        has(out, "[chat Ned] §c[Champions] Équipe non conforme : Oddish (mauvais type)");
        has(out, "[chat Fay] §c[Champions] L'équipe du challenger n'est pas conforme, défi annulé.");
    }

    /** Points bought from the menu page; too few points, and the per-player limit. */
    @Test
    void shopItemBoughtWithPoints() {
        run("join Oz op", "join Pia", "as Pia", "page synolin:champions bridge-loaded");
        List<String> out = run("page synolin:champions champions:buy {\"id\":\"rare_candy\"}");
        has(out, "Pas assez de points.");
        hasNot(out, "Gave");
        run("as Oz", "/champion admin points add Pia 510", "as Pia");
        out = run("page synolin:champions champions:buy {\"id\":\"rare_candy\"}");
        has(out, "[feedback server] Gave 3 [Rare Candy] to Pia");
        has(out, "Achat effectué !");
        has(out, "\"points\":500");
        out = run("/champion buy master_ball", "/champion buy master_ball", "/champion shop");
        has(out, "[chat Pia] §a[Champions] Achat effectué !");
        has(out, "[chat Pia] §c[Champions] Vous avez atteint la limite d'achat de cet article.");
        has(out, "Boutique — §e0 pts");
    }

    /** Champion, arena, points, history and purchases survive a restart. */
    @Test
    void everythingSurvivesARestart() {
        champion("fire", "Rex", "charmander");
        run("join Sam", "party add vulpix 10 fire");
        battle("fire", "Rex", "Sam");
        run("cobblemon battle win Sam");
        restart();
        List<String> out = run("join Op op", "join Sam", "/champion", "as Op", "/champion admin history fire",
                "as Sam", "/champion buy rare_candy", "/champion buy rare_candy");
        has(out, "\"champion\":\"Rex\"");
        has(out, "\"arenaOpen\":true,\"arenaPlaced\":true");
        has(out, "§7- Sam vs Rex §f[CLASSIC/WIN§f]");
        // The 10 points won before the restart pay for one item.
        has(out, "[chat Sam] §a[Champions] Achat effectué !");
        has(out, "[chat Sam] §c[Champions] Pas assez de points.");
    }
}
