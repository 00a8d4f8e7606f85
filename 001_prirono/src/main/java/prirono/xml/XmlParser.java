/*
 * Recursive-descent XML parser that reads input through CharReader's current lookahead and
 * advance() and builds XmlElement trees. A static parse method creates a parser, loads the
 * predefined entities, parses content until end of input and requires exactly one node at the top
 * level of the built list. parseContent dispatches on the current character across text, character
 * and entity references, comments, CDATA, the XML declaration, processing instructions, DOCTYPE
 * with an internal subset, and start and end tags, recursing for each element's content. Each
 * general entity reference is expanded by a child parser over its replacement text; it shares the
 * entity table and one expansion counter with its parent, and the chain of enclosing parsers is
 * walked to reject recursion.
 */
package prirono.xml;

import java.io.File;
import java.io.UnsupportedEncodingException;

import prirono.Assert;
import prirono.collections.ListMap;
import prirono.collections.ObjectHashMap;
import prirono.io.CharBuffer;
import prirono.io.CharBuilder;
import prirono.io.CharDecoder;
import prirono.io.CharReader;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.io.HtmlElements;
import prirono.io.NamedSource;
import prirono.io.Paths;
import prirono.io.StringCharReader;

/**
 * A simple parser of XML files.
 *
 * <p>Supports comments, CDATA sections, processing instructions and entity declarations in an internal DTD subset.
 * External entities are rejected.</p>
 */

public final class XmlParser extends CharReader
{
        /**
         * Shared buffer for input without a file; XmlNode.describeLocation treats it like a
         * missing position and writes the node's attributes instead.
         */
        public static final CharBuffer unspecifiedSource = new CharBuffer("Unspecified XML stream");

        public static XmlElement parseString(String s)
        throws CodecException
        {
            // The string carries no file, so positions from this parse all refer to
            // unspecifiedSource.
            return parse(unspecifiedSource, new StringCharReader(s));
        }

        public static XmlElement parse(CharBuffer file, CharDecoder decoder)
        throws CodecException
        {
            // Comments are dropped unless the three-argument form asks for them.
            return parse(file, decoder, false);
        }

        public static XmlElement parse(CharBuffer file, CharDecoder binReader, boolean preserveComments)
        throws CodecException
        {
            XmlParser parser = new XmlParser(file, binReader);

            // Set before parsing starts, because parseComment reads the flag each time a comment
            // is found.
            parser.keepComments = preserveComments;

            return parser.parseRootElement();
        }

    private File       baseDirectory;

    // First element left unclosed in lenient mode; used in error messages.

    private String     unclosedName;

    // lenient: accept unclosed elements and attributes without values.
    // spaceSensitive: track HTML text and block elements in NodeBuilder.flushed.

    private boolean    spaceSensitive,
                       keepComments, lenient;

    /**
     * Maps entity names to replacement values; callers treat a Character as a single replacement
     * character and a String as replacement text for a child parser, and anything else as an
     * external entity.
     */
    private ObjectHashMap entities;

    // Upper bound on the number of entity replacement texts parsed for one document.

    private static final int MAX_ENTITY_EXPANSIONS = 64000;

    // Parser whose entity reference created this one, the name of that entity,
    // and the number of expansions so far (shared by all parsers of one document).

    private XmlParser  enclosing;
    private String     entityName, lastEntityRef;
    /**
     * A one-element array so that child parsers can share a single counter by reference; an int
     * field would be copied into each child instead.
     */
    private int[]      expansionCount = new int[1];

    /**
     * Accepts a non-empty name made only of letters, digits and the characters in ".:+-_~"; for
     * example "a:b" passes, while "" and "a b" fail.
     */
    static final boolean isXmlName(String name)
    {
        boolean result = false;

        if (name.length() != 0)
        {
            for (int i=0; i<name.length(); i+= 1)
            {
                final char character = name.charAt(i);

                if (! Character.isLetterOrDigit(character) && ".:+-_~".indexOf(character) < 0)

                    return result;
            }

            result = true;
        }

        return result;
    }

