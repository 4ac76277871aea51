/*
 * Callbacks fired when a news item, keyed by a string id, is checked or unchecked.
 */
package com.melvania.interfaces;

public interface AddNewsState {
	void checked(String newsId);
	void unchecked(String newsId);

}
