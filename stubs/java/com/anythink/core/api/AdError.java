// Stand-in for the TopOn (AnyThink) ad SDK's AdError: the error code of a failed ad.
package com.anythink.core.api;

public class AdError {

	private final String code;

	public AdError(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
