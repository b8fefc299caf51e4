/*
 * End-to-end tests that start the built plugin inside a StandInServer rooted at a fresh temporary
 * folder, type console and player lines into it, and check the printed output and the files under
 * plugins/LightTubers. A loopback HTTP endpoint, started once for the class, answers every update
 * check with the latest value the test controls. Before each test, latest is reset and the
 * lighttubers.update-url property is pointed at that endpoint. start, type and take share one
 * output buffer, and each call drains it, so each assertion sees only what its own lines produced.
 */
package ru.renbenor.lighttubers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test loads the plugin from target/classes into the stand-in server, as a server loads the
 * jar, types lines and reads what the console and the players receive and the data folder holds.
 */
class LightTubersTest {

    private static final String ADD_STEVE = "lighttubers add Steve MyChannel https://YouTube.com/@Steve 30";
    /**
     * Matches a wait notice sent to Steve, with group 1 holding the seconds left: "[Steve] §c§l »
     * §fWait §c29 s" gives 29.
     */
    private static final Pattern WAIT = Pattern.compile("\\[Steve] §c§l » §fWait §c(\\d+) s");

    private static HttpServer updates;
    /**
     * The built plugin's own version, so the banner and "no update" checks follow whatever version
     * was compiled.
     */
    private static String version;
    /**
     * The body the endpoint serves; while it equals version no update is reported, and a test sets
     * 9.9 to make one appear.
     */
    private static String latest;

    /**
     * A new server root for every test, so files written by one test never reach another.
     */
    @TempDir
    Path work;
    /**
     * Receives everything the server prints, console and player lines alike, until take empties
     * it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    /** A loopback update endpoint, answering the latest version the test sets. */
    @BeforeAll
    static void startUpdateEndpoint() throws IOException {
        // Takes the text after the first "version: " up to the end of that line, so a line
        // "version: 1.2" gives "1.2".
        version = Files.readString(Path.of("target/classes/plugin.yml")).split("version: ")[1].split("\n")[0];
        // Port 0 lets the system choose a free port, which pointUpdatesAtEndpoint reads back
        // through getAddress.
        updates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same answer, so the resource id that the plugin appends to the URL
        // makes no difference.
        updates.createContext("/", exchange -> {
            byte[] body = latest.getBytes(StandardCharsets.UTF_8);
            // The length header must be the byte count of the UTF-8 body, not the character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the update check would keep
            // waiting for more of the body.
            exchange.close();
        });
        updates.start();
    }

    @AfterAll
    static void stopUpdateEndpoint() {
        updates.stop(0);
    }

    @BeforeEach
    void pointUpdatesAtEndpoint() {
        latest = version;
        // Must be set before start, because the update check runs while the plugin enables; the
        // URL ends in resource= so that an id can be appended.
        System.setProperty("lighttubers.update-url", "http://127.0.0.1:" + updates.getAddress().getPort() + "/update?resource=");
    }

    /**
     * The plugin's data folder under the server root, where it writes config.yml, youtubers.yml
     * and the language files.
     */
    private Path data() {
        return work.resolve("plugins/LightTubers");
    }

    /** Edits a file of the data folder, first copied from the plugin's defaults when missing. */
    private void edit(String file, String from, String to) throws IOException {
        Path path = data().resolve(file);
        // Before the first start the folder is still empty, so the packaged default is copied in
        // and edited; the plugin then finds the file already there and starts from the edited
        // copy.
        if (!Files.exists(path)) {
            Files.createDirectories(data());
            Files.copy(Path.of("target/classes", file), path);
        }
        String text = Files.readString(path);
        // Fails, showing the expected text, when the default file no longer contains it, instead
        // of quietly changing nothing.
        assertTrue(text.contains(from), from);
        // Every occurrence is replaced, so from must be unique in the file for an edit to touch
        // only one setting.
        Files.writeString(path, text.replace(from, to));
    }

    private String start() throws Exception {
        // target/classes is loaded as the plugin and work as the server root, and everything the
        // server prints goes into out.
        server = new StandInServer(new File("target/classes"), work.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // Returns what was printed during start-up: the banner, an update notice, or a config
        // error.
        return take();
    }

    private String type(String... lines) {
        for (String line : lines) {
            server.type(line);
        }
        // All the lines run before anything is taken, so the result covers the output of every
        // line together.
        return take();
    }

    private String take() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Resetting the buffer means the next take returns only what was printed after this one.
        out.reset();
        return text;
    }

    /**
     * The exact seconds depend on how much time has passed, so this only requires a notice whose
     * value lies between 0 and the 30 s that the tests use.
     */
    private static int waited(String output) {
        Matcher matcher = WAIT.matcher(output);
        assertTrue(matcher.find(), output);
        int seconds = Integer.parseInt(matcher.group(1));
        assertTrue(seconds >= 0 && seconds <= 30, output);
        return seconds;
    }

