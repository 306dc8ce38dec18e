/*
 * Drives guilds through a scripted console: run takes script lines (joins, "as" switches, slash
 * commands, MENU lines sent to the faction page) and returns output lines that the tests check
 * with has, grep and the JSON snapshot. The helpers snapshot, byName, rankId and uuid pull guild
 * data out of the faction_snapshot payloads. Within a test, later run calls continue on the state
 * left by earlier ones, and each test uses its own player names.
 */
package com.synolin.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synolin.ConsoleTest;

/** Guilds from the host console: commands, the faction menu, the bank, claims and their protection, chat, map. */
class GuildConsoleTest extends ConsoleTest {

    /**
     * A script line with this prefix goes to the faction menu page, either "bridge-loaded" or
     * "action:<type>" followed by its JSON body.
     */
    static final String MENU = "page synolin:faction ";

    static JsonObject snapshot(List<String> out, String player) {
        return snapshot(out, player, "synolin:faction_snapshot");
    }

    /**
     * Linear scan that returns the first element whose key equals value. Every element must hold
     * that key as a JSON string, otherwise get returns null and the call fails. A miss throws with
     * the whole array so the failure shows what was there.
     */
    static JsonObject byName(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + "=" + value + " in " + array);
    }

    /**
     * Takes the rank id from a snapshot's ranks array; ids read from an older snapshot still work
     * in later actions.
     */
    static String rankId(JsonObject snap, String name) {
        return byName(snap.getAsJsonArray("ranks"), "name", name).get("id").getAsString();
    }

    static String uuid(JsonObject snap, String name) {
        return byName(snap.getAsJsonArray("members"), "name", name).get("uuid").getAsString();
    }

    @Test
    void commandsCreateInviteAcceptAndRanks() {
        // The lowercase tag "ana" is stored as ANA, which is why accept uses ANA. After promote,
        // demote and setrank, Ben ends as Officier.
        List<String> out = run("join Ana", "/guilde create \"Les Ana\" ana", "join Ben", "as Ana", "/guilde invite Ben",
                "as Ben", "/guilde accept ANA", "as Ana", "/guilde promote Ben", "/guilde demote Ben",
                "/guilde setrank Ben Officier", "/guilde list", "as Ben", "/guilde");
        has(out, "[chat Ana]", "Guilde §bLes Ana §a(§e[ANA]§a) créée");
        has(out, "[chat Ben]", "§bAna §et'invite");
        has(out, "[chat Ben]", "Tu as rejoint §bLes Ana §a(§eMembre§a)");
        has(out, "[chat Ana]", "§epromote§a sur §bBen §aréussi.");
        has(out, "[chat Ana]", "§edemote§a sur §bBen §aréussi.");
        has(out, "[chat Ana]   §7[§bANA§7] §eLes Ana §8- §72 membres");
        has(out, "[payload S2C Ben] synolin:faction_open_menu");
        assertEquals("Officier", byName(snapshot(out, "Ben").getAsJsonArray("members"), "name", "Ben")
                .get("rankName").getAsString());
    }

    @Test
    void menuCreateInviteAcceptRanksKickLeave() {
        List<String> out = run("join Mia", MENU + "bridge-loaded",
                MENU + "action:create {\"name\":\"Les Mia\",\"tag\":\"mia\"}");
        has(out, "[payload C2S Mia] synolin:faction_action type=ready");
        has(out, "[payload C2S Mia] synolin:faction_action type=action:create");
        // The joined output is the failure message, so a failing match prints the whole console.
        assertTrue(grep(out, "[page synolin:faction] window.postMessage(").stream()
                .anyMatch(l -> l.contains("\"type\":\"snapshot\"") && l.contains("Les Mia")), String.join("\n", out));
        JsonObject mia = snapshot(out, "Mia");
        assertEquals("MIA", mia.getAsJsonObject("faction").get("tag").getAsString());

        out = run("join Max", "join Moe", "as Mia", MENU + "action:invite {\"targetName\":\"Max\"}",
                MENU + "action:invite {\"targetName\":\"Moe\"}", "as Max", MENU + "bridge-loaded");
        // Max's first incoming invitation, which Mia's invite of Max created.
        String inv = snapshot(out, "Max").getAsJsonArray("invitesIncoming").get(0).getAsJsonObject().get("id").getAsString();
        out = run(MENU + "action:acceptInvite {\"invitationId\":\"" + inv + "\"}");
        JsonObject max = snapshot(out, "Max");
        assertEquals("Les Mia", max.getAsJsonObject("faction").get("name").getAsString());
        String maxId = uuid(max, "Max");

        String who = "{\"playerUuid\":\"" + maxId + "\"";
        // The ladder traced here: Visiteur, then two promotes to Membre and then Officier, then
        // one demote back to Membre.
        out = run("as Mia", MENU + "action:setRank " + who + ",\"rankId\":\"" + rankId(mia, "Visiteur") + "\"}");
        assertEquals("Visiteur", byName(snapshot(out, "Mia").getAsJsonArray("members"), "name", "Max").get("rankName").getAsString());
        out = run(MENU + "action:promote " + who + "}", MENU + "action:promote " + who + "}");
        assertEquals("Officier", byName(snapshot(out, "Mia").getAsJsonArray("members"), "name", "Max").get("rankName").getAsString());
        out = run(MENU + "action:demote " + who + "}");
        assertEquals("Membre", byName(snapshot(out, "Mia").getAsJsonArray("members"), "name", "Max").get("rankName").getAsString());
        out = run(MENU + "action:kick " + who + "}");
        // After the kick Mia is the only member, and Max's own snapshot shows no faction.
        assertEquals(1, snapshot(out, "Mia").getAsJsonArray("members").size());
        assertTrue(snapshot(out, "Max").get("faction").isJsonNull());

        out = run("as Moe", MENU + "bridge-loaded");
        inv = snapshot(out, "Moe").getAsJsonArray("invitesIncoming").get(0).getAsJsonObject().get("id").getAsString();
        // Leaving needs the confirm text "YES": "oui" is refused with confirm_required and Moe
        // stays in the guild.
        out = run(MENU + "action:acceptInvite {\"invitationId\":\"" + inv + "\"}", MENU + "action:leave {\"confirmText\":\"oui\"}");
        has(out, "[payload S2C Moe] synolin:faction_error requestId=null code=confirm_required");
        out = run(MENU + "action:leave {\"confirmText\":\"YES\"}");
        assertTrue(snapshot(out, "Moe").get("faction").isJsonNull());
    }

    @Test
    void menuEditRanksAuditTransferDisband() {
        List<String> out = run("join Lea", "/guilde create \"Les Lea\" LEA", "join Leo", "join Zoe", "as Lea",
                "/guilde invite Leo", "/guilde invite Zoe", "as Leo", "/guilde accept LEA", "as Zoe", MENU + "bridge-loaded");
        String inv = snapshot(out, "Zoe").getAsJsonArray("invitesIncoming").get(0).getAsJsonObject().get("id").getAsString();
        // Zoe denies from her incoming list; Lea then re-invites her and cancels from her outgoing
        // list.
        out = run(MENU + "action:denyInvite {\"invitationId\":\"" + inv + "\"}");
        assertEquals(0, snapshot(out, "Zoe").getAsJsonArray("invitesIncoming").size());
        out = run("as Lea", "/guilde invite Zoe", MENU + "bridge-loaded");
        inv = snapshot(out, "Lea").getAsJsonArray("invitesOutgoing").get(0).getAsJsonObject().get("id").getAsString();
        out = run(MENU + "action:cancelInvite {\"invitationId\":\"" + inv + "\"}",
                MENU + "action:editGuild {\"description\":\"Une guilde\",\"motd\":\"Salut\"}",
                MENU + "action:upsertRank {\"name\":\"Recrue\",\"position\":4,\"permissions\":[\"claim.interact\"]}");
        JsonObject lea = snapshot(out, "Lea");
        assertEquals(0, lea.getAsJsonArray("invitesOutgoing").size());
        assertEquals("Salut", lea.getAsJsonObject("faction").get("motd").getAsString());
        JsonObject recrue = byName(lea.getAsJsonArray("ranks"), "name", "Recrue");
        assertEquals("[\"claim.interact\"]", recrue.get("permissions").toString());

        out = run(MENU + "action:deleteRank {\"rankId\":\"" + rankId(lea, "Recrue") + "\"}");
        assertFalse(snapshot(out, "Lea").getAsJsonArray("ranks").toString().contains("Recrue"));
        // The order lists every rank except Leader; after the reorder, Membre, listed first, sits
        // at position 1.
        String order = "[\"" + rankId(lea, "Membre") + "\",\"" + rankId(lea, "Officier") + "\",\""
                + rankId(lea, "Visiteur") + "\"]";
        out = run(MENU + "action:reorderRanks {\"orderedRankIds\":" + order + "}", MENU + "action:auditPage {\"page\":0}");
        lea = snapshot(out, "Lea");
        assertEquals(1, byName(lea.getAsJsonArray("ranks"), "name", "Membre").get("position").getAsInt());
        assertTrue(lea.getAsJsonObject("audit").toString().contains("RANK_REORDER"));

        // The old leader drops to the rank at position 1, Membre after the reorder.
        out = run(MENU + "action:transfer {\"newLeaderUuid\":\"" + uuid(lea, "Leo") + "\",\"confirmText\":\"YES\"}");
        JsonArray members = snapshot(out, "Lea").getAsJsonArray("members");
        assertEquals("Leader", byName(members, "name", "Leo").get("rankName").getAsString());
        assertEquals("Membre", byName(members, "name", "Lea").get("rankName").getAsString());
        // Leo, leader since the transfer, disbands, so Lea is left without a guild as well.
        out = run("as Leo", MENU + "action:disband {\"confirmText\":\"YES\"}", "as Lea", "/guilde info");
        assertTrue(snapshot(out, "Leo").get("faction").isJsonNull());
        has(out, "[chat Lea]", "Tu n'as pas de guilde.");
    }

    @Test
    void ranksAboveTheActorStayAboveAndTheLeaderCannotTransferToHimself() {
        List<String> out = run("join Ivo", "/guilde create \"Les Ivo\" IVO", "join Ian", "as Ivo", "/guilde invite Ian",
                "as Ian", "/guilde accept IVO", "as Ivo", MENU + "bridge-loaded");
        JsonObject ivo = snapshot(out, "Ivo");
        // Membre is given rank.manage at position 2 so that Ian can try a reorder. The leader's
        // transfer to himself is refused with perm_denied.
        out = run(MENU + "action:upsertRank {\"rankId\":\"" + rankId(ivo, "Membre")
                        + "\",\"name\":\"Membre\",\"position\":2,\"permissions\":[\"rank.manage\"]}",
                MENU + "action:transfer {\"newLeaderUuid\":\"" + uuid(ivo, "Ivo") + "\",\"confirmText\":\"YES\"}");
        has(out, "code=perm_denied");
        String order = "[\"" + rankId(ivo, "Membre") + "\",\"" + rankId(ivo, "Officier") + "\",\""
                + rankId(ivo, "Visiteur") + "\"]";
        // Ian's order would lift his own Membre rank above Officier, so it is refused with
        // rank_hierarchy and Membre keeps position 2.
        out = run("as Ian", MENU + "action:reorderRanks {\"orderedRankIds\":" + order + "}", "as Ivo",
                MENU + "bridge-loaded");
        has(out, "code=rank_hierarchy");
        ivo = snapshot(out, "Ivo");
        assertEquals(2, byName(ivo.getAsJsonArray("ranks"), "name", "Membre").get("position").getAsInt());
        assertEquals("Leader", byName(ivo.getAsJsonArray("members"), "name", "Ivo").get("rankName").getAsString());
    }

    @Test
    void bankThroughMenuWithCobbleDollars() {
        // Amounts are accepted both as JSON strings and as numbers.
        List<String> out = run("join Bea", "/guilde create \"Les Bea\" BEA", "join Bud", "as Bea", "/guilde invite Bud",
                "as Bud", "/guilde accept BEA", "as Bea", "money Bea 1000",
                MENU + "action:bankDeposit {\"amount\":\"400\"}");
        assertEquals("400", snapshot(out, "Bea").getAsJsonObject("faction").get("bankBalance").getAsString());
        // The amounts the rules rest on: more than the bank holds, zero, negative, more than the player holds.
        out = run(MENU + "action:bankWithdraw {\"amount\":500}", MENU + "action:bankWithdraw {\"amount\":0}",
                MENU + "action:bankDeposit {\"amount\":\"-5\"}", MENU + "action:bankDeposit {\"amount\":700}");
        // Worked numbers: 400 in the bank is below 500, and Bea holds 1000 - 400 = 600, below 700.
        // Zero and -5 both give the amount error, hence the count of 2.
        has(out, "code=perm_denied message=bank has insufficient funds");
        assertEquals(2, grep(out, "code=invalid_name message=amount must be > 0").size());
        has(out, "code=perm_denied message=insufficient funds: 600 < 700");
        out = run(MENU + "action:bankWithdraw {\"amount\":\"150\"}", MENU + "action:bankDeposit {\"amount\":751}");
        // The bank goes from 400 to 400 - 150 = 250, and Bea from 600 to 750, one short of 751.
        assertEquals("250", snapshot(out, "Bea").getAsJsonObject("faction").get("bankBalance").getAsString());
        has(out, "insufficient funds: 750 < 751");
        // A Membre may deposit but not withdraw.
        out = run("as Bud", MENU + "action:bankWithdraw {\"amount\":1}");
        has(out, "[payload S2C Bud] synolin:faction_error requestId=null code=perm_denied");
    }

    @Test
    void claimAfterBuyingSlotAndOutsiderRefused() {
        // x=165 lies in chunk 10 (165/16). The claim before any purchase fails, and the purchase
        // with no money fails with 0 < 500. With 3000 the first slot costs 500.
        List<String> out = run("join Cid", "/guilde create \"Les Cid\" CID", "tp 165 64 165", "/guilde claim",
                "/guilde claim buy 1", "money Cid 3000", "/guilde claim buy 1", "/guilde claim", "/guilde claim where",
                "/guilde claim list");
        has(out, "[chat Cid] §c[");
        has(out, "[chat Cid]", "Achat refusé : §7insufficient funds: 0 < 500");
        has(out, "[chat Cid]", "§e1 claim(s) acheté(s) pour §e500 PokéDollars§a.");
        has(out, "[chat Cid]", "Chunk §e10,10 §arevendiqué pour ta guilde.");
        has(out, "[payload S2C Cid] synolin:faction_own_claims chunks=[ChunkRef[worldId=minecraft:overworld, chunkX=10, chunkZ=10]]");
        has(out, "[chat Cid]", "Chunk §e10,10 §7→ §e[CID] Les Cid");
        has(out, "[chat Cid]", "Claims §e1§7/§e1");

        out = run("setblock 166 64 166 minecraft:stone", "join Cal", "tp 165 64 165", "break 166 64 166",
                "hold minecraft:stone", "use 166 64 166", "setblock 167 64 167 minecraft:lever", "hold minecraft:air",
                "use 167 64 167");
        has(out, "[actionbar Cal] §cVous n'avez pas la permission de casser ce bloc ici.");
        has(out, "[console] break of minecraft:stone cancelled");
        has(out, "[actionbar Cal] §cVous n'avez pas la permission de construire ici.");
        assertEquals(List.of("[console] use: field_5814", "[console] use: field_5811"), grep(out, "[console] use:"));

        // The menu's claim buys its slot itself (here from the bank, 525 for the second slot).
        out = run("as Cid", "tp 181 64 165", MENU + "action:bankDeposit {\"amount\":\"1000\"}", MENU + "action:claimChunk");
        JsonObject cid = snapshot(out, "Cid");
        assertEquals("475", cid.getAsJsonObject("faction").get("bankBalance").getAsString());
        assertEquals(2, cid.getAsJsonObject("claims").getAsJsonArray("owned").size());
        // The unclaim leaves 1 owned chunk of the 2 bought; buying 2 more makes 4 purchased and 4
        // - 1 = 3 available.
        out = run(MENU + "action:unclaimChunk", MENU + "action:claimBuy {\"quantity\":2}");
        cid = snapshot(out, "Cid");
        assertEquals(3, cid.getAsJsonObject("claims").get("available").getAsInt());
        assertEquals(4, cid.getAsJsonObject("claims").get("totalPurchased").getAsInt());
    }

    @Test
    void claimRulesByRankCoopOutsiderAndWorld() {
        // Rae claims chunk 20,20. Ray stays Membre, Rex is made Visiteur, Roy is a coop partner
        // and Rod has no tie to the guild.
        run("join Rae", "/guilde create \"Les Rae\" RAE", "money Rae 1000", "/guilde claim buy 1", "tp 325 64 325",
                "/guilde claim", "join Ray", "join Rex", "join Roy", "join Rod", "as Rae", "/guilde invite Ray",
                "/guilde invite Rex", "/guilde coop add Roy", "as Ray", "/guilde accept RAE", "as Rex",
                "/guilde accept RAE", "as Rae", "/guilde setrank Rex Visiteur");
        // Each: place (a block in hand), use (empty hand), break: Membre and coop build, Visiteur and outsider only use.
        String[] actors = {"Ray", "Rex", "Roy", "Rod"};
        String[] expected = {"PASS PASS broke", "FAIL PASS cancelled", "PASS PASS broke", "FAIL PASS cancelled"};
        for (int i = 0; i < actors.length; i++) {
            List<String> out = run("as " + actors[i], "tp 325 64 325", "setblock 326 64 326 minecraft:stone",
                    "hold minecraft:stone", "use 326 64 326", "hold minecraft:air", "use 326 64 326", "break 326 64 326");
            List<String> uses = grep(out, "[console] use: ");
            // The first use holds a block, the second is empty-handed, and the break result is
            // read from the cancelled line. A use ending in field_5814 counts as FAIL.
            String got = (uses.get(0).endsWith("field_5814") ? "FAIL " : "PASS ")
                    + (uses.get(1).endsWith("field_5814") ? "FAIL " : "PASS ")
                    + (grep(out, "cancelled").isEmpty() ? "broke" : "cancelled");
            assertEquals(expected[i], got, actors[i] + ":\n" + String.join("\n", out));
        }
        // Unclaimed land in an enabled world refuses building to everyone; a world without claims allows it.
        List<String> out = run("as Rod", "tp 600 64 600", "setblock 600 64 601 minecraft:stone", "break 600 64 601",
                "tp 0 64 0 minecraft:the_nether", "setblock 0 64 1 minecraft:stone", "break 0 64 1");
        assertEquals(1, grep(out, "cancelled").size(), String.join("\n", out));
        has(out, "[console] broke minecraft:stone");
        // A coop removed is an outsider again.
        out = run("as Rae", "/guilde coop remove Roy", "as Roy", "setblock 326 64 326 minecraft:stone", "break 326 64 326");
        has(out, "[console] break of minecraft:stone cancelled");
        // A neighbouring guild builds on its own side of the border, but not into the claim from there.
        out = run("as Rod", "/guilde create \"Les Rod\" ROD", "money Rod 1000", "/guilde claim buy 1",
                "tp 340 64 325 minecraft:overworld", "/guilde claim", "setblock 336 64 325 minecraft:stone",
                "hold minecraft:stone", "use 336 64 325 west", "use 336 64 325 up");
        assertEquals(List.of("[console] use: field_5814", "[console] use: field_5811"), grep(out, "[console] use:"));
    }

    /** Guild members can't hit each other; outsiders can't break the item frames and armor stands of a claim. */
    @Test
    void pvpGuardAndClaimDecorations() {
        // Pam claims chunk 50,0 with an item frame and an armor stand on it; Pat joins the guild
        // and Pix stays an outsider.
        run("join Pam", "/guilde create \"Les Pam\" PAM", "money Pam 1000", "/guilde claim buy 1", "tp 805 64 5",
                "/guilde claim", "summon minecraft:item_frame 806 65 6", "summon minecraft:armor_stand 807 64 6",
                "join Pat", "join Pix", "as Pam", "/guilde invite Pat", "as Pat", "/guilde accept PAM");
        // Pat's hit on Pam is refused, while hits on the outsider Pix and on his own claim's armor
        // stand land.
        List<String> out = run("attack Pam", "attack Pix", "attack minecraft:armor_stand");
        has(out, "[actionbar Pat] §cVous ne pouvez pas attaquer un membre de votre faction.");
        assertEquals(List.of("[console] attack Pam: field_5814", "[console] attack Pix: field_5811, hurt",
                "[console] attack minecraft:armor_stand: field_5811, hurt"), grep(out, "[console] attack"));
        out = run("as Pix", "attack minecraft:item_frame", "attack minecraft:armor_stand");
        assertEquals(2, grep(out, "[actionbar Pix] §cVous n'avez pas la permission de casser cette décoration ici.").size());
        assertEquals(2, grep(out, ": field_5814").size());
    }

    @Test
    void rankOrderingRules() {
        // Ranks before the script: Oli Leader, Ola Officier, Oto Membre.
        run("join Oli", "/guilde create \"Les Oli\" OLI", "join Ola", "join Oto", "as Oli", "/guilde invite Ola",
                "/guilde invite Oto", "as Ola", "/guilde accept OLI", "as Oto", "/guilde accept OLI", "as Oli",
                "/guilde setrank Ola Officier");
        // The first three refusals come from Ola promoting Oto, Ola kicking Oli, and Oli promoting
        // Ola. Oto's first demote works; the second finds no rank below and gives not_found.
        List<String> out = run("as Ola", "/guilde promote Oto", "/guilde kick Oli", "as Oli", "/guilde promote Ola",
                "/guilde setrank Ola Leader", "/guilde demote Oto", "/guilde demote Oto", "as Ola", "/guilde kick Oto",
                "as Oli", "/guilde leave");
        assertEquals(List.of("[chat Ola] perm_denied", "[chat Ola] rank_hierarchy", "[chat Oli] rank_hierarchy"),
                grep(out, "Refusé : §7").subList(0, 3).stream()
                        .map(l -> l.substring(0, l.indexOf(']') + 1) + " " + l.substring(l.indexOf("§7") + 2)).toList());
        has(out, "[chat Oli]", "§edemote§a sur §bOto §aréussi.");
        has(out, "[chat Oli]", "Refusé : §7not_found");
        has(out, "[chat Ola]", "§ekick§a sur §bOto §aréussi.");
        has(out, "[chat Oli]", "Refusé : §7leader_cannot_leave");
    }

    @Test
    void pistonExplosionAndEndermanStoppedByClaims() {
        // Pia claims chunk 30,0, which spans x 480 to 495, so x=496 and above lies outside.
        run("join Pia", "/guilde create \"Les Pia\" PIA", "money Pia 1000", "/guilde claim buy 1", "tp 485 64 5",
                "/guilde claim");
        // Rows traced: a piston at 495 pushing stone out to 497 is stopped. A piston outside at
        // 496 pushing stone at 495 is stopped. A piston at 497 with stone at 498 is fully outside
        // and pushes.
        List<String> out = run("setblock 496 64 3 minecraft:stone", "piston 495 64 3 east",
                "setblock 495 64 5 minecraft:stone", "piston 496 64 5 west",
                "setblock 498 64 7 minecraft:stone", "piston 497 64 7 east",
                "setblock 494 64 11 minecraft:stone", "setblock 495 64 11 minecraft:stone", "piston 493 64 11 east");
        // The last row starts inside the claim, but its far block would be pushed out of it.
        assertEquals(List.of("[console] piston did not push minecraft:stone; in front now minecraft:stone",
                "[console] piston did not push minecraft:stone; in front now minecraft:stone",
                "[console] piston pushed minecraft:stone; in front now minecraft:air",
                "[console] piston did not push minecraft:stone; in front now minecraft:stone"), grep(out, "[console] piston"));

        // The same explosion and enderman setup inside the claim and in the Nether: in the claim
        // nothing is removed or carried off; in the Nether both stones are removed and the block
        // is taken.
        out = run("setblock 495 64 9 minecraft:stone", "setblock 496 64 9 minecraft:stone", "explode 495 64 9 2",
                "setblock 490 64 12 minecraft:stone", "enderman 490 64 12", "tp 0 64 0 minecraft:the_nether",
                "setblock 1 64 1 minecraft:stone", "setblock 2 64 1 minecraft:stone", "explode 1 64 1 2",
                "setblock 3 64 3 minecraft:stone", "enderman 3 64 3");
        assertEquals(List.of("[console] explosion removed 0 blocks", "[console] explosion removed 2 blocks"),
                grep(out, "explosion removed"));
        assertEquals(List.of("[console] enderman carries null; block there now minecraft:stone",
                "[console] enderman carries minecraft:stone; block there now minecraft:air"), grep(out, "enderman carries"));
    }

    @Test
    void disbandFreesClaimsAtOnce() {
        // Both guilds target chunk 60,0 (x=965). Dot joins with op for the admin disband below.
        run("join Dan", "/guilde create \"Les Dan\" DAN", "money Dan 1000", "/guilde claim buy 1", "tp 965 64 5",
                "/guilde claim", "join Dot op", "/guilde create \"Les Dot\" DOT", "money Dot 1000",
                "/guilde claim buy 1", "tp 965 64 5");
        // As soon as Dan disbands, Dot sees neutral ground and claims the same chunk.
        List<String> out = run("as Dan", MENU + "action:disband {\"confirmText\":\"YES\"}", "as Dot", "/guilde claim where",
                "/guilde claim");
        has(out, "[payload S2C Dan] synolin:faction_own_claims chunks=[]");
        has(out, "[chat Dot]", "Chunk §e60,0 §7: terrain neutre.");
        has(out, "[chat Dot]", "Chunk §e60,0 §arevendiqué pour ta guilde.");
        // After the admin disband and two ticks, Dot's claim list and the chunk owner are both
        // empty.
        out = run("/guilde admin disband DOT", "tick 2", "/guilde claim where");
        has(out, "[payload S2C Dot] synolin:faction_own_claims chunks=[]");
        has(out, "[payload S2C Dot] synolin:chunk_owner factionId= factionName= factionTag=");
        has(out, "[chat Dot]", "Chunk §e60,0 §7: terrain neutre.");
    }

    @Test
    void guildChat() {
        // Gil toggles guild chat on, speaks, toggles it off and speaks again. Gwen has no guild,
        // so her /guilde chat must give exactly one red error.
        List<String> out = run("join Gus", "/guilde create \"Les Gus\" GUS", "join Gil", "join Gwen", "as Gus",
                "/guilde invite Gil", "as Gil", "/guilde accept GUS", "/guilde chat", "chat salut la guilde",
                "/guilde chat off", "chat salut tout le monde", "as Gwen", "/guilde chat");
        has(out, "[chat Gil]", "Chat de guilde §eactivé");
        has(out, "[chat Gus] §a[GUS] §b<Gil>§f salut la guilde");
        // The guild message reaches no outsider and is not broadcast.
        assertTrue(grep(out, "salut la guilde").stream().noneMatch(l -> l.contains("Gwen") || l.startsWith("[broadcast]")));
        has(out, "[broadcast] <Gil> salut tout le monde");
        assertEquals(1, grep(out, "[chat Gwen] §c[").size(), String.join("\n", out));
    }

    @Test
    void mapAndChunkPayloadsWhenWalking() {
        // Hal claims chunk 40,0 (x=645) with the menu page loaded, so chunk announces reach the
        // page.
        run("join Hal", MENU + "bridge-loaded", "/guilde create \"Les Hal\" HAL", "money Hal 1000", "/guilde claim buy 1", "tp 645 64 5",
                "/guilde claim", "tick 4");
        // The map is switched on inside the claim; moving to x=661 (chunk 41) leaves it, so the
        // owner payload is empty and the claimed cell shifts one left of the centre.
        List<String> out = run("/guilde map", "tp 661 64 5", "tick 4");
        has(out, "§a# §a# §a# §a# §e§l/ §a# §a# §a# §a#");
        has(out, "[payload S2C Hal] synolin:chunk_owner factionId= factionName= factionTag=");
        has(out, "§a# §a# §a# §c/ §e§l# §a# §a# §a# §a#");
        has(out, "\"type\":\"chunk-announce\"");
        // The second /guilde map turns the map off; rejoining resends the chunk owner and Hal's
        // own claims.
        out = run("tp 645 64 5", "tick 4", "/guilde map", "leave Hal", "join Hal");
        has(out, "[payload S2C Hal] synolin:chunk_owner factionId=");
        has(out, "factionName=Les Hal factionTag=HAL");
        has(out, "[chat Hal]", "Map des guildes §edésactivée");
        has(out, "[payload S2C Hal] synolin:faction_own_claims chunks=[ChunkRef[worldId=minecraft:overworld, chunkX=40, chunkZ=0]]");
    }

    @Test
    void wrongOrMissingArguments() {
        // Eight lines here fail: the bare invite, buy 0, claim without a guild, invite Nobody,
        // name "X", tag E1, rank Rien and info Nope. The valid create and /faction, which opens
        // the menu, add no error.
        List<String> out = run("join Eve", "/guilde invite", "/guilde claim buy 0", "/faction",
                "/guilde claim", "/guilde invite Nobody", "/guilde create \"X\" EVE", "/guilde create \"Les Eve\" E1",
                "/guilde create \"Les Eve\" EVE", "/guilde setrank Eve Rien", "/guilde info Nope");
        has(out, "[feedback Eve] Unknown or incomplete command at position 13: ...lde invite<--[HERE]");
        has(out, "[feedback Eve] Integer must not be less than 1, found 0");
        has(out, "[payload S2C Eve] synolin:faction_open_menu");
        has(out, "[chat Eve]", "Rang inconnu : §eRien");
        has(out, "[chat Eve]", "Aucune guilde ni joueur trouvé : §eNope");
        assertEquals(8, grep(out, "[feedback Eve]").size() + grep(out, "[chat Eve] §c").size(), String.join("\n", out));

        // An empty kick body surfaces as an internal NullPointerException error, and the
        // one-letter tag "x" as invalid_tag.
        out = run(MENU + "action:nope", MENU + "action:kick {}", MENU + "action:create {\"name\":\"Les Eve2\",\"tag\":\"x\"}");
        // A type the menu does not relay never leaves the client.
        assertTrue(grep(out, "type=action:nope").isEmpty(), String.join("\n", out));
        has(out, "code=internal message=NullPointerException");
        has(out, "code=invalid_tag");
    }

    @Test
    void menuActionsAreRateLimited() {
        // One join plus 20 identical claimBuy actions. Ria has no guild, so the early ones fail
        // with not_member before the rate limit answers.
        String[] lines = new String[21];
        lines[0] = "join Ria";
        for (int i = 1; i < lines.length; i++) {
            lines[i] = MENU + "action:claimBuy {\"quantity\":1}";
        }
        List<String> out = run(lines);
        has(out, "code=not_member");
        has(out, "[payload S2C Ria] synolin:faction_error requestId=null code=rate_limited message=Trop d'actions");
    }
}
