/*
 * Builds every predefined InternalProblem as one chain: the errno constructor, then item ids,
 * optional debug text, message ids and, for most of them, a log call. It also holds the NONE
 * sentinel and three classifiers, describe, httpStatus and isUserStop, each of which reads only
 * item ids, so the items chosen in a builder decide the user-facing text and the HTTP status. Most
 * builders add "StreamNotAvailable" as their last message.
 */
package prirono.problem;

import prirono.StatusFactory;
import prirono.io.CharBuilder;

public final class ProblemFactory
{
	/**
	 * Sentinel with errno 307 and no items; writeTo skips it, so it means "no problem" in
	 * serialized output.
	 */
	public static final InternalProblem NONE = new InternalProblem( 307 );

	/**
	 * Same errno and items as streamUnavailableError, but the debug text comes from the Throwable
	 * and the log call receives the Throwable itself.
	 */
	public static InternalProblem localFailure( Throwable origin )
	{
		return new InternalProblem( 302 )
				.addSimpleItem( "localerr" )
				.addSimpleItem( "protoerr" )
				.setDebugCause( origin )
				.addMessage( "StreamNotAvailable" )
				.logCreated( origin, 138 );
	}

	public static InternalProblem mediaPlayerIoError( int mediaPlayerStatus, int debugDetail )
	{
		return new InternalProblem( 2006 ).addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorIO:" + mediaPlayerStatus + "," + debugDetail )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem interruptedError( String toWhat )
	{
		return new InternalProblem( 2409 ).addSimpleItem( "localerr" )
				.addSimpleItem( "interr" )
				.setDebug( toWhat )
				.logCreatedAt( 5 )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem mediaPlayerError( int mediaPlayerStatus, int debugDetail )
	{
		return new InternalProblem( 2600 ).addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerError:" + mediaPlayerStatus + "," + debugDetail )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem unsupportedArchitecture( String info )
	{
		return new InternalProblem( 2501 ).addSimpleItem( "service" )
				.addSimpleItem( "shutdown" )
				.addMessage( "UnsupportedArchitecture:" + info )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	/**
	 * Checks run in order: "normal" gives null, "admin" with "geofilter" gives the area text,
	 * "admin" alone gives the permission text, and anything else gives the unavailable text. For
	 * example, streamUnavailableError(...) gives "This stream is currently unavailable (302)" and
	 * userStopped() gives null.
	 */
	public static String describe( InternalProblem problem )
	{
		return problem.hasItem( "normal" )
				? null
				: problem.hasItem( "admin")
						? problem.hasItem( "geofilter" )
								? "This stream is not allowed to be viewed in your area (" + problem.errno + ")"
								: "You do not have permission to view this stream (" + problem.errno + ")"
						: "This stream is currently unavailable (" + problem.errno + ")";
	}

	/**
	 * Unlike most builders this one is not logged at creation.
	 */
	public static InternalProblem protocolError( String msg )
	{
		return new InternalProblem( 2407 ).addSimpleItem( "protoerr" )
				.setDebug( msg )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem streamUnavailableError( String errMsg )
	{
		return new InternalProblem( 302 )
				.addSimpleItem( "localerr" )
				.addSimpleItem( "protoerr" )
				.setDebug( errMsg )
				.addMessage( "StreamNotAvailable" )
				.logCreatedAt( 138 );
	}

	public static InternalProblem retryError()
	{
		return new InternalProblem( 305 )
				.addSimpleItem( "localerr" )
				.addSimpleItem( "protoerr" )
				.addSimpleItem( "retry" )
				.addMessage( "StreamNotAvailable" )
				.logCreatedAt( 138 );
	}

	/**
	 * 404 needs both "link" and "notfound", so "link" alone falls through; with all three of
	 * "link", "notfound" and "admin" the result is still 404, because "admin" is tested only after
	 * that.
	 */
	public static int httpStatus( InternalProblem p )
	{
		return p.hasItem( "link" ) && p.hasItem( "notfound" )
				? 404
				: p.hasItem( "admin" ) ? 403 : 503;
	}

	/**
	 * The status chain and task text are only passed to the log call; the returned problem's debug
	 * stays null.
	 */
	public static InternalProblem topLevelTaskError( Object status, Object task )
	{
		final CharBuilder debug = new CharBuilder();
		StatusFactory.logChain( debug, status, "\n" );
		if ( task != null )
			debug.appendString( "\ntop-level task is " ).appendObject( task );

		return new InternalProblem( 306 )
				.addSimpleItem( "localerr" )
				.addSimpleItem( "interr" )
				.addMessage( "StreamNotAvailable" )
				.logCreated( debug, 5 );
	}

	public static InternalProblem configurationError( int errno, String debug )
	{
		return new InternalProblem( errno ).setDebug( debug )
				.addMessage( "ConfigurationErrorSiteOwner" )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem protocolMessageError( String message )
	{
		return new InternalProblem( 2406 )
				.addSimpleItem( "protoerr" )
				.setDebug( message )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem mediaPlayerServerDied( int arg1, int arg2 )
	{
		return new InternalProblem( 2603 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorServerDied:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem serviceShutdownError()
	{
		return new InternalProblem( 2501 )
				.addSimpleItem( "service" )
				.addSimpleItem( "shutdown" )
				.addMessage( "ServiceShutdown" )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem mediaPlayerUnsupported( int arg1, int arg2 )
	{
		return new InternalProblem( 2604 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorUnsupported:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem serviceStartError()
	{
		return new InternalProblem( 2502 )
				.addSimpleItem( "service" )
				.addSimpleItem( "conn" )
				.addMessage( "ErrorStartingService" )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem connectConfigError( String msg )
	{
		return new InternalProblem( 2410 )
				.addSimpleItem( "connect" )
				.addSimpleItem( "parseerr" )
				.setDebug( msg )
				.addMessage( "ConfigurationErrorSiteOwner" )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem versionError()
	{
		return new InternalProblem( 2401 )
				.addSimpleItem( "version" )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem connectIoError( String errorMessage )
	{
		return new InternalProblem( 2400 )
				.addSimpleItem( "connect" )
				.addSimpleItem( "ioerr" )
				.setDebug( errorMessage )
				.addMessage( "UserShouldMakePrironoReady" )
				.addMessage( "StreamNotAvailable" );
	}

	public static InternalProblem serviceBindError()
	{
		return new InternalProblem( 2500 )
				.addSimpleItem( "service" )
				.addSimpleItem( "bind" )
				.addMessage( "ErrorStartingService" )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem userStopped()
	{
		return new InternalProblem( 2408 )
		.addSimpleItem( "userstop" )
		.addSimpleItem( "normal" );
	}

	public static InternalProblem unknownTypeError( String inputString )
	{
		return new InternalProblem( 601 )
		.addItem( "unknowntype", inputString )
		.logCreatedDefault();
	}

	public static InternalProblem localInterrupted( String toWhat )
	{
		return new InternalProblem( 301 )
		.addSimpleItem( "localerr" )
		.addSimpleItem( "interr" )
		.setDebug( toWhat )
		.addMessage( "StreamNotAvailable" )
		.logCreatedAt( 5 );
	}

	public static InternalProblem mediaPlayerTimedOut( int arg1, int arg2 )
	{
		return new InternalProblem( 2607 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorTimedOut:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static boolean isUserStop( InternalProblem p )
	{
		// Null-safe, and it accepts either of two item ids, even though only "userstop" is added
		// by a builder here.
		return p != null && (p.hasItem( "userclose" ) || p.hasItem( "userstop" ));
	}

	public static InternalProblem mediaPlayerUnknown( int arg1, int arg2 )
	{
		return new InternalProblem( 2601 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorUnknown:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem mediaPlayerMalformed( int arg1, int arg2 )
	{
		return new InternalProblem( 2605 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorMalformed:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}

	public static InternalProblem playByOsaError( String[] args )
	{
		return new InternalProblem( 2402 )
		.addItemArgs( "playbyosa", args );
	}

	public static InternalProblem mediaPlayerNotProgressive( int arg1, int arg2 )
	{
		return new InternalProblem( 2602 )
				.addSimpleItem( "mplayer" )
				.addMessage( "MediaPlayerErrorNotValidForProgressivePlayback:" + arg1 + "," + arg2 )
				.addMessage( "StreamNotAvailable" )
				.logCreatedDefault();
	}
}
