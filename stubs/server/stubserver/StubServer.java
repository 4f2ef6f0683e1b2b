// Stand-in, on this machine, for the servers that the app reaches: the identity toolkit's anonymous
// sign-up, the secure-token service's refresh, and the store's app page. The test JVM's hosts file
// (stubs/server/hosts) points their names here, and its key and trust store hold this server's certificate.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
  private static StubServer sInstance;
  private final String apiKey;
  private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh token -> user id
  private final Map<String, String> storeVersions = new ConcurrentHashMap<>(); // package -> version
  public volatile int expiresInSeconds = 3600;

  private StubServer(String apiKey) throws Exception {
    this.apiKey = apiKey;
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", this::handle);
    server.start();
  }

  /** The one server of this JVM, started on first use, accepting only apiKey. */
  public static synchronized StubServer start(String apiKey) throws Exception {
    if (sInstance == null) sInstance = new StubServer(apiKey);
    return sInstance;
  }

  public void setStoreVersion(String packageName, String version) {
    if (version == null) storeVersions.remove(packageName); else storeVersions.put(packageName, version);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
    URI uri = exchange.getRequestURI();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    try {
      if (host.equals("play.google.com") && uri.getPath().equals("/store/apps/details")) {
        String version = storeVersions.get(query(uri, "id"));
        if (version == null) send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        else send(exchange, 200, "text/html", storePage(version));
      } else if (!apiKey.equals(query(uri, "key"))) {
        error(exchange, 400, "API key not valid. Please pass a valid API key.");
      } else if (host.equals("identitytoolkit.googleapis.com") && uri.getPath().equals("/v1/accounts:signUp")) {
        // The request body is ignored, so every sign-up makes a new anonymous user, and the id
        // token is a plain string rather than the signed JWT the identity toolkit issues.
        String uid = UUID.randomUUID().toString().replace("-", "");
        JSONObject tokens = issue(uid);
        send(exchange, 200, "application/json", new JSONObject().put("localId", uid).put("idToken", tokens.get("id"))
            .put("refreshToken", tokens.get("refresh")).put("expiresIn", tokens.get("expires")).toString());
      } else if (host.equals("securetoken.googleapis.com") && uri.getPath().equals("/v1/token")) {
        JSONObject request = new JSONObject(body);
        // Removing the token makes each refresh token work once, unlike the secure-token service,
        // whose refresh tokens stay valid until revoked.
        String uid = refreshTokens.remove(request.optString("refresh_token"));
        if (!"refresh_token".equals(request.optString("grant_type")) || uid == null) {
          error(exchange, 400, "INVALID_REFRESH_TOKEN");
          return;
        }
        JSONObject tokens = issue(uid);
        send(exchange, 200, "application/json", new JSONObject().put("user_id", uid).put("id_token", tokens.get("id"))
            .put("refresh_token", tokens.get("refresh")).put("expires_in", tokens.get("expires")).put("token_type", "Bearer").toString());
      } else {
        error(exchange, 404, "NOT_FOUND");
      }
    } catch (JSONException e) {
      error(exchange, 400, "INVALID_JSON");
    }
  }

  private JSONObject issue(String uid) throws JSONException {
    String refresh = UUID.randomUUID().toString();
    refreshTokens.put(refresh, uid);
    return new JSONObject().put("id", "id." + uid + "." + UUID.randomUUID()).put("refresh", refresh)
        .put("expires", Integer.toString(expiresInSeconds));
  }

  private static String storePage(String version) {
    StringBuilder rows = new StringBuilder();
    String[] labels = {"Updated", "Size", "Installs", "Current Version"};
    for (int i = 0; i < labels.length; i++) {
      // Only the Current Version row carries a value; the other rows hold a dash rather than the
      // store's real details.
      String value = i == 3 ? version : "-";
      rows.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(labels[i]).append("</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
          .append(value).append("</span></div></span></div>");
    }
    return "<html><body><div class=\"IxB2fe\">" + rows + "</div></body></html>";
  }

  private static String query(URI uri, String name) {
    String q = uri.getQuery();
    if (q == null) return null;
    for (String pair : q.split("&")) {
      if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
    }
    return null;
  }

  private static void error(HttpExchange exchange, int code, String message) throws IOException {
    send(exchange, code, "application/json", "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
  }

  private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
