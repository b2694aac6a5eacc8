/*
 * Wraps a JSONObject and reads typed values from it by key. Each getter turns a JSONException into
 * a printed stack trace plus a fallback value, so no getter throws it to the caller.
 */
package rentebex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectData
{
    private JSONObject _obj;

    public ObjectData(JSONObject obj)
    {
        _obj = obj;
    }

    public String getValue(String key)
    {
        try
        {
            return _obj.getString(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A missing key, or a value the library cannot read as a string, gives null here.
        return null;
    }

    public Boolean getBoolean(String key)
    {
        try
        {
            return _obj.getBoolean(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A missing key or a non-boolean value gives false, so a caller cannot tell an absent key
        // from a stored false; getInt and getFloat do the same with 0.
        return false;
    }
    public int getInt(String key)
    {
        try
        {
            return _obj.getInt(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    public float getFloat(String key)
    {
        try
        {
            // The double is narrowed to float, so precision beyond float is lost; for example 0.1
            // comes back as the nearest float value.
            return (float)_obj.getDouble(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString()
    {
        if(_obj != null)
        {
            return _obj.toString();
        }
        // Falls back to Object's default identity string when no JSON object was given.
        return super.toString();
    }
}
