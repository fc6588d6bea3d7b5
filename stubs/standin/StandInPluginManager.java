// Stand-in for the Bukkit API: plug-in list and event dispatch by reflection over @EventHandler methods.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInPluginManager implements PluginManager {

	private final StandInServer server;
	private final JavaPluginLoader loader;
	private final List<Plugin> plugins = new ArrayList<Plugin>();

	StandInPluginManager(StandInServer server) {
		this.server = server;
		this.loader = new JavaPluginLoader(server);
	}

	void addPlugin(Plugin plugin) {
		plugins.add(plugin);
	}

	JavaPluginLoader getLoader() {
		return loader;
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getName().equalsIgnoreCase(name)) return plugin;
		}
		return null;
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	/** Calls the registered handlers in priority order; a handler's exception is reported and the rest still run. */
	public void callEvent(Event event) {
		// Bukkit throws IllegalStateException when an asynchronous event is called on the main
		// thread, or a synchronous one off it; this stub never checks the thread.
		for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
			if (!registration.getPlugin().isEnabled()) continue;
			try {
				registration.callEvent(event);
			} catch (Throwable ex) {
				Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
				server.error("Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), cause);
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		Set<Method> methods = new HashSet<Method>();
		for (Method method : listener.getClass().getMethods()) methods.add(method);
		for (Method method : listener.getClass().getDeclaredMethods()) methods.add(method);
		for (Method method : methods) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler == null || method.isBridge() || method.isSynthetic()) continue;
			if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				server.error(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"", null);
				continue;
			}
			Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
			method.setAccessible(true);
			EventExecutor executor = (l, event) -> {
				if (!eventClass.isAssignableFrom(event.getClass())) return;
				try {
					method.invoke(l, event);
				} catch (InvocationTargetException ex) {
					throw new EventException(ex.getCause());
				} catch (Throwable t) {
					throw new EventException(t);
				}
			};
			getHandlerList(eventClass).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
		}
	}

	/** The static getHandlerList() of the event class or the nearest superclass declaring it. */
	private static HandlerList getHandlerList(Class<? extends Event> clazz) {
		Class<?> current = clazz;
		while (current != null && Event.class.isAssignableFrom(current)) {
			try {
				Method method = current.getDeclaredMethod("getHandlerList");
				method.setAccessible(true);
				return (HandlerList) method.invoke(null);
			} catch (NoSuchMethodException ex) {
				current = current.getSuperclass();
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("Could not get the handler list of " + clazz.getName(), ex);
			}
		}
		throw new IllegalStateException("Unable to find handler list for event " + clazz.getName() + ". Static getHandlerList method required!");
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) return;
		server.print("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
		try {
			loader.enablePlugin(plugin);
		} catch (Throwable ex) {
			server.error("Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		server.print("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
		try {
			loader.disablePlugin(plugin);
		} catch (Throwable ex) {
			server.error("Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
		}
		// When disabling a plug-in, Bukkit also unregisters its services and its plug-in message
		// channels; this stub only cancels its tasks and removes its event handlers.
		server.getScheduler().cancelTasks(plugin);
		HandlerList.unregisterAll(plugin);
	}

	public void disablePlugins() {
		List<Plugin> reversed = new ArrayList<Plugin>(plugins);
		java.util.Collections.reverse(reversed);
		for (Plugin plugin : reversed) disablePlugin(plugin);
	}
}