    private static int count(String output, String part) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "a-b-" split on "-" gives 3 pieces, which is 2 matches. Pattern.quote makes brackets and
        // dots literal.
        return output.split(Pattern.quote(part), -1).length - 1;
    }

    // The start and each command, end to end.

    @Test
    void enableWritesFilesAndBannerAndDisableSaysSo() throws Exception {
        String banner = start();
        assertTrue(banner.contains("§c » §fLightTubers enabled"), banner);
        assertTrue(banner.contains("§c » §fVersion " + version), banner);
        assertTrue(banner.contains("§c » §fAuthor: lumenforge"), banner);
        for (String file : new String[]{"config.yml", "youtubers.yml", "messages_en.yml"}) {
            assertTrue(Files.exists(data().resolve(file)), file);
        }
        // Even from a player who is not a tuber, /yt and /stream must be known commands.
        assertFalse(type("join Steve", "Steve: /yt", "Steve: /stream").contains("Unknown command"));
        server.stop();
        assertTrue(take().contains("LightTubers disabled"));
    }

    @Test
    void unknownTypeDisablesThePlugin() throws Exception {
        // BOTH is not an accepted type, so the plugin disables itself and its command is then
        // refused.
        edit("config.yml", "type: FILE", "type: BOTH");
        String output = start();
        assertTrue(output.contains("ERROR 'type' IN CONFIG"), output);
        assertTrue(output.contains("LightTubers disabled"), output);
        assertTrue(type("lighttubers").contains("plugin is disabled"));
    }

    @Test
    void helpGoesToAdminsOnly() throws Exception {
        start();
        assertTrue(type("lighttubers").contains("LIGHTTUBERS HELP"));
        assertFalse(type("join Alex", "Alex: /lighttubers").contains("HELP"));
        // Being op is enough to receive the help.
        assertTrue(type("op Alex", "Alex: /lighttubers").contains("[Alex]  §f§m   §c§l LIGHTTUBERS HELP"));
    }

    @Test
    void addStoresTheTuberInFile() throws Exception {
        start();
        String output = type(ADD_STEVE);
        // assertEquals shows that adding prints nothing but this one line.
        assertEquals("§c§l » §fSteve was added to the tubers\n", output);
        String stored = Files.readString(data().resolve("youtubers.yml"));
        // The stored channel is upper-cased and the link lower-cased, although both were typed in
        // mixed case.
        assertTrue(stored.contains("channel: MYCHANNEL"), stored);
        assertTrue(stored.contains("link: https://youtube.com/@steve"), stored);
        assertTrue(stored.contains("cooldown: 30\n"), stored);
    }

    @Test
    void infoShowsTheStoredTuber() throws Exception {
        start();
        type(ADD_STEVE);
        String info = type("lighttubers info Steve");
        assertTrue(info.contains("§c§l » §fChannel: §cMYCHANNEL"), info);
        assertTrue(info.contains("§c§l » §fLink: §ehttps://youtube.com/@steve"), info);
        assertTrue(info.contains("§c§l » §fCooldown: §c30 s"), info);
        assertTrue(type("lighttubers info Alex").contains("Alex is not a tuber"));
    }

    @Test
    void removeDropsAnOfflineTuberFromFile() throws Exception {
        start();
        type(ADD_STEVE);
        assertEquals("§c§l » §fSteve was removed from the tubers\n", type("lighttubers remove Steve"));
        // Removal deletes the whole entry, name included, not just its values.
        assertFalse(Files.readString(data().resolve("youtubers.yml")).contains("Steve"));
        assertTrue(type("lighttubers remove Steve").contains("Steve is not a tuber"));
    }

    @Test
    void addingAndDeletingRunTheirActions() throws Exception {
        // The adding action becomes a GROUP action for the group youtube, and the deleting action
        // a COMMAND that grants a permission through the server's perm line, so both action types
        // get exercised.
        edit("config.yml", "when-adding:\n    enable: false\n    type: COMMAND\n    execute: 'say %player% is a tuber now'",
                "when-adding:\n    enable: true\n    type: GROUP\n    execute: youtube");
        edit("config.yml", "when-deleting:\n    enable: false\n    type: COMMAND", "when-deleting:\n    enable: true\n    type: COMMAND");
        edit("config.yml", "'say %player% is no longer a tuber'", "'perm %player% lighttubers.former'");
        start();
        // Steve is offline: the GROUP actions still reach him through Vault.
        assertTrue(type(ADD_STEVE).contains("[Permissions] Steve + group.youtube"));
        assertTrue(type("lighttubers remove Steve").contains("Steve was granted lighttubers.former"));
        // This turns the deleting action into the same GROUP action, so remove has to take the
        // group away again; the reload below is what makes the edited config take effect.
        edit("config.yml", "type: COMMAND\n    execute: 'perm %player% lighttubers.former'", "type: GROUP\n    execute: youtube");
        type("lighttubers reload", ADD_STEVE);
        assertTrue(type("lighttubers remove Steve").contains("[Permissions] Steve - group.youtube"));
    }

    @Test
    void permissionsModeKeepsTheTuberInNodes() throws Exception {
        edit("config.yml", "type: FILE", "type: PERMISSIONS");
        start();
        // Steve is offline while added; his nodes can be read back only once he is online.
        String added = type("join Alex", "perm Steve LightTubers.yt", "perm Steve LightTubers.stream", ADD_STEVE);
        assertTrue(added.contains("[Permissions] Steve + lighttubers.channel.MYCHANNEL"), added);
        assertTrue(added.contains("[Permissions] Steve + lighttubers.link.https://youtube.com/@steve"), added);
        assertTrue(added.contains("[Permissions] Steve + lighttubers.cooldown.30"), added);
        // count makes sure that both info and remove, not just one of them, give that answer.
        assertEquals(2, count(type("lighttubers info Steve", "lighttubers remove Steve"), "Steve is not a tuber"));
        String info = type("join Steve", "lighttubers info Steve");
        assertTrue(info.contains("Channel: §cMYCHANNEL") && info.contains("Cooldown: §c30 s"), info);

        // /yt announces the video and starts the cooldown, so /stream and a second /yt are both
        // met with a wait notice.
        String announced = type("Steve: /yt", "Steve: /stream");
        assertTrue(announced.contains("[Alex] §c§l » §fSteve has a new video on §cMYCHANNEL"), announced);
        waited(announced);
        waited(type("Steve: /yt"));

        String removed = type("lighttubers remove Steve");
        // Only the three data nodes are removed; the yt and stream permissions given by hand would
        // also match this prefix, so a count of exactly 3 shows they are kept.
        assertEquals(3, count(removed, "[Permissions] Steve - lighttubers."), removed);
        // Now that Steve is online and his nodes are gone, info shows NONE rather than "not a
        // tuber".
        assertTrue(type("lighttubers info Steve").contains("Channel: §cNONE"));
    }

    @Test
    void reloadReadsConfigAndLanguageAgain() throws Exception {
        start();
        // The language is changed after start, so only the reload can make the Russian text
        // appear.
        edit("config.yml", "lang: EN", "lang: RU");
        assertEquals("§c§l » §fLightTubers перезагружен\n", type("lighttubers reload"));
        assertTrue(type(ADD_STEVE, "lighttubers info Steve").contains("Канал: §cMYCHANNEL"));
    }

    @Test
    void ytAnnouncesToEveryoneOnline() throws Exception {
        start();
        String output = type("join Steve", "join Alex", "op Steve", ADD_STEVE, "Steve: /yt");
        assertTrue(output.contains("[Alex] §c§l » §fSteve has a new video on §cMYCHANNEL"), output);
        assertTrue(output.contains("[Alex] §c§l » §fWatch it: §ehttps://youtube.com/@steve"), output);
        // "[Alex title]" is the title shown to Alex, and its channel part is in the same colour as
        // the chat line.
        assertTrue(output.contains("[Alex title] §cMYCHANNEL | §fNew video from Steve"), output);
        // Alex is not a tuber, so his /yt announces nothing.
        assertFalse(type("Alex: /yt").contains("new video"));
    }

    @Test
    void streamAnnouncesToEveryoneOnline() throws Exception {
        start();
        String output = type("join Steve", "join Alex", "op Steve", ADD_STEVE, "Steve: /stream");
        // "#9146ff" and the & codes both become section codes.
        assertTrue(output.contains("[Alex] §x§9§1§4§6§f§f§l » §fSteve is live on §5MYCHANNEL"), output);
        assertTrue(output.contains("[Alex title] §x§9§1§4§6§f§fMYCHANNEL | §fSteve is live"), output);
    }

    @Test
    void tuberCooldownBlocksRepeatAnnouncements() throws Exception {
        start();
        // The first /yt starts Steve's 30 s cooldown, and the /stream straight after already falls
        // inside it.
        type("join Steve", "op Steve", ADD_STEVE, "Steve: /yt", "Steve: /stream");
        String again = type("Steve: /yt");
        waited(again);
        assertFalse(again.contains("new video"), again);
        waited(type("Steve: /stream"));
    }

    @Test
    void sharedCooldownsFromConfigBlockBothCommands() throws Exception {
        // Turns on the shared cooldowns of 30 s each from the config; the tuber's own cooldown
        // below is 0, so any wait must come from the config.
        edit("config.yml", "  # cooldown:\n  #   yt: 60\n  #   stream: 60", "  cooldown:\n    yt: 30\n    stream: 30");
        start();
        type("join Steve", "op Steve", "lighttubers add Steve MyChannel https://youtube.com/@steve 0", "Steve: /stream");
        String again = type("Steve: /stream");
        waited(again);
        assertFalse(again.contains("is live"), again);
        // /yt is blocked by the /stream just used, so each shared cooldown holds back both
        // commands.
        waited(type("Steve: /yt"));
    }

    @Test
    void tabCompletesSubCommands() throws Exception {
        start();
        // "r" matches remove and reload but not add or info, and the list prints in the order the
        // candidates are checked.
        assertEquals("[remove, reload]\n", type("tab lighttubers r"));
    }

    @Test
    void updateIsToldToConsoleAndOpsOnJoin() throws Exception {
        // Any latest that differs from the built version is reported.
        latest = "9.9";
        assertTrue(start().contains("New update found: 9.9"));
        assertTrue(type("op Steve", "join Steve").contains("[Steve] §c§l » §fNew update found: §a9.9"));
        // A player who is not op but holds lighttubers.notify is told on join as well, including
        // his current version.
        assertTrue(type("perm Alex lighttubers.notify", "join Alex").contains("[Alex] §c§l » §fYour version: §c" + version));
    }

    @Test
    void metricsStart() throws Exception {
        start();
        // Metrics start creates the bStats config in the plugins folder, holding a serverUuid.
        assertTrue(Files.readString(work.resolve("plugins/bStats/config.yml")).contains("serverUuid"));
    }

    @Test
    void russianPicksTheRussianFiles() throws Exception {
        edit("config.yml", "lang: EN", "lang: RU");
        latest = "9.9";
        start();
        assertTrue(type("op Steve", "join Steve").contains("Найдено новое обновление: §a9.9"));
        assertEquals("§c§l » §fSteve добавлен в ютуберы\n", type(ADD_STEVE));
    }

    // The rules, branches and error paths behind them.

    @Test
    void anyOtherLanguageIsEnglish() throws Exception {
        // The lower-case "ru" does not match "RU", so the English file is used.
        edit("config.yml", "lang: EN", "lang: ru");
        start();
        assertEquals("§c§l » §fSteve was added to the tubers\n", type(ADD_STEVE));
    }

    @Test
    void addKeepsAnExistingTuberAndNeedsAllArguments() throws Exception {
        start();
        type(ADD_STEVE);
        assertTrue(type("lighttubers add Steve Other https://other 5").contains("Steve is a tuber already"));
        // Three arguments are not enough: the usage line comes back and nothing is stored.
        assertEquals("§c§l » §f/lighttubers add <nickname> <channel name> <link> <cooldown>\n", type("lighttubers add Alex Chan https://chan"));
        String stored = Files.readString(data().resolve("youtubers.yml"));
        assertTrue(stored.contains("MYCHANNEL") && !stored.contains("OTHER") && !stored.contains("Alex"), stored);
    }

    @Test
    void emptyCooldownMessageBlocksSilently() throws Exception {
        // Emptying the wait text keeps the cooldown in force but sends nothing, so the second /yt
        // prints nothing at all.
        edit("messages_en.yml", "'&c&l » &fWait &c%time% s &fbefore the next announcement'", "''");
        start();
        type("join Steve", "op Steve", ADD_STEVE, "Steve: /yt");
        assertEquals("", type("Steve: /yt"));
    }

    @Test
    void cooldownZeroNeverBlocks() throws Exception {
        start();
        // With a cooldown of 0, the second /yt straight after the first is announced again.
        String output = type("join Steve", "op Steve", "lighttubers add Steve MyChannel https://youtube.com/@steve 0", "Steve: /yt", "Steve: /yt");
        assertEquals(2, count(output, "[Steve] §c§l » §fSteve has a new video"), output);
        assertFalse(WAIT.matcher(output).find(), output);
    }

    @Test
    void equalVersionIsNoUpdate() throws Exception {
        assertFalse(start().contains("New update found"));
        assertFalse(type("op Steve", "join Steve").contains("NOTIFY"));
    }

    @Test
    void unreachableUpdateEndpointOnlyWarns() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once leaves a loopback port with nothing
        // listening, so the update check has its connection refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("lighttubers.update-url", "http://127.0.0.1:" + closed + "/update?resource=");
        String output = start();
        assertTrue(output.contains("[WARNING] Couldn't check for updates!"), output);
        // A failed check only logs a warning; the plugin still enables and its commands work.
        assertTrue(output.contains("LightTubers enabled"), output);
        assertTrue(type("lighttubers").contains("LIGHTTUBERS HELP"));
    }
}
