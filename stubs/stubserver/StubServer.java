// Stand-in for every server the app calls: its own (photoapp.example, app-server.example), Facebook's
// Graph API (graph.facebook.com) and the feedback server (www.scores.example). The app's JVM reaches it
// through its standard proxy settings; for https it answers CONNECT and speaks TLS with a self-signed
// certificate for graph.facebook.com and app-server.example, made with keytool at start. PhotoData
// computes the answers; each request served is kept, with its scheme, in the list served.
// Start: java stubserver.StubServer <port> <data file> <work folder>
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * Unlike a usual HTTP/1.1 server, whose connections stay open for more requests by default, this
 * stub reads exactly one request on each connection and then closes it, saying Connection: close.
 */
public final class StubServer
{
    static final String PASSWORD = "changeit";
    private final ServerSocket listener;
    private final PhotoData answers;
    private final SSLContext tls;
    public final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws Exception
    {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("stub server on port " + server.port() + ", trust store " + trustStore(new File(args[2])));
    }

    public StubServer(int port, File dataFile, File workDir) throws Exception
    {
        answers = new PhotoData(dataFile);
        tls = makeTls(workDir);
        listener = new ServerSocket(port);
        Thread acceptor = new Thread(this::accept, "stub-server");
        acceptor.start();
    }

    public static File trustStore(File workDir)
    {
        return new File(workDir, "stub-trust.jks");
    }

    public int port()
    {
        return listener.getLocalPort();
    }

    public JSONObject data()
    {
        return answers.data();
    }

    public void stop() throws IOException
    {
        listener.close();
    }

    private static void keytool(String... args) throws IOException, InterruptedException
    {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
        {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static SSLContext makeTls(File workDir) throws Exception
    {
        workDir.mkdirs();
        File keyStore = new File(workDir, "stub-hosts.jks");
        File cert = new File(workDir, "stub-hosts.pem");
        if (!keyStore.exists() || !trustStore(workDir).exists())
        {
            keyStore.delete();
            trustStore(workDir).delete();
            // The real graph.facebook.com presents a certificate that chains to a public
            // certificate authority; this stub presents a self-signed one, so a client accepts it
            // only if it trusts the store named by trustStore.
            keytool("-genkeypair", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD,
                    "-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=graph.facebook.com", "-ext", "SAN=dns:graph.facebook.com,dns:app-server.example");
            keytool("-exportcert", "-rfc", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-alias", "graph",
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-keystore", trustStore(workDir).getPath(), "-storepass", PASSWORD,
                    "-alias", "graph", "-file", cert.getPath());
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore))
        {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void accept()
    {
        while (!listener.isClosed())
        {
            try
            {
                Socket socket = listener.accept();
                new Thread(() -> serve(socket), "stub-connection").start();
            }
            catch (IOException e)
            {
                // the listener was closed
            }
        }
    }

    private void serve(Socket socket)
    {
        try
        {
            Map<String, String> headers = new HashMap<>();
            String[] line = readHead(socket.getInputStream(), headers);
            Socket conversation = socket;
            String host = null;
            if (line[0].equals("CONNECT"))
            {
                host = line[1].substring(0, line[1].indexOf(':'));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                secure.setUseClientMode(false);
                conversation = secure;
                headers.clear();
                line = readHead(secure.getInputStream(), headers);
            }
            String target = line[1];
            if (target.startsWith("http://"))
            {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash);
                target = target.substring(slash);
            }
            else if (host == null)
            {
                host = headers.get("host");
            }
            served.add((conversation == socket ? "http://" : "https://") + host + target);
            // HTTP/1.1 servers must accept chunked request bodies, but this stub reads a body only
            // from Content-Length, so a request without that header is answered as if its body
            // were empty.
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").trim()) : 0;
            byte[] body = new byte[length];
            int read = 0;
            InputStream in = conversation.getInputStream();
            while (read < length)
            {
                int n = in.read(body, read, length - read);
                if (n < 0)
                {
                    break;
                }
                read += n;
            }
            PhotoData.Answer answer = answers.answer(line[0], host.replaceFirst(":\\d+$", ""), target, headers.get("content-type"), body);
            OutputStream out = conversation.getOutputStream();
            // Real servers send the standard reason phrase for each status, such as Not Found for
            // 404; this stub sends Error for every status other than 200.
            String head = "HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + answer.type
                    + "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(answer.body);
            out.flush();
            conversation.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }
    }

    // Reads the request line and headers (names in lower case); returns the request line's words
    private static String[] readHead(InputStream in, Map<String, String> headers) throws IOException
    {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int b;
        while (last != 0x0d0a0d0a && (b = in.read()) != -1)
        {
            head.write(b);
            last = last << 8 | b;
        }
        String[] lines = head.toString("ISO-8859-1").split("\r\n");
        for (int i = 1; i < lines.length; i++)
        {
            int colon = lines[i].indexOf(':');
            if (colon > 0)
            {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
        }
        String[] words = lines[0].split(" ");
        if (words.length < 2)
        {
            throw new IOException("Bad request line: " + lines[0]);
        }
        return words;
    }

    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
        {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
