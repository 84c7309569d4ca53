package download;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.Config;
import api.RetrofitProvider;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * Downloads the USFM of a reference from a provider (GET providers/{id}/usfm/{ref} under the API's
 * base URL, through the API's HTTP client) and parses it into verses. Blocks: call it off the main
 * thread. An unknown provider or a failed download gives an empty list.
 */
public class BibleDownloadUSFMRequester {
  /**
   * A backslash marker name and the text up to the next backslash, e.g. "\v 16 For God so loved"
   * gives "v" and "16 For God so loved".
   */
  private static final Pattern MARKER = Pattern.compile("\\\\(\\w+)\\s*([^\\\\]*)");
  // Paragraph and poetry markers inside which a verse's text goes on.
  private static final Pattern CONTINUATION = Pattern.compile("p|m|nb|pi\\d?|q\\d?|li\\d?");

  public List<BibleDownloadUSFMItem> fetchItems(BibleDownloadUSFMRequest request) {
    List<BibleDownloadUSFMItem> items = new ArrayList<>();
    if (!isProvider(request.getProviderId())) {
      return items;
    }
    Retrofit retrofit = RetrofitProvider.getRetrofit();
    // The reference is appended as it stands; Retrofit's base URL ends in '/', so no separator is
    // added before "providers".
    String url = retrofit.baseUrl() + "providers/" + request.getProviderId() + "/usfm/" + request.getUsfmRef();
    Request httpRequest = new Request.Builder().url(url).build();
    try (Response response = retrofit.callFactory().newCall(httpRequest).execute()) {
      ResponseBody body = response.body();
      if (response.isSuccessful() && body != null) {
        parse(body.string(), items);
      }
    } catch (IOException e) {
      // A failed download gives no items.
    }
    return items;
  }

  private static boolean isProvider(int providerId) {
    for (Object[] provider : Config.providers) {
      // Only an Integer element equals the boxed id; a Long or String id never matches.
      if (provider[0].equals(providerId)) {
        return true;
      }
    }
    return false;
  }

  private static void parse(String usfm, List<BibleDownloadUSFMItem> items) {
    String book = "";
    String chapter = "";
    BibleDownloadUSFMItem verse = null;
    Matcher matcher = MARKER.matcher(usfm);
    while (matcher.find()) {
      String marker = matcher.group(1);
      String text = matcher.group(2).trim();
      // At most two parts: the number or code, then the rest of the text.
      String[] words = text.split("\\s+", 2);
      if (marker.equals("id")) {
        book = words[0];
      } else if (marker.equals("c")) {
        chapter = words[0];
        // Text after a chapter marker and before its first verse belongs to no verse.
        verse = null;
      } else if (marker.equals("v")) {
        // Built from the latest \id and \c, e.g. id "JHN", c "3", v "16" gives "JHN.3.16".
        verse = new BibleDownloadUSFMItem(book + "." + chapter + "." + words[0],
            words.length > 1 ? words[1] : "");
        items.add(verse);
      } else if (verse != null && !text.isEmpty() && CONTINUATION.matcher(marker).matches()) {
        verse.appendText(text);
      }
    }
  }
}
