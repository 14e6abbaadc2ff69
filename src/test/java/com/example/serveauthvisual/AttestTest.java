/*
 * Tests the mod attestation exchange: a token and key file under .tn is read when the game starts,
 * and a Challenge received after joining must produce a Report carrying that token, the nonce, one
 * parsed entry for each loaded mod and a matching MAC.
 */
package com.example.serveauthvisual;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A12: the server's attestation challenge gets the signed list of loaded mods. */
class AttestTest {
    @Test void challengeIsAnsweredWithSignedModList(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve(".tn"));
        Files.writeString(dir.resolve(".tn/attest.json"), "{\"token\":\"T1\",\"key\":\"K1\"}");
        Path jar = Files.writeString(dir.resolve("create.jar"), "jar bytes");
        Game.start(dir);
        // The file is already gone right after start, yet the report later carries T1 and a MAC
        // made with K1, so both were read before it was removed.
        assertFalse(Files.exists(dir.resolve(".tn/attest.json")));
        Game.addMod("create", "6.0.4", jar);
        Game.join("Steve", "localhost");

        Game.receive(new AttestNet.Challenge("n1"));
        assertTrue(Game.await(() -> !Game.sent(AttestNet.Report.class).isEmpty(), 10_000));
        AttestNet.Report r = Game.sent(AttestNet.Report.class).get(0);
        // Part 0 of total 1: the whole mod list fits in a single Report.
        assertEquals(List.of("T1", "n1", 0, 1), List.of(r.token(), r.nonce(), r.part(), r.total()));
        List<AttestCore.Entry> entries = r.entries().stream().map(AttestCore::parse).toList();
        Map<String, AttestCore.Entry> byId = entries.stream().collect(Collectors.toMap(AttestCore.Entry::modId, e -> e));
        assertEquals(java.util.Set.of("minecraft", "neoforge", "serveauth_visual", "serveconomy_visual", "create"), byId.keySet());
        AttestCore.Entry create = byId.get("create");
        assertEquals(List.of("6.0.4", "jar", AttestCore.sha256Hex("jar bytes"), "create.jar"),
                List.of(create.version(), create.kind(), create.sha256(), create.file()));
        // The MAC is recomputed from K1, the player name, nonce n1 and the digest of the entries
        // as parsed, and must equal the one sent.
        assertEquals(AttestCore.mac("K1", "Steve", "n1", AttestCore.listDigest(entries)), r.mac());
    }
}
