package un.kernel.util.parser;

/**
 * Thrown by the rule parser for an assignment whose target is not a
 * variable alone.
 */
public class ReadOnlyException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReadOnlyException(String message) {
        super(message);
    }
}
