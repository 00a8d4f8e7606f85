package prirono.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prirono.io.CodecException;
import prirono.xml.XmlElement;

public class ProblemFactoryTest {
    @Test
    public void problemsCarryTheirKindAndMessage() throws CodecException {
        Problem2 problem = ProblemFactory.mediaPlayerError(1, -1004);
        assertEquals(2600, problem.errno);
        assertTrue(problem.hasItem("mplayer"));
        assertEquals("This stream is currently unavailable (2600)", ProblemFactory.describe(problem));
        assertEquals(503, ProblemFactory.httpStatus(problem));

        XmlElement close = new XmlElement("e");
        Problem2.writeTo(close, problem);
        Problem2 read = Problem2.fromElement(close, false);
        assertEquals(2600, read.errno);
        assertTrue(read.hasItem("mplayer"));
        assertEquals(problem.toString(), read.toString());

        // A malformed problem element becomes a stream-unavailable problem.
        XmlElement bad = new XmlElement("e").addChild(new XmlElement("problem").setAttribute("errno", "x"));
        Problem2 fallback = Problem2.fromElement(bad, false);
        assertEquals(302, fallback.errno);
        assertTrue(fallback.hasItem("protoerr"));
    }
}
