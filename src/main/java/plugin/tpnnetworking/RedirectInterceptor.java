package plugin.tpnnetworking;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a redirect that the client itself left unfollowed, keeping the method, body, headers
 * and tag of the request, up to MAX_REDIRECTS times.
 */
class RedirectInterceptor implements Interceptor {
	private static final int MAX_REDIRECTS = 20;

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i++) {
			String location = response.header("Location");
			HttpUrl url = location != null ? request.url().resolve(location) : null;
			if (url == null)
				break;
			response.close();
			request = request.newBuilder().url(url).build();
			response = chain.proceed(request);
		}
		return response;
	}
}
