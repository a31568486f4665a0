package com.prirovio.xpbank;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.ConsoleHost;

/** The plugin, enabled by the stand-in server's console host in a folder of its own. */
class PluginHost {
	private final File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final ConsoleHost host;

	/** xpBankYml, when given, is XpBank.yml as it stands before the plugin is enabled. */
	PluginHost(File folder, boolean vault, String xpBankYml) throws Exception {
		this(folder, vault, vault, xpBankYml);
	}

	/** Vault without permissions is Vault with no permissions plugin behind it. */
	PluginHost(File folder, boolean vault, boolean permissions, String xpBankYml) throws Exception {
		this.folder = folder;
		if (xpBankYml != null) {
			new File(folder, "plugins/XpBank").mkdirs();
			Files.writeString(file("XpBank.yml").toPath(), xpBankYml);
		}
		host = new ConsoleHost(folder, new PrintStream(output, true, UTF_8), vault, permissions);
		host.enable(PluginHost.class.getClassLoader());
	}

	/** Carries out the console lines; returns what they printed. */
	String run(String... lines) {
		output.reset();
		for (String line : lines)
			host.handle(line);
		return output.toString(UTF_8);
	}

	File file(String name) {
		return new File(folder, "plugins/XpBank/" + name);
	}

	FileConfiguration yml(String name) {
		return YamlConfiguration.loadConfiguration(file(name));
	}
}
