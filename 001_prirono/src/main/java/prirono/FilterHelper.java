package prirono;

/**
 * Helper for applying a connection's filter to a source.
 * 
 */
public final class FilterHelper extends SocketReceiver {

	/**
	 * Returns the given source; when it needs filtering, the connection's filter is looked up.
	 *
	 * @param connection The connection of the history.
	 * @param session The history to filter.
	 * @return The history.
	 */
	public static Source applyFilter(AbstractAddress connection, Source session) {
		// The filter is only fetched; the same source is returned whether or not it needs
		// filtering.
		if (session.isOpen()) {
			// the filter is looked up but not applied
			ConnectionFilter fspec = (ConnectionFilter) connection.getProperty(AddressProperty.FILTER);
		}

		return session;
	}

	protected FilterHelper() {
		super(null, null);
	}
}
