/*
 * Holds log settings as boxed fields where null means unset. defaults() fills every field, and
 * merge overlays only the non-null fields of another config, so a partial config changes just the
 * settings it names. getRootElement turns the settings into a "log" XML element and adds output
 * children only when hasOutput() is true.
 */
package prirono;

import prirono.xml.XmlElement;
import prirono.xml.XmlRootProvider;

/**
 * Log settings for the console, file and server outputs. Fields left null are
 * unset; merge() copies the set fields of another config.
 */
public final class LogConfig implements XmlRootProvider
{
	public String    logPath;
	public Boolean   consoleEnabled;
	public Boolean   fileEnabled;
	public Boolean   serverEnabled;
	public Boolean   noStdout;
	public Integer   rateLimit;
	public Long      mask;
	public static LogConfig defaults()
	{
		final LogConfig cfg = new LogConfig();
		cfg.consoleEnabled = box(true);
		cfg.noStdout = box(false);
		cfg.fileEnabled = box(true);
		cfg.logPath = ".";
		cfg.serverEnabled = box(false);
		cfg.rateLimit = 2000;
		cfg.mask = 0L;
		return cfg;
	}
	private static Boolean box(boolean b)
	{
		return b;
	}
	/**
	 * The parameter named mask is a whole config, not the mask field, hence this.mask on the last
	 * assignment. Example: merging a config with only serverEnabled=true into defaults() changes
	 * the server setting alone.
	 */
	public void merge(LogConfig mask)
	{
		if (mask.consoleEnabled != null)
			consoleEnabled = mask.consoleEnabled;
		if (mask.noStdout != null)
			noStdout = mask.noStdout;
		if (mask.fileEnabled != null)
			fileEnabled = mask.fileEnabled;
		if (mask.logPath != null)
			logPath = mask.logPath;
		if (mask.serverEnabled != null)
			serverEnabled = mask.serverEnabled;
		if (mask.rateLimit != null)
			rateLimit = mask.rateLimit;
		if (mask.mask != null)
			this.mask = mask.mask;
		return;
	}
	public LogConfig withLogPath(String path)
	{
		// A null path disables file output and clears the path, so getRootElement then writes a
		// file child with enabled="false" and no logpath.
		if (path == null)
		{
			fileEnabled = false;
			this.logPath = null;
		}
		else
		{
			fileEnabled = true;
			logPath = path;
		}
		return this;
	}
	public LogConfig withConsole(boolean b)
	{
		consoleEnabled = box(b);
		return this;
	}
	public LogConfig withServer(boolean b)
	{
		serverEnabled = box(b);
		return this;
	}
	/**
	 * Builds the "log" element; the server, console and file children are only
	 * added when some output is enabled.
	 */
	@Override
	public XmlElement getRootElement()
	{
		final XmlElement log = new XmlElement("log");
		log.setAttribute("type", "NORMAL");
		if (rateLimit != null)
			log.setAttribute("ratelimit", "" + rateLimit);
		if (mask != null)
			log.setAttribute("mask", "" + mask);
		if (hasOutput())
		{
			if (serverEnabled != null)
			{
				final XmlElement server = new XmlElement("server");
				server.setAttribute("useold", "true");
				server.setAttribute("enabled", serverEnabled + "");
				log.addChild(server);
			}
			if (consoleEnabled != null)
			{
				final XmlElement console = new XmlElement("console");
				console.setAttribute("enabled", consoleEnabled + "");
				if (noStdout != null)
					console.setAttribute("nostdout", noStdout + "");
				log.addChild(console);
			}
			// The file child is written when either file field is set.
			if (fileEnabled != null || logPath != null)
			{
				final XmlElement file = new XmlElement("file");
				file.setAttribute("enabled", fileEnabled + "");
				if (logPath != null)
					file.setAttribute("logpath", logPath);
				log.addChild(file);
			}
		}
		return log;
	}
	public boolean hasOutput()
	{
		// An unset console or file counts as enabled, but the server counts only when it is
		// explicitly true. Example: console=false, file=false and server=null give false, so
		// getRootElement emits only the type, ratelimit and mask attributes.
		return (consoleEnabled == null || consoleEnabled ||
				fileEnabled == null || fileEnabled ||
				serverEnabled != null && serverEnabled);
	}
}
