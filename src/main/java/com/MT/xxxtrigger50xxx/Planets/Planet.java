package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.SkullCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Holds a world's environment multipliers, atmosphere mix, atlas icon and solar-map position.
 * Every constructed instance is added to a static registry, so creating one is never free of side
 * effects.
 */
public class Planet {

	private String planetName;

	private String boundWorld;

	public WeatherController weatherController;

	public enum Gas{
		OXYGEN, HYDROGEN
	}

	/**
	 * modifies the time values. 1 = normal
	 */
	private double dayTimeSpeed = 1;
	/**
	 * How powerfull the gravitation scale is 1.0 is normal 2.0 is 2 times full 0.5 is 1/2 gravity
	 */
	private double gravityLevel = 1;
	/**
	 * the tempature of the planet
	 */
	private double tempature = 1;
	/**
	 * controlls the growth rate and speed of any plants on the planet
	 */
	private double cropGrowth = 1;
	/**
	 * modifies the amount of rain/snow. 1.0 is normal
	 */
	private double stormLevel = 1;
	/**
	 * modifies the tidal waves of the planet 1 is normal
	 */
	private double tidalLevels = 1;
	/**
	 * modifies the wind levels of the planet 1 is normal
	 */
	private double windLevels = 1;
	/**
	 * modifies the moon bonus. 1 is normal.
	 */
	private double moonBonus = 1;
	/**
	 * modifies the sun bonus. 1 is normal.
	 */
	private double sunBonus = 1;
	/**
	 * modifies the amount of meteor strikes that hit the planet
	 */
	private double meteorIntensity = 0;
	/**
	 * modifies the chance of lightning striking the planet. 1 = normal
	 */
	private double lightningIntensity = 0;

	public Planet(String planetName, String boundWorld) {
		// Field initializers, including the gas map, run before this body, so the default gas
		// levels below go into a map that already exists.
		super();
		this.planetName = planetName;
		this.boundWorld = boundWorld;

		/* set default */

		atmosphereComposition.put(Gas.OXYGEN, 0.25);
		atmosphereComposition.put(Gas.HYDROGEN, 0.1);
		// The registry keeps every planet ever built and nothing removes entries, so a rebuilt
		// planet with the same name is shadowed by the first one in getByPlanetName.
		allPlanets.add(this);
	}

	public String getPlanetName() {
		return planetName;
	}


	/* positioning */
	public void rotate() {
		rotation = rotation + getSolarRotation();
		// Wraps only once and only above 360, so 360 itself stays 360, and a step above 360 or a
		// negative step leaves the angle out of range.
		if (rotation > 360) {
			rotation = rotation - 360;
		}
	}


	/**
	 * The perentage ( in decimal form) of each gas in the atmosphere. a gas that is not found has a level of 0.
	 */

	private HashMap<Gas, Double> atmosphereComposition = new HashMap<>();

	/**
	 * Amounts are decimal fractions, 0.25 meaning 25 percent; nothing checks that the gases sum to
	 * 1.
	 */
	public void setGasLevel(Gas gas, double amount) {
		atmosphereComposition.put(gas, amount);
	}

	public double getGasLevel(Gas gas) {
		// A gas with no entry reads as 0 instead of null.
		return atmosphereComposition.getOrDefault(gas, 0d);
	}

	public double getStormLevel() {
		return stormLevel;
	}

	/**
	 * The first call builds the weather controller lazily from the current bound world; later
	 * calls only pass the new level on, so changing the bound world afterwards does not move the
	 * controller.
	 */
	public void setStormLevel(double stormLevel) {
		this.stormLevel = stormLevel;
		if (weatherController == null) {
			weatherController = new WeatherController(getBoundWorld(), stormLevel);
		} else {
			weatherController.changeStormLevel(stormLevel);
		}
	}

	public double getGravityLevel() {
		return gravityLevel;
	}

	public void setGravityLevel(double gravityLevel) {
		this.gravityLevel = gravityLevel;
	}

	public double getTidalLevels() {
		return tidalLevels;
	}

	public void setTidalLevels(double tidalLevels) {
		this.tidalLevels = tidalLevels;
	}

	public double getWindLevels() {
		return windLevels;
	}

	public void setWindLevels(double windLevels) {
		this.windLevels = windLevels;
	}