    private static char normalizeWhitespace(char c)
    {
        // Turns CR, LF and tab into a space, so an attribute value "a\tb" is stored as "a b".
        return c == '\r' || c == '\n' || c == '\t' ? ' ' : c;
    }

    private void setSource(CharBuffer source)
    {
        location = source;

        // Remember the directory of the source file.

        final File file = source.getFile();
        if (file != null)
        {
            // getParentFile is null for a bare file name, in which case the current directory
            // stands in.
            baseDirectory = file.getParentFile();
            if (baseDirectory == null) baseDirectory = Paths.currentDir;
        }
    }

    // type 11: attribute value (entities expanded, whitespace normalized, '<' rejected);
    // type 12: entity value (only character references expanded); type 10: no references.

    private void readChars(final int type, final String delims, final CharBuilder b)
    throws CodecException
    {
        while ((delims == null || delims.indexOf(current) == -1) && current != '\ufffe')
        {
            char c = advance();

            if (c == '&' && type != 10)
            {
                // A character reference is expanded in both type 11 and type 12; a reference read
                // this way is not whitespace-normalized.
                if (current == '#')
                {
                    b.appendCodePointChecked(readCharRef());
                    continue;
                }

                // In entity values the '&' is kept and the name that follows is copied as ordinary
                // characters, so "&amp;" in an entity stays "&amp;" until the entity is used.
                if (type == 12)
                {
                    b.appendCharRaw('&');
                    continue;
                }

                if (type != 11) Assert.check(false, "prirono.util.xml.XmlParser.java(XmlParser.java:454)");

                final Object value = readEntityRef();

                if (value instanceof Character)
                {
                    // A named entity that yields a single character is normalized like a literal
                    // one, unlike the character references above.
                    b.appendCharRaw(normalizeWhitespace(((Character)value).charValue()));
                    continue;
                }

                if (! (value instanceof String))
                    throw new CodecException(location, "External entities not allowed in attributes");

                // The replacement text is read in the same mode with no delimiter, so references
                // nested inside it expand as well; entityParser applies the recursion check and
                // the expansion limit first.
                entityParser(lastEntityRef, (String)value).readChars(type, null, b);
                continue;
            }

            if (type == 11)
            {
                // Only a literal '<' is refused; one produced by a character reference passes,
                // because that path never reaches this check.
                if (c == '<')
                    throw new CodecException(this, "< must be escaped as &lt; in attribute strings");

                b.appendCharRaw(normalizeWhitespace(c));
                continue;
            }

            b.appendCharRaw(c);
        }
    }

    // Parses content until an end tag (returns its name, "" for </>) or EOF (returns null).

