/*
 * Wraps the REST service in asynchronous calls that report through a RequestCallback. Lists and
 * the Bible item are also stored in fields, which the getters expose once onResponseSuccess fires.
 * Keys and the developer id must be set first. Ordinary reads send the app key header, while
 * connecting an app first obtains a bearer token with the admin key and client secret.
 * requestBookListForApp chains that connection before listing books, and requestLanguages follows
 * page tokens into one list. Failures with no response go to onFailure, and HTTP errors or missing
 * data go to onResponseError.
 */
package api;

import app.download.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.sil.app.lib.scripture.youversion.response.AuthTokenResponse;
import org.sil.app.lib.scripture.youversion.response.BibleItem;
import org.sil.app.lib.scripture.youversion.response.BibleListResponse;
import org.sil.app.lib.scripture.youversion.response.BookListResponse;
import org.sil.app.lib.scripture.youversion.response.LanguageItem;
import org.sil.app.lib.scripture.youversion.response.LanguageListResponse;
import org.sil.app.lib.scripture.youversion.response.PassageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import download.BibleDownloadUSFMRequest;
import download.BibleDownloadUSFMRequester;
import request.BibleDownloadUSFMRequestBuilder;

public class YouVersionClient {

  private final Map requestCache = new HashMap();
	/**
	 * Starts as null, unlike the other lists, so getBooks returns null until a book request
	 * succeeds.
	 */
	private List books;
	/**
	 * Replaced only when every page has arrived, or reset to empty on an error.
	 */
	private List languages = Collections.emptyList();
	private List bibles = Collections.emptyList();
	private BibleItem bibleItem;
	private List extraList = Collections.emptyList();
	private String appKey;
	private String adminAppKey;
	private String developerId;
	private String clientSecret;

  public String getAppKey() {
		return appKey;
	}
	
	public String getAdminAppKey() {
		return adminAppKey;
	}
	
	private String getClientSecret() {
	  return clientSecret;
  }
	
	private String getDeveloperId() {
		return developerId;
	}
	
	private YouVersionService getService() {
		return RetrofitProvider.getService();
	}
		
	/**
	 * If reading the body throws an IOException, it is treated as having no body and "" is
	 * returned.
	 */
	private static String readErrorBody(ResponseBody errorBody) { 
		if(errorBody != null) {
			try {
				return errorBody.string();
			}
			catch (IOException e) { }
		}
		return "";
	}
	
	/**
	 * For example, message "Auth Token Error" with code 401 and body "denied" gives "Auth Token
	 * Error: 401: denied". An empty body leaves off the last part.
	 */
	private static String buildErrorMessage(String message,Response<?> response) {
		message += ": " + response.code();
		String bodyString = readErrorBody(response.errorBody());
		if(StringUtils.isNotEmpty(bodyString)) {
			message += ": " + bodyString;
		}
		return message;
	}
		
	/**
	 * Host lookup failures get a fixed user-facing text. Other throwables fall back to their
	 * message, or to toString when the message is null.
	 */
	private static String describeThrowable(Throwable t) {
		if(t instanceof UnknownHostException) {
			return "Unable to connect to server.";
		}
		if(t.getMessage()!=null) {
			return t.getMessage();
		}
		else {
			return t.toString();
		}
	}

	/**
	 * Every request identifies the app through this header. Callers may add further headers, since
	 * the returned map is mutable.
	 */
	private Map buildHeaders(String key) {
		Map headers = new HashMap();
		headers.put("x-yvp-app-key", key);
		return headers;
	}
	
	private Map buildAppKeyHeaders() {
		return buildHeaders(getAppKey());
	}
	
	/**
	 * Authenticated admin calls put the admin key, not the regular app key, in the app-key header,
	 * plus the bearer token.
	 */
	private Map buildAuthHeaders(String authToken) {
		Map headers = buildHeaders(getAdminAppKey());
		headers.put("Authorization", "Bearer " + authToken);
		return headers;
	}
		
