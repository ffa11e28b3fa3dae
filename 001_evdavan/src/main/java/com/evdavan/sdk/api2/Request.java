package com.evdavan.sdk.api2;

import com.evdavan.sdk.api2.RequestManager.ResultCallback;
import com.evdavan.sdk.api2.RequestManager.ResultProvider;

public final class Request extends RequestBase {

	public static final class Builder {
		
		private String loadingMessage;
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

		public final Builder setLoadingMessage(String loadingMessage) {
			this.loadingMessage = loadingMessage;
			return this;
		}

		/**
		 * A non-empty loading message makes LoadingTask show a loading dialog. ApiTask casts the
		 * provider back to ResultProvider and the callback to ResultCallback.
		 */
		public final Request build() {
			Request request = new Request();
			request.setLoadingMessage(loadingMessage);
			request.setProvider(provider);
			request.setCallback(callback);
			return request;
		}
	}
}
