package com.evdavan.sdk.api2;

import com.evdavan.sdk.api2.RequestManager.ResultCallback;
import com.evdavan.sdk.api2.RequestManager.ResultProvider;

public final class Request extends RequestBase {

	public static final class Builder {
		
		private String url;
		private ResultProvider provider;
		private ResultCallback callback;

		public final Builder setProvider(ResultProvider provider) {
			this.provider = provider;
			return this;
		}
		
		public final Builder setCallback(ResultCallback callback) {
			this.callback = callback;
			return this;
		}

		public final Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * The url becomes the tag, and a non-empty tag makes LoadingTask show a loading dialog.
		 * ApiTask casts the success listener back to ResultProvider and the error listener to
		 * ResultCallback.
		 */
		public final Request build() {
			Request request = new Request();
			request.setTag(url);
			request.setSuccessListener(provider);
			request.setErrorListener(callback);
			return request;
		}
	}
}
