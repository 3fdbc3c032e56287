/*
 * Exception whose message can begin with an @KEY prefix, which is replaced by text looked up in an
 * Exceptions.properties resource in the same package as this class.
 */
package mirerix.visualization;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisualizationException extends Exception {

    private static final long serialVersionUID = VisualizationException.class.getName().hashCode();

    private static final String EXCEPTIONS_PREFIX_PATTERN = "@[A-Z\\.]+( |=|\\:)*";
    private static final Properties exceptions_ = new Properties();

    static {
        try {
            // If loading fails, the error is printed and the table stays empty, so parse then
            // returns messages unchanged.
            exceptions_.load(VisualizationException.class.getResourceAsStream("Exceptions.properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasKey(String key) {
        // One leading @ is dropped, so "@KEY" and "KEY" test the same entry.
        String s = key.startsWith("@") ? key.substring(1) : key;
        return exceptions_.containsKey(s);
    }

    public final static void throwRuntimeException(String message)
            throws RuntimeException {
        throw new RuntimeException(parse(message));
    }

    public final static String parse(String message) {
        // Pattern.matches requires the whole message to fit the pattern, so any other message is
        // returned unchanged. Example: for "@IO.ERROR:" the match covers the whole string, so
        // message becomes empty and the key becomes "IO.ERROR". If that key is present, the result
        // is "[IO.ERROR] " followed by its text and a space.
        if (Pattern.matches(EXCEPTIONS_PREFIX_PATTERN, message)) {
            Pattern pattern = Pattern.compile(EXCEPTIONS_PREFIX_PATTERN);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String exception = message.substring(start, end);
                message = message.substring(end);

                if (exception.endsWith("=")
                        || exception.endsWith(" ")
                        || exception.endsWith(":")
                        ) {
                    exception = exception.substring(1, end - 1);
                }
                if (exception.startsWith("@")) {
                    exception = exception.substring(1);
                }
                if (exceptions_.containsKey(exception)) {
                    return "[" + exception + "] " + exceptions_.getProperty(exception) + " " + message;
                }
            }
        }
        return message;
    }

    private String message_ = "";


    public VisualizationException() {
        super();
    }


    public VisualizationException(String message) {
        // The parsed text is kept in message_ instead of being passed to super. The no-argument
        // constructor therefore gives an empty message rather than null.
        message_ = parse(message);
    }


    @Override
    public String getMessage() {
        return message_;
    }


    @Override
    public String getLocalizedMessage() {
        return message_;
    }

}
