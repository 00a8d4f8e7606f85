/*
 * Holds one problem entry: an item id and optional string arguments, converted to and from a
 * "pitem" element with one "parg" child per argument. args is null, never an empty array, when
 * parse finds no "parg" children, and getRootElement then writes no "parg" children.
 */
package prirono.problem;

import prirono.collections.RunnableIterable;
import prirono.collections.KeyIterator;
import prirono.io.CharBuilder;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;
import prirono.xml.XmlRootProvider;

public final class ProblemItem implements XmlRootProvider
{
	public ProblemItem( String problemId, String[] args )
	{
		this.problemId = problemId;
		this.args = args;
	}

	public final String problemId;

	public final String[] args;

	public static ProblemItem parse( XmlNode xe ) throws CodecException
	{
		xe.checkName( "pitem" );
		final RunnableIterable xargs = xe.getChildrenNamed( "parg" );
		String[] args = null;
		if ( !xargs.isEmpty() )
		{
			args = new String[xargs.size()];
			final KeyIterator it = xargs.iterator();
			for ( int a = 0; a < args.length; a++ )
				args[a] = ((XmlNode) it.nextKey()).getRequiredAttribute( "arg" );
		}

		return new ProblemItem( xe.getRequiredAttribute( "problemid" ), args );
	}

	@Override
	public String toString()
	{
		final CharBuilder cb = new CharBuilder();
		cb.appendString( problemId );

		if ( args != null )
		{
			cb.appendString( "{" );
			for ( int a = 0; a < args.length; a++ )
			{
				if ( a != 0 )
					cb.appendString( "," );
				cb.appendString( args[a] );
			}
			cb.appendString( "}" );
		}

		return "" + cb;
	}

	@Override
	public XmlElement getRootElement()
	{
		final XmlElement result = new XmlElement( "pitem" );
		result.setAttribute( "problemid", problemId );
		if ( args != null )
		{
			for ( int a = 0; a < args.length; a++ )
				result.addChild( new XmlElement( "parg" ).setAttribute( "arg", args[a] ) );
		}
		return result;
	}

	public String getArg( int n, String dflt )
	{
		if ( args == null || n >= args.length )
			return dflt;
		return args[n];
	}
}
