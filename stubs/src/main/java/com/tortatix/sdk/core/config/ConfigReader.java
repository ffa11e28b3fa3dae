package com.tortatix.sdk.core.config;

import android.content.Context;

import com.tortatix.sdk.core.param.Param;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for the host core SDK's config reader. A channel names the properties file the game
 * ships on its class path and which of its keys belong to the init config and which to the login
 * config; a key the file lacks is left out of the map.
 */
public abstract class ConfigReader {

    private final Context context;
    private final String fileName;
    private final String[] initKeys;
    private final String[] loginKeys;

    protected ConfigReader(Context context, String fileName, String[] initKeys, String[] loginKeys) {
        this.context = context;
        this.fileName = fileName;
        this.initKeys = initKeys;
        this.loginKeys = loginKeys;
    }

    public HashMap<String, Param> readInitConfig() {
        return read(initKeys);
    }

    public HashMap<String, Param> readLoginConfig() {
        return read(loginKeys);
    }

    private HashMap<String, Param> read(String[] keys) {
        Properties properties = new Properties();
        InputStream in = context.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new IllegalStateException("the game ships no " + fileName);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + fileName, e);
        }
        HashMap<String, Param> config = new HashMap<String, Param>();
        for (String key : keys) {
            String value = properties.getProperty(key);
            if (value != null) {
                config.put(key, new Param(value.trim()));
            }
        }
        return config;
    }
}
