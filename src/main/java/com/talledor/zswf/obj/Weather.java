/*
 * Read-only weather data: a description, a temperature text, an int PM value and a picture url.
 */
package com.talledor.zswf.obj;

public class Weather {
	private String weather;
	private String temp;
	private int pm;
	private String img;

	public String getWeather() {
		return weather;
	}
	public String getTemp() {
		return temp;
	}
	public int getPm() {
		return pm;
	}
	public String getImg() {
		return img;
	}
}