    private String parseContent(final ParseContext context, final NodeBuilder builder)
        throws CodecException
    {
        // The label lets the CDATA and processing-instruction loops continue the outer dispatch
        // after they finish.
        parse: for (;;)
        {
            String tag;

            switch (current)
            {
            case '\t':
            case '\n':
            case '\r':
            case ' ':

                // Whitespace goes through builder.appendChar, whereas other text is appended to
                // the buffer from textBufferFor.
                builder.appendChar(advance());

                continue;

            case '&':
            {
                // Consumes '&' so that current is either '#' or the first character of an entity
                // name.
                advance();

                if (current == '#')
                {
                    builder.textBufferFor(location).appendCodePointChecked(readCharRef());
                    continue;
                }

                final Object object = readEntityRef();

                if (object instanceof Character)
                {
                    builder.textBufferFor(location).appendCharRaw(((Character) object).charValue());
                    continue;
                }

                // The replacement text is parsed as content with no ParseContext, so a DOCTYPE
                // inside it is refused and its nodes land in this same builder; parseRoot raises
                // an error if the text contains an end tag.
                entityParser(lastEntityRef, (String)object).parseRoot(null, builder);

                continue;
            }
            case '<':
            {
                advance();

                // Captured right after '<' so that nodes and error messages report where this
                // markup began.
                final CharBuffer position = location;

                switch (current)
                {
                    case '!': // Comment, CDATA or DOCTYPE
                    {
                        advance();

                        switch (current)
                        {
                        case '-':
                        {
                            final String comment = parseComment(position);

                            // parseComment returns null when comments are dropped; kept comments
                            // become a "!--" element whose "text" attribute holds the comment.
                            if (comment != null)
                            {
                                ListMap m = new ListMap(1);

                                m.put("text", comment);

                                builder.add(new XmlElement("!--", m, position));
                            }

                            continue;
                        }
                        case '[':
                        {
                            advance();

                            final String keyword = readName();

                            if (! keyword.equals("CDATA"))
                                throw new CodecException(position, "<![" + keyword + "[...]]> sections are not supported");

                            expect("<![CDATA", '[');

                            final CharBuffer holdStart = location;

                            CharBuilder      data = new CharBuilder();

                            for (;;)
                            {
                                final char c = advance();

                                // After "]]" any further ']' characters go to the data, so "a]]]>"
                                // ends with data "a]"; without a following '>', the two appends
                                // below keep both brackets as data.
                                if (c == ']' && current == ']')
                                {
                                    advance();

                                    while (c == current) data.appendCharRaw(advance());

                                    if (current == '>')
                                    {
                                        advance();
                                        // The text node's position is where the character data
                                        // starts, not where "<![CDATA[" begins.
                                        builder.add(new TextNode(holdStart, data.toString()));

                                        continue parse;
                                    }

                                    data.appendCharRaw(c);
                                }

                                data.appendCharRaw(c);

                                // Checked after each character, so an unterminated section reports
                                // the position where it opened.
                                checkNotEof(position, "CDATA");
                            }
                        }
                        default:
                        {
                            final String tag_name = readName();

                            // Context is null inside elements and in entity text, which confines
                            // DOCTYPE to the document level.
                            if (context == null)
                                throw new CodecException(position, "<!" + tag_name + "...> not allowed inside element");

                            if (! tag_name.equals("DOCTYPE"))
                                throw new CodecException(location, "<!" + tag_name + "...> cannot be parsed");

                            // The name after DOCTYPE is stored as the context text.
                            context.text = readName();

                            if (current != '[' && current != '>')
                                context.placeholder = readExternalEntity();

                            if (current == '[')
                            {
                                advance();

                                parseDtdSubset(location, false);
                                expect("internal DTD fragment", ']');
                            }

                            expect("<!DOCTYPE...", '>');

                            continue;
                        }
                        }
                    }
                    case '/': // End tag
                    {
                        advance();

                        // "</>" yields the empty name, which the start-tag handling below accepts
                        // as closing any element.
                        tag = current != '>' ? readName() : "";

                        // A matched end tag clears the lenient-mode marker so that a later error
                        // does not report a stale element.
                        unclosedName = null;

                        return tag;
                    }
                    case '?':
                    {
                        advance();

                        final String name = readName();

                        if (name.equals("xml"))
                        {
                            // At document level the declaration's attributes are kept in the
                            // context; elsewhere they go to a map that is then discarded.
                            final ObjectHashMap attributes_new = context != null ? context.attributes : new ObjectHashMap(8);

                            readAttributes(attributes_new);
                            expect("<?xml...", '?');

                            // The encoding is switched only when decoder.isDone() is true; an
                            // unsupported encoding name or a null result keeps the current
                            // decoder.
                            if (decoder.isDone())
                            {
                                Object code = attributes_new.get("encoding");

                                if (code instanceof String)

                                    try
                                    {
                                        final CharDecoder charsetDecoder = decoder.withCharset((String)code);

                                        if (charsetDecoder != null) decoder = charsetDecoder;
                                    }
                                    catch (UnsupportedEncodingException ignored) { }
                            }

                            expect("<?xml...?", '>');

                            continue;
                        }

                        // Other processing instructions keep everything up to "?>" and become a
                        // "?name" element whose "data" attribute holds that text.
                        final CharBuilder payload = new CharBuilder();

                        for (;;)
                        {
                            final char c = advance();

                            if (c == '?' && current == '>')
                            {
                                advance();

                                payload.trimAll().toString();

                                final ObjectHashMap attributes_old = new ObjectHashMap(1);

                                attributes_old.put("data", payload.toString());

                                builder.add(new XmlElement("?" + name, attributes_old, null, position));

                                continue parse;
                            }

                            checkNotEof(position, "Processing instruction");

                            payload.appendCharRaw(c);
                        }
                    }
                    default: // Start tag
                    {
                        final String name = readName();
                        final NodeBuilder content = new NodeBuilder(this);

                        // The child builder starts with the parent's flushed state, so once an
                        // enclosing element has set it, every descendant keeps it.
                        content.flushed = builder.flushed;

                        if (spaceSensitive && ! builder.flushed)
                        {
                            // Names are lowercased before the HTML lookups, so "<P>" is checked as
                            // "p"; a text element marks only its own content, a block element
                            // marks the parent builder too.
                            final String INTERNED = CharsetCodec.toLowerCase(name).intern();

                            if (HtmlElements.isTextElement(INTERNED)) content.flushed = true;
                            else
                            if (HtmlElements.isBlockElement(INTERNED))
                            {
                                content.flushed = true;
                                builder.flushed = true;
                            }
                        }

                        final ObjectHashMap attributes = new ObjectHashMap(8);

                        readAttributes(attributes);

                        // "<name/>" consumes the '>' and leaves content empty, so the element is
                        // built with no children.
                        if (current == '/')
                        {
                            advance();
                            expect("<" + name + ".../", '>');
                        }
                        else
                        {
                            expect("<" + name + "...", '>');

                            tag = parseContent(null, content);

                            // Both names are interned by readName, so != compares identity; tag is
                            // null when input ended before an end tag.
                            if (tag != name && tag != "")
                            {
                                if (lenient)
                                {
                                    // In lenient mode the element becomes a "-name" marker with no
                                    // children, its content follows it as siblings and the
                                    // unmatched end tag is passed upward; "<a><b>x</a>" thus
                                    // yields a with children "-b" and the text x.
                                    builder.add(new XmlElement("-" + name, attributes, null, position));
                                    builder.append(content);

                                    // Only the first element left unclosed is recorded, and only
                                    // until the next end tag or end of input clears it.
                                    if (unclosedName == null) unclosedName = name;

                                    return tag;
                                }

                                if (tag == null)
                                    throw new CodecException(location, "EOF with missing </" + name + ">");

                                throw new CodecException(location, "Expected </" + name + ">, not </" + tag + ">");
                            }

                            // Consumes the end tag's '>'; readName already skipped whitespace
                            // after the name.
                            expect("</" + tag, '>');
                        }

                        // The element is built only after its end tag has been accepted, so
                        // content.build() sees all of its children.
                        builder.add(new XmlElement(name, attributes, content.build(), position));

                        continue;
                    }
                }
            }
            // End of input ends the loop with a null tag, which tells callers no end tag was
            // found.
            case '\ufffe': // EOF

                unclosedName = null;
                tag = null;

                break;

            default:
            {
                // A text run lasts until '<', '&' or end of input, whitespace included, and is
                // appended to the builder's text buffer for this position.
                final CharBuilder str = builder.textBufferFor(location);

                do str.appendCharRaw(advance());

                  while (current != '<' && current != '&' && current != '\ufffe');

                continue;
            }
            }

            // Reached only from the end-of-input case; every other case either continues or
            // returns.
            return tag;
        }
    }

