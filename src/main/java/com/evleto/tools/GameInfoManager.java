/*
 * Keeps a static table of string attributes, filled by Init and by loading local and remote client
 * config JSON, and read back through the typed getters. Values may embed references of the form
 * {0:key}, which GetFormat replaces with that attribute's current value, or with the current time
 * in milliseconds for {0:ticks}. Two maps are shared: one holds resolved values for lookup, and
 * the other holds the raw values that SaveClientConfig writes to the path stored under
 * client_config_local. LoadClientConfigRemote also fills the public fields of a ClientConfig by
 * reflection, then saves the merged local config.
 */
package com.evleto.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameInfoManager {
    /**
     * Matches a reference such as {0:os}; the key part may be empty or consist of word characters
     * only.
     */
    private static final String regex = "\\{0:\\w*\\}";
    /**
     * Resolved attribute values by key; every getter reads from here, and a missing key reads as
     * an empty string.
     */
    private static HashMap<String, String> m_dicAttibute = new HashMap<String, String>();
    /**
     * Raw values, with references left unresolved, kept so SaveClientConfig can write the
     * templates back out.
     */
    private static JSONObject m_dicLocalConfig = new JSONObject();
    private static Pattern m_pattern = Pattern.compile(regex);

    public static void Init(String persistentPath)
    {
        m_dicAttibute.put("persistent_path", persistentPath);
        m_dicAttibute.put("os", "Android");
    }

    private static boolean HasMatch(String input)
    {
        Matcher matcher = m_pattern.matcher(input);
        return matcher.find();
    }

    /**
     * Replaces each reference in turn. For "{0:persistent_path}/cfg.json" with persistent_path set
     * to "/data/x", substring(3, length-1) of "{0:persistent_path}" gives the key, and the result
     * is "/data/x/cfg.json". Unknown keys resolve to an empty string, and quoteReplacement keeps
     * any $ or backslash in the value literal.
     */
    private static String GetFormat(String input)
    {
        if(input == null || input.isEmpty()) return "";

        Matcher matcher = m_pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String gname = matcher.group();

            String key = gname.substring(3, gname.length()-1);

            if(key.equals("ticks"))
            {
                matcher.appendReplacement(sb, Long.toString(Calendar.getInstance().getTimeInMillis()));
            }
            else {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(GetAttibute(key)));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
    /**
     * Values without references are stored in the first pass, so references to them resolve in the
     * second pass whatever the key order. A reference to a value that itself holds a reference
     * resolves only if that key was handled earlier in the second pass. Empty or unparsable input
     * returns false.
     */
    public static boolean LoadClientConfigLocal(String configStr)
    {
        if(configStr == null || configStr.isEmpty()) return false;

        try {
            JSONObject root = new JSONObject(configStr);

            //设置固定值
            Iterator<String> it = root.keys();
            while (it.hasNext())
            {
                String key = it.next();
                // Every value is taken as text, so numbers and nested objects are stored in their
                // JSON form.
                String value = root.opt(key).toString();

                //跳过带有引用的属性值
                if(HasMatch(value)) continue;

                String final_value = GetFormat(value);
                m_dicAttibute.put(key, final_value);
                m_dicLocalConfig.put(key, value);
            }

            //设置动态值
            it = root.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = root.opt(key).toString();

                //跳过不带有引用的属性值
                if(!HasMatch(value)) continue;

                String final_value = GetFormat(value);
                m_dicAttibute.put(key, final_value);
                m_dicLocalConfig.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Public fields of ClientConfig are matched to JSON keys by name; other keys are resolved at
     * once and merged into both maps. A non-numeric value for a numeric field throws
     * NumberFormatException out of this method, since only JSONException is caught here.
     */
    public static ClientConfig LoadClientConfigRemote(String configStr)
    {
        if(configStr == null || configStr.isEmpty()) return null;

        ClientConfig clientConfig = new ClientConfig();

        Field[] fields = clientConfig.getClass().getFields();

        Map<String, Field> dicFields = new HashMap<String, Field>();

        for(int i = 0;i<fields.length;i++){
            dicFields.put(fields[i].getName(), fields[i]);
        }

        try {
            JSONObject root = new JSONObject(configStr);

            //不是ClientConfig字段的值记入本地配置
            Iterator<String> it = root.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = root.opt(key).toString();
                Field field = dicFields.get(key);
                if(field == null) {
                    m_dicLocalConfig.put(key, value);
                    String final_value = GetFormat(value);
                    m_dicAttibute.put(key, final_value);
                }else{
                    SetField(field, clientConfig, value);
                }
            }

            SaveClientConfig();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return clientConfig;
    }

    public static void SetAttibute(String key, String value)
    {
        m_dicAttibute.put(key, value);
    }

    //设置并记入本地配置，供保存时写出
    public static void SetAttibuteForSave(String key, String value)
    {
        m_dicAttibute.put(key, value);


        try {
            m_dicLocalConfig.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String GetAttibute(String key)
    {
        String value = m_dicAttibute.get(key);
        if(value == null) return  "";
        else return value;
    }
    /**
     * A missing or empty value gives 0; any other text that is not a valid long throws
     * NumberFormatException.
     */
    public static long GetAttibuteLong(String key)
    {
        String value = GetAttibute(key);

        if(value.isEmpty()) return 0;

        return Long.parseLong(value);
    }
    public static int GetAttibuteInt(String key)
    {
        String value = GetAttibute(key);

        if(value.isEmpty()) return 0;

        return Integer.parseInt(value);
    }

    /**
     * Only the exact text "1" counts as true, so "true" gives false.
     */
    public static boolean GetAttibuteBool(String key)
    {
        String value = GetAttibute(key);

        return value.equals("1");
    }

    /**
     * Every entry is written as a quoted string, so a stored 5 is saved as "5". The hasNext check
     * leaves the comma off the last entry, which keeps the output valid JSON.
     */
    public static void SaveClientConfig()
    {
        String path = GetAttibute("client_config_local");

        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // true = append file
            FileWriter fileWritter = new FileWriter(file,false);
            fileWritter.write("{\n");
            Iterator<String> it = m_dicLocalConfig.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = m_dicLocalConfig.opt(key).toString();

                if(it.hasNext()){
                    fileWritter.write(String.format("\t%s:%s,\n", JSONObject.quote(key), JSONObject.quote(value)));
                }
                else{
                    fileWritter.write(String.format("\t%s:%s\n", JSONObject.quote(key), JSONObject.quote(value)));
                }
            }

            fileWritter.write("}");
            fileWritter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the text according to the field's primitive or String type; a field of any other type
     * is left untouched.
     */
    private static void SetField(Field field, Object obj, String value)
    {
        Class fieldType = field.getType();
        try {
            if(fieldType == int.class)
            {
                field.setInt(obj, Integer.parseInt(value));
            }
            else if(fieldType == long.class)
            {
                field.setLong(obj, Long.parseLong(value));
            }
            else if(fieldType == float.class)
            {
                field.setFloat(obj, Float.parseFloat(value));
            }
            else if(fieldType == double.class)
            {
                field.setDouble(obj, Double.parseDouble(value));
            }
            else if(fieldType == boolean.class)
            {
                field.setBoolean(obj, Boolean.parseBoolean(value));
            }
            else if(fieldType == String.class)
            {
                field.set(obj, value);
            }
            else if(fieldType == byte.class)
            {
                field.setByte(obj, Byte.parseByte(value));
            }
            else if(fieldType == short.class)
            {
                field.setShort(obj, Short.parseShort(value));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
