package com.MT;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;

public class TransportTest extends ServerTest {

	@Test
	void probe() {
		System.out.println(run("/mt give Player Solar Panel 2", "/mt give Player Power Pylon Mk2 1", "/mt give Player Elevator 2", "place 2 64 2", "hold 1", "place 4 64 2", "hold 2", "place 4 64 4", "place 4 68 4", "wait 3", "tp 4.5 65 4.5 0 -30", "wait 1"));
		Elevator e = (Elevator) Device.getDevice(new Location(server.getWorld("world"), 4, 64, 4));
		Elevator u = (Elevator) Device.getDevice(new Location(server.getWorld("world"), 4, 68, 4));
		System.out.println("PROBE " + e.isPowered() + " " + e.getGrid() + " " + e.getUpElevator() + " " + u.isPowered() + " " + u.getGrid() + " " + e.getFailReason()+ " " + u.getFailReason());
		System.out.println(run("swap"));
		System.out.println("PROBE " + server.getPlayer().getLocation());
	}
}