    private void parseDtdSubset(final CharBuffer position, boolean inXhtml)
    throws CodecException
    {
        for (;;)
        {
            // Comments are not skipped here, so a '<' is left for the loop to decide what it
            // starts.
            skipMisc(false);

            // With inXhtml false, end of input inside the subset is an error, reported at the
            // subset's start.
            if (! inXhtml) checkNotEof(position, "Internal DTD fragment");

            // The first character other than '<' ends the subset, leaving ']' for the caller's
            // expect.
            if (current != '<') return;

            final CharBuffer position2 = location;

            advance();
            expect("<", '!');

            if (current == '-')
            {
                parseComment(position2);
                continue;
            }

            final String name = readName();

            if (! name.equals("ENTITY"))

                throw new CodecException(position2, "<!" + name + "...> is not supported.");

            final String external_name = readName();

            // An unquoted entity value is an external identifier, which readExternalEntity
            // refuses, so only quoted values are ever stored.
            if (current != '\'' && current != '"')
                entities.put(external_name, readExternalEntity());
            else
                entities.put(external_name, readAttributeValue(12));

            expect("<!ENTITY...", '>');
        }
    }

    private ParseContext parseDocument()
        throws CodecException
    {
        // The context collects the DOCTYPE name and the XML declaration's attributes while the
        // content is parsed.
        final ParseContext context = new ParseContext();
        NodeBuilder content = new NodeBuilder(this);

        // Loaded before parsing so predefined references resolve and internal DTD declarations are
        // added to the same table.
        loadEntities();

        parseRoot(context, content);

        context.children = content.build();

        return context;
    }

