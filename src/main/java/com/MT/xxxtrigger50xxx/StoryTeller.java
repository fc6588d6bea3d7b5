/*
 * Simulates wind strength and cloud cover, advanced by repeated tickStoryTeller calls. Two
 * countdowns drive it: wind is re-rolled every 900 calls and the coverage kind every 600. A cloud
 * level from 0 to 3 is re-rolled from the current coverage whenever the coverage countdown lands
 * on a multiple of 30. getCurrentCloudLevel shifts that level by environment and clamps it, and
 * rollWind zeroes the wind countdown so the next call re-rolls.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUMaths;

public class StoryTeller {

	private CloudCoverage currentCoverage = CloudCoverage.CLEAR;
	private int currentCloudLevel = 0;
	/**
	 * Both countdowns start at 0, so the first tick rolls wind and coverage at once.
	 */
	private int coverageTimer = 0;
	private int windTimer = 0;
	private double windLevel = 0.5;
	
	public CloudCoverage getCloudCoverage() {
		return currentCoverage;
	}
	
	public double getWindMod() {
		return windLevel;
	}
	
	public void rollWind() {
		windTimer = 0;
	}
	
	public void tickStoryTeller() {
		windTimer--;
		if (windTimer <= 0) {
			windTimer = 900;
			// Bands: 0-10 gives 0.0-0.2, 11-39 gives 0.3-0.5, 40-79 gives 0.6-0.8, and 80+ gives
			// 0.8-1.0. The result is then rounded to two decimals.
			int rolled = TUMaths.rollRange(0, 99);
			if (rolled <= 10)
				setWindLevel(TUMaths.rollRange(0.0, 0.2));
			if (rolled > 10 && rolled < 40)
				setWindLevel(TUMaths.rollRange(0.3, 0.5));
			if  (rolled >= 40 && rolled < 80) 
				setWindLevel(TUMaths.rollRange(0.6, 0.8));
			if (rolled >= 80)
				setWindLevel(TUMaths.rollRange(0.8, 1.0));
			setWindLevel(TUMaths.roundDouble(getWindLevel(), 2));
		}
		
		coverageTimer--;
		if (coverageTimer <= 0) {
			coverageTimer = 600;
			int rolled = TUMaths.rollRange(0, 99);
			if (rolled <= 5)
				currentCoverage = CloudCoverage.CLEAR;
			if (rolled > 5 && rolled <= 10)
				currentCoverage = CloudCoverage.OVERCAST;
			if (rolled > 10 && rolled <= 20) 
				currentCoverage = CloudCoverage.MOSTLY_CLEAR;
			if (rolled > 20 && rolled <= 40) 
				currentCoverage = CloudCoverage.PARTLY_CLOUDY;
			if (rolled > 40 && rolled <= 50) 
				currentCoverage = CloudCoverage.MOSTLY_CLOUDLY;
			if (rolled > 50 && rolled <= 60) 
				currentCoverage = CloudCoverage.SCATTERED_CLOUDS;
			if (rolled > 60 && rolled <= 70) 
				currentCoverage = CloudCoverage.BROKEN_CLOUDS;
			// Above 70, any coverage kind can come up, picked by a random index into values().
			if (rolled > 70)
				currentCoverage = CloudCoverage.values()[TUMaths.rollRange(0, (CloudCoverage.values().length - 1))];
		}
		
		// Runs right after a reset and then on every thirtieth call.
		if (coverageTimer == 600 || TUMaths.isMultipleOf(coverageTimer, 30)) {
			switch (getCloudCoverage()) {
				case BROKEN_CLOUDS: 
					currentCloudLevel = 3;
					if (TUMaths.rollRange(0, 99) <= 25)
						currentCloudLevel = 0;
					break;
				case CLEAR:
					currentCloudLevel = 0;
					break;
				case MOSTLY_CLEAR:
					currentCloudLevel = 0;
					if (TUMaths.rollRange(0, 99) <= 10)
						currentCloudLevel = 1;
					break;
				case MOSTLY_CLOUDLY: 
					currentCloudLevel = 1;
					if (TUMaths.rollRange(0, 99) <= 10)
						currentCloudLevel = 2;
					break;
				case OVERCAST: 
					currentCloudLevel = 3;
					break;
				case PARTLY_CLOUDY: 
					currentCloudLevel = 0;
					if (TUMaths.rollRange(0, 99) <= 33)
						currentCloudLevel = 1;
					break;
				case SCATTERED_CLOUDS: 
					currentCloudLevel = 0;
					if (TUMaths.rollRange(0, 99) <= 25)
						currentCloudLevel = 2;
					break;
			
			}
		}
	}
	public enum CloudCoverage {
		CLEAR, MOSTLY_CLEAR, PARTLY_CLOUDY, MOSTLY_CLOUDLY, OVERCAST, SCATTERED_CLOUDS, BROKEN_CLOUDS;
	}
	
	public int getCurrentCloudLevel(CloudEnviroment env) {
		// Disabled cloud coverage always reports 0. COLD adds 1 and HOT subtracts 1, clamped to
		// 0..3; for example, OVERCAST's 3 in COLD stays 3.
		if (!MineMain.useCloudCoverage) return 0;
		
		int cloudLevel = currentCloudLevel;
		if (env.equals(CloudEnviroment.COLD)) cloudLevel++;
		if (env.equals(CloudEnviroment.HOT)) cloudLevel--;
		if (cloudLevel < 0) cloudLevel = 0;
		if (cloudLevel > 3) cloudLevel = 3;
		
		return cloudLevel;
	}
	
	public double getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(double windLevel) {
		this.windLevel = windLevel;
	}

	public enum CloudEnviroment {
		COLD, TEMPERATE, HOT;
	}
	
}
