/*
 * Represents one structured failure: an errno, a list of ProblemItem entries, a list of message
 * ids, free debug text, an optional attached XML node and an optional explicit HTTP code. parse
 * builds it from a "problem" XML node and keeps that node as parsed, and toElement returns a copy
 * of that node until an item or debug modifier clears it through invalidateParsed, after which the
 * element is rebuilt from the fields. The package-private modifiers return this so ProblemFactory
 * can build and log a problem in one chain. As a ShutdownReason and StatusHolder it is its own
 * payload, which is what fromSource and fromContext look for after unwrapping a status payload.
 */
package prirono.problem;

import prirono.EngineLog;
import prirono.ShutdownReason;
import prirono.ShutdownStatus;
import prirono.StatusFactory;
import prirono.StatusHolder;
import prirono.TaskQueue;
import prirono.collections.KeyIterator;
import prirono.collections.RingList;
import prirono.io.AttributeParser;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.xml.Escaper;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

public final class InternalProblem implements ShutdownReason, StatusHolder
{
	/**
	 * ProblemItem entries, matched by problemId in getItem; the item ids drive getStatus and the
	 * ProblemFactory classifiers.
	 */
	final RingList items;

	/**
	 * Zero means no errno: parse defaults to 0, and toString and toElement leave it out when it is
	 * 0.
	 */
	public final int errno;

	/**
	 * The only child of an "attached" element; toElement wraps it in a new "attached" element
	 * again.
	 */
	private XmlNode attachment;

	/**
	 * Message ids, written to the "msgs" attribute joined by commas and read back by splitting on
	 * commas.
	 */
	final RingList messages;

	/** Node this problem was parsed from; reused for serialization until the problem is modified. */
	private XmlNode parsed;

	/**
	 * -1 means no explicit code was given, and getStatus then derives one from the items.
	 */
	public final int httpCode;

	String debug;

	/**
	 * A CodecException from the name check or from a pitem's required attributes reaches the
	 * caller; fromElement turns it into a streamUnavailableError problem.
	 */
	public static InternalProblem parse( XmlNode xe ) throws CodecException
	{
		xe.checkName( "problem" );
		final String debug = xe.getAttribute( "debug", null );

		final int errno = AttributeParser.getIntOrDefault( xe, "errno", 0 );
		final int httpCode = AttributeParser.getIntOrDefault( xe, "http", -1 );

		final RingList items = new RingList();
		KeyIterator it;
		for ( it = xe.getChildrenNamed( "pitem" ).getIndex(); it.hasNext(); )
			items.accepts( ProblemItem.parse( (XmlNode) it.nextKey() ) );

		final RingList messages = new RingList();
		final String msgs = xe.getAttribute( "msgs", null );
		if ( msgs != null )
			messages.addAllArray( CharsetCodec.split( msgs, ',', false ) );

		// The source node is passed as parsed, so serializing an unmodified parsed problem
		// reproduces the received element rather than a rebuilt one.
		final InternalProblem result = new InternalProblem( errno, items, messages, debug, xe, httpCode );

		// The attachment is set after construction because the constructor has no parameter for
		// it; the parsed node already contains it, so the cache stays valid.
		final XmlNode attached = xe.getSingleChild( "attached", null );
		if ( attached != null )
			result.attachment = attached.getOnlyChild();

		return result;
	}

	/**
	 * The single argument is wrapped in a one-element array, so getArg(0, d) returns it.
	 */
	InternalProblem addItem( String itemId, String arg )
	{
		items.addFirst( new ProblemItem( itemId, new String[] { arg } ) );
		invalidateParsed();
		return this;
	}

	@Override
	public String toString()
	{
		// With debug "x" and errno 302 this gives "x: ", then the formatted items, then "(302)",
		// then the formatted messages.
		final CharBuilder cb = new CharBuilder();
		if ( debug != null )
			cb.appendString( debug + ": " );

		cb.appendString( CharsetCodec.formatList( items ) );
		if ( errno != 0 )
			cb.appendString( "(" + errno + ")" );
		cb.appendString( CharsetCodec.formatList( messages ) );
		return "" + cb;
	}

	/**
	 * Three outcomes: no "problem" child and defaultOnNull gives a retryError problem (errno 305),
	 * no child otherwise gives null, and a parse failure gives a streamUnavailableError whose
	 * debug is the exception text.
	 */
	public static InternalProblem fromElement( XmlElement xmlElement, boolean defaultOnNull )
	{
		InternalProblem result = null;
		final XmlElement problemElement = xmlElement.findChildElement( "problem", null );
		if ( problemElement == null )
		{
			if ( defaultOnNull )
				result = ProblemFactory.retryError();
		}
		else
			try
			{
				result = parse( problemElement );
			}
			catch ( final CodecException e )
			{
				result = ProblemFactory.streamUnavailableError( e + "" );
			}
		return result;
	}

	InternalProblem addItemArgs( String itemId, String[] args )
	{
		items.addFirst( new ProblemItem( itemId, args ) );
		invalidateParsed();
		return this;
	}

	/**
	 * Once cleared, toElement builds from the fields; the log line appears only on the first
	 * modification because parsed is then null.
	 */
	private void invalidateParsed()
	{
		if ( parsed != null )
		{
			EngineLog.logInfo( "Parsed problem modified", 5, "problem" );
			parsed = null;
		}
	}

	/**
	 * Starts with empty lists, no parsed node and httpCode -1, so getStatus always derives the
	 * status from the items.
	 */
	InternalProblem( int errno )
	{
		this.items = new RingList();
		this.messages = new RingList();

		this.errno = errno;
		this.httpCode = -1;
	}