    // Skips whitespace, '#' line comments and, if requested, XML comments.

    private void skipMisc(boolean skipComments)
        throws CodecException
    {
        for (;;)
        {
            switch (current)
            {
            case '\t':
            case '\n':
            case '\r':
            case ' ':

                advance();

                continue;

            case '#':

                // The newline that ends a '#' line is left for the next round, which consumes it
                // as whitespace.
                do advance(); while (current != '\n' && current != '\ufffe');

                continue;

            case '<':

                // With skipComments set, a '<' here must open a comment, so comments may appear
                // between a name and what follows it, while other markup there fails the expect.
                if (skipComments)
                {
                    advance();
                    expect("<...<", '!');

                    parseComment(location);
                    continue;
                }

                break;

            default:

                break;
            }

            return;
        }
    }

    private Placeholder readExternalEntity()
        throws CodecException
    {
        // Always throws, so any external identifier in a DOCTYPE or entity declaration ends the
        // parse with this error.
        throw new CodecException(location, "External entities are not supported");
    }

    private void loadEntities()
    {
        // Created only once per document; child parsers receive this same map from their parent
        // and never call this method.
        if (entities == null) entities = new ObjectHashMap(Entities.namesToChars.size());

        entities.addAll(Entities.namesToChars);
    }

    private void parseRoot(ParseContext parseContext, NodeBuilder content)
        throws CodecException
    {
        final String end_tag = parseContent(parseContext, content);

        // A non-null result at the top level is a stray end tag; in lenient mode the message names
        // the first element left unclosed.
        if (end_tag != null)

            throw unclosedName != null ? new CodecException(location, "Expected </" + unclosedName + ">, not </" + end_tag + ">") :

                                         new CodecException(location, "Expected EOF, not </" + end_tag + ">");
    }

    private void checkNotEof(CharBuffer position, String msg)
        throws CodecException
    {
        // Reports the position where the unterminated construct began, not the end of input.
        if (current == '\ufffe') throw new CodecException(position, msg + " does not termintate until EOF");
    }

