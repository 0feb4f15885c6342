/*
 * Reads and writes the engine's JSON and byte files in the app's internal files or cache
 * directory, and loads bundled defaults by trying a raw resource named without its extension
 * before an asset with the full name. Typed helpers for the state, downloaded configuration and
 * attributes files wrap saveJsonFile and readJsonFile with fixed names and an empty path. Most
 * read failures are logged and returned as null rather than thrown, while saveFile and readFile
 * pass IOException on. Each path and resource lookup goes through AppEngine.instance(), which must
 * already hold the application.
 */
package com.lormeren.appengine.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {

    /**
     * These names are public and not final, so any code that reassigns one changes the file that
     * every later call uses.
     */
    public static String APPLICATION_STATE_FILENAME = "usage.json";
    public static String APPLICATION_ATTRIBUTES_FILENAME = "app_attributes.json";
    public static String APPLICATION_CONFIGURATION_FILENAME = "downloaded_config.json";
    public static String APPLICATION_DEFAULT_CONFIGURATION_FILENAME = "aeconfig.json";
    public static String APPLICATION_DEFAULT_ATTRIBUTES_FILENAME = "remote_attributes.json";

    public static String APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME = "environment.json";

    private static Logger logger = Logger.getLogger("AppEngine",
            FileManager.class.getName());

    /**
     * With path "" the file sits directly in the chosen directory; for example, "usage.json" with
     * useCache false resolves to the files directory plus "/usage.json", and with useCache true
     * and path "img" it resolves to the cache directory plus "/img/usage.json".
     */
    private static String createFilePath(final String filename,
                                         final String path,
                                         final Boolean useCache) {
        final Context context = AppEngine.instance().getApplicationContext();

        String fullPath = "";
        if (path.equals("")) {
            fullPath = useCache ?
                    context.getCacheDir().getPath() + "/" + filename :
                    context.getFilesDir().getPath() + "/" + filename;
        } else {
            fullPath = useCache ?
                    context.getCacheDir().getPath() + "/" + path + "/" + filename :
                    context.getFilesDir().getPath() + "/" + filename;
        }

        return fullPath;
    }

    public static void saveFile(final String filename,
                                final String path,
                                final byte[] data,
                                final Boolean useCache) throws IOException {

        // FileOutputStream replaces any existing file; the finally closes the stream even when the
        // write fails, and the IOException still reaches the caller.
        final File newFile = new File(createFilePath(filename, path, useCache));

        final FileOutputStream fos = new FileOutputStream(newFile);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public static byte[] readFile(final String filename,
                                  final String path,
                                  final Boolean useCache) throws IOException {

        final File newFile = new File(createFilePath(filename, path, useCache));

        // A missing file throws FileNotFoundException here, which readJsonFile and
        // readApplicationStateFile turn into a log line and a null result.
        final FileInputStream fin = new FileInputStream(newFile);

        final byte[] data = new byte[fin.available()];
        fin.read(data);
        fin.close();

        return data;
    }

    public static void saveJsonFile(final String filename,
                                    final String path,
                                    final String json,
                                    final Boolean useCache) {
        // FileWriter truncates an existing file and try-with-resources closes it; an IOException
        // is only logged, so callers can't tell that the write failed.
        try (final FileWriter writer = new FileWriter(createFilePath(filename, path, useCache))) {
            writer.write(json);
            writer.flush();
        } catch (final IOException e) {
            logger.error(e, "%s", e.getMessage());
        }
    }

    public static JSONObject readJsonFile(final String filename,
                                          final String path,
                                          final Boolean useCache) {

        JSONObject json = null;
        try {
            // A missing file is logged only at debug level, while text that isn't a JSON object is
            // logged as an error; both cases return null.
            json = new JSONObject(new String(readFile(filename, path, useCache)));
        } catch (final IOException e) {
            logger.debug(e.getMessage());
        } catch (final JSONException e) {
            logger.error(e, "%s", e.getMessage());
        }

        return json;
    }

    public static void saveJsonFile(final String filename,
                                    final String path,
                                    final JSONObject json,
                                    final Boolean useCache) {
        saveJsonFile(filename, path, json.toString(), useCache);
    }

    public static void saveApplicationStateFile(final JSONObject json) {
        saveJsonFile(APPLICATION_STATE_FILENAME, "", json, false);
    }

    public static JSONObject readApplicationStateFile() {
        // Returns null on the same failures as readJsonFile, but logs both of them as warnings.
        JSONObject json = null;
        try {
            final byte[] bytes = readFile(APPLICATION_STATE_FILENAME, "", false);
            json = new JSONObject(new String(bytes));
        } catch (final IOException e) {
            logger.warn(e.getMessage());
        } catch (final JSONException e) {
            logger.warn(e.getMessage());
        }

        return json;
    }

    public static JSONObject readConfigurationFile() {
        return readJsonFile(APPLICATION_CONFIGURATION_FILENAME, "", false);
    }

    public static void saveConfigurationFile(final JSONObject json) {
        saveJsonFile(APPLICATION_CONFIGURATION_FILENAME, "", json, false);
    }

    public static JSONObject readEnvironmentConfigurationFile() {
        // The raw resource is looked up as "environment" because resource names carry no
        // extension; if it is absent, readFileFromRawResources logs an error and returns null, and
        // the asset "environment.json" is tried next.
        String fileContent = readFileFromRawResources(
                getFilenameWithoutExtension(APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME));

        if (fileContent == null) {
            fileContent = readFileFromAssets(APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME);
        }

        if (fileContent == null) {
            logger.error("Environment configuration file not found!");
            return null;
        }

        try {
            return new JSONObject(fileContent);
        } catch (final JSONException e) {
            logger.error(e, "Error parsing environment file - %s", e.getMessage());
            return null;
        }
    }

    public static JSONObject readDefaultConfigurationFile() {
        String fileContent = readFileFromRawResources(
                getFilenameWithoutExtension(APPLICATION_DEFAULT_CONFIGURATION_FILENAME));

        if (fileContent == null) {
            fileContent = readFileFromAssets(APPLICATION_DEFAULT_CONFIGURATION_FILENAME);
        }

        // Unlike the environment file, a missing default configuration returns null without a log
        // line of its own.
        if (fileContent == null) {
            return null;
        }

        try {
            return new JSONObject(fileContent);
        } catch (final JSONException e) {
            logger.error(e, "Error parsing default configuration file - %s", e.getMessage());
            return null;
        }
    }

    public static Map<String, String> readAppAttributesFile() {
        JSONObject json = readJsonFile(APPLICATION_ATTRIBUTES_FILENAME, "", false);
        if(json == null) {
            return null;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // Any JSONException while copying values drops the whole map and returns null,
                // never a partial map.
                final Iterator<String> iterator = json.keys();
                while(iterator.hasNext()) {
                    final String key = iterator.next();
                    final String value = json.getString(key);
                    map.put(key, value);
                }
                return map;
            } catch (JSONException e) {
                logger.error(e, "Unexpected error");
                return null;
            }
        }
    }

    public static Map<String, String> readDefaultAppAttributesFile() {
        String fileContent = readFileFromRawResources(
                getFilenameWithoutExtension(APPLICATION_DEFAULT_ATTRIBUTES_FILENAME));

        if (fileContent == null) {
            fileContent = readFileFromAssets(APPLICATION_DEFAULT_ATTRIBUTES_FILENAME);
        }

        if (fileContent == null) {
            return null;
        }

        try {
            final JSONObject json = new JSONObject(fileContent);
            // Expects {"data":[{"key":..., "value":...}, ...]}; a later entry with the same key
            // overwrites an earlier one, and a missing "data", "key" or "value" makes the whole
            // result null.
            final JSONArray jsonArray = json.getJSONArray("data");
            final Map<String, String> map = new HashMap<String, String>(jsonArray.length() + 1);
            for (int index = 0; index < jsonArray.length(); ++index) {
                final JSONObject pair = jsonArray.getJSONObject(index);
                final String key = pair.getString("key");
                final String value = pair.getString("value");
                map.put(key, value);
            }
            return map;
        } catch (final JSONException e) {
            logger.error(e, "Error parsing default app attributes file");
            return null;
        }
    }

    private static String readFileFromAssets(final String filename) {
        final Context context = AppEngine.instance().getApplication();

        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(filename);
            // An asset that reports zero available bytes is treated like a missing one: its stream
            // is closed and null is returned.
            if(inputStream == null || inputStream.available() == 0) {
                if (inputStream != null) {
                    inputStream.close();
                }
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        final String separator = System.getProperty("line.separator");
        final StringBuilder builder = new StringBuilder();
        boolean useSeparator = false;
        String line;

        // Joins lines with the system line separator and adds none at the end, so lines "a" and
        // "b" give "a", the separator, then "b"; the reader also closes the asset stream.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while((line = reader.readLine()) != null) {
                builder.append(useSeparator ? separator : "").append(line);
                useSeparator = true;
            }
        } catch (IOException e) {
            return null;
        }

        return builder.toString();
    }

    public static void saveAppAttributesFile(final Map<String, String> attributes) {
        // The attributes are written as one JSON object, overwriting the file that
        // readAppAttributesFile reads back.
        JSONObject json = new JSONObject(attributes);
        saveJsonFile(APPLICATION_ATTRIBUTES_FILENAME, "", json, false);
    }

    private static String readFileFromRawResources(final String filename) {
        try {
            Resources resources = AppEngine.instance().getApplicationContext().getResources();
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource(0)
            // then throws Resources.NotFoundException, which the catch below turns into an error
            // log and null so that callers fall back to assets.
            int resourceId = resources.getIdentifier(filename, "raw", AppEngine.instance().getApplicationContext().getPackageName());
            InputStream inputStream = resources.openRawResource(resourceId);

            // Create a byte array output stream.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Read the input stream into the output stream until the end is reached.
            int readChar;
            // Copies one byte at a time until read returns -1 at the end of the stream; toString
            // then decodes the bytes with the platform default charset.
            readChar = inputStream.read();
            while (readChar != -1) {
                outputStream.write(readChar);
                readChar = inputStream.read();
            }

            inputStream.close();
            return outputStream.toString();
        } catch (Exception e) {
            logger.error("Error loading requested file from raw resources (%s) - %s", filename, e.getMessage());
            return null;
        }
    }

    /**
     * Unlike readFileFromAssets, appends '\n' after every line, the last one included, so lines
     * "a" and "b" give "a\nb\n".
     */
    public static String readRawTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        StringBuilder text = new StringBuilder();
        String line;
        try (BufferedReader buffreader = new BufferedReader(inputreader)) {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    /**
     * Cuts at the last dot, so "aeconfig.json" becomes "aeconfig" and "a.b.json" becomes "a.b"; a
     * name without a dot comes back unchanged.
     */
    private static String getFilenameWithoutExtension(final String filename) {
        if (filename.contains(".")) {
            return filename.substring(0, filename.lastIndexOf('.'));
        }

        return filename;
    }
}
