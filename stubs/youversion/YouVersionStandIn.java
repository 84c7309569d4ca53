/*
 * Stand-in for the YouVersion Bible API (and the providers' USFM downloads), for tests and local
 * runs. It serves the endpoints of api/YouVersionService from the data files in data/ beside it:
 * accounts.json (keys and secret), languages.json, bibles.json (with their books),
 * passages/{bibleId}/{REF}.html and usfm/{providerId}/{BOOK}.usfm. It checks the Basic credentials
 * of /auth/token, the bearer token and admin key of apps:connect, and the app key (x-yvp-app-key)
 * of every other v1 call but the USFM download. Errors answer with a status and a JSON body
 * {"message": ...}.
 *
 * Standalone: java -cp <classes and gson> youversion.YouVersionStandIn [port [dataDir]]
 * then point the app at it with -Dyouversion.api.url=http://127.0.0.1:<port>/v1/
 */
package youversion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class YouVersionStandIn {
  static final int DEFAULT_PAGE_SIZE = 2;
  private static final Pattern CONNECT = Pattern.compile("/admin/developers/([^/]+)/apps:connect");
  private static final Pattern BIBLE = Pattern.compile("/v1/bibles/(\\d+)(/books|/passages/([A-Z0-9]+)\\.(\\w+))?");
  private static final Pattern USFM = Pattern.compile("/v1/providers/(\\d+)/usfm/([A-Z0-9]+)(\\.(\\d+))?");
  private static final Pattern HEADING = Pattern.compile("<div class=\\\\?\"s\\d?\\\\?\">.*?</div>");
  private static final Pattern NOTE = Pattern.compile("<span class=\\\\?\"note\\\\?\">.*?</span>");

  private final Path dataDir;
  private final JsonObject accounts;
  private final JsonArray languages;
  private final JsonArray bibles;
  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private final HttpServer server;

  /** Starts serving on 127.0.0.1; port 0 takes a free port. */
  public YouVersionStandIn(Path dataDir, int port) throws IOException {
    this.dataDir = dataDir;
    accounts = readJson("accounts.json");
    languages = readJson("languages.json").getAsJsonArray("languages");
    bibles = readJson("bibles.json").getAsJsonArray("bibles");
    // The server listens only on the loopback address, so unlike the public API it can be reached
    // only from programs on this machine.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base URL to give youversion.api.url. */
  public String getApiUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/youversion/data");
    System.out.println("YouVersion API stand-in at " + new YouVersionStandIn(dir, port).getApiUrl());
  }

  private JsonObject readJson(String name) throws IOException {
    return JsonParser.parseString(Files.readString(dataDir.resolve(name))).getAsJsonObject();
  }

  /** An answer: a status and a body (null for none). */
  private static class Reply {
    final int status;
    final String body;
    final String type;

    Reply(int status, String body, String type) {
      this.status = status;
      this.body = body;
      this.type = type;
    }
  }

  private static Reply json(JsonElement body) {
    return new Reply(200, body.toString(), "application/json");
  }

  private static Reply error(int status, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("message", message);
    return new Reply(status, body.toString(), "application/json");
  }

  private void handle(HttpExchange exchange) throws IOException {
    Reply reply;
    try (InputStream in = exchange.getRequestBody()) {
      String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      reply = route(exchange, body);
    } catch (RuntimeException e) {
      reply = error(500, String.valueOf(e));
    }
    byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
    if (reply.type != null) {
      exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
    }
    exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Reply route(HttpExchange exchange, String body) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
    if (method.equals("POST") && path.equals("/auth/token")) {
      return token(exchange.getRequestHeaders().getFirst("Authorization"), parseForm(body));
    }
    Matcher connect = CONNECT.matcher(path);
    if (method.equals("POST") && connect.matches()) {
      return connect(exchange, connect.group(1), body);
    }
    if (!method.equals("GET")) {
      return error(405, "Method not allowed");
    }
    Matcher usfm = USFM.matcher(path);
    if (usfm.matches()) {
      return usfm(usfm.group(1), usfm.group(2), usfm.group(4));
    }
    String appKey = exchange.getRequestHeaders().getFirst("x-yvp-app-key");
    if (!hasString(accounts.getAsJsonArray("app_keys"), appKey)) {
      return error(401, "Invalid app key");
    }
    if (path.equals("/v1/languages")) {
      return languages(query);
    }
    if (path.equals("/v1/bibles")) {
      return bibles(query, appKey);
    }
    Matcher bible = BIBLE.matcher(path);
    JsonObject found = bible.matches() ? findBible(Integer.parseInt(bible.group(1))) : null;
    if (found == null) {
      return error(404, "Not found");
    }
    if (bible.group(2) == null) {
      return json(publicBible(found));
    }
    if (bible.group(2).equals("/books")) {
      return books(found, first(query, "canon"));
    }
    return passage(found, bible.group(3), bible.group(4), query);
  }

  private Reply token(String authorization, Map<String, List<String>> form) {
    String expected = "Basic " + Base64.getEncoder().encodeToString((accounts.get("admin_key").getAsString()
        + ":" + accounts.get("client_secret").getAsString()).getBytes(StandardCharsets.UTF_8));
    if (!expected.equals(authorization)) {
      return error(401, "invalid_client");
    }
    if (!"client_credentials".equals(first(form, "grant_type"))) {
      return error(400, "unsupported_grant_type");
    }
    String token = UUID.randomUUID().toString();
    tokens.add(token);
    JsonObject answer = new JsonObject();
    answer.addProperty("access_token", token);
    answer.addProperty("token_type", "bearer");
    answer.addProperty("expires_in", 3600);
    return json(answer);
  }

  private Reply connect(HttpExchange exchange, String developerId, String body) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || !authorization.startsWith("Bearer ")
        || !tokens.contains(authorization.substring(7))) {
      return error(401, "Invalid token");
    }
    if (!accounts.get("admin_key").getAsString().equals(exchange.getRequestHeaders().getFirst("x-yvp-app-key"))) {
      return error(403, "Not an admin key");
    }
    if (!accounts.get("developer_id").getAsString().equals(developerId)) {
      return error(404, "Unknown developer");
    }
    JsonObject params = JsonParser.parseString(body).getAsJsonObject();
    if (!params.has("child_app_key") || !params.has("package_name")) {
      return error(400, "child_app_key and package_name are required");
    }
    if (!accounts.getAsJsonArray("app_keys").contains(params.get("child_app_key"))) {
      return error(404, "Unknown app key");
    }
    return json(params);
  }

  private Reply languages(Map<String, List<String>> query) {
    String country = first(query, "country");
    boolean withBibles = "true".equals(first(query, "bibles_available"));
    List<JsonObject> matching = new ArrayList<>();
    for (JsonElement element : languages) {
      JsonObject language = element.getAsJsonObject();
      String id = language.get("id").getAsString();
      if ((country == null || hasString(language.getAsJsonArray("countries"), country))
          && (!withBibles || !findBibles(id, true, null).isEmpty())) {
        matching.add(language);
      }
    }
    String size = first(query, "page_size");
    String pageToken = first(query, "page_token");
    int start;
    int count;
    try {
      start = pageToken == null ? 0 : Integer.parseInt(pageToken.substring(pageToken.indexOf('-') + 1));
      count = size == null ? DEFAULT_PAGE_SIZE : size.equals("*") ? matching.size() : Integer.parseInt(size);
    } catch (NumberFormatException e) {
      return error(400, "Invalid page_size or page_token");
    }
    List<String> fields = query.get("fields[]");
    JsonArray data = new JsonArray();
    for (JsonObject language : matching.subList(Math.min(start, matching.size()), Math.min(start + count, matching.size()))) {
      JsonObject item = new JsonObject();
      for (String key : language.keySet()) {
        if (fields == null || fields.contains(key)) {
          item.add(key, language.get(key));
        }
      }
      data.add(item);
    }
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    answer.addProperty("next_page_token", start + count < matching.size() ? "page-" + (start + count) : null);
    answer.addProperty("total_size", matching.size());
    return json(answer);
  }

  private Reply bibles(Map<String, List<String>> query, String appKey) {
    List<JsonObject> found = findBibles(first(query, "language_ranges[]"),
        "true".equals(first(query, "all_available")), appKey);
    if (found.isEmpty()) {
      return new Reply(204, null, null);
    }
    JsonArray data = new JsonArray();
    for (JsonObject bible : found) {
      data.add(publicBible(bible));
    }
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return json(answer);
  }

  /** A range is a language tag ("fr" also takes "fr-CA") or a prefix ending in "*". */
  private List<JsonObject> findBibles(String range, boolean all, String appKey) {
    List<JsonObject> found = new ArrayList<>();
    for (JsonElement element : bibles) {
      JsonObject bible = element.getAsJsonObject();
      String tag = bible.get("language_tag").getAsString();
      boolean inRange = range == null || (range.endsWith("*")
          ? tag.startsWith(range.substring(0, range.length() - 1))
          : tag.equals(range) || tag.startsWith(range + "-"));
      if (inRange && (all || !bible.has("app_keys") || hasString(bible.getAsJsonArray("app_keys"), appKey))) {
        found.add(bible);
      }
    }
    return found;
  }

  private JsonObject findBible(int id) {
    for (JsonElement element : bibles) {
      if (element.getAsJsonObject().get("id").getAsInt() == id) {
        return element.getAsJsonObject();
      }
    }
    return null;
  }

  /** The Bible as the API shows it: its books as USFM codes, no app keys. */
  private static JsonObject publicBible(JsonObject bible) {
    JsonObject shown = bible.deepCopy();
    shown.remove("app_keys");
    JsonArray books = new JsonArray();
    for (JsonElement book : bible.getAsJsonArray("books")) {
      books.add(book.getAsJsonObject().get("id"));
    }
    shown.add("books", books);
    return shown;
  }

  private static JsonObject findBook(JsonObject bible, String bookId) {
    for (JsonElement book : bible.getAsJsonArray("books")) {
      if (book.getAsJsonObject().get("id").getAsString().equals(bookId)) {
        return book.getAsJsonObject();
      }
    }
    return null;
  }

  private static Reply books(JsonObject bible, String canon) {
    JsonArray data = new JsonArray();
    for (JsonElement book : bible.getAsJsonArray("books")) {
      if (canon == null || canon.equals(book.getAsJsonObject().get("canon").getAsString())) {
        data.add(book);
      }
    }
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return json(answer);
  }

  /** A passage without a data file comes back without content. */
  private Reply passage(JsonObject bible, String bookId, String part, Map<String, List<String>> query)
      throws IOException {
    JsonObject book = findBook(bible, bookId);
    boolean chapter = part.matches("\\d+");
    if (book == null || !(part.equals("INTRO") || chapter && Integer.parseInt(part) >= 1
        && Integer.parseInt(part) <= book.get("chapters").getAsInt())) {
      return error(404, "Passage not found");
    }
    String format = first(query, "format");
    if (format != null && !format.equals("html") && !format.equals("text")) {
      return error(400, "Unknown format");
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("id", bookId + "." + part);
    answer.addProperty("bible_id", bible.get("id").getAsInt());
    Path file = dataDir.resolve("passages/" + bible.get("id").getAsInt() + "/" + bookId + "." + part + ".html");
    if (Files.exists(file)) {
      String content = Files.readString(file).replaceFirst("^<!--.*?-->\\s*", "").trim();
      if (!"true".equals(first(query, "include_headings"))) {
        content = HEADING.matcher(content).replaceAll("");
      }
      if (!"true".equals(first(query, "include_notes"))) {
        content = NOTE.matcher(content).replaceAll("");
      }
      answer.addProperty("content", "text".equals(format) ? content.replaceAll("<[^>]*>", "") : content);
    }
    return json(answer);
  }

  /** The book's USFM, or its header and one chapter. */
  private Reply usfm(String providerId, String bookId, String chapter) throws IOException {
    Path file = dataDir.resolve("usfm/" + providerId + "/" + bookId + ".usfm");
    if (!Files.exists(file)) {
      return error(404, "No USFM for " + bookId + " from provider " + providerId);
    }
    String usfm = Files.readString(file);
    if (chapter != null) {
      int header = usfm.indexOf("\\c ");
      Matcher start = Pattern.compile("\\\\c " + chapter + "\\s").matcher(usfm);
      if (!start.find()) {
        return error(404, "No chapter " + chapter + " in " + bookId);
      }
      int end = usfm.indexOf("\\c ", start.end());
      usfm = usfm.substring(0, header) + usfm.substring(start.start(), end < 0 ? usfm.length() : end);
    }
    return new Reply(200, usfm, "text/plain");
  }

  private static boolean hasString(JsonArray array, String value) {
    for (JsonElement element : array) {
      if (element.getAsString().equals(value)) {
        return true;
      }
    }
    return false;
  }

  private static String first(Map<String, List<String>> values, String key) {
    List<String> list = values.get(key);
    return list == null ? null : list.get(0);
  }

  private static Map<String, List<String>> parseForm(String raw) {
    Map<String, List<String>> values = new HashMap<>();
    if (raw == null || raw.isEmpty()) {
      return values;
    }
    for (String pair : raw.split("&")) {
      String[] parts = pair.split("=", 2);
      values.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), key -> new ArrayList<>())
          .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
    }
    return values;
  }
}
