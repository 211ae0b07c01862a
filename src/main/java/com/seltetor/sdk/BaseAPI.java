/*
 * Subclasses name a method, path, form and Parser, and send performs the exchange on a fresh
 * thread for each call. A status below 400 whose body the Parser accepts reaches onSuccess,
 * wrapped in ModelResult. An error status reaches onFailure with its error body. Any exception,
 * from I/O or parsing, reaches onFailure with its text.
 */
package com.seltetor.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.seltetor.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Sends a form-encoded request off the main thread; the callback, if any, is answered on it (code
 * 0 when the backend can't be reached).
 */
abstract class BaseAPI {
	interface Parser {
		Object parse(JSONObject json) throws Exception;
	}

	protected final Context context;

	BaseAPI(Context context) {
		this.context = context;
	}

	protected void send(String method, String path, Uri.Builder params, Parser parser, DefaultHttpCallback callback) {
		// Paths carry no leading slash, so base_url needs a trailing one.
		String url = context.getString(R.string.base_url) + path;
		String form = params.build().getEncodedQuery();
		Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			int code = 0;
			String msg;
			try {
				// GET sends the form as the query, e.g.
				// folio/charges?confirmationNumber=A&lastName=B. Other methods write it as the
				// request body.
				HttpURLConnection connection = (HttpURLConnection) new URL(method.equals("GET") ? url + "?" + form : url).openConnection();
				connection.setRequestMethod(method);
				if (!method.equals("GET")) {
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				code = connection.getResponseCode();
				InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
				// The \A delimiter reads the whole body. An empty body throws here and becomes a
				// failure carrying the status already read.
				msg = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				if (code < 400) {
					Object obj = parser.parse(new JSONObject(msg));
					mainHandler.post(() -> {
						if (callback != null) callback.onSuccess(new ModelResult(obj));
					});
					return;
				}
			} catch (Exception e) {
				msg = e.toString();
			}
			// Effectively final copies are needed because the lambda cannot capture code and msg,
			// which are reassigned.
			int failedCode = code;
			String failedMsg = msg;
			mainHandler.post(() -> {
				if (callback != null) callback.onFailure(failedCode, failedMsg);
			});
		}).start();
	}
}
