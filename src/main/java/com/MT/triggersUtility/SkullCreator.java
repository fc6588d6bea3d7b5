package com.MT.triggersUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Player heads wearing a skin given as a base64 texture value (the value of a profile's
 * "textures" property).
 */
public class SkullCreator {

	/**
	 * Captures the quoted text after the first "url" key in the decoded JSON.
	 */
	private static final Pattern urlPattern = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

	/**
	 * The texture value is base64 of a small JSON text that holds the skin URL. Heads made from the
	 * same texture get the same profile id, so they stack. A value without a readable skin URL
	 * gives a plain player head.
	 */
	public static ItemStack getHead(String base64Texture) {
		ItemStack head = new ItemStack(Material.PLAYER_HEAD);
		URL skin = getSkinUrl(base64Texture);
		if (skin == null) {
			return head;
		}
		SkullMeta meta = (SkullMeta) head.getItemMeta();
		// nameUUIDFromBytes gives the same id for the same texture string every time. The name is
		// null, so the profile carries only that id.
		PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(base64Texture.getBytes(StandardCharsets.UTF_8)), null);
		PlayerTextures textures = profile.getTextures();
		textures.setSkin(skin);
		profile.setTextures(textures);
		meta.setOwnerProfile(profile);
		head.setItemMeta(meta);
		return head;
	}

	private static URL getSkinUrl(String base64Texture) {
		if (base64Texture == null) {
			return null;
		}
		try {
			// Text that is not valid base64 makes decode throw IllegalArgumentException, which is
			// caught below.
			String json = new String(Base64.getDecoder().decode(base64Texture), StandardCharsets.UTF_8);
			Matcher matcher = urlPattern.matcher(json);
			if (matcher.find()) {
				// A value with no known protocol makes new URL throw MalformedURLException, also
				// caught below.
				return new URL(matcher.group(1));
			}
		} catch (IllegalArgumentException | MalformedURLException e) {
			TUMaths.dm("A head texture could not be read: " + e.getMessage());
		}
		// Also reached when the JSON holds no "url" key; that case is not logged.
		return null;
	}

}
