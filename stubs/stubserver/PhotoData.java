// The stub server's answers, computed from a data file of users, friends, albums, photos (image
// files beside the data file), likes and comments. Posts change the data in memory.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class PhotoData
{
    static final class Answer
    {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, String body)
        {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String IMAGES = "http://photoapp.example/images/";
    private final JSONObject data;
    private final File imageDir;
    private final Map<String, String> signedIn = new HashMap<>();
    private final Set<String> albumsChanged = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    PhotoData(File dataFile) throws IOException
    {
        data = new JSONObject(new String(StubServer.readAll(new FileInputStream(dataFile)), StandardCharsets.UTF_8));
        imageDir = dataFile.getAbsoluteFile().getParentFile();
    }

    JSONObject data()
    {
        return data;
    }

    synchronized Answer answer(String method, String host, String target, String contentType, byte[] body) throws IOException
    {
        int mark = target.indexOf('?');
        String path = mark == -1 ? target : target.substring(0, mark);
        Map<String, String> query = parseQuery(mark == -1 ? "" : target.substring(mark + 1));
        if (host.equals("graph.facebook.com"))
        {
            return graph(method, path.substring(1).split("/"), query, contentType, body);
        }
        if (path.startsWith("/images/"))
        {
            return image(path.substring("/images/".length()));
        }
        String userId = signedIn.get(query.get("uid"));
        switch (path)
        {
            case "/fbmanager/login.php":
                signedIn.put(query.get("uid"), data.getString("signin"));
                return page("Signed in as " + user(data.getString("signin")).getString("name"));
            case "/fbmanager/camera.php":
                return userId == null ? text("login:0#")
                        : text("login:1#fb_user_id:" + userId + "#fb_user_token:" + user(userId).getString("token") + "#");
            case "/fbmanager/update1.php":
                return text("update:" + (albumsChanged.contains(userId) ? 1 : 0) + "#");
            case "/fbmanager/update_new.php":
                albumsChanged.remove(userId);
                return page("The app is up to date");
            case "/fbmanager/response.php":
                return userId == null ? text("login:0#") : text(albumList(userId));
            case "/fbmanager/search.php":
                return userId == null ? text("login:0#length:0#") : text(friendSearch(userId, query.get("keyword")));
            case "/fbmanager/jsonres.php":
                return text(photoDetails(query.get("photo_id")));
            case "/fbmanager/genpic.php":
                return page("Sharing " + query.get("pic_url") + " with " + query.get("fb_id"));
            case "/scorecenter2/index.php":
                data.append("feedback", new JSONObject().put("player", query.get("player")).put("msg", query.get("msg"))
                        .put("email", query.get("email")));
                return text("feedback:1#");
            default:
                return new Answer(404, "text/plain", "Not found: " + path);
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException
    {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static Answer text(String body)
    {
        return new Answer(200, "text/plain", body);
    }

    private static Answer page(String body)
    {
        return new Answer(200, "text/html", "<html><body><p>" + body + "</p></body></html>");
    }

    private static Answer json(JSONObject body)
    {
        return new Answer(200, "application/json", body.toString());
    }

    private Answer image(String name) throws IOException
    {
        if (uploads.containsKey(name))
        {
            return new Answer(200, "image/png", uploads.get(name));
        }
        File file = new File(imageDir, name);
        if (name.contains("/") || !file.isFile())
        {
            return new Answer(404, "text/plain", "No image " + name);
        }
        return new Answer(200, "image/png", StubServer.readAll(new FileInputStream(file)));
    }

    private JSONObject user(String id)
    {
        return data.getJSONObject("users").getJSONObject(id);
    }

    private JSONObject photo(String id)
    {
        return data.getJSONObject("photos").optJSONObject(id);
    }

    private static JSONArray list(JSONObject owner, String key)
    {
        if (!owner.has(key))
        {
            owner.put(key, new JSONArray());
        }
        return owner.getJSONArray(key);
    }

    private String albumList(String userId)
    {
        JSONObject user = user(userId);
        JSONArray albums = list(user, "albums");
        StringBuilder out = new StringBuilder("login:1#length:" + albums.length() + "#id:" + userId + "#name:"
                + user.getString("name") + "#token:" + user.getString("token") + "#");
        for (int i = 0; i < albums.length(); i++)
        {
            JSONObject album = data.getJSONObject("albums").getJSONObject(albums.getString(i));
            JSONArray photos = list(album, "photos");
            out.append("album_id" + i + ":" + albums.getString(i) + "#album_name" + i + ":" + album.getString("name")
                    + "#album_image_count" + i + ":" + photos.length() + "#album_cover_id" + i + ":"
                    + (photos.length() == 0 ? "zero" : photos.getString(0)) + "#album_type" + i + ":"
                    + album.optString("type", "normal") + "#");
        }
        return out.toString();
    }

    private String friendSearch(String userId, String keyword)
    {
        JSONArray friends = list(user(userId), "friends");
        StringBuilder found = new StringBuilder();
        int count = 0;
        for (int i = 0; i < friends.length(); i++)
        {
            String name = user(friends.getString(i)).getString("name");
            if (keyword != null && name.toLowerCase().contains(keyword.toLowerCase()))
            {
                found.append("frd_id" + count + ":" + friends.getString(i) + "#frd_name" + count + ":" + name + "#");
                count++;
            }
        }
        return "login:1#length:" + count + "#" + found;
    }

    private String photoDetails(String photoId)
    {
        JSONObject photo = photo(photoId);
        if (photo == null)
        {
            return "like_length:0#comment_length:0#";
        }
        JSONArray likes = list(photo, "likes");
        JSONArray comments = list(photo, "comments");
        StringBuilder out = new StringBuilder("like_length:" + likes.length() + "#");
        for (int i = 0; i < likes.length(); i++)
        {
            out.append("like_name" + i + ":" + user(likes.getString(i)).getString("name") + "#like_id" + i + ":" + likes.getString(i) + "#");
        }
        out.append("comment_length:" + comments.length() + "#");
        for (int i = 0; i < comments.length(); i++)
        {
            JSONObject comment = comments.getJSONObject(i);
            out.append("comment_msg" + i + ":" + comment.getString("message") + "#comment_id" + i + ":" + comment.getString("from")
                    + "#comment_name" + i + ":" + user(comment.getString("from")).getString("name") + "#");
        }
        return out.toString();
    }

    private Answer graph(String method, String[] path, Map<String, String> query, String contentType, byte[] body)
    {
        String actor = null;
        JSONObject users = data.getJSONObject("users");
        // Here a token counts only while it equals a user's token in the data, and none expires
        // with time, whereas Graph API access tokens do expire.
        for (String id : users.keySet())
        {
            if (users.getJSONObject(id).getString("token").equals(query.get("access_token")))
            {
                actor = id;
            }
        }
        if (actor == null)
        {
            // This error carries only a message, while the Graph API also gives an error type,
            // OAuthException, and a code, 190, for a bad token.
            return new Answer(400, "application/json", "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}");
        }
        // The id is taken as it stands, so me is not read as the token's user, unlike the Graph
        // API, where me stands for that user.
        String id = path[0];
        String edge = path.length > 1 ? path[1].toLowerCase() : "";
        JSONObject photo = photo(id);
        if (method.equals("GET") && edge.isEmpty() && photo != null)
        {
            return json(new JSONObject().put("picture", IMAGES + photo.getString("image")));
        }
        if (method.equals("GET") && edge.isEmpty() && users.has(id))
        {
            return json(new JSONObject().put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", IMAGES + users.getJSONObject(id).getString("picture")))));
        }
        if (method.equals("GET") && edge.equals("photos") && data.getJSONObject("albums").has(id))
        {
            JSONArray photos = list(data.getJSONObject("albums").getJSONObject(id), "photos");
            JSONArray listed = new JSONArray();
            // Without a limit, every photo is returned, and no paging object is added in either
            // case; the Graph API pages such lists and adds paging links.
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : photos.length();
            for (int i = 0; i < Math.min(photos.length(), limit); i++)
            {
                listed.put(new JSONObject().put("id", photos.getString(i)).put("source", IMAGES + photo(photos.getString(i)).getString("image")));
            }
            return json(new JSONObject().put("data", listed));
        }
        if (method.equals("POST") && photo != null && edge.equals("likes"))
        {
            JSONArray likes = list(photo, "likes");
            if (!likes.toList().contains(actor))
            {
                likes.put(actor);
            }
            return json(new JSONObject().put("success", true));
        }
        if (method.equals("POST") && photo != null && edge.equals("comments") && query.containsKey("message"))
        {
            list(photo, "comments").put(new JSONObject().put("from", actor).put("message", query.get("message")));
            return json(new JSONObject().put("success", true));
        }
        if (method.equals("POST") && photo != null && edge.equals("tags") && query.containsKey("to"))
        {
            list(photo, "tags").put(new JSONObject().put("to", query.get("to")).put("x", query.get("x")).put("y", query.get("y")));
            return json(new JSONObject().put("success", true));
        }
        if (method.equals("POST") && id.equals(actor) && edge.equals("photos"))
        {
            return upload(actor, contentType, body);
        }
        return new Answer(404, "application/json", "{\"error\":{\"message\":\"Unknown path\"}}");
    }

    // Takes the file part of a multipart/form-data body into the user's first album
    private Answer upload(String userId, String contentType, byte[] body)
    {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        JSONArray albums = list(user(userId), "albums");
        if (part == -1 || start < 4 || end == -1 || albums.length() == 0)
        {
            return new Answer(400, "application/json", "{\"error\":{\"message\":\"No image in the upload\"}}");
        }
        String photoId = "upload" + (uploads.size() + 1);
        uploads.put(photoId + ".png", text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        data.getJSONObject("photos").put(photoId, new JSONObject().put("image", photoId + ".png"));
        list(data.getJSONObject("albums").getJSONObject(albums.getString(0)), "photos").put(photoId);
        albumsChanged.add(userId);
        return json(new JSONObject().put("id", photoId));
    }
}
