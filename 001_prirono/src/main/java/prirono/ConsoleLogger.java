/*
 * Prints log records to the console. A record is dropped when its level is above the configured
 * maximum. Otherwise the record is formatted under a lock into one shared buffer and printed
 * either to stdout or to stderr, depending on its level and a flag bit. The nostdout and
 * maxloglevel settings are read once, from XML attributes, in the constructor.
 */
package prirono;

import prirono.io.AttributeParser;
import prirono.io.CharBuilder;
import prirono.xml.XmlNode;

public final class ConsoleLogger implements LogSink {

	private final AbstractFlag lock;
	private final CharBuilder buffer;
	private final PacketWriter writer;
	private CharTransform format;
	private boolean ready;
	private final boolean noStdout;
	private final int maxLevel;

	@Override
	public void flush() {
		System.out.flush();
		System.err.flush();
	}

	@Override
	public void write(final ReasonSource record) {
		// Only the low seven bits count as the level, so 0x405 is compared as 5.
		if ((record.getLevel() & 0x7F) <= this.maxLevel) {
			// The buffer is shared, so formatting and printing must both happen while the lock is
			// held.
			synchronized (this.lock) {
				this.markReady();
				// Level 6 and above goes to stdout unless bit 0x400 is set. For example, level 6
				// goes to stdout, while 0x406 and level 5 both go to stderr.
				if ((record.getLevel() & 0x7F) > 5
						&& (record.getLevel() & 0x400) != 0x400) {
					if (!this.noStdout && this.writeRecord(record)) {
						System.out.print(this.buffer.toString());
					}
				} else if (this.writeRecord(record)) {
					// Flushing stdout first keeps earlier stdout lines ahead of this stderr line.
					System.out.flush();
					System.err.print(this.buffer.toString());
					System.err.flush();
				}
			}
		}
	}

	public void markReady() {
		if (!this.ready) {
			this.ready = true;
		}
	}

	/**
	 * Returns true only when formatting produced text, and then appends a newline. An empty result
	 * prints nothing.
	 */
	private boolean writeRecord(final ReasonSource record) {
		this.buffer.clear();
		this.writer.send(this.format, this.buffer, record, 0L);
		this.format.transform(this.buffer);
		boolean needComma = false;
		if (this.buffer.length() == 0) {
			needComma = false;
		} else {
			this.buffer.appendCharRaw('\n');
			needComma = true;
		}
		return needComma;
	}

	public ConsoleLogger(final PacketWriter writer, final XmlNode config) {
		this.lock = AbstractFlag.lockFor(this);
		this.buffer = new CharBuilder();
		this.format = CharTransform.IDENTITY;
		this.writer = writer;
		this.ready = !CharTransform.SUPPORTED;
		this.noStdout = AttributeParser.getBooleanLenient(config, "nostdout", false);
		// With no maxloglevel attribute the limit is 100, so every masked level up to 100 passes.
		this.maxLevel = AttributeParser.getIntLenient(config, "maxloglevel", 100);
	}
}
