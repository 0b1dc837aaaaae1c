package com.zalmevel.platform.OkHttp;

import android.content.Context;

import com.zalmevel.platform.exception.RedircetException;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.DownLoadBean;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.listener.HttpDownLoadListener;
import com.zalmevel.platform.util.StringUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 访问服务器的HTTP工具（okhttp）。请求都是同步的，须在后台线程调用。
 * 登录后的access_token放在请求头access_token里；Cookie与WebView共用（WebviewShareCookie）。
 * 返回JSON的请求经StringUtil.String2Json解析，登录过期（errcode 42001/-3）时会强制下线。
 */
public class OkHttpHelper {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static OkHttpHelper instance;
	private OkHttpClient client;
	private String access_token;

	private OkHttpHelper() {
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.cookieJar(new WebviewShareCookie())
				.build();
	}

	public static synchronized OkHttpHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OkHttpHelper();
		}
		return instance;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	private Request.Builder newRequest(String url) {
		Request.Builder builder = new Request.Builder().url(url);
		if (StringUtil.isNotEmpty(access_token)) {
			builder.header("access_token", access_token);
		}
		return builder;
	}

	/**
	 * 执行请求，返回响应体文字；非2xx时抛出ServerMessageException("message:code")
	 */
	private String execute(OkHttpClient httpClient, Request request) throws Exception {
		Response response = httpClient.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new ServerMessageException(response.message() + ":" + response.code());
			}
			ResponseBody body = response.body();
			return body == null ? "" : body.string();
		} finally {
			response.close();
		}
	}

	private static RequestBody jsonBody(Map<String, ?> params) {
		JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
		return RequestBody.create(JSON, json.toString());
	}

	/**
	 * 单独的连接（不与其它请求共用连接池，超时更长），用于耗时的大数据请求
	 */
	private OkHttpClient singleClient() {
		return client.newBuilder()
				.connectionPool(new okhttp3.ConnectionPool())
				.readTimeout(60, TimeUnit.SECONDS)
				.build();
	}

	public JSONObject getAndGetJson(String url) throws Exception {
		return StringUtil.String2Json(execute(client, newRequest(url).get().build()), "GET", url);
	}

	/**
	 * 指定连接超时和读超时（秒）
	 */
	public JSONObject getAndGetJson(String url, int connectTimeout, int readTimeout) throws Exception {
		OkHttpClient httpClient = client.newBuilder()
				.connectTimeout(connectTimeout, TimeUnit.SECONDS)
				.readTimeout(readTimeout, TimeUnit.SECONDS)
				.build();
		return StringUtil.String2Json(execute(httpClient, newRequest(url).get().build()), "GET", url);
	}

	/**
	 * 不跟随重定向：服务器要求重定向（如http转https）时抛出RedircetException
	 */
	public JSONObject getAndGetJsonForbidRedicet(String url) throws Exception {
		OkHttpClient httpClient = client.newBuilder().followRedirects(false).followSslRedirects(false).build();
		Response response = httpClient.newCall(newRequest(url).get().build()).execute();
		try {
			if (response.isRedirect()) {
				throw new RedircetException(response.header("Location"));
			}
			if (!response.isSuccessful()) {
				throw new ServerMessageException(response.message() + ":" + response.code());
			}
			ResponseBody body = response.body();
			return StringUtil.String2Json(body == null ? "" : body.string(), "GET", url);
		} finally {
			response.close();
		}
	}

	public JSONObject getAndGetJsonWithSingleHttpClient(String url) throws Exception {
		return StringUtil.String2Json(execute(singleClient(), newRequest(url).get().build()), "GET", url);
	}

	public JSONObject postAndGetJsonWithSingleHttpClient(String url, Map<String, Object> params) throws Exception {
		return StringUtil.String2Json(execute(singleClient(), newRequest(url).post(jsonBody(params)).build()), "POST", params);
	}

	/**
	 * POST JSON（参数转为JSON对象）
	 */
	public JSONObject postJsonAndGetJson(String url, Map params) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, ?> map = (Map<String, ?>) params;
		return StringUtil.String2Json(execute(client, newRequest(url).post(jsonBody(map)).build()), "POST", params);
	}

	public JSONObject postJsonAndGetJsonWithUserOkhttpclient(String url, Map<String, Object> params) throws Exception {
		return StringUtil.String2Json(execute(client, newRequest(url).post(jsonBody(params)).build()), "POST", params);
	}

	public JSONObject postJsonObjectAndGetJson(String url, JSONObject params) throws Exception {
		RequestBody body = RequestBody.create(JSON, params == null ? "{}" : params.toString());
		return StringUtil.String2Json(execute(client, newRequest(url).post(body).build()), "POST", params);
	}

	/**
	 * 下载文件，进度为百分比，完成后success(file)
	 */
	public void downLoadFile(String url, final File file, final DownLoadListener listener) {
		try {
			download(url, file, new ProgressListener() {
				@Override
				public void onProgress(long current, long total) {
					if (total > 0) {
						listener.onDownLoading(current * 100 / total);
					}
				}
			});
			listener.success(file);
		} catch (Exception e) {
			listener.failed(e);
		}
	}

	/**
	 * 下载文件（安装包），进度带“已下载/总大小”的文字
	 */
	public void downL(String url, final File file, final HttpDownLoadListener listener) {
		try {
			download(url, file, new ProgressListener() {
				@Override
				public void onProgress(long current, long total) {
					DownLoadBean bean = new DownLoadBean();
					bean.setProgress(total > 0 ? current * 100f / total : 0);
					bean.setTitle(formatSize(current) + "/" + formatSize(total));
					listener.onDownLoading(bean);
				}
			});
			listener.success(file);
		} catch (Exception e) {
			listener.failed(e);
		}
	}

	private static String formatSize(long bytes) {
		return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
	}

	private interface ProgressListener {
		void onProgress(long current, long total);
	}

	private void download(String url, File file, ProgressListener listener) throws Exception {
		Response response = client.newCall(newRequest(url).get().build()).execute();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (!response.isSuccessful() || response.body() == null) {
				throw new ServerMessageException(response.message() + ":" + response.code());
			}
			long total = response.body().contentLength();
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = response.body().byteStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long current = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				listener.onProgress(current, total);
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			response.close();
		}
	}

	/**
	 * 上传图片（multipart，文件字段名media，其余参数为普通字段），返回服务器返回的JSONObject；
	 * 有listener时同时回调success(该JSONObject)、进度(已发送的字节数)，失败时回调failed并返回null；
	 * 没有listener时失败直接抛出异常
	 */
	public JSONObject uploadImage(String url, File file, final DownLoadListener listener, Map params) throws Exception {
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (params != null) {
				for (Object key : params.keySet()) {
					Object value = params.get(key);
					if (key != null && value != null) {
						builder.addFormDataPart(key.toString(), value.toString());
					}
				}
			}
			final RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
			builder.addFormDataPart("media", file.getName(), new RequestBody() {
				@Override
				public MediaType contentType() {
					return fileBody.contentType();
				}

				@Override
				public long contentLength() throws IOException {
					return fileBody.contentLength();
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					Sink counting = new ForwardingSink(sink) {
						long written = 0;

						@Override
						public void write(Buffer source, long byteCount) throws IOException {
							super.write(source, byteCount);
							written += byteCount;
							if (listener != null) {
								listener.onDownLoading(written);
							}
						}
					};
					BufferedSink bufferedSink = Okio.buffer(counting);
					fileBody.writeTo(bufferedSink);
					bufferedSink.flush();
				}
			});
			String body = execute(client, newRequest(url).post(builder.build()).build());
			JSONObject json = StringUtil.String2Json(body, "POST", params);
			if (listener != null) {
				listener.success(json);
			}
			return json;
		} catch (Exception e) {
			if (listener == null) {
				throw e;
			}
			listener.failed(e);
			return null;
		}
	}
}