    private void readAttributes(final ObjectHashMap attributes)
    throws CodecException
    {
        // The loop goes on while the next character can start a name; readName and
        // readAttributeValue skip the whitespace between attributes.
        while (isNameStart(current))
        {
            final String name = readName().intern();

            final String value;

            // Lenient mode accepts a bare attribute such as "<input checked>" and stores an empty
            // value for it.
            if (lenient && current != '=')
                value = "";
            else
            {
                expect(name, '=');
                value = readAttributeValue(11);
            }

            // A repeated attribute name is an error in every mode.
            if (attributes.containsKey(name)) throw new CodecException(location, "\n" + name + " attribute multiply defined");

            attributes.put(name, value);
        }
    }

    private String readName()
    throws CodecException
    {
        final char c = advance();

        // advance() has already consumed the character, so the error is raised just past the
        // offending one.
        if (! isNameStart(c)) throw new CodecException(this, "An XML name was expected here");

        final CharBuilder name = new CharBuilder();

        name.appendCharRaw(c);

        while (isNameChar(current)) name.appendCharRaw(advance());

        // Whitespace and comments after the name are consumed here, so callers see the next
        // significant character.
        skipMisc(true);

        // Interned so that tag names can be compared with == in parseContent and in XmlNode
        // lookups.
        return name.toString().intern();
    }

