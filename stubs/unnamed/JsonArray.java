// Stand-in for the JSON library's array: hands on to org.json.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArray
{
    private final JSONArray json;

    JsonArray(JSONArray json)
    {
        this.json = json;
    }

    public int length()
    {
        return json.length();
    }

    public JsonObject getObject(int index) throws JsonException
    {
        return new JsonObject((JSONObject) JsonObject.found(json.optJSONObject(index), "index " + index));
    }
}
