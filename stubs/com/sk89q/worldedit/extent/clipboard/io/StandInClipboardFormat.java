// Stand-in for WorldEdit: only what this plug-in calls. This file format is the stand-in's own.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.enginehub.linbus.tree.LinByteTag;
import org.enginehub.linbus.tree.LinCompoundTag;
import org.enginehub.linbus.tree.LinIntTag;
import org.enginehub.linbus.tree.LinListTag;
import org.enginehub.linbus.tree.LinStringTag;
import org.enginehub.linbus.tree.LinTag;
import org.enginehub.linbus.tree.LinTagType;

/**
 * A plain text clipboard file, one fact per line:
 * <pre>
 * standin-clipboard 1
 * region minX minY minZ maxX maxY maxZ
 * origin x y z
 * block x y z minecraft:chest[facing=north]     (air is left out)
 * item x y z slot count minecraft:paper Name    (container contents; the name is optional)
 * </pre>
 */
public class StandInClipboardFormat implements ClipboardFormat {

	private static final String HEADER = "standin-clipboard 1";

	@Override
	public String getName() {
		return "standin";
	}

	@Override
	public Set<String> getAliases() {
		// Here "schem" names this plain text format; in WorldEdit it names the Sponge schematic
		// format, which is gzip-compressed NBT, so files don't carry over between the two.
		return Set.of("schem", "standin");
	}

	@Override
	public boolean isFormat(File file) {
		if (!file.isFile()) {
			return false;
		}
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return HEADER.equals(reader.readLine());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The block-entity data of a container slot, as the game stores it.
	 */
	public static LinCompoundTag itemTag(int slot, String id, int count, String name) {
		Map<String, LinTag<?>> item = new LinkedHashMap<>();
		item.put("Slot", LinByteTag.of((byte) slot));
		item.put("id", LinStringTag.of(id));
		item.put("count", LinIntTag.of(count));
		if (name != null) {
			item.put("components", LinCompoundTag.of(Map.of("minecraft:custom_name", LinStringTag.of(name))));
		}
		return LinCompoundTag.of(item);
	}

	/**
	 * Container data holding the given item tags under "Items".
	 */
	public static LinCompoundTag itemsTag(List<LinCompoundTag> items) {
		return LinCompoundTag.of(Map.of("Items", LinListTag.of(LinTagType.compoundTag(), items)));
	}

	@Override
	public ClipboardReader getReader(InputStream inputStream) {
		return new ClipboardReader() {
			@Override
			public Clipboard read() throws IOException {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
				if (!HEADER.equals(reader.readLine())) {
					throw new IOException("Not a stand-in clipboard file");
				}
				BlockArrayClipboard clipboard = null;
				BlockVector3 origin = null;
				Map<BlockVector3, String> states = new LinkedHashMap<>();
				Map<BlockVector3, List<LinCompoundTag>> items = new LinkedHashMap<>();
				String line;
				while ((line = reader.readLine()) != null) {
					String[] part = line.split(" ", 8);
					switch (part[0]) {
						case "region" -> clipboard = new BlockArrayClipboard(new CuboidRegion(vector(part, 1), vector(part, 4)));
						case "origin" -> origin = vector(part, 1);
						case "block" -> states.put(vector(part, 1), part[4]);
						case "item" -> items.computeIfAbsent(vector(part, 1), k -> new ArrayList<>())
								.add(itemTag(Integer.parseInt(part[4]), part[6], Integer.parseInt(part[5]), part.length > 7 ? part[7] : null));
						default -> {
						}
					}
				}
				if (clipboard == null) {
					throw new IOException("The clipboard file has no region line");
				}
				if (origin != null) {
					clipboard.setOrigin(origin);
				}
				for (Map.Entry<BlockVector3, String> entry : states.entrySet()) {
					List<LinCompoundTag> contents = items.get(entry.getKey());
					BaseBlock block = BlockState.get(entry.getValue()).toBaseBlock(contents == null ? null : itemsTag(contents));
					clipboard.setBlock(entry.getKey(), block);
				}
				return clipboard;
			}

			@Override
			public void close() throws IOException {
				inputStream.close();
			}
		};
	}

	@Override
	public ClipboardWriter getWriter(OutputStream outputStream) {
		return new ClipboardWriter() {
			private final Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);

			@Override
			public void write(Clipboard clipboard) throws IOException {
				Region region = clipboard.getRegion();
				writer.write(HEADER + "\n");
				writer.write("region " + text(region.getMinimumPoint()) + " " + text(region.getMaximumPoint()) + "\n");
				writer.write("origin " + text(clipboard.getOrigin()) + "\n");
				// Only non-air blocks and container items are written; other block-entity data,
				// entities and biomes, which a WorldEdit schematic can hold, are dropped.
				for (BlockVector3 position : region) {
					BaseBlock block = clipboard.getFullBlock(position);
					if (block.getBlockType().getMaterial().isAir()) {
						continue;
					}
					writer.write("block " + text(position) + " " + block.getAsString() + "\n");
					LinListTag<LinCompoundTag> list = block.getNbt() == null ? null : block.getNbt().findListTag("Items", LinTagType.compoundTag());
					if (list == null) {
						continue;
					}
					for (LinCompoundTag item : list.value()) {
						LinCompoundTag components = item.findTag("components", LinTagType.compoundTag());
						LinStringTag name = components == null ? null : components.findTag("minecraft:custom_name", LinTagType.stringTag());
						writer.write("item " + text(position) + " " + (item.findTag("Slot", LinTagType.byteTag()).valueAsByte() & 0xFF) + " "
								+ item.findTag("count", LinTagType.intTag()).valueAsInt() + " " + item.findTag("id", LinTagType.stringTag()).value()
								+ (name == null ? "" : " " + name.value().replace("\n", " ")) + "\n");
					}
				}
				writer.flush();
			}

			@Override
			public void close() throws IOException {
				writer.close();
			}
		};
	}

	private static BlockVector3 vector(String[] part, int start) {
		return BlockVector3.at(Integer.parseInt(part[start]), Integer.parseInt(part[start + 1]), Integer.parseInt(part[start + 2]));
	}

	private static String text(BlockVector3 vector) {
		return vector.x() + " " + vector.y() + " " + vector.z();
	}

}
