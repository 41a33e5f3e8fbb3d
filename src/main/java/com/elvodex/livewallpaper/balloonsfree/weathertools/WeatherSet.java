/*
 * Holds one weather result: a city, a date, an optional current condition and an ordered list of
 * forecast conditions. Callers add forecasts to the list that the getter returns, since no adder
 * exists.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeatherSet {
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); 
	private WeatherCurrentCondition myCurrentCondition = null;
	private ArrayList<WeatherForecastCondition> myForecastConditions = new ArrayList<WeatherForecastCondition>();
	public String city;
	public Date date;
	
	
	public WeatherCurrentCondition getWeatherCurrentCondition() {
		return myCurrentCondition;
	}
	public void setWeatherCurrentCondition(
			WeatherCurrentCondition myCurrentWeather) {
		this.myCurrentCondition = myCurrentWeather;
	}
	public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
		return myForecastConditions;
	}
	
	
	/**
	 * The forecast list must not be empty, or get(-1) throws IndexOutOfBoundsException.
	 */
	public WeatherForecastCondition getLastWeatherForecastCondition(){
		return myForecastConditions.get(myForecastConditions.size() - 1);
	}
	public void setCity(String dataAttribute) {
		this.city = dataAttribute;
	}
	/**
	 * Expects year-month-day text with dashes. Text that does not parse leaves date at its
	 * previous value, which is null if it was never set.
	 */
	public void setDate(String dataAttribute) {
		try {
			this.date = SIMPLE_DATE_FORMAT.parse(dataAttribute);
		} catch (ParseException e) {
			
		}
	}


}
