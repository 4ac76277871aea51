/*
 * Serializable pair of a URL and its key, both settable after construction; the fields are
 * package-private, so classes in this package can also read them directly.
 */
package com.melvania.news.pojo;

import java.io.Serializable;

public class WebPageUrlMapping implements Serializable{
	
	
	public WebPageUrlMapping(String Url, String UrlKey) {
		super();
		this.Url = Url;
		this.UrlKey = UrlKey;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getUrlKey() {
		return UrlKey;
	}

	public void setUrlKey(String urlKey) {
		this.UrlKey = urlKey;
	}

	String Url;
	
	String UrlKey;

}
