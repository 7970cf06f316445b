/*
 * A holder with getters only; Gson fills the private fields by reflection, so renaming one breaks
 * its link to the JSON key of the same name.
 */
package com.renraro.version.bean;

/**
 * One banner of the getbanner answer (a JSON array), as parsed by XpathJson: bannertitle,
 * bannerurl (the page a tap opens), bannerimg (the picture).
 */
public class Advertisement {
	private String bannertitle;//广告标题
	private String bannerurl;//广告链接
	private String bannerimg;//广告图片

	public String getBannertitle() {
		return bannertitle;
	}
	public String getBannerurl() {
		return bannerurl;
	}
	public String getBannerimg() {
		return bannerimg;
	}
}
