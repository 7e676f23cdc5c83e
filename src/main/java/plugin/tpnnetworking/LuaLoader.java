/*
 * Provides a Lua module with "request" and "cancel" functions, backed by OkHttp. request reads a
 * URL, a method, a Lua callback and an optional options table, then tags the call with a random
 * UUID. It enqueues the call asynchronously and returns the UUID at once. Results reach the
 * callback as maps with phase "ended", plus "progress" maps when download progress is asked for.
 * cancel matches that tag against the shared client's queued and running calls. The loader
 * registers as an activity listener, and onStop cancels every call on the shared client.
 */
package plugin.tpnnetworking;

import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.TPNActivityListener;

public class LuaLoader implements JavaFunction, TPNActivityListener {
	interface ProgressListener {
		/**
		 * contentLength is the body's declared length, which OkHttp reports as -1 when unknown.
		 */
		void update(long bytesRead, long contentLength, boolean done);
	}

	/**
	 * Wraps a response body so that every read reports cumulative progress.
	 */
	private static class ProgressResponseBody extends ResponseBody {
		private final ResponseBody responseBody;
		private final ProgressListener progressListener;
		private BufferedSource bufferedSource;

		ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
			this.responseBody = responseBody;
			this.progressListener = progressListener;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() {
			// The buffered source is cached, so repeated source() calls share one stream and one
			// running byte count.
			if (bufferedSource == null)
				bufferedSource = Okio.buffer(source(responseBody.source()));
			return bufferedSource;
		}

