/*
 * A holder with getters only, whose private fields Gson sets by name. price and id stay strings,
 * so the price is shown as given and the id is passed on unchanged.
 */
package com.renraro.version.bean;

/**
 * One album row of a get_album_list "list", as parsed by XpathJson: id, imgurl, album_title,
 * album_intro, price.
 */
public class CourseAlbumBean {
	private String id;//专辑id
	private String imgurl;//专辑封面
	private String album_title;//专辑标题
	private String album_intro;//专辑介绍
	private String price;//价格

	public String getId() {
		return id;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getAlbum_title() {
		return album_title;
	}
	public String getAlbum_intro() {
		return album_intro;
	}
	public String getPrice() {
		return price;
	}
}
