// Stand-in for the JSON library's exception: a checked exception that carries org.json's message.
package unnamed;

public class JsonException extends Exception
{
    public JsonException(String message)
    {
        super(message);
    }
}
