/*
 * Declares the HTTP endpoints as a Retrofit interface: a form-encoded token request, a JSON admin
 * connect call, and GET reads for Bibles, languages, books and passages. Most methods take a
 * header map so the client can attach app-key and bearer headers per call.
 */
package api;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.sil.app.lib.scripture.youversion.response.AuthTokenResponse;
import org.sil.app.lib.scripture.youversion.response.BibleItem;
import org.sil.app.lib.scripture.youversion.response.BibleListResponse;
import org.sil.app.lib.scripture.youversion.response.BookListResponse;
import org.sil.app.lib.scripture.youversion.response.LanguageListResponse;
import org.sil.app.lib.scripture.youversion.response.PassageResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface YouVersionService {

  /**
   * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
   * the base URL. The relative GET paths below are appended to the base URL instead. grant_type is
   * sent as a form field.
   */
  @FormUrlEncoded
  @POST("/auth/token")
  Call<AuthTokenResponse> requestAuthToken(@Header("Authorization") String credentials, @Field("grant_type") String grantType);

  /**
   * The Gson converter serializes the map body into a JSON object, and id fills {developerId}
   * URL-encoded.
   */
  @POST("/admin/developers/{developerId}/apps:connect")
	@Headers({"Content-Type: application/json"})
	Call<ResponseBody> connectApp(@Path("developerId") String id, @Body Map<String, String> params, @HeaderMap Map<String, String> headers);

	@GET("bibles")
	Call<BibleListResponse> listBibles(@Query("language_ranges[]") String country,@Query("all_available") boolean all,@HeaderMap Map<String, String> headers);

  /**
   * Null arguments are left out of the query, and each fields entry becomes its own fields[]
   * parameter.
   */
  @GET("languages")
	Call<LanguageListResponse> listLanguages(@Query("page_size") String pageSize, @Query("fields[]") List<String> fields, @Query("page_token") String pageToken, @Query("country") String country, @Query("bibles_available") boolean available, @HeaderMap Map<String, String> headers);

  @GET("bibles/{bibleId}")
	Call<BibleItem> getBible(@Path(value = "bibleId") int bibleId, @HeaderMap Map<String, String> headers);
	
  @GET("bibles/{bibleId}/books")
  Call<BookListResponse> listBooks(@Path(value = "bibleId") int bibleId, @Query("canon") String testament, @HeaderMap Map<String, String> headers);

  /**
   * The reference, such as "GEN.3", is placed URL-encoded in the path.
   */
  @GET("bibles/{bibleId}/passages/{passage}")
	Call<PassageResponse> getPassage(@Path(value = "bibleId") int bibleId, @Path(value = "passage") String usfmRefs, @Query("format") String format, @Query("include_headings") boolean includeHeadings, @Query("include_notes") boolean includeNotes, @HeaderMap Map<String, String> headers);
}
