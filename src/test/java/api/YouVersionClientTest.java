/*
 * Tests YouVersionClient end to end against a YouVersionStandIn built from stubs/youversion/data.
 * The YouVersionStandIn is started once for the class, and the client's API URL property is
 * pointed at it. Each test creates a fresh client with fixed keys and starts a request with an
 * Outcome as the callback. It then blocks until the single answer arrives and compares the
 * prefixed text and the data the client kept. pointAt swaps the URL and drops RetrofitProvider's
 * cached instance. unreachableHost uses pointAt to reach a host that cannot resolve and restores
 * the URL in finally.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sil.app.lib.scripture.youversion.response.BibleItem;
import org.sil.app.lib.scripture.youversion.response.LanguageItem;

import download.BibleDownloadUSFMItem;
import youversion.YouVersionStandIn;

/** The client against the stand-in of the API in stubs/youversion (keys from its accounts.json). */
public class YouVersionClientTest {
  /**
   * Shared by all tests; started before the first test and stopped after the last.
   */
  private static YouVersionStandIn standIn;
  /**
   * Recreated before each test, so a key that one test changes does not carry over into the next.
   */
  private YouVersionClient client;

  /** Records the one outcome of a request. */
  private static class Outcome implements RequestCallback {
    /**
     * A count of 1: whichever callback runs first opens the latch for await.
     */
    final CountDownLatch done = new CountDownLatch(1);
    volatile String result;

    /**
     * The three prefixes tell the callback paths apart: success, failure (no connection, as in
     * unreachableHost) and error (a refused request or an invalid response).
     */
    public void onResponseSuccess(String message) {
      finish("success: " + message);
    }

    public void onFailure(String error) {
      finish("failure: " + error);
    }

    public void onResponseError(String error) {
      finish("error: " + error);
    }

    private void finish(String outcome) {
      result = outcome;
      done.countDown();
    }

    String await() throws InterruptedException {
      // Fails the test after 30 seconds without an answer instead of hanging, then returns the
      // recorded outcome.
      assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
      return result;
    }
  }

  private static void pointAt(String url) throws Exception {
    System.setProperty("youversion.api.url", url);
    // The cached retrofit is a private static field, hence the reflection and set(null, null);
    // clearing it is what lets the changed URL property apply to later requests.
    Field retrofit = RetrofitProvider.class.getDeclaredField("retrofit");
    retrofit.setAccessible(true);
    retrofit.set(null, null);
  }

  @BeforeClass
  public static void startStandIn() throws Exception {
    standIn = new YouVersionStandIn(Paths.get("stubs/youversion/data"), 0);
    // Set before any test creates a client, so every request goes to the YouVersionStandIn's
    // getApiUrl.
    pointAt(standIn.getApiUrl());
  }

  @AfterClass
  public static void stopStandIn() {
    // Runs after the last test even when tests failed.
    standIn.stop();
  }

  @Before
  public void setUp() {
    client = new YouVersionClient();
    // Each test starts from these keys and changes one of them to provoke a specific error.
    client.setAppKey("app-key-1");
    client.setAdminAppKey("admin-key-1");
    client.setClientSecret("secret-1");
    client.setDeveloperId("dev-1");
  }

  @Test
  public void connectsAnApp() throws Exception {
    Outcome outcome = new Outcome();
    client.connectApp("app-key-2", "org.example.reader", outcome);
    assertEquals("success: OK", outcome.await());
  }

  @Test
  public void connectErrors() throws Exception {
    // An empty secret is rejected before any request: the callback has already run when connectApp
    // returns, so the latch count is read directly instead of waiting.
    client.setClientSecret("");
    Outcome missing = new Outcome();
    client.connectApp("app-key-2", "org.example.reader", missing);
    assertEquals("answered before any request", 0, missing.done.getCount());
    assertEquals("error: Auth Token Error: Missing admin app key or client secret.", missing.result);

    // A wrong secret does reach the server; the auth step's 401 status and body are passed through
    // in the message.
    client.setClientSecret("wrong");
    Outcome refused = new Outcome();
    client.connectApp("app-key-2", "org.example.reader", refused);
    assertEquals("error: Auth Token Error: 401: {\"message\":\"invalid_client\"}", refused.await());

    client.setClientSecret("secret-1");
    // With valid credentials but an unknown developer, the failure moves to the connect step,
    // which carries its own 404 body.
    client.setDeveloperId("dev-2");
    Outcome unknown = new Outcome();
    client.connectApp("app-key-2", "org.example.reader", unknown);
    assertEquals("error: Connect App Error: 404: {\"message\":\"Unknown developer\"}", unknown.await());
  }