	/**
	 * Uses the OAuth client-credentials grant, sending the admin key and secret as HTTP Basic
	 * credentials. The token reaches the callback as the success message. A missing key or secret
	 * is reported through onResponseError at once, with no network call.
	 */
	private void requestAccessToken(RequestCallback callback) {
		if(!StringUtils.isEmpty(getAdminAppKey()) 
      && !StringUtils.isEmpty(getClientSecret())) {
      getService().requestAuthToken(Credentials.basic(getAdminAppKey(),getClientSecret()),"client_credentials").enqueue(
        new Callback<AuthTokenResponse>() {
          @Override
          public void onResponse(Call<AuthTokenResponse> call, Response<AuthTokenResponse> response) { if (response.isSuccessful() && response.body() != null && StringUtils.isNotEmpty(response.body().getAccessToken())) {
            callback.onResponseSuccess(response.body().getAccessToken());
          } else {
            callback.onResponseError(buildErrorMessage("Auth Token Error",response));
          }}
          @Override
          public void onFailure(Call<AuthTokenResponse> call, Throwable t) {
            callback.onFailure(describeThrowable(t));
          }
        });
    } else {
      callback.onResponseError("Auth Token Error: Missing admin app key or client secret.");
    }
	}
	
	/**
	 * The two params become the JSON body fields child_app_key and package_name. Token-step errors
	 * are forwarded unchanged, so only their message prefix tells them apart from connection
	 * errors.
	 */
	public void connectApp(String childKey, String bundleName, RequestCallback callback) {
		Map params = new HashMap();
		params.put("child_app_key",childKey);
		params.put("package_name",bundleName);
		requestAccessToken(
			new RequestCallback(){
				public void onResponseSuccess(String token) {
					postConnect(params,token,callback);
				}
				public void onFailure(String errorMessage) {
          callback.onFailure(errorMessage);
				}
				public void onResponseError(String errorMessage) {
					callback.onResponseError(errorMessage);
				}
			}
		);
	}
	
