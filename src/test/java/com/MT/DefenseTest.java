package com.MT;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;

public class DefenseTest extends ServerTest {

	@Test
	void probe() {
		System.out.println(run("/mt give Player Combustion Generator 1", "/give Player COAL 16", "/mt give Player Bow Turret 1",
				"/give Player ARROW 16", "/give Player BOW 1", "/mt give Player Laser Turret 1", "/mt give Player Power Pylon Mk2 1", "place 2 64 2", "use 2 64 2", "click 31", "click 1", "close", "hold 2", "place 6 64 2", "wait 3",
				"use 6 64 2", "click 57 shift", "click 58 shift", "close", "hold 5", "place 6 64 6", "hold 6", "place 4 64 4", "wait 2", "tp 16 64 10", "/mt nest", "tp 0.5 64 0.5", "wait 20"));
		Device d = Device.getDevice(new Location(server.getWorld("world"), 6, 64, 2));
		System.out.println("PROBE L " + Device.getDevice(new Location(server.getWorld("world"), 6, 64, 6)).getFailReason());
		System.out.println("PROBE grid=" + d.getGrid() + " fail=" + d.getFailReason() + " powered=" + d.isPowered());
		for (org.bukkit.entity.Entity e : server.getWorld("world").getEntities()) System.out.println("PROBE ent " + e.getType() + " " + e.getLocation() + " " + e.isDead());
	}
}
