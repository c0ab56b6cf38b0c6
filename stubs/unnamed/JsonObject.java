// Stand-in for the JSON library's object: hands on to org.json.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject
{
    private final JSONObject json;

    public JsonObject(String text) throws JsonException
    {
        try
        {
            json = new JSONObject(text);
        }
        catch (JSONException e)
        {
            throw new JsonException(e.getMessage());
        }
    }

    JsonObject(JSONObject json)
    {
        this.json = json;
    }

    // A missing value, or one of another type, is an error as in the library
    static Object found(Object value, String name) throws JsonException
    {
        if (value == null)
        {
            throw new JsonException("No value of the asked type for " + name);
        }
        return value;
    }

    public boolean has(String key)
    {
        return json.has(key);
    }

    public String getString(String key) throws JsonException
    {
        return (String) found(json.optString(key, null), key);
    }

    public JsonObject getObject(String key) throws JsonException
    {
        return new JsonObject((JSONObject) found(json.optJSONObject(key), key));
    }

    public JsonArray getArray(String key) throws JsonException
    {
        return new JsonArray((org.json.JSONArray) found(json.optJSONArray(key), key));
    }
}
