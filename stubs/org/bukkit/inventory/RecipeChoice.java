// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

/** What a recipe slot accepts: one of some materials, or items similar to given stacks. */
public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
	ItemStack getItemStack();

	RecipeChoice clone();

	@Override
	boolean test(ItemStack itemStack);

	class MaterialChoice implements RecipeChoice {
		private List<Material> choices;

		public MaterialChoice(Material choice) {
			this(Arrays.asList(choice));
		}

		public MaterialChoice(Material... choices) {
			this(Arrays.asList(choices));
		}

		public MaterialChoice(List<Material> choices) {
			// Only an empty list is rejected here; Bukkit also rejects null and air materials.
			if (choices == null || choices.isEmpty()) {
				throw new IllegalArgumentException("Must have at least one choice");
			}
			this.choices = new ArrayList<>(choices);
		}

		@Override
		public boolean test(ItemStack t) {
			// A null stack gives false here; Bukkit's test reads the stack's type with no null
			// check.
			return t != null && choices.contains(t.getType());
		}

		@Override
		public ItemStack getItemStack() {
			return new ItemStack(choices.get(0), 1);
		}

		@Override
		public MaterialChoice clone() {
			return new MaterialChoice(choices);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof MaterialChoice other && choices.equals(other.choices);
		}

		@Override
		public int hashCode() {
			return choices.hashCode();
		}

		@Override
		public String toString() {
			return "MaterialChoice{choices=" + choices + "}";
		}
	}

	class ExactChoice implements RecipeChoice {
		private List<ItemStack> choices;

		public ExactChoice(List<ItemStack> choices) {
			if (choices == null || choices.isEmpty()) {
				// As with materials, Bukkit also rejects null and air stacks; this stub checks
				// only for an empty list.
				throw new IllegalArgumentException("Must have at least one choice");
			}
			this.choices = new ArrayList<>();
			for (ItemStack choice : choices) {
				this.choices.add(choice.clone());
			}
		}

		@Override
		public ItemStack getItemStack() {
			return choices.get(0).clone();
		}

		@Override
		public boolean test(ItemStack t) {
			for (ItemStack match : choices) {
				if (t != null && t.isSimilar(match)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public ExactChoice clone() {
			return new ExactChoice(choices);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ExactChoice other && choices.equals(other.choices);
		}

		@Override
		public int hashCode() {
			return choices.hashCode();
		}

		@Override
		public String toString() {
			return "ExactChoice{choices=" + choices + "}";
		}
	}
}
