/*
 * Builds a pull request from the token and a list of WebPullTable entries, each holding one table
 * name. WebPullTable is a non-static inner class, so it needs an enclosing request instance.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Asks the server for whole tables, named as in the local schema.
 */
public class WebPullIndividualTablesREQ {

	private String token;
	private ArrayList<WebPullTable> tables = new ArrayList<WebPullTable>();

	public void setToken(String token) {
		this.token = token;
	}

	public void setTables(ArrayList<WebPullTable> tables) {
		this.tables = tables;
	}

	public class WebPullTable {

		private String tableName;

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
	}
}
