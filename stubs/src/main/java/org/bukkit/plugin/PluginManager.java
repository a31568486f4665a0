// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Knows the enabled plugins, the permissions everyone has, and hands events to the registered handlers. */
public class PluginManager {
	private final Set<String> enabled = new HashSet<>();
	private final Set<String> defaultPermissions = new HashSet<>();
	private final List<Handler> handlers = new ArrayList<>();

	private record Handler(Listener listener, Method method, EventHandler annotation) {
	}

	public boolean isPluginEnabled(String name) {
		return enabled.contains(name);
	}

	public void enable(String name) {
		enabled.add(name);
	}

	public Set<String> getDefaultPermissions() {
		return defaultPermissions;
	}

	/** Registers each method of the listener that is marked @EventHandler and takes one event. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				handlers.add(new Handler(listener, method, annotation));
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
	}

	/** Hands the event to each handler of its type, lowest priority first. */
	public <T extends Event> T callEvent(T event) {
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event))
				continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return event;
	}
}