	/**
	 * Reads and writes the moon bonus field.
	 */
	public double getMoonBonus() {
		return moonBonus;
	}

	public void setMoonBonus(double moonBonus) {
		this.moonBonus = moonBonus;
	}

	/**
	 * Reads and writes the sun bonus field.
	 */
	public double getSunBonus() {
		return sunBonus;
	}

	public void setSunBonus(double sunBonus) {
		this.sunBonus = sunBonus;
	}

	public double getMeteorIntensity() {
		return meteorIntensity;
	}

	public void setMeteorIntensity(double meteorIntensity) {
		this.meteorIntensity = meteorIntensity;
	}

	public double getCropGrowth() {
		return cropGrowth;
	}

	public void setCropGrowth(double cropGrowth) {
		this.cropGrowth = cropGrowth;
	}

	public double getTempature() {
		return tempature;
	}

	public void setTempature(double tempature) {
		this.tempature = tempature;
	}

	public String getBoundWorld() {
		return boundWorld;
	}

	public void setBoundWorld(String boundWorld) {
		this.boundWorld = boundWorld;
	}

	public double getDayTimeSpeed() {
		return this.dayTimeSpeed;
	}

	public void setDayTimeSpeed(double dayLightHours) {
		this.dayTimeSpeed = dayLightHours;
	}

	public double getLightningIntensity() {
		return lightningIntensity;
	}

	public void setLightningIntensity(double lightningIntensity) {
		this.lightningIntensity = lightningIntensity;
	}








	private String atlasMaterial;
	private String atlastHeadCode;

	public String getAtlasMaterial() {
		return atlasMaterial;
	}

	public void setAtlasMaterial(String atlasMaterial) {
		this.atlasMaterial = atlasMaterial;
	}

	public String getAtlastHeadCode() {
		return atlastHeadCode;
	}

	public void setAtlastHeadCode(String atlastHeadCode) {
		this.atlastHeadCode = atlastHeadCode;
	}









	private static ArrayList<Planet> allPlanets = new ArrayList<>();


	public static ArrayList<Planet> getPlanets() {
		// Returns a copy, so callers can iterate or modify it without touching the registry.
		return new ArrayList<>(allPlanets);
	}

	/**
	 * Linear, case-sensitive match on the name; returns null when no planet matches.
	 */
	public static Planet getByPlanetName(String planetName) {
		for (Planet p : allPlanets) {
			if (p.getPlanetName().equals(planetName)) {
				return p;
			}
		}
		return null;
	}

	private double startPlanetDistance = 0;
	private double solarAngle = 0;

	private double solarHeight = 0;
	private double solarRotation = 0;
	private double solarScale = 1;

	private int rotationSpeed = 10;

	/**
	 * current rotation angle
	 */

	private double rotation = 0;

	public double getStartPlanetDistance() {
		return startPlanetDistance;
	}

	public void setStartPlanetDistance(double startPlanetDistance) {
		this.startPlanetDistance = startPlanetDistance;
	}

	public double getSolarAngle() {
		return solarAngle;
	}

	public void setSolarAngle(double solarAngle) {
		this.solarAngle = solarAngle;
	}

	public ItemStack getPlanetStack() {
		// The literal "NONE" selects a plain block item named by the atlas material. A null head
		// code throws here, and a material name that is not a Material constant makes valueOf
		// throw.
		if (getAtlastHeadCode().equals("NONE")) {
			return new ItemStack(Material.valueOf(atlasMaterial));
		}
		return SkullCreator.getHead(getAtlastHeadCode());
	}

	public int getRotationSpeed() {
		return rotationSpeed;
	}

	public void setRotationSpeed(int rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public int getRotation() {
		return (int) rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}



	/**
	 * how high off of or belo the center line we are
	 */
	public double getSolarHeight() {
		return solarHeight;
	}

	public void setSolarHeight(double solarHeight) {
		this.solarHeight = solarHeight;
	}

	public double getSolarRotation() {
		return solarRotation;
	}

	public void setSolarRotation(double solarRotation) {
		this.solarRotation = solarRotation;
	}

	public double getSolarScale() {
		return solarScale;
	}

	public void setSolarScale(double solarScale) {
		this.solarScale = solarScale;
	}

}