  private List<String> languageNames() {
    List<String> names = new ArrayList<>();
    // getLanguages returns untyped items, hence the cast; the list reflects only the latest
    // request.
    for (Object language : client.getLanguages()) {
      names.add(((LanguageItem) language).getLocalizedLanguageName());
    }
    return names;
  }

  @Test
  public void listsLanguages() throws Exception {
    // Three languages have Bibles: two pages at the stand-in's page size of 2.
    Outcome all = new Outcome();
    // The names from both pages are gathered into one list of three.
    client.requestLanguages(null, false, all);
    assertEquals("success: OK", all.await());
    assertEquals(Arrays.asList("Dioula", "English", "Français"), languageNames());

    Outcome country = new Outcome();
    // The country filter keeps two languages, in a different order from the unfiltered list.
    client.requestLanguages("CI", true, country);
    assertEquals("success: OK", country.await());
    assertEquals(Arrays.asList("Français", "Dioula"), languageNames());

    client.setAppKey("app-key-9");
    Outcome refused = new Outcome();
    client.requestLanguages(null, false, refused);
    // An unknown app key gets a bare 401 with no body, and the three languages from the earlier
    // request are cleared rather than kept.
    assertEquals("error: Request Languages Error: 401", refused.await());
    assertEquals(Collections.emptyList(), client.getLanguages());
  }

  @Test
  public void listsBiblesAndGetsOne() throws Exception {
    Outcome english = new Outcome();
    client.requestBibles("en", false, english);
    assertEquals("success: OK", english.await());
    assertEquals("WEB", ((BibleItem) client.getBibles().get(0)).getAbbreviation());

    // Bible 3 is licensed to app-key-2 only: listed only with all_available.
    Outcome none = new Outcome();
    client.requestBibles("dyu", false, none);
    // The empty result is reported as success NO_CONTENT with an empty list, not as an error.
    assertEquals("success: NO_CONTENT", none.await());
    assertEquals(Collections.emptyList(), client.getBibles());
    Outcome all = new Outcome();
    client.requestBibles("dyu", true, all);
    assertEquals("success: OK", all.await());
    assertEquals(1, client.getBibles().size());

    Outcome one = new Outcome();
    client.requestBible(2, one);
    assertEquals("success: OK", one.await());
    assertEquals("Louis Segond 1910", client.getBibleItem().getTitle());
    Outcome missing = new Outcome();
    client.requestBible(99, missing);
    // The 404 also clears the Bible kept from the previous request, so getBibleItem becomes null.
    assertEquals("error: Request Bible Error: 404", missing.await());
    assertNull(client.getBibleItem());
  }

  @Test
  public void listsBooksForTheApp() throws Exception {
    Outcome outcome = new Outcome();
    client.requestBookListForApp(1, "old_testament", "org.example.reader", outcome);
    assertEquals("success: OK", outcome.await());
    List<Object> ids = new ArrayList<>();
    for (Object book : client.getBooks()) {
      // Book items come back as maps; only their ids are compared, in order.
      ids.add(((Map) book).get("id"));
    }
    assertEquals(Arrays.asList("GEN", "EXO"), ids);

    Outcome noBible = new Outcome();
    client.requestBookListForApp(99, "old_testament", "org.example.reader", noBible);
    assertEquals("error: Request Books Error: 404", noBible.await());

    client.setAppKey("app-key-9");
    Outcome unknownApp = new Outcome();
    client.requestBookListForApp(1, "old_testament", "org.example.reader", unknownApp);
    // The unknown key fails at the connect step, before any books request, as the message prefix
    // shows.
    assertEquals("error: Connect App Error: 404: {\"message\":\"Unknown app key\"}", unknownApp.await());
  }

