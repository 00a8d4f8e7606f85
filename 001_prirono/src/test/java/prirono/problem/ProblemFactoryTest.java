/*
 * Builds a media player problem and checks its errno 2600, its "mplayer" item, its description and
 * HTTP status 503. It then round-trips the problem through an XmlElement, and checks that a
 * problem element with a non-numeric errno reads back as errno 302 with "protoerr".
 */
package prirono.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prirono.io.CodecException;
import prirono.xml.XmlElement;

public class ProblemFactoryTest {
    @Test
    public void problemsCarryTheirKindAndMessage() throws CodecException {
        InternalProblem problem = ProblemFactory.mediaPlayerError(1, -1004);
        assertEquals(2600, problem.errno);
        assertTrue(problem.hasItem("mplayer"));
        assertEquals("This stream is currently unavailable (2600)", ProblemFactory.describe(problem));
        assertEquals(503, ProblemFactory.httpStatus(problem));

        XmlElement close = new XmlElement("e");
        InternalProblem.writeTo(close, problem);
        // The copy must match errno, item and toString, so nothing that toString shows is lost in
        // writing.
        InternalProblem read = InternalProblem.fromElement(close, false);
        assertEquals(2600, read.errno);
        assertTrue(read.hasItem("mplayer"));
        assertEquals(problem.toString(), read.toString());

        // A malformed problem element becomes a stream-unavailable problem.
        XmlElement bad = new XmlElement("e").addChild(new XmlElement("problem").setAttribute("errno", "x"));
        // errno "x" is not a number, and fromElement returns a fallback problem instead of
        // throwing.
        InternalProblem fallback = InternalProblem.fromElement(bad, false);
        assertEquals(302, fallback.errno);
        assertTrue(fallback.hasItem("protoerr"));
    }
}
