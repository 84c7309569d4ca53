/*
 * Lazily builds one shared Retrofit instance with 60-second read and connect timeouts and a Gson
 * converter. The base URL comes from the youversion.api.url system property when it is set.
 */
package api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitProvider {

	private static Retrofit retrofit;
	
	private static OkHttpClient buildHttpClient() {
		return new OkHttpClient.Builder()
			.readTimeout(60, TimeUnit.SECONDS)
			.connectTimeout(60, TimeUnit.SECONDS)
			.build();
	}
	
	/**
	 * The property is read only on the first call, so setting it later has no effect on the cached
	 * instance.
	 */
	public static Retrofit getRetrofit() {
		if (retrofit == null) {
			OkHttpClient httpClient = buildHttpClient();
			retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("youversion.api.url", "https://api.youversion.com/v1/"))
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient)
				.build();
		}
		return retrofit;
	}

	public static YouVersionService getService() {
		return getRetrofit().create(YouVersionService.class);
	}
}
