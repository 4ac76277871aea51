/*
 * Holds one news item's heading, article url and thumbnail url, read through getters only.
 */
package com.melvania.news.pojo;

/**
 * One news item: its heading, the article's url and its thumbnail's url.
 */
public class News {

	private String heading;
	private String url;
	private String thumbnailUrl;

	public String getHeading() {
		return heading;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