		private Source source(Source source) {
			return new ForwardingSource(source) {
				long totalBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// read() returns the number of bytes read, or -1 if this source is exhausted.
					totalBytesRead += (bytesRead != -1 ? bytesRead : 0);
					// Progress is reported on every read, including the final exhausted one. For
					// example, reads of 8192, then 4000, then -1 report 8192, 12192 and 12192,
					// with done true only on the last.
					progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
					return bytesRead;
				}
			};
		}
	}

	private OkHttpClient sharedClient;

    @SuppressWarnings("unused")
    public LuaLoader() {
		TPNEnvironment.registerActivityListeners(this);
		sharedClient = (new OkHttpClient.Builder()).addInterceptor(new RedirectInterceptor()).build();
	}

    @Override
    public int invoke(LuaState L) {
        // Only these two functions go into the module table.
        return L.pushModuleTable(new ModuleFunction[] {
                new ModuleFunction("request", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return request(L);
                    }
                }),
                new ModuleFunction("cancel", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return cancel(L);
                    }
                })
        });
    }

	@Override
	public void onCreate() {}
	
	@Override
	public void onStart() {}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {
		// Per-request clients from newBuilder share this dispatcher, so their calls are cancelled
		// too.
		if (sharedClient != null)
			sharedClient.dispatcher().cancelAll();
	}

	@Override
	public void onDestroy() {}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	private int request(LuaState L) {
		OkHttpClient client = sharedClient;
		// Argument positions are 1 for the URL, 2 for the method, 3 for the callback and 4 for the
		// optional options table.
		final String url = L.checkString(1);
		final String method = L.checkString(2);
		final LuaCallback listener = LuaCallback.fromLua(L, 3);
		String filename = null;
		RequestBody body = null;
		Map<String, String> headers = new HashMap<String, String>();
		// The id serves as the call's tag and as the return value, which lets cancel find the call
		// later.
		final String requestId = UUID.randomUUID().toString();

		if (L.isTable(4)) {
			L.getField(4, "headers");
			if (!L.isNil(-1)) {
				// headers must be a table with string keys and string values.
				headers = L.checkStringKeysMap(-1, String.class);
			}
			// Every getField pushes a value, so each one is popped to keep the stack height
			// unchanged.
			L.pop(1);
			
			// A body given with GET is ignored.
			if (!method.equals("GET")) {
				L.getField(4, "body");
				if (!L.isNil(-1)) {
					body = RequestBody.create(L.checkString(-1), MediaType.parse(""));
				}
				L.pop(1);
			}
			
			L.getField(4, "progress");
			if (!L.isNil(-1)) {
				String value = L.checkString(-1);				
				// Only the value "download" enables progress; other strings are read and ignored.
				if (value.equals("download")) {
					final ProgressListener progressListener = new ProgressListener() {
						@Override
						public void update(long bytesRead, long contentLength, boolean done) {
							dispatchProgressCallback(listener, requestId, contentLength, bytesRead);
						}
					};

					Interceptor prepareDownloadInterceptor = new Interceptor() {
						@Override
						public Response intercept(Chain chain) throws IOException {
							Response originalResponse = chain.proceed(chain.request());
							return originalResponse.newBuilder()
									.body(new ProgressResponseBody(originalResponse.body(), progressListener))
									.build();
						}
					};

					// A derived client adds the progress interceptor for this request alone,
					// leaving sharedClient unchanged.
					client = sharedClient.newBuilder().addNetworkInterceptor(prepareDownloadInterceptor).build();
				}
			}
			L.pop(1);

			L.getField(4, "response");
			if (!L.isNil(-1)) {
				// When a response table is given, it must contain a string filename, otherwise
				// checkString raises a Lua error.
				L.getField(-1, "filename");
				filename = L.checkString(-1);
				L.pop(1);
			}
			L.pop(1);
		}

		// OkHttp refuses POST, PUT and the like without a body, so they send an empty one.
		if (body == null && HttpMethod.requiresRequestBody(method)) {
			body = RequestBody.create("", MediaType.parse(""));
		}

		// The anonymous Callback needs a final copy of the filename.
		final String finalFilename = filename;
		client.newCall(
			new Request.Builder()
				.url(url)
				.method(method, body)
				.headers(Headers.of(headers))
				.tag(requestId)
				.build()
		).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A transport failure reports status -1, no headers, and the exception text as the
				// response bytes.
				dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
			}

			@Override
			public void onResponse(Call call, Response response) {
				byte[] resp = null;
				try {
					if (finalFilename != null) {
						if (response.isSuccessful()) { // only downloads file if server returns success
							InputStream is = response.body().byteStream();
							byte[] buffer = new byte[1024 * 8];
							int readLen;
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(finalFilename);
								// Copies the body in 8 KiB chunks until read returns -1.
								while ((readLen = is.read(buffer)) >= 0) {
									fos.write(buffer, 0, readLen);
								}
							} catch (IOException e) {
								// On a read or write error, the stream is closed, the partial file
								// deleted, and the error rethrown to the outer catch, which
								// reports it.
								if (fos != null)
									fos.close();
								new File(finalFilename).delete();
								throw e;
							} finally {
								is.close();
							}
							fos.close();
						} else {
							// A non-success status writes no file; the body becomes the response
							// instead.
							resp = response.body().bytes();
						}
					} else {
						resp = response.body().bytes();
					}

					// A successful file download leaves resp null, so the event's response field
					// is null.
					dispatchEndedCallback(listener, false, requestId, response.code(), url, response.headers(), resp);
				} catch (IOException e) {
					dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
				}
			}
		});

		// Returns immediately; the callback fires later on an OkHttp thread.
		L.pushJavaObject(requestId);
		return 1;
	}

	private int cancel(LuaState L) {
		final String requestIdToCancel = L.checkString(1);

		// Enumerate over all calls in the client and cancel
		// the request matching the id.

		for (Call call : sharedClient.dispatcher().queuedCalls()) {
			// Tags are compared with equals against the id string, so calls with non-matching tags
			// are skipped.
			if (requestIdToCancel.equals(call.request().tag()))
				call.cancel();
		}

		for (Call call : sharedClient.dispatcher().runningCalls()) {
			if (requestIdToCancel.equals(call.request().tag()))
				call.cancel();
		}

		return 0;
	}

	private Map<String, String> convertHeadersToMap(Headers headers) {
		Map<String, String> map = new HashMap<String, String>();
		if (headers != null) {
			for (int i = 0; i < headers.size(); i++) {
				// Names are lowercased, and a repeated name keeps its last value. For example, two
				// Set-Cookie headers leave only the second.
				map.put(headers.name(i).toLowerCase(), headers.value(i));
			}
		}

		return map;
	}

	private HashMap<String, Object> createNetworkRequestEvent(String requestId, String phase) {
		HashMap<String, Object> event = new HashMap<String, Object>();
		event.put("name", "networkRequest");
		event.put("phase", phase);
		event.put("requestId", requestId);
		return event;
	}
	
	private void dispatchEndedCallback(LuaCallback listener, boolean isError,
			String requestId, int status, String url, Headers responseHeaders, byte[] response) {
		HashMap<String, Object> event = createNetworkRequestEvent(requestId, "ended");
		event.put("isError", isError);
		event.put("status", status);
		event.put("url", url);
		event.put("responseHeaders", convertHeadersToMap(responseHeaders));
		// responseType is always "text", even though response holds raw bytes.
		event.put("responseType", "text");
		event.put("response", response);
		listener.invokeWithDirectly(new Object[] { event });
	}
	
	/**
	 * The long arguments are widened to double, so an unknown length arrives as bytesEstimated
	 * -1.0.
	 */
	private void dispatchProgressCallback(LuaCallback listener, String requestId, double bytesEstimated, double bytesTransferred) {
		HashMap<String, Object> event = createNetworkRequestEvent(requestId, "progress");
		event.put("bytesEstimated", bytesEstimated);
		event.put("bytesTransferred", bytesTransferred);
		listener.invokeWithDirectly(new Object[] { event });		
	}
}
