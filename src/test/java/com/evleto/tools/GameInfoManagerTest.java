/*
 * Tests GameInfoManager's attribute store: reference resolution in the local config, typed
 * getters, and how the remote config splits into ClientConfig fields and a saved file.
 * GameInfoManager's state is static, so attributes set in one test remain for later ones.
 */
package com.evleto.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameInfoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localConfigResolvesReferences() {
        GameInfoManager.Init("/data/game");
        // url refers to host, which appears later in the JSON, so references resolve only after
        // all keys are read. Built-ins resolve too: persistent_path gives /data/game and os gives
        // Android.
        assertTrue(GameInfoManager.LoadClientConfigLocal("{\"url\":\"{0:host}/cfg\",\"host\":\"http://h\","
                + "\"dir\":\"{0:persistent_path}/{0:os}\",\"stamp\":\"{0:ticks}\",\"n\":42,\"big\":12345678901,\"on\":1}"));
        assertEquals("http://h/cfg", GameInfoManager.GetAttibute("url"));
        assertEquals("/data/game/Android", GameInfoManager.GetAttibute("dir"));
        assertTrue(GameInfoManager.GetAttibuteLong("stamp") > 0);
        assertEquals(42, GameInfoManager.GetAttibuteInt("n"));
        assertEquals(12345678901L, GameInfoManager.GetAttibuteLong("big"));
        // A numeric 1 reads as true.
        assertTrue(GameInfoManager.GetAttibuteBool("on"));
        assertEquals(0, GameInfoManager.GetAttibuteInt("missing"));
        assertEquals(0, GameInfoManager.GetAttibuteLong("missing"));
        assertFalse(GameInfoManager.GetAttibuteBool("missing"));

        // An attribute set before the load can be referenced by it; an unknown reference becomes
        // empty, so "{0:unset}/x" gives "/x".
        GameInfoManager.SetAttibute("price", "$5");
        assertTrue(GameInfoManager.LoadClientConfigLocal("{\"sale\":\"{0:price} off\",\"later\":\"{0:unset}/x\"}"));
        assertEquals("$5 off", GameInfoManager.GetAttibute("sale"));
        assertEquals("/x", GameInfoManager.GetAttibute("later"));
    }

    @Test
    public void localConfigRejectsEmptyOrBrokenJson() {
        assertFalse(GameInfoManager.LoadClientConfigLocal(""));
        assertFalse(GameInfoManager.LoadClientConfigLocal("{\"a\":"));
    }

    @Test
    public void remoteConfigFillsFieldsAndSavesOtherKeys() throws Exception {
        GameInfoManager.Init(tmp.getRoot().getPath());
        // Points the saved local config into the temporary folder so the file can be read back.
        GameInfoManager.LoadClientConfigLocal("{\"client_config_local\":\"{0:persistent_path}/local.json\"}");
        GameInfoManager.SetAttibuteForSave("channel", "store");
        GameInfoManager.SetAttibute("session", "temp");
        // Quotes and a backslash must survive JSON escaping in the saved file.
        GameInfoManager.SetAttibuteForSave("title", "say \"hi\" C:\\game");

        // Version-type keys fill ClientConfig fields and are left out of the saved file; other
        // keys such as notice become attributes and are saved.
        ClientConfig config = GameInfoManager.LoadClientConfigRemote("{\"pack_version\":3,\"dll_version\":12345678901,"
                + "\"patch_version\":5,\"server_list_version\":6,\"small_client\":1,\"notice\":\"hi\"}");
        assertEquals(3, config.pack_version);
        assertEquals(12345678901L, config.dll_version);
        assertEquals(5, config.patch_version);
        assertEquals(6, config.server_list_version);
        assertEquals(1, config.small_client);
        assertEquals("hi", GameInfoManager.GetAttibute("notice"));
        assertEquals("temp", GameInfoManager.GetAttibute("session"));

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "local.json").toPath()), "UTF-8"));
        assertEquals("hi", saved.getString("notice"));
        assertEquals("store", saved.getString("channel"));
        assertEquals("say \"hi\" C:\\game", saved.getString("title"));
        // A plain SetAttibute value stays in memory and never reaches the file.
        assertFalse(saved.has("session"));
        assertFalse(saved.has("pack_version"));
        assertNull(GameInfoManager.LoadClientConfigRemote(""));
    }
}
