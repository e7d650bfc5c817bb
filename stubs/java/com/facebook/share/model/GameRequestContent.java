// Stand-in for the Facebook SDK's GameRequestContent: a game request (invite) to send.
package com.facebook.share.model;

public final class GameRequestContent {
	/**
	 * Only APP_NON_USERS exists in this stub; the SDK's Filters enum also has APP_USERS.
	 */
	public enum Filters {
		APP_NON_USERS
	}

	private final String title;
	private final String message;
	private final String data;
	private final Filters filters;

	private GameRequestContent(Builder builder) {
		title = builder.title;
		message = builder.message;
		data = builder.data;
		filters = builder.filters;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public Filters getFilters() {
		return filters;
	}

	public static class Builder {
		private String title;
		private String message;
		private String data;
		private Filters filters;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