    private static boolean isNameStart(char c)
    {
        // Digits, '-' and '.' cannot start a name, so "1a" is not accepted as a name.
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameChar(char c)
    {
        boolean result = true;

        // Letters, marks and digits are name characters; of punctuation only '-', '_', ':' and '.'
        // are, so "a-b.c" is read as a single name.
        switch (Character.getType(c))
        {
        case Character.UPPERCASE_LETTER:
        case Character.LOWERCASE_LETTER:
        case Character.TITLECASE_LETTER:
        case Character.MODIFIER_LETTER:
        case Character.OTHER_LETTER:
        case Character.NON_SPACING_MARK:
        case Character.ENCLOSING_MARK:
        case Character.COMBINING_SPACING_MARK:
        case Character.DECIMAL_DIGIT_NUMBER:
        case Character.LETTER_NUMBER: break;
        case Character.DASH_PUNCTUATION: result = c == '-'; break;
        case Character.CONNECTOR_PUNCTUATION: result = c == '_'; break;
        case Character.OTHER_PUNCTUATION: result = c == ':' || c == '.'; break;
        default: result = false; break;
        }

        return result;
    }

    private Object readEntityRef()
    throws CodecException
    {
        final String name = readName();

        expect("&" + name, ';');

        final Object value = entities.get(name);

        // Only names from the predefined set or declared in the internal subset resolve.
        if (value == null) throw new CodecException(location, "Unknown entity reference &" + name + ";");

        // Callers pass lastEntityRef to entityParser right after this call, before any other
        // reference can overwrite it.
        lastEntityRef = name;

        return value;
    }

    // Parser for the replacement text of the named entity; rejects recursive references.

    private XmlParser entityParser(final String name, final String value)
    throws CodecException
    {
        // Walks the chain of parsers opened for entity text, so both &a; inside a and a→b→a are
        // refused.
        for (XmlParser p = this; p != null; p = p.enclosing)
            if (name.equals(p.entityName))
                throw new CodecException(location, "Recursive entity reference &" + name + ";");

        // The counter is shared by all parsers of one document and counts nested expansions too,
        // so the 64001st expansion throws.
        if (++expansionCount[0] > MAX_ENTITY_EXPANSIONS)
            throw new CodecException(location, "Too many entity expansions");

        // The child starts at this parser's current location and reads the replacement text from a
        // string.
        final XmlParser parser = new XmlParser(this, new StringCharReader(value));

        parser.entityName = name;

        return parser;
    }

    private int readCharRef() throws CodecException
    {
        int value = 0;

        // Consumes '#', so current is either the first digit or 'x'.
        advance();

        // A non-digit after "&#" must be 'x' for hex; e.g. "&#x41;" gives 65 and "&#65;" also
        // gives 65. No bound is checked here; the callers use appendCodePointChecked.
        if (! Character.isDigit(current))
        {
            expect("&#", 'x');

            for (;;)
            {
                final int x = Character.digit(current, 16);

                if (x == -1) break;

                value = value * 16 + x;

                advance();
            }
        }
        else

            do

                 value = value * 10 + Character.digit(advance(), 10);

            while (Character.isDigit(current));

        // The terminating ';' is required, so "&#65 " fails instead of yielding 'A'.
        expect("&#xxx", ';');

        return value;
    }

    private String readAttributeValue(final int type)
    throws CodecException
    {
        // Skips whitespace and comments after '=' before looking for a quote.
        skipMisc(true);

        CharBuffer pos = location;

        String delims;

        switch (current)
        {
            case '"': delims = "\""; advance(); break;
            case '\'': delims = "'"; advance(); break;
            // An attribute with '=' directly followed by '>' has no value and is an error.
            case '>': advance(); throw new CodecException(this, "String expected");
            // Unquoted values are allowed and end at whitespace, a quote, '=', '<' or '>', which
            // is then left for the caller.
            default: delims = " \"'=\t\r\n<>"; break;
        }

        final CharBuilder value = new CharBuilder();

        readChars(type, delims, value);

        // Identity works here because the switch assigned this same interned literal; quoted
        // values must still consume their closing quote.
        if (delims != " \"'=\t\r\n<>")
        {
            checkNotEof(pos, delims + "-delimited string");
            advance();
        }

        skipMisc(true);

        return value.toString();
    }

    // Returns the comment text if comments are kept, else null.

    private String parseComment(final CharBuffer position)
        throws CodecException
    {
        expect("<!", '-');
        expect("<!-", '-');

        // No buffer is built when comments are dropped, and the method then returns null.
        final CharBuilder result = keepComments ? new CharBuilder() : null;

        for (;;)
        {
            final char c = advance();

            // "--" must be followed by '>', so "<!-- a -- b -->" fails at the first inner "--".
            if (c == '-' && current == '-')
            {
                advance();
                expect("<!--...--", '>');

                return result != null ? result.toString() : null;
            }

            if (result != null) result.appendCharRaw(c);

            checkNotEof(position, "XML comment");
        }
    }

    private void expect(final String context, final char expected)
    throws CodecException
    {
        // The character is consumed even on a mismatch; the message names what was being read.
        if (advance() != expected) throw new CodecException(this, "Expected '" + expected + "' after " + context);
    }

    // Parser for entity replacement text; shares the entity table.

    private XmlParser(final XmlParser self, final CharDecoder placeholder)
    throws CodecException
    {
        // The child reports positions from the parent's location and, below, shares the parent's
        // entity table, enclosing chain and expansion counter.
        this(self.location, placeholder);

        this.entities = self.entities;
        this.enclosing = self;
        this.expansionCount = self.expansionCount;
    }

    private XmlParser(final CharBuffer file, final CharDecoder binReader)
        throws CodecException
    {
        super(file, binReader, true);

        // Passes the location the CharReader constructor has set, so baseDirectory is derived from
        // the file behind that buffer.
        setSource(location);
    }

    private XmlElement parseRootElement()
        throws CodecException
    {
        ParseContext context = parseDocument();

        // Exactly one top-level node is required, so "<a/><b/>" fails with "XML file has 2
        // elements"; the error points at the first node when it can name a source.
        if (context.children.size() != 1)

            throw new CodecException(context.children.size() > 0 && context.children.getAt(0) instanceof NamedSource ? (NamedSource)context.children.getAt(0) : location, "XML file has " + context.children.size() + " elements");

        // Every node the parser adds is an XmlElement or a TextNode, which is an XmlElement too,
        // so this cast holds for the single node.
        return (XmlElement) context.children.getAt(0);
    }
}
