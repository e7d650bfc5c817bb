/*
 * Keeps one lazily created shared instance that stores whichever CommonInterface the application
 * installs; getCommonInterface returns null until setCommonInterface has run, and a later call
 * replaces the earlier value.
 */
package com.lanveria;

/**
 * Holds the CommonInterface the application installs at start.
 */
public class CommonController {

	private static CommonController commonController;
	private CommonInterface commonInterface;

	public static CommonController getInstance() {
		if (commonController == null) {
			commonController = new CommonController();
		}
		return commonController;
	}

	public void setCommonInterface(CommonInterface commonInterface) {
		this.commonInterface = commonInterface;
	}

	public CommonInterface getCommonInterface() {
		return commonInterface;
	}
}
