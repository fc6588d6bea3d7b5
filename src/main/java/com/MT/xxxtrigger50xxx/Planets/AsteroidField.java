/*
 * Describes a named asteroid field with distance, density and scaler settings, plus three chance
 * tables for ores, sizes and main materials. It rolls one value from any of those tables on
 * request. Each field registers itself in a static list when constructed, and getAsteroidFields
 * returns that list.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;

public class AsteroidField {

	/**
	 * Grows with every constructor call and is not cleared here, so creating two fields with the
	 * same name gives two entries.
	 */
	private static ArrayList<AsteroidField> fields = new ArrayList<AsteroidField>();
	
	private String fieldName;
	private double startDistance;
	private double stopDistance;
	private double density;
	
	private double scaler;
	
	//Chances out of 100; an entry of 100 or more is the fallback used when nothing else rolls
	private HashMap<Material, Double> oreTypes = new HashMap<Material, Double>();
	private HashMap<ResourceAsteroid.Size, Double> sizes = new HashMap<ResourceAsteroid.Size, Double>();
	private HashMap<Material, Double> mainMaterials = new HashMap<Material, Double>();
	
	public AsteroidField(String name) {
		this.setFieldName(name);
		fields.add(this);
	}
	

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public void setStartDistance(double startDistance) {
		this.startDistance = startDistance;
	}

	public double getStopDistance() {
		return stopDistance;
	}

	public void setStopDistance(double stopDistance) {
		this.stopDistance = stopDistance;
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(double density) {
		this.density = density;
	}
	
	public void addOreType(Material type, double chance) {
		oreTypes.put(type, chance);
	}
	
	public void addSizeType(ResourceAsteroid.Size size, double chance) {
		sizes.put(size, chance);
	}
	
	public void addMainType(Material type, double chance) {
		mainMaterials.put(type, chance);
	}
	
	public static ArrayList<AsteroidField> getAsteroidFields(){
		return fields;
	}
	
	/**
	 * Each entry below 100 gets its own independent 0–100 roll, and the last success in HashMap
	 * iteration order wins, so the chances are not exclusive shares. With IRON_ORE 20, COAL_ORE 30
	 * and COBBLESTONE 100, both ores may hit and either could be returned; if neither hits,
	 * COBBLESTONE is. With no entry of 100 or more, the fallback is STONE.
	 */
	public Material rollOreType(boolean noORE) {
		Material defaultType = Material.STONE;
		Material rolled = null;
		for(Material material : new ArrayList<Material>(oreTypes.keySet())) {
			// With noORE set, any material whose name contains ORE is skipped, including a 100
			// fallback entry, which then leaves STONE.
			if(noORE && material.toString().contains("ORE")) continue;
			double chance = oreTypes.get(material);
			if(chance >= 100) defaultType = material;
			else {
				if(TUMaths.rollRange(0.0, 100.0) <= chance) rolled = material;
			}
		}
		if(rolled == null) rolled = defaultType;
		return rolled;
	}
	
	/**
	 * Uses the same rule as rollOreType, without the ore filter.
	 */
	public Material rollMainType() {
		Material rolled = null;
		Material defaultType = Material.STONE;
		for(Material material : new ArrayList<Material>(mainMaterials.keySet())) {
			double chance = mainMaterials.get(material);
			if(chance >= 100) defaultType = material;
			else {
				if(TUMaths.rollRange(0.0, 100.0) <= chance) rolled = material;
			}
		}
		if(rolled == null) rolled = defaultType;
		return rolled;
	}
	
	/**
	 * Uses the same rule, except that the fallback when no entry reaches 100 is SMALL.
	 */
	public ResourceAsteroid.Size rollSize() {
		ResourceAsteroid.Size rolled = null;
		ResourceAsteroid.Size defaultSize = ResourceAsteroid.Size.SMALL;
		for(ResourceAsteroid.Size size : new ArrayList<ResourceAsteroid.Size>(sizes.keySet())) {
			double chance = sizes.get(size);
			if(chance >= 100) defaultSize = size;
			else {
				if(TUMaths.rollRange(0.0, 100.0) <= chance) rolled = size;
			}
		}
		if(rolled == null) rolled = defaultSize;
		return rolled;
	}


	public double getScaler() {
		return scaler;
	}
	
	public void setScaler(double scaler) {
		this.scaler = scaler;
	}
}
