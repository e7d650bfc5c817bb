package com.lanveria.jsontoview.window;

public interface DialogListener {

	/** Steps of a JSON dialog (BaseLanveriaDialog). */
	interface BaseInterface {
		/** Sizes a full-screen dialog before it shows. */
		void showFull();

		/** Sizes a dialog of its own size before it shows. */
		void showNormal();

		void setOnKeyListener();

		void other();
	}
}