  /**
   * Always asks for Bible 1; chapter 0 returns the book's introduction, as the GEN case below
   * shows.
   */
  private String passage(String book, int chapter) throws InterruptedException {
    Outcome outcome = new Outcome();
    client.requestPassage(1, book, chapter, outcome);
    return outcome.await();
  }

  @Test
  public void getsPassagesAndIntroductions() throws Exception {
    // The stand-in's GEN.1 has backslash-escaped quotes, as the API sends them.
    assertEquals("success: <div class=\"s1\">The Creation</div><div class=\"p\"><span class=\"v\">1</span>"
        + "In the beginning, God created the heavens and the earth.<span class=\"note\">Or, the sky and the land"
        + "</span> <span class=\"v\">2</span>The earth was formless and empty.</div>", passage("GEN", 1));
    assertEquals("success: <div class=\"ip\">Genesis tells of the beginnings of the world and of Israel.</div>",
        passage("GEN", 0));

    // A response without 'content' is reported as an error, not as an empty success.
    assertEquals("error: Request Passage Error: Missing 'content' in response.", passage("EXO", 0));
    // A chapter beyond the data gives a plain 404.
    assertEquals("error: Request Passage Error: 404", passage("GEN", 51));
  }

  @Test
  public void fetchesPassageItemsFromAProvider() {
    List<String> verses = new ArrayList<>();
    // Unlike the request methods, this one is synchronous and returns the items directly.
    for (Object item : client.fetchPassageItems(6, "JHN.3")) {
      verses.add(((BibleDownloadUSFMItem) item).getReference() + " " + ((BibleDownloadUSFMItem) item).getText());
    }
    assertEquals(Arrays.asList("JHN.3.16 For God so loved the world, that he gave his only born Son,",
        "JHN.3.17 For God didn't send his Son into the world to judge the world."), verses);

    // Neither an unknown id nor a provider without USFM throws; each gives an empty list.
    assertEquals("not a provider", 0, client.fetchPassageItems(99, "JHN.3").size());
    assertEquals("no USFM from this provider", 0, client.fetchPassageItems(7, "JHN.3").size());
  }

  private static Map<String, String> names(String... pairs) {
    Map<String, String> names = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      names.put(pairs[i], pairs[i + 1]);
    }
    return names;
  }

  @Test
  public void languageDisplayNames() {
    // Both results that are not empty come from maps with an "en" entry; with only "fr" present
    // the result is empty.
    assertEquals("Jula (Dyula)", Config.getDisplayName(names("dyu", "Dyula", "en", "Dyula"), "dyu"));
    assertEquals("French", Config.getDisplayName(names("en", "French"), "fr"));
    assertEquals("", Config.getDisplayName(names("fr", "Français"), "fr"));

    // The local name wins with its bracketed part dropped; an empty local name falls back to the
    // English one; a null map returns the code; an empty map and empty code give "".
    assertEquals("Español", Config.pickLanguageName(names("en", "Spanish", "es", "Español (América Latina)"), "es"));
    assertEquals("Dioula", Config.pickLanguageName(names("en", "Dyula", "dyu", "Dyula"), "dyu"));
    assertEquals("Chinese (Simplified, China)",
        Config.pickLanguageName(names("en", "Chinese (Simplified, China)", "zh", ""), "zh"));
    assertEquals("abc", Config.pickLanguageName(null, "abc"));
    assertEquals("", Config.pickLanguageName(names(), ""));
  }

  @Test
  public void unreachableHost() throws Exception {
    Outcome before = new Outcome();
    client.requestBible(1, before);
    // The first success fills getBibleItem, so the null checked later shows that a failed request
    // clears it.
    assertEquals("success: OK", before.await());
    // The .invalid top-level domain is reserved and never resolves, so the request fails before
    // any HTTP answer.
    pointAt("http://stand-in.invalid/v1/");
    try {
      Outcome outcome = new Outcome();
      client.requestBible(1, outcome);
      assertEquals("failure: Unable to connect to server.", outcome.await());
      assertNull(client.getBibleItem());
      assertEquals(0, client.fetchPassageItems(6, "JHN").size());
    } finally {
      // Restored in finally so that a failed assertion cannot leave later tests pointed at the
      // unreachable host.
      pointAt(standIn.getApiUrl());
    }
  }
}
