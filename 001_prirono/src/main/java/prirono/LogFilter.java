/*
 * A log filter with permissive defaults: every header set is accepted and none is ignored, only
 * HttpRequestHeader counts as the special kind, and describe returns an empty string.
 */
package prirono;

public abstract class LogFilter {
    public boolean accepts(HttpHeaders headers) {
        return true;
    }

    public boolean isSpecialKind(HttpHeaders headers) {
        return headers instanceof HttpRequestHeader;
    }

    public boolean isIgnored(HttpHeaders headers) {
        return false;
    }

    public String describe(HttpHeaders headers, EventSource body, SourceListener restart, Runnable serverstart, StreamChannel abort) {
        return "";
    }
}