	public static InternalProblem fromSourceOnly( ShutdownStatus status )
	{
		return fromSource( status, false );
	}

	@Override
	public int getStatus()
	{
		// For example, a problem with an "admin" item and no explicit code reports 403.
		return httpCode != -1 ? httpCode : ProblemFactory.httpStatus( this );
	}

	/**
	 * Linear scan returning the first item whose id matches, or null when none does.
	 */
	public ProblemItem getItem( String itemId )
	{
		for ( KeyIterator it = items.getIndex(); it.hasNext(); )
		{
			final ProblemItem ie = (ProblemItem) it.nextKey();
			if ( ie.problemId.equals( itemId ) )
				return ie;
		}
		return null;
	}

	/**
	 * Messages "A" and "B" become "A,B", the form parse splits again.
	 */
	private String joinMessages()
	{
		final CharBuilder string = new CharBuilder();

		for ( int a = 0; a < messages.size(); a++ )
		{
			if ( a != 0 )
				string.appendString( "," );
			string.appendObject( messages.getAt( a ) );
		}

		return string.toString();
	}

	/**
	 * A rebuilt element always carries "http" from getStatus, so once it is parsed again the
	 * status stays fixed at that value even if items change later.
	 */
	private XmlElement toElement()
	{
		if ( parsed != null )
			return XmlElement.copyOf( parsed, true );

		final XmlElement result = new XmlElement( "problem" );
		if ( debug != null )
			result.setAttribute( "debug", debug );
		if ( errno != 0 )
			result.setAttribute( "errno", "" + errno );

		result.setAttribute( "http", "" + getStatus() );

		if ( !messages.isEmpty() )
			result.setAttribute( "msgs", joinMessages() );

		result.addChildren( Escaper.copyNodes( items ) );

		if ( attachment != null )
			result.addChild( new XmlElement( "attached" ).addChild( attachment ) );

		return result;
	}

	InternalProblem addSimpleItem( String itemId )
	{
		items.addFirst( new ProblemItem( itemId, null ) );
		invalidateParsed();
		return this;
	}

	@Override
	public int getCode()
	{
		// The same constant is returned for every problem, whatever its errno or items.
		return 40029;
	}

	/**
	 * Null and the NONE sentinel are skipped, so a parent element gets no "problem" child for
	 * them.
	 */
	public static void writeTo( XmlElement parent, InternalProblem failure )
	{
		if ( failure != null && failure != ProblemFactory.NONE )
			parent.addChild( failure.toElement() );
	}

	InternalProblem addMessage( String messageId )
	{
		messages.accepts( messageId );
		return this;
	}

	/**
	 * A payload that is not a problem yields either a topLevelTaskError naming the component's
	 * host or null.
	 */
	public static InternalProblem fromContext( TaskQueue tc, boolean defaultOnNull )
	{
		final Object status = StatusFactory.unwrap( tc.getPayload() );
		if ( status instanceof InternalProblem )
			return (InternalProblem) status;

		return defaultOnNull ? ProblemFactory.topLevelTaskError( tc.getPayload(), tc.getComponent().getHost() ) : null;
	}

	public String getDebug()
	{
		return debug;
	}

	/**
	 * The cause's string form replaces any earlier debug text, and the replaced text is logged at
	 * level 10.
	 */
	InternalProblem setDebugCause( Throwable cause )
	{
		if ( debug != null )
			EngineLog.logInfo( "Debug message " + debug + " replaced with " + cause, 10, "problem" );
		this.debug = cause + "";
		invalidateParsed();
		return this;
	}

	/**
	 * Like fromContext but without a task, so the default problem's log carries only the status
	 * chain.
	 */
	public static InternalProblem fromSource( ShutdownStatus status, boolean defaultOnNull )
	{
		final Object value = StatusFactory.unwrap( status.getPayload() );
		if ( value instanceof InternalProblem )
			return (InternalProblem) value;

		return defaultOnNull ? ProblemFactory.topLevelTaskError( status.getPayload(), null ) : null;
	}

	/**
	 * Logs together with toLog and returns this, so a factory chain can end on it.
	 */
	InternalProblem logCreated( Object toLog, int level )
	{
		EngineLog.log( toLog, "Constructed problem " + this, level, "problem" );
		return this;
	}

	/**
	 * Used only by parse, which supplies the lists, the source node and the explicit HTTP code.
	 */
	private InternalProblem(int errno, RingList items, RingList messages, String debug, XmlNode parsed, int httpCode)
	{
		this.items = items;
		this.errno = errno;
		this.messages = messages;
		this.debug = debug;
		this.parsed = parsed;
		this.httpCode = httpCode;
	}

	InternalProblem setDebug( String message )
	{
		if ( debug != null )
			EngineLog.logInfo( "Debug message " + debug + " replaced with " + message, 10, "problem" );
		this.debug = message;
		invalidateParsed();
		return this;
	}

	@Override
	public Object getPayload()
	{
		// Returning itself lets code that unwraps a status payload recover this problem directly.
		return this;
	}

	public boolean hasItem( String nm )
	{
		return getItem( nm ) != null;
	}

	InternalProblem logCreatedDefault()
	{
		logCreatedAt( 15 );
		return this;
	}

	public XmlNode getAttachment()
	{
		return attachment;
	}

	InternalProblem logCreatedAt( int level )
	{
		EngineLog.logInfo( "Constructed problem " + this, level, "problem" );
		return this;
	}
}