	/**
	 * Any 2xx counts as success and the body is ignored; the caller receives only "OK".
	 */
	private void postConnect(Map params, String authToken, RequestCallback callback) {
		getService().connectApp(getDeveloperId(),params,buildAuthHeaders(authToken)).enqueue(
      new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { if (response.isSuccessful()) {
          callback.onResponseSuccess("OK");
        } else {
          callback.onResponseError(buildErrorMessage("Connect App Error",response));
        }}
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          callback.onFailure(describeThrowable(t));
        }
    });
	}
		
  /**
   * Asks for HTML content with headings and notes included.
   */
  private void requestPassage(final int bibleId, String usfmRef, final RequestCallback callback) {
    getService().getPassage(bibleId, usfmRef, "html",true,true,buildAppKeyHeaders()).enqueue(
      new Callback<PassageResponse>() {
        @Override
        public void onResponse(Call<PassageResponse> call, Response<PassageResponse> response) { if (response.isSuccessful() && response.body() != null) {
          String pageHtml = response.body().getContent();
          if (pageHtml != null) {
            pageHtml = unescapeQuotes(pageHtml);
            callback.onResponseSuccess(pageHtml);
          } else {
            callback.onResponseError("Request Passage Error: Missing 'content' in response.");
          }
        } else {
          callback.onResponseError("Request Passage Error: " + response.code());
        }}
        @Override
        public void onFailure(Call<PassageResponse> call, Throwable t) {
          callback.onFailure(describeThrowable(t));
        }
    });
  }

  public BibleDownloadUSFMRequest buildPassageRequest(int providerId, String usfmRef) {
    BibleDownloadUSFMRequestBuilder builder = new BibleDownloadUSFMRequestBuilder();
    builder.setProviderId(providerId);
    builder.setUsfmRef(usfmRef);
    return builder.build();    
  }

  public List fetchPassageItems(int providerId, String usfmRef) {
    BibleDownloadUSFMRequest request = buildPassageRequest(providerId,usfmRef);
    return new BibleDownloadUSFMRequester().fetchItems(request);
  }

	/**
	 * A positive chapter gives a reference such as "GEN.3". Zero or a negative chapter asks for
	 * the book's introduction, "GEN.INTRO".
	 */
	public void requestPassage(int bibleId, String book, int chapter, RequestCallback callback) {
   	String usfmRef = "";
	  if(chapter > 0) {
      usfmRef = book + "." + chapter;
    } else {
      usfmRef = book + ".INTRO";
    }
    requestPassage(bibleId, usfmRef, callback);
  }

	/**
	 * On an HTTP error or a failure, books keeps its previous value. A successful response with no
	 * data sets books to null.
	 */
	private void requestBooks(int bibleId, String testament, RequestCallback callback) {
		getService().listBooks(bibleId, testament,buildAppKeyHeaders()).enqueue(
      new Callback<BookListResponse>() {
        @Override
        public void onResponse(Call<BookListResponse> call, Response<BookListResponse> response) { if (response.isSuccessful() && response.body() != null) {
          books = response.body().getData();
          if (books != null) {
            callback.onResponseSuccess("OK");
          } else {
            callback.onResponseError("Request Books Error: Missing 'data' in response.");
          }
        } else {
          callback.onResponseError("Request Books Error: " + response.code());
        }}
        @Override
        public void onFailure(Call<BookListResponse> call, Throwable t) {
          callback.onFailure(describeThrowable(t));
        }
    });
  }

	/**
	 * Without getSubList, page_size and fields stay null, so Retrofit omits them and the server
	 * defaults apply. With getSubList, page_size "*" is sent and fields is narrowed to id and
	 * display names. Speaking population is added when a country is given, because that list is
	 * later sorted by population.
	 */
	private void requestLanguagesPage(String country, boolean getSubList,String pageToken,  List pageList, RequestCallback callback) {
    List<String> fields = null;
    String pageSize = null;
    if(getSubList) {
      if(StringUtils.isNotEmpty(country)) {
        fields = Arrays.asList(new String[]{"id", "display_names", "speaking_population"});
      } else {
        fields = Arrays.asList(new String[]{"id", "display_names"});
      }
      pageSize = "*";
		}
    getService().listLanguages(pageSize,fields,pageToken,country,true,buildAppKeyHeaders()).enqueue(
      new Callback<LanguageListResponse>() {

        @Override
        public void onResponse(Call<LanguageListResponse> call, Response<LanguageListResponse> response) {
          if (response.isSuccessful() && response.body() != null) {
            LanguageListResponse languageResponse = response.body();
            List langList = languageResponse.getData();
            if (langList != null) {
              // The same pageList is passed through every recursive call, so each page appends to
              // it.
              pageList.addAll(langList);
              String pageToken = languageResponse.getNextPageToken();
              if(StringUtils.isNotEmpty(pageToken)) {
                // The next page is requested from inside this callback, so pages are fetched one
                // after another.
                requestLanguagesPage(country,getSubList,pageToken,pageList,callback);
              } else {
                if(StringUtils.isNotEmpty(country)) {
                  sortByPopulation(pageList);
                } else {
                  sortByLanguageName(pageList);
                }
                // languages changes only after the last page arrives, so readers never see a
                // partial list.
                languages = pageList;
                callback.onResponseSuccess("OK");
              }
            } else {
              languages = Collections.EMPTY_LIST;
              callback.onResponseError("Request Languages Error: Missing 'data' in response.");
            }
          } else {
            // An error on any page discards the pages already collected.
            languages = Collections.EMPTY_LIST;
            callback.onResponseError("Request Languages Error: " + response.code());
          }
        }

        @Override
        public void onFailure(Call<LanguageListResponse> call, Throwable t) {
          languages = Collections.EMPTY_LIST;
          callback.onFailure(describeThrowable(t));
        }
      }
    );
	}
	
  /**
   * Clears the previous result first, so getLanguages returns an empty list while paging is in
   * progress.
   */
  public void requestLanguages(String country, boolean getSubList, RequestCallback callback) {
    languages = Collections.emptyList();
    requestLanguagesPage(country, getSubList, null, new ArrayList<>(),callback);
  }

	/**
	 * After a failed request, getBibleItem returns null rather than an earlier Bible.
	 */
	public void requestBible(int bibleId, RequestCallback callback) {
		getService().getBible(bibleId,buildAppKeyHeaders()).enqueue(
      new Callback<BibleItem>() {
        @Override
        public void onResponse(Call<BibleItem> call, Response<BibleItem> response) { if (response.isSuccessful() && response.body() != null) {
          bibleItem = response.body();
          callback.onResponseSuccess("OK");
        } else {
          bibleItem = null;
          callback.onResponseError("Request Bible Error: " + response.code());
        }}
        @Override
        public void onFailure(Call<BibleItem> call, Throwable t) {
          bibleItem = null;
          callback.onFailure(describeThrowable(t));
        }
    });
	}
	
	/**
	 * country is sent as the language_ranges[] filter. A 204 reply is checked before isSuccessful
	 * because it is a success code with no body, which would otherwise fall into the error branch;
	 * it is reported as success with "NO_CONTENT".
	 */
	public void requestBibles(String country, boolean includeAll, RequestCallback callback) {
		getService().listBibles(country,includeAll,buildAppKeyHeaders()).enqueue(
      new Callback<BibleListResponse>() {
        @Override
        public void onResponse(Call<BibleListResponse> call, Response<BibleListResponse> response) { if (response.code() == 204) {
          bibles = Collections.EMPTY_LIST;
          callback.onResponseSuccess("NO_CONTENT");
        } else if (response.isSuccessful() && response.body() != null) {
          List data = response.body().getData();
          if(data != null) {
            bibles = data;
            callback.onResponseSuccess("OK");
          } else {
            bibles = Collections.EMPTY_LIST;
            callback.onResponseError("Request Bibles Error: Missing 'data' in response.");
          }
        } else {
          bibles = Collections.EMPTY_LIST;
          callback.onResponseError("Request Bibles Error: " + response.code());
        }}
        @Override
        public void onFailure(Call<BibleListResponse> call, Throwable t) {
          bibles = Collections.EMPTY_LIST;
          callback.onFailure(describeThrowable(t));
        }
    });
	}
	
	/**
	 * Connects the app with its own key before listing books. The testament is sent as the canon
	 * filter.
	 */
	public void requestBookListForApp(final int bibleId, final String testament, final String bundleName, final RequestCallback callback) {
		// Book listing starts only after the connect call succeeds, and bundleName becomes the
		// package_name of the connection.
		connectApp(getAppKey(),bundleName,
			new RequestCallback(){
				public void onResponseSuccess(String message) {
					requestBooks(bibleId,testament,callback);
				}
				public void onFailure(String errorMessage) {
          callback.onFailure(errorMessage);
				}
				public void onResponseError(String errorMessage) {
					callback.onResponseError(errorMessage);
				}
			}
		);
	}
	
	/**
	 * Orders by localized name ignoring case, so "ewe" sorts before "Fula".
	 */
	private static void sortByLanguageName(List<LanguageItem> languages) {
		languages.sort(Comparator.comparing(LanguageItem::getLocalizedLanguageName,String.CASE_INSENSITIVE_ORDER));
	}

	/**
	 * Puts the largest population first, breaks ties by id in natural order, and places null ids
	 * last. For example, populations 900 with id "b", 900 with id "a" and 500 give "a", then "b",
	 * then the 500 entry.
	 */
	private static void sortByPopulation(List<LanguageItem> languages) {
    languages.sort(Comparator
        .comparingLong(LanguageItem::getSpeakingPopulation).reversed()
        .thenComparing(LanguageItem::getId, Comparator.nullsLast(String::compareTo))
    );
	}
	
	/**
	 * Replaces each backslash followed by a double quote with a bare double quote. Null or empty
	 * input is returned as is.
	 */
	private static String unescapeQuotes(String str) {
		if(str !=null && !str.isEmpty()) {
			str = str.replace("\\\"", "\"");
		}
		return str;
	}
		
  public List getBooks() {
		return books;
	}
	
	public List getLanguages() {
		return languages;
	}

	public List getBibles() {
		return bibles;
	}
	
	public BibleItem getBibleItem() {
		return bibleItem;
	}
	
	/**
	 * Keys, the secret and the developer id are read when each request is built, so changes affect
	 * only later requests.
	 */
	public void setAppKey(String key) {
		this.appKey = key;
	}

	public void setAdminAppKey(String key) {
    this.adminAppKey = key;
  }

	public void setClientSecret(String secret) {
    this.clientSecret = secret;
  }
	
	public void setDeveloperId(String id) {
		this.developerId = id;
	}
	
}
