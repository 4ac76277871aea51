/*
 * Declares a class that has no fields or methods.
 */
package com.melvania.news.util;

public class WebPageCache {

}
