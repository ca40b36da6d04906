/*
 * Plain holder for one news row, filled by one of four constructors. It is read through getters
 * or, inside the package, straight from its fields, as the list adapter does. The seen field
 * carries an image address, as its setter's parameter name shows, and unread carries a flag that
 * the list compares with "N".
 */
package com.renlanix.s24news;

public class News {
	int _id;
	String _name;
	String date;
	String code;
	String link;
	String seen;
	String unread;
	
	public News()
	{
		
	}
	
	/**
	 * Leaves unread null.
	 */
	public News(int id,String name,String date,String link,String code,String seen) {
		this._id = id;
		this._name = name;
		this.date = date;
		this.code = code;
		this.link = link;
		this.seen = seen;

	}
	
	/**
	 * Leaves the id at 0, and seen and unread null.
	 */
	public News(String name,String date,String link,String code) {
		this._name = name;
		this.date = date;
		this.code = code;
		this.link = link;

	}
	
	/**
	 * Sets every text field; the id stays 0 until setID is called.
	 */
	public News(String name,String date,String link,String code,String seen,String unread) {
		this._name = name;
		this.date = date;
		this.code = code;
		this.link = link;
		this.seen = seen;
		this.unread = unread;

	}
	
	public News(int id,String name,String date,String link,String code,String seen,String unread) {
		this._id = id;
		this._name = name;
		this.date = date;
		this.code = code;
		this.link = link;
		this.seen = seen;
		this.unread = unread;
		
	}
	
	
	public int getID() {
		return this._id;
	}

	public void setID(int id) {
		this._id = id;
	}

	
	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	
	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	
	public String getCode() {
	return this.code;
}

public void setCode(String code) {
	this.code = code;
}




	
	public String getSeen() {
		return this.seen;
	}

	public void setSeen(String imagepath) {
		this.seen = imagepath;
	}

	public String getUnread() {
		return this.unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
	
	
	
}
